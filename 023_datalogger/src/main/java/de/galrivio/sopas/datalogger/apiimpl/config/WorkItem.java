/*
 * Expands a logger configuration into one WorkItem per pair of job and log item, then merges
 * duplicates and groups the results by device. Two WorkItems are equal when their device info and
 * log items are equal, and the job itself is ignored. So when several jobs for the same device log
 * an equal item, only one WorkItem remains. LinkedHashSet keeps the first one in configuration
 * order, which is the order of jobs and then of the items within each job.
 */
package de.galrivio.sopas.datalogger.apiimpl.config;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.ILogItem;
import de.galrivio.sopas.datalogger.api.config.ILoggerJob;
import de.galrivio.sopas.datalogger.api.config.IWorkItem;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A specific log item for a specific Logger Job that needs handling by runtime.
 * 
 */
public class WorkItem implements IWorkItem
{
    private final LoggerJob m_loggerJob;
    private final LogItem m_logItem;
    private final DeviceInfo m_deviceInfo;

    /**
     * Each device gets a HashSet of its distinct work items. The key comes from the job each item
     * keeps, which is the first job found for that pair.
     */
    public static Map<ICoreDevice, Set<IWorkItem>> createDistinctWorkItemsByDevice( LoggerConfiguration config )
    {
        Map<ICoreDevice, Set<IWorkItem>> result = new HashMap<ICoreDevice, Set<IWorkItem>>( );
        for( WorkItem workItem : createDistinctWorkItemsFor( config ) )
        {
            ICoreDevice device = workItem.getLoggerJob().getDevice();
            Set<IWorkItem> deviceWorkItems = result.get( device );
            if ( deviceWorkItems == null )
            {
                deviceWorkItems = new HashSet<IWorkItem>( );
                result.put( device, deviceWorkItems );
            }
            deviceWorkItems.add( workItem );
        }
        return result;
    }

    /**
     * Create a distinct collection of work items.
     * 
     * @param config
     *            logger config
     * @return collection of work items
     */
    public static Set<WorkItem> createDistinctWorkItemsFor( LoggerConfiguration config )
    {
       // For example, a group job and a variable job with the same DeviceInfo that both log an
       // equal item give two entries from createAllWorkItemsFor but only one here.
       return new LinkedHashSet<WorkItem>( createAllWorkItemsFor( config ) );
    }

    /**
     * @param config
     *            logger config
     * @return all work items. NEVER <code>null</code>.
     */
    public static List<WorkItem> createAllWorkItemsFor( LoggerConfiguration config )
    {
        List<WorkItem> workItems = new LinkedList<WorkItem>( );
        for( LoggerJob job : config.getInternalLoggerJobs() )
        {
            for( LogItem item : job.getInternalLogItems() )
            {
               workItems.add( new WorkItem( job, item ) );
            }
        }
        return workItems;
    }

    public WorkItem( LoggerJob loggerJob, LogItem logItem )
    {
        super();
        m_loggerJob = loggerJob;
        m_logItem = logItem;
        // The DeviceInfo is read once, when the WorkItem is built, and this copy is the one equals
        // and hashCode use.
        m_deviceInfo = loggerJob.getDeviceInfo();
    }
    
    @Override
    public ILoggerJob getLoggerJob()
    {
        return m_loggerJob;
    }

    @Override
    public ILogItem getLogItem()
    {
        return m_logItem;
    }

    
    public LoggerJob getInternalLoggerJob()
    {
        return m_loggerJob;
    }
    
    public LogItem getInternalLogItem()
    {
        return m_logItem;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( (m_deviceInfo == null) ? 0 : m_deviceInfo.hashCode() );
        result = prime * result + ( (m_logItem == null) ? 0 : m_logItem.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        WorkItem other = (WorkItem)obj;
        if ( m_deviceInfo == null )
        {
            if ( other.m_deviceInfo != null )
                return false;
        }
        else if ( !m_deviceInfo.equals( other.m_deviceInfo ) )
            return false;
        if ( m_logItem == null )
        {
            if ( other.m_logItem != null )
                return false;
        }
        else if ( !m_logItem.equals( other.m_logItem ) )
            return false;
        return true;
    }

}
