/*
 * Declares two hooks a replayer calls: one switches replay mode on or off for a configuration, and
 * the other delivers one log record with a map of devices to their work item sets.
 */
package de.galrivio.sopas.datalogger.api.replay;

import de.galrivio.sopas.datalogger.api.config.ILoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.IWorkItem;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.Map;
import java.util.Set;

public interface IReplayerCallback
{

    public abstract void setReplayMode( final ILoggerConfiguration config, final boolean replayMode );

    public abstract void replayData( final Map< ICoreDevice, Set< IWorkItem > > devices, final ILogRecord record );
}
