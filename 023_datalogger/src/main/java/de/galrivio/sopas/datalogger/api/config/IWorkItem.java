package de.galrivio.sopas.datalogger.api.config;

/**
 * Interface that holds a logitem with added device in a replay configuration.
 */
public interface IWorkItem {

    /**
     * Supplies the device context for the log item below.
     */
    ILoggerJob getLoggerJob();
    
    /**
     * Returns {@link ILogItem} for this WorkItem.<br/>
     * Note: this is only a reference. You cannot use this {@link ILogItem}
     * for later use in other IWorkItems / configurations.
     * 
     * @return {@link ILogItem} for this WorkItem.
     */
    ILogItem getLogItem();
}
