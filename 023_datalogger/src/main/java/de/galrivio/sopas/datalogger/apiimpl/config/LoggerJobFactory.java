/*
 * Builds logger jobs for a device and binds saved jobs to the devices of a project. Every path
 * first asks the callback to identify the device; when it returns no DeviceInfo, a warning is
 * logged and nothing is created or bound. A new job is bound to its device and each item to its
 * variable right away. Jobs that are not yet bound are later matched to project devices through
 * their DeviceInfo: by uid, then by serial number, then by device name. Every job with the matched
 * DeviceInfo is bound in one pass, and any item without a type takes its type from the callback.
 */
package de.galrivio.sopas.datalogger.apiimpl.config;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.GroupAttributes;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory for {@link LoggerJob}s
 * 
 */
public final class LoggerJobFactory
{
    private final static Logger LOG = Logger.getLogger( LoggerJobFactory.class.getName() );

    private LoggerJobFactory()
    {
        // factory
    }

    /**
     * Create a new group job
     * 
     * @param device        device
     * @param variables     variables for log items
     * @param groupAttributes  group attributes
     * @param callback      callback to retrieve missing data
     * @return  new LoggerJob
     */
    public static LoggerJob createGroupJob( ICoreDevice device, Collection<IDAVariable> variables, GroupAttributes groupAttributes,
            IBindingCallback callback )
    {
        // The null check comes before the device lookup, so a missing argument fails even when the
        // device could not be identified.
        if( groupAttributes == null )
        {
            throw new IllegalArgumentException( "groupAttributes is null." );
        }

        // A null result means the callback could not identify the device; callers must handle a
        // null job rather than an exception.
        DeviceInfo deviceInfo = getDeviceInfo( device, callback );
        if( deviceInfo == null )
            return null;

        Collection<LogItem> logItems = new ArrayList<LogItem>();
        for( IDAVariable variable : variables )
        {
            // Each item gets its type from the callback and is bound to its variable at once, so
            // the new job never holds an unbound item.
            ITypeElement type = callback.getTypeOf( device, variable );
            LogItem logItem = new LogItem( variable.getName(), type );
            logItem.bind( variable );
            logItems.add( logItem );
        }

        LoggerJob job = new LoggerJob( deviceInfo, logItems, groupAttributes );
        // Binding the job to the device makes isBound true, which keeps it out of the unbound sets
        // used by bind and bindAll.
        job.bind( device );
        return job;

    }

    private static DeviceInfo getDeviceInfo( ICoreDevice device, IBindingCallback callback )
    {
        DeviceInfo deviceInfo = callback.identifyDevice( device );
        if( deviceInfo == null )
        {
            LOG.log( Level.WARNING, "Error: Unidentified Project Device." );
        }
        return deviceInfo;
    }

    /**
     * Builds a job with exactly one item for one variable and no group attributes; it returns null
     * when the device cannot be identified.
     */
    public static LoggerJob createVariableJob( ICoreDevice device, IDAVariable variable, IBindingCallback callback )
    {
        DeviceInfo deviceInfo = getDeviceInfo( device, callback );
        if( deviceInfo == null )
            return null;

        ITypeElement type = callback.getTypeOf( device, variable );
        LogItem item = new LogItem( variable.getName(), type );
        item.bind( variable );
        Collection<LogItem> logItems = Collections.singleton( item );
        LoggerJob loggerJob = new LoggerJob( deviceInfo, logItems, null );
        loggerJob.bind( device );
        return loggerJob;
    }

    public static LoggerJob createLoggerJob( DeviceInfo deviceInfo, Collection<LogItem> logItems, GroupAttributes groupAttributes, Object context )
    {
        return new LoggerJob( deviceInfo, logItems, groupAttributes );
    }

    /**
     * Binds jobs to a device that has just been added. A match by uid is tried first and a match
     * by device name second, with no serial number step and no resolver. When several unbound
     * infos share the name, the first one in HashSet iteration order wins.
     */
    public static void bind( ICoreDevice addedDevice, Collection<LoggerJob> loggerJobs, IBindingCallback callback )
    {
        DeviceInfo addedDeviceInfo = getDeviceInfo( addedDevice, callback );
        if( addedDeviceInfo == null )
            return;

        // The set holds each DeviceInfo only once, however many unbound jobs share it, because
        // bindJobs binds them all together.
        Set<DeviceInfo> unboundDevices = getUnboundDeviceInfos( loggerJobs );
        DeviceInfo match = findByUid( unboundDevices, addedDeviceInfo.getUid() );

        String deviceName = addedDeviceInfo.getDeviceName();
        if( match == null )
        {
            match = findByDeviceName( unboundDevices, deviceName );
        }

        if( match != null )
        {
            bindJobs( loggerJobs, match, addedDevice, callback );
        }

    }

