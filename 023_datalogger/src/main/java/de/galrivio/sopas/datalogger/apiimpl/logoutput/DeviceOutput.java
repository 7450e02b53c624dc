/*
 * Hands log records to the replayer callback and produces no file. prepareForWriting stores the
 * configuration, builds the per-device work-item map and turns the callback's replay mode on.
 * writeLogRecord passes that map along with each record, so prepareForWriting has to run first.
 * finishWriting turns replay mode off using the stored configuration.
 */
package de.galrivio.sopas.datalogger.apiimpl.logoutput;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.config.IWorkItem;
import de.galrivio.sopas.datalogger.api.replay.IReplayerCallback;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.Map;
import java.util.Set;

public class DeviceOutput implements IRecordOutput {
    /**
     * The callback to the replayer.
     */
    private final IReplayerCallback m_callback;
    /**
     * The logger configuration
     */
    private LoggerConfiguration m_config;
    /**
     * The work items by device
     */
    private Map<ICoreDevice, Set<IWorkItem>> m_workItemsByDevice;

    /**
     * Constructor.
     * 
     * @param callback
     *            The callback to the replayer
     */
    public DeviceOutput(final IReplayerCallback callback) {
        this.m_callback = callback;
    }

    @Override
    public void prepareForWriting(final LoggerConfiguration config) throws DataloggerException {
        this.m_config = config;
        // Built once per writing session, so every record reuses the same device-to-work-item
        // mapping.
        this.m_workItemsByDevice = WorkItem.createDistinctWorkItemsByDevice(config);

        this.m_callback.setReplayMode(config, true);
    }

    @Override
    public void writeLogRecord(final ILogRecord logRecord) throws DataloggerException {
        this.m_callback.replayData(this.m_workItemsByDevice, logRecord);
    }

    @Override
    public void abortWriting() {
        // Nothing has been opened, so nothing has to be aborted.
    }

    @Override
    public void finishWriting() throws DataloggerException {
        // Uses the configuration stored by prepareForWriting, so replay mode is turned off for the
        // same configuration it was turned on for.
        this.m_callback.setReplayMode(this.m_config, false);
        this.m_config = null;
    }

    @Override
    public IRecording getRecording() {
        // This output keeps no recording object, so callers always get null.
        return null;
    }

}
