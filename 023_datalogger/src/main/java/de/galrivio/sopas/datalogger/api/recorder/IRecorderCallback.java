/*
 * Declares one hook that turns the values read for each device, keyed to its set of work items,
 * into a single log record.
 */
package de.galrivio.sopas.datalogger.api.recorder;

import de.galrivio.sopas.datalogger.api.config.IWorkItem;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.Map;
import java.util.Set;

public interface IRecorderCallback
{
    public abstract ILogRecord sampleData( final Map< ICoreDevice, Set< IWorkItem > > readValues );
}