    /**
     * Collects the DeviceInfo of every job that is not yet bound, with duplicates merged by
     * DeviceInfo equality.
     */
    private static Set<DeviceInfo> getUnboundDeviceInfos( Collection<LoggerJob> jobs )
    {
        Set<DeviceInfo> result = new HashSet<DeviceInfo>();
        for( LoggerJob job : jobs )
        {
            if( !job.isBound() )
            {
                result.add( job.getDeviceInfo() );
            }

        }
        return result;
    }

    /**
     * Find a matching {@link DeviceInfo}.
     * 
     * @param deviceInfos   set of candidates
     * @param deviceName    device name
     * @return matching candidate, or <code>null</code> if none was found
     */
    private static DeviceInfo findByDeviceName( Set<DeviceInfo> deviceInfos, String deviceName )
    {
        DeviceInfo match = null;
        for( DeviceInfo info : deviceInfos )
        {
            if( deviceName.equals( info.getDeviceName() ) )
            {
                match = info;
                break;
            }

        }
        return match;
    }

    /**
     * Find a matching {@link DeviceInfo}.
     * 
     * @param deviceInfos   set of candidates
     * @param uid           uid
     * @return matching candidate, or <code>null</code> if none was found
     */
    private static DeviceInfo findByUid( Set<DeviceInfo> deviceInfos, long uid )
    {
        DeviceInfo match = null;
        for( DeviceInfo info : deviceInfos )
        {
            if( uid == info.getUid() )
            {
                match = info;
                break;
            }

        }
        return match;
    }

    /**
     * Binds every job whose DeviceInfo equals the given one, not just the first, so several jobs
     * for one device are bound together. The device is bound before its items, and each item is
     * looked up by its variable name on that device.
     */
    private static void bindJobs( Collection<LoggerJob> loggerJobs, DeviceInfo deviceInfo, ICoreDevice device, IBindingCallback callback )
    {
        for( LoggerJob job : loggerJobs )
        {
            if( job.getDeviceInfo().equals( deviceInfo ) )
            {
                assert !job.isBound();
                job.bind( device );
                for( LogItem item : job.getInternalLogItems() )
                {
                    IDAVariable variable = device.getVariable( item.getVariableName() );
                    item.bind( variable );
                    // The persisted form written by PersistenceHelper holds only the item name, so
                    // an item can arrive here with no type. The type is taken from the callback
                    // only when none is set, and a type that is already present is kept.
                    if( (item.getTypeElement() == null) )
                    {
                        item.setTypeElement( callback.getTypeOf( device, variable ) );
                    }
                }
            }
        }
    }

    /**
     * Binds every job that is not yet bound to a project device. Each DeviceInfo is matched by uid
     * first, then by serial number, then by device name. Ties at the serial or name step go to the
     * resolver. A DeviceInfo with no match stays unbound and is logged at INFO.
     */
    public static void bindAll( Collection<LoggerJob> loggerJobs, IBindingCallback callback, IDeviceResolver resolver )
    {
        Map<DeviceInfo, ICoreDevice> unboundProjectDevices = getUnboundProjectDevices( loggerJobs, callback );
        
        Set<DeviceInfo> unboundDeviceInfos = getUnboundDeviceInfos( loggerJobs );
        
        // match by uid, then by serial number, then by device name
        for( DeviceInfo info : unboundDeviceInfos )
        {
            // A uid match is taken directly and skips the resolver, because findByUid returns only
            // the first entry with that uid.
            Entry<DeviceInfo, ICoreDevice> match = findByUid( unboundProjectDevices, info.getUid() );
            if( match == null )
            {
                // An empty or null serial number gives an empty map, so selectSingleMatch returns
                // null and the name step runs.
                Map<DeviceInfo, ICoreDevice> matches = findAllBySerialNumber( unboundProjectDevices, info.getSerialNumber() );
                match = selectSingleMatch( info, matches, resolver );
            }
            if( match == null )
            {
                // For example, if the uid and serial number both fail and two project devices are
                // named "X", both are returned here and the resolver chooses between them.
                Map<DeviceInfo, ICoreDevice> matches = findAllByName( unboundProjectDevices, info.getDeviceName() );
                match = selectSingleMatch( info, matches, resolver );
            }

            if( match != null )
            {
                ICoreDevice device = match.getValue();
                bindJobs( loggerJobs, info, device, callback );
                // remove match from unbound project device list
                unboundProjectDevices.remove( match.getKey() );
            }
            else
            {
                LOG.log( Level.INFO, new StringBuilder().append( "Could not bind " ).append( info.getShortIdent() ).append(
                        " to a project device." ).toString() );
            }
        }
        
    }
    
