/*
 * Declares a timestamped record that gives a device node value for each work item.
 */
package de.galrivio.sopas.datalogger.apiimpl.common;

import de.galrivio.sopas.datalogger.api.config.IWorkItem;
import de.galrivio.sopas.device.api.IDANode;

public interface ILogRecord
{
    long getTimeStamp();
    IDANode getValue( final IWorkItem item );
    
}