    /**
     * @return  map from DeviceInfo to ICoreDevice. NEVER <code>null</code>.
     * Devices that could not be identified are skipped.
     */
    private static Map<DeviceInfo, ICoreDevice> getUnboundProjectDevices( Collection<LoggerJob> loggerJobs, IBindingCallback callback )
    {
        // Project devices whose DeviceInfo already belongs to a bound job are left out, so they
        // cannot be bound a second time.
        Set<DeviceInfo> boundDeviceInfos = getBoundDeviceInfos( loggerJobs );
        Map<DeviceInfo, ICoreDevice> unboundProjectDevices = new HashMap<DeviceInfo, ICoreDevice>();
        // The devices are copied into a list before the loop, so the loop does not walk over the
        // callback's own collection.
        ArrayList<ICoreDevice> devices = new ArrayList<ICoreDevice>( callback.getDevices() );
        for( ICoreDevice device : devices )
        {
            DeviceInfo deviceInfo = null;
            // Null entries from the callback are skipped; they give no DeviceInfo and never reach
            // the map.
            if ( device != null )
            {
                deviceInfo = getDeviceInfo( device, callback );
            }
            if ( ( deviceInfo != null ) 
                 && !boundDeviceInfos.contains( deviceInfo )
                 )
            {
                // When two devices have equal DeviceInfo, the later one replaces the earlier one
                // in the map.
                unboundProjectDevices.put( deviceInfo, device );
            }
        }
        return unboundProjectDevices;
    }

    private static Set<DeviceInfo> getBoundDeviceInfos( Collection<LoggerJob> jobs )
    {
        Set<DeviceInfo> result = new HashSet<DeviceInfo>();
        for( LoggerJob job : jobs )
        {
            if( job.isBound() )
            {
                result.add( job.getDeviceInfo() );
            }

        }
        return result;
    }

    /**
     * Select a single match if possible.
     * @param matchTarget   match target
     * @param matches   possible matches
     * @param resolver  Device Resolver for resolving ambiguity
     * @return the match, or <code>null</code> if there is no valid match.
     */
    private static Entry<DeviceInfo, ICoreDevice> selectSingleMatch( DeviceInfo matchTarget, Map<DeviceInfo, ICoreDevice> matches,
            IDeviceResolver resolver )
    {
        // With no candidates the result is null. With one candidate that candidate is used. With
        // more than one, the resolver picks.
        Entry<DeviceInfo, ICoreDevice> match = null; 
        if ( matches.size() == 1 )
        {   
            match = matches.entrySet().iterator().next();
        } 
        else if ( matches.size() > 1 )
        {   
            // ambiguity found! use resolver
            assert resolver != null;
            if ( resolver != null )
            {
                // The resolver gets a copy of the keys. Its answer is mapped back to an entry by
                // equals, and an answer that matches no key gives null.
                Collection<DeviceInfo> keySet = new ArrayList<DeviceInfo>( matches.keySet() );
                DeviceInfo matchingDeviceInfo = resolver.resolveAmbiguity( matchTarget, keySet);
                for( Entry<DeviceInfo, ICoreDevice> entry : matches.entrySet() )
                {
                    if ( entry.getKey().equals( matchingDeviceInfo ))
                    {
                        match = entry;
                        break;
                    }
                }
            }
            else
            {
                LOG.log( Level.WARNING,  "Error binding configuration: cannot resolve ambiguities." );
                // With no resolver, the first entry in HashMap iteration order is taken, so which
                // of the tied devices is chosen is not fixed.
                match = matches.entrySet().iterator().next();
            }
        }
        return match;
    }

    /**
     * Returns every candidate whose device name equals the given name; deviceName must not be
     * null.
     */
    private static Map<DeviceInfo, ICoreDevice> findAllByName( Map<DeviceInfo, ICoreDevice> map, String deviceName )
    {
        Map<DeviceInfo, ICoreDevice> result = new HashMap<DeviceInfo, ICoreDevice>();
        for( Entry<DeviceInfo, ICoreDevice> entry : map.entrySet() )
        {
            if ( deviceName.equals( entry.getKey().getDeviceName() ) )
            {
                result.put( entry.getKey(), entry.getValue() );
            }
        }
        return result;
    }

    private static Map<DeviceInfo, ICoreDevice> findAllBySerialNumber( Map<DeviceInfo, ICoreDevice> map, String serialNumber )
    {
        Map<DeviceInfo, ICoreDevice> result = new HashMap<DeviceInfo, ICoreDevice>();
        if ( serialNumber != null && !serialNumber.isEmpty() ) 
        {
            for( Entry<DeviceInfo, ICoreDevice> entry : map.entrySet() )
            {
                if ( serialNumber.equals( entry.getKey().getSerialNumber() ) )
                {
                    result.put( entry.getKey(), entry.getValue() );
                }
            }
        }
        return result;
    }

    /**
     * Returns the first entry with the given uid, or null when there is none.
     */
    private static Entry<DeviceInfo, ICoreDevice> findByUid( Map<DeviceInfo, ICoreDevice> map, long uid )
    {
        for( Iterator<Entry<DeviceInfo, ICoreDevice>> iterator = map.entrySet().iterator(); iterator.hasNext(); )
        {
            Entry<DeviceInfo,ICoreDevice> entry = iterator.next();
            if ( uid == entry.getKey().getUid() )
            {
                return entry;
            }
        }
        return null;
    }

}
