/*
 * Maps a request type plus a variable name, optional location and optional enum identifier to a
 * slash-separated entity key, fetches the matching IChannel from the factory and returns its
 * IChannelEntity, wrapping parameter values in a proxy that skips writes of unchanged values. A
 * lookup runs through a chain: getIChannelEntity builds the key into shared fields via
 * createBeanArgumentTypAndChannelName, getIChannel resolves the channel through a one-entry cache,
 * and the IChannel overload fetches the entity and records it in a list. Each cache miss for a
 * parameter channel also registers that variable's write-access user level entity. Enabling and
 * disabling go through a reference count on each entity, and a second list ensures this manager
 * holds at most one reference per entity. setDeviceName has to run first, since it sets the device
 * for every lookup and creates the online, exclusive-access and user level entities that the query
 * methods read.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.frontend.channel.ChannelException;
import de.galrivio.sopas.framework.frontend.channel.IChannel;
import de.galrivio.sopas.framework.frontend.channel.IChannelEntity;
import de.galrivio.sopas.framework.frontend.channel.IChannelFactory;
import de.galrivio.sopas.framework.frontend.channel.IChannelListener;
import de.galrivio.sopas.framework.frontend.channel.IObjectChannelListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Verwaltet die auf der Devicepage benutzten IChannel und IChannelEntity Objekte.
 * Jeder Abruf bzw Setzen muss über dieses geschehen.
 * Die Daten sind trotzdem alle im IChannel.
 * Aktivierung bzw. Deaktivierung von Parametern wird mit ReferenceCounter geregelt
 */
public abstract class BasicChannelManager implements IVariableManager
{
    /** DeviceName für die aktuelle DeviceSeite */
    protected String deviceName = null;
    /** IChannelFactory für die Channel Anfragen */
    protected IChannelFactory iChannelFactory;

    /** Channel Cache für Geschwindigkeit (DeviceName + Parameter Name) */
    protected IChannel channelCache = null;
    /** DeviceName für den ChannelCache */
    protected String channelDeviceNameCache = null;
    /** Name für den ChannelCache */
    protected String channelNameCache = null;
    /** Chache wurde Initialisiert oder nicht */
    protected boolean cacheIsInitialized = false;


    // Lokal je nach Anfrage
    private String beanArgumentTyp = null;
    /**
     * Output of createBeanArgumentTypAndChannelName, together with beanArgumentTyp above: the full
     * entity key, e.g. parameter/Temp/value, and whether the entity gets wrapped in
     * IChannelEntitySetValueProxy. These fields are shared by all lookups and read right after
     * they are set, so a nested lookup has to save and restore them, as
     * createICEWriteAccessUserLevel does.
     */
    private String channelName = null;
    private boolean suitableForProxyEntity = false;

    // Globale ICE's
    private IChannelEntity iceDeviceIsOnline = null;
    /**
     * Together with iceDeviceIsOnline above, these hold the online, exclusive-access and user
     * level entities. They are created once in setDeviceName, read by the IVariableManager query
     * methods, and stay null until that call finds them.
     */
    private IChannelEntity iceDeviceExclusivMode = null;
    private IChannelEntity iceUserLevel = null;
    /**
     * Write-access user level entities, appended on each parameter channel cache miss in
     * getIChannel; getWriteAccessUserlevelsOfCIDVariables reads them in insertion order.
     */
    private LinkedList icesWriteAccessUserlevel = new LinkedList();

    // Für die Bereinigung bzw. An- und Abmeldung in setEntitisEnabled()
    private ArrayList entities = new ArrayList();
    /**
     * entities lists every real entity handed out, never the proxies; enabledEntities lists those
     * on which this manager currently holds a reference, so enabling the same entity twice does
     * not count twice.
     */
    private ArrayList enabledEntities = new ArrayList();



    public BasicChannelManager()
    {
        super();
    }


    /**
     * Setzt den DeviceName für die Channel Anfragen und legt die globalen
     * IChannelEntity Objekte (Online, Exklusivmodus, UserLevel) an.
     * @param _deviceName
     */
    public void setDeviceName(String _deviceName)
    {
        // Setting the name first matters, because the three lookups below go through getIChannel,
        // which returns null while deviceName is null.
        deviceName = _deviceName;

        // die globalen Icer's initialisieren
        iceDeviceIsOnline = getIChannelEntity(DEVICE_IS_ONLINE);
        // A failed lookup is only logged; the field stays null, and isDeviceOnline would then
        // throw a NullPointerException.
        if(iceDeviceIsOnline == null) Utility.printErrorMessage(this,"setDeviceName","Erstellen von Channel DeviceIsOnline fehlgeschlagen");

        iceDeviceExclusivMode = getIChannelEntity(DEVICE_IS_IN_EXCLUSIVE_ACCESS);
        if(iceDeviceExclusivMode == null) Utility.printErrorMessage(this,"setDeviceName","Erstellen von Channel DeviceExclusivMode fehlgeschlagen");

        iceUserLevel = getIChannelEntity(USERLEVEL);
        if(iceUserLevel == null) Utility.printErrorMessage(this,"setDeviceName","Erstellen von Channel UserLevel fehlgeschlagen");
    }


    /**
     * Convenience overloads that pass null for the missing location and enum identifier.
     */
    private boolean createBeanArgumentTypAndChannelName(int _typ, String _name)
    {
        return createBeanArgumentTypAndChannelName(_typ, _name, null);
    }
    private boolean createBeanArgumentTypAndChannelName(int _typ, String _name, String _location)
    {
        return createBeanArgumentTypAndChannelName(_typ, _name, _location, null);
    }

    /**
     * Fills beanArgumentTyp, channelName and suitableForProxyEntity for one request type. It
     * returns false when the type is unknown or a checked location is missing, leaving
     * beanArgumentTyp and channelName as the previous request set them; every caller then gives up
     * and returns null.
     */
    private boolean createBeanArgumentTypAndChannelName(int _typ, String _name, String _location, String _enumIdentifier)
    {
        // Reset first so that only PARA_VALUE_LOC_NULL and PARA_VALUE_LOCATION below yield proxied
        // entities.
        suitableForProxyEntity = false;

        switch(_typ)
        {
            case PARA_VALUE_LOC_NULL:
                beanArgumentTyp = "parameter";
                // Example: name Temp gives the key parameter/Temp/value, while getIChannel fetches
                // the channel itself as parameter/Temp.
                channelName = "parameter/" + _name + "/value";
                suitableForProxyEntity = true;
                break;
            case PARA_VALUE_LOCATION :
                if(_location != null)
                {
                    beanArgumentTyp = "parameter";
                    // Example: name Temp, location 3 gives parameter/Temp/value/3.
                    channelName = "parameter/" + _name + "/value/" + _location;
                    suitableForProxyEntity = true;
                }
                else
                {
                    Utility.printErrorMessage(this,"getIChannelEntity","Im Typ PARA_VALUE_LOCATION wurde keine Location übergeben");
                    return false;
                }
                break;
            case PARA_REFRESH_LOC_NULL :
                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/refresh";
                break;
            case PARA_ARRAYLENGTH_LOC_NULL :
                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/value/arraylength";
                break;
            case PARA_ARRAYLENGTH_LOCATION :
                if(_location != null)
                {
                    beanArgumentTyp = "parameter";
                    channelName = "parameter/" + _name + "/value/" + _location + "/arraylength";
                }
                else
                {
                    Utility.printErrorMessage(this,"getIChannelEntity","Im Typ PARA_ARRAYLENGTH_LOCATION wurde keine Location übergeben");
                    return false;
                }
                break;
            case METH_ARG_LOC_NULL :
                beanArgumentTyp = "method";
                channelName = "method/" + _name + "/arg";
                break;
            case METH_ARG_LOCATION :
                if(_location != null)
                {
                    beanArgumentTyp = "method";
                    channelName = "method/" + _name + "/arg/" + _location;
                }
                else
                {
                    Utility.printErrorMessage(this,"getIChannelEntity","Im Typ METH_ARG_LOCATION wurde keine Location übergeben");
                    return false;
                }
                break;
            case METH_RES_LOC_NULL :
                beanArgumentTyp = "method";
                channelName = "method/" + _name + "/result";
                break;
            case METH_RES_LOCATION :
                if(_location != null)
                {
                    beanArgumentTyp = "method";
                    channelName = "method/" + _name + "/result/" + _location;
                }
                else
                {
                    Utility.printErrorMessage(this,"getIChannelEntity","Im Typ METH_RES_LOCATION wurde keine Location übergeben");
                    return false;
                }
                break;
            case METH_EXEC_LOC_NULL :
                beanArgumentTyp = "method";
                channelName = "method/" + _name + "/execute";
                break;
            case PROP_ENUM_LOCATION :
                beanArgumentTyp = "parameter";
                // The enum identifier follows a dot, e.g. name Mode, location 2, identifier X
                // gives parameter/Mode/property/value/2/enum_identifier.X.
                channelName = "parameter/" + _name + "/property/value/" + _location + "/enum_identifier." + _enumIdentifier;
                break;
            case PROP_ENUM_LOC_NULL :
                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/enum_identifier." + _enumIdentifier;
                break;
            case PROP_ENUM_LENGTH_LOCATION :
                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + _location + "/enum_length";
                break;
            case PROP_ENUM_LENGTH_LOC_NULL :
                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/enum_length";
                break;
            case PROP_ENUM_CHOICE_NAME_BY_ID_LOCATION :
                beanArgumentTyp = "parameter";
                // enum_allocation keys are resolved in two steps by getIChannelEntity: the value
                // read from this key becomes the enum identifier of a following enum_identifier
                // lookup.
                channelName = "parameter/" + _name + "/property/value/" + _location + "/enum_allocation." + _enumIdentifier;
                break;
            case PROP_ENUM_CHOICE_NAME_BY_ID_LOC_NULL :
                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/enum_allocation." + _enumIdentifier;
                break;
            case PROP_MINVALUE_LOCATION :
                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + _location + "/minvalue";
                break;
            case PROP_MINVALUE_LOC_NULL :
                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + "minvalue";
                break;
            case PROP_MAXVALUE_LOCATION :
                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + _location + "/maxvalue";
                break;
            case PROP_MAXVALUE_LOC_NULL :
                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + "maxvalue";
                break;
            // The next four cases are the global types: their keys ignore the name, and
            // getIChannel fetches their channel by the bean argument type alone, e.g. userlevel.
            case USERLEVEL :
                beanArgumentTyp = "userlevel";
                channelName = "userlevel/accessmode";
                break;
            case PASSWORD :
                beanArgumentTyp = "userlevel";
                channelName = "userlevel/password";
                break;
            case DEVICE_IS_ONLINE :
                beanArgumentTyp = "device";
                channelName = "device/online";
                break;
            case DEVICE_IS_IN_EXCLUSIVE_ACCESS :
                beanArgumentTyp = "userlevel";
                channelName = "userlevel/exclusiveaccess";
                break;
            case PROP_WRITE_ACCESS_USERLEVEL:
                beanArgumentTyp = "parameter";
                // Built by createICEWriteAccessUserLevel for every parameter channel fetched in
                // getIChannel.
                channelName = "parameter/" + _name + "/property/userlevel";
                break;
            case PARA_STATE_MODIFIED_LOC_NULL:
              beanArgumentTyp = "parameter";
              channelName = "parameter/" + _name + "/state/modified";
             break;
            case PARA_STATE_IN_SYNC_LOC_NULL:
              beanArgumentTyp = "parameter";
              // This key segment contains a space, in sync, unlike replay_active below.
              channelName = "parameter/" + _name + "/state/in sync";
              break;
            case PARA_STATE_AVAILABLE_LOC_NULL:
              beanArgumentTyp = "parameter";
              channelName = "parameter/" + _name + "/state/available";
              break;
            case PARA_STATE_REPLAY_ACTIVE_LOC_NULL:
              beanArgumentTyp = "parameter";
              channelName = "parameter/" + _name + "/state/replay_active";
              break;
            case PARA_STATE_CONSISTENT_LOC_NULL:
              beanArgumentTyp = "parameter";
              channelName = "parameter/" + _name + "/state/consistent";
              break;

            // Any int that is not among the constants of this class is logged and rejected.
            default :
                Utility.printErrorMessage(this,"getIChannelEntity","Der übergebene Key wurde nicht gefunden");
                return false;
        }

        return true;
    }


    /**
     * Besorgt einem das IChannel
     * DeviceName + BeanArgumentTyp + paramName
     *
     * @param _typ
     * @param _beanArgumentTyp
     * @param _name
     * @return
     */
    public IChannel getIChannel(int _typ, String _beanArgumentTyp, String _name)
    {
        // deviceName comes from setDeviceName; without it no channel can be addressed, so every
        // lookup returns null.
        if(deviceName != null)
        {
            // wichtig damit ulevel und password funktionieren
            try {
                // Global types bypass the cache: their channel is addressed by the bean argument
                // type alone, fetched again on every call and returned at once, so channelCache
                // keeps the last parameter or method channel.
                if(_typ == USERLEVEL  ||
                   _typ == PASSWORD   ||
                   _typ == DEVICE_IS_ONLINE ||
                   _typ == DEVICE_IS_IN_EXCLUSIVE_ACCESS)
                {
                    return iChannelFactory.getChannel(deviceName,_beanArgumentTyp);
                }
                else
                {
                    // On first use the name caches are still null, so they are filled without
                    // being compared; clearChannelCache sets this flag back to false.
                    if(cacheIsInitialized == false)
                    {
                      cacheIsInitialized = true;
                      channelDeviceNameCache = deviceName;
                      channelNameCache = _beanArgumentTyp + "/" + _name;
                      channelCache = iChannelFactory.getChannel(deviceName, _beanArgumentTyp + "/" + _name);

                            // Each newly fetched channel also gets its write-access user level
                            // entity registered; createICEWriteAccessUserLevel ignores channels
                            // that are not parameters.
                            createICEWriteAccessUserLevel(channelCache, _name);
                    }
                    else
                    {
                        // One-entry cache: the channel is fetched again only when the device or
                        // channel name differs, ignoring case. Example: Temp then temp reuse one
                        // channel, while Temp, Mode, Temp fetch three times and register three
                        // write-access entities.
                        if (
                            channelDeviceNameCache.equalsIgnoreCase(deviceName)==false
                            || 
                            channelNameCache.equalsIgnoreCase(_beanArgumentTyp+"/"+_name) == false
                            
                        )
                        {
                            channelCache = iChannelFactory.getChannel(deviceName,_beanArgumentTyp+"/"+_name);
                            channelDeviceNameCache = deviceName;
                            channelNameCache = _beanArgumentTyp+"/"+_name;
    
                            createICEWriteAccessUserLevel(channelCache, _name);
                        }
                    }
                }
    
            } catch (ChannelException e) {
                // Failures are logged and reported as null.
                Utility.printErrorMessage(this,"getIChannelEntity","Eine ChannelException ist aufgetreten");
                System.out.println(e.getMessage());
                return null;
            } catch (NullPointerException e) {
                 // A null iChannelFactory, which this class never assigns, ends in this branch.
                 Utility.printErrorMessage(this,"getIChannelEntity","Eine NullPointerException ist aufgetreten");
                System.out.println(e.getMessage());
                 return null;
            }
            // Non-global lookups return the cached channel, whether it was just fetched or reused.
            return channelCache;    
        }
         else
            {
               Utility.printErrorMessage(this,"getIChannelEntity","Der DeviceName ist null");
               return null;
            }


    }
    
    //-------------------------------------------------------------------------------
    // ZUM HINZUFÜGEN:
    //-------------------------------------------------------------------------------
    /**
     * Das ist die zentrale und wichtigste Methode und wird für die Bereitstellung per Referenz von den
     * jeweiligen IChannelEntity Objekten verwendet.
     * enumAllocation wird extra abgeholt und dann als enumIdentifier übergeben.
     */
    public IChannelEntity getIChannelEntity(int _typ)
    {
        // The overloads fill the missing name, location and enum identifier with null; the global
        // types need only the type.
        return getIChannelEntity(_typ, null);
    }
    
    public IChannelEntity getIChannelEntity(int _typ, String _name)
    {
        return getIChannelEntity(_typ, _name, null);
    }
    
    public IChannelEntity getIChannelEntity(int _typ, String _name, String _location)
    {
        return getIChannelEntity(_typ, _name, _location, null);
    }
    
    /**
     * Builds the key, resolves the channel and returns its entity, or null on any failure. A null
     * name is accepted only for the four global types. The enum choice types take two steps.
     * Example: name Mode, identifier 2 first reads
     * parameter/Mode/property/value/enum_allocation.2; if that holds X, the result is the entity
     * for parameter/Mode/property/value/enum_identifier.X.
     */
    public IChannelEntity getIChannelEntity(int _typ, String _name, String _location, String _enumIdentifier)
    {
            if(_name == null && _typ != USERLEVEL &&
                                _typ != PASSWORD  &&
                                _typ != DEVICE_IS_ONLINE  &&
                                _typ != DEVICE_IS_IN_EXCLUSIVE_ACCESS)
            {
                // Only logged; control falls through to the final return null.
                Utility.printErrorMessage(this,"getIChannelEntity","Es wurde keine Name übergeben");
            }
            else
            {
                  if(!createBeanArgumentTypAndChannelName(_typ, _name, _location, _enumIdentifier))
                {
                    return null;
                }
                
                // getIChannel may return null; the IChannel overload then logs that and returns
                // null.
                IChannel helpChannel = getIChannel(_typ, beanArgumentTyp, _name);
                if(_typ == PROP_ENUM_CHOICE_NAME_BY_ID_LOC_NULL)
                {
                    IChannelEntity helpEntity = getIChannelEntity(helpChannel, channelName);
                    if(helpEntity == null)
                    {
                        return null;
                    }

                    // The helper entity is needed only for its value, so it is taken off the
                    // entities list and will not be enabled by setEntitisEnabled.
                    entities.remove(helpEntity);

                    try {
                        // Nothing after this call reads the shared name fields, so their being
                        // overwritten by the recursion has no effect here.
                        return getIChannelEntity(PROP_ENUM_LOC_NULL, _name, null, helpEntity.getValue() );
                    } catch (ChannelException e) {
                        e.printStackTrace();
                    }
                    // Reached when reading the helper value throws ChannelException.
                    return null;
                }
                else
                   if(_typ == PROP_ENUM_CHOICE_NAME_BY_ID_LOCATION)
                    {
                        // Same two steps as above, keeping the location for the enum_identifier
                        // lookup.
                        IChannelEntity helpEntity = getIChannelEntity(helpChannel, channelName);
                        if(helpEntity == null)
                        {
                            return null;
                        }
                        entities.remove(helpEntity);
                        try
                        {
                            return getIChannelEntity(PROP_ENUM_LOCATION, _name, _location, helpEntity.getValue());
                        }
                        catch (ChannelException e)
                        {
                            e.printStackTrace();
                        }
                        return null;
                    }
                    else
                    {
                        return getIChannelEntity(helpChannel, channelName);
                    }
            }
        
        return null;
    }
    
    /**
     * Damit man es nicht so groß in der Methode getIChannelEntity hat
     */
    public IChannelEntity getIChannelEntity(IChannel _channel, String _channelName)
    {
        
        // Fetches the entity for the full key, lists the real entity once, and wraps it in a proxy
        // when the most recent name building set suitableForProxyEntity. Because of that flag,
        // this has to run right after createBeanArgumentTypAndChannelName and before any other
        // lookup.
        if(_channel != null)
        {   
            try {
                IChannelEntity iChannelEntity = _channel.getEntity(_channelName);
                    if(iChannelEntity != null)
                    {
                        // contains compares with equals, so an entity handed out several times is
                        // listed once.
                        if(!entities.contains(iChannelEntity))
                        {
                            entities.add(iChannelEntity);
                        }
                        
                        if(!suitableForProxyEntity)
                        {
                            return iChannelEntity;
                        }
                        else
                        {
                            // A new proxy is created on each call, while entities holds only the
                            // wrapped entity; removeAndDisableOneVariable unwraps proxies for that
                            // reason.
                            return new IChannelEntitySetValueProxy(iChannelEntity);
                        }
                    }
                    else
                    {
                        Utility.printErrorMessage(this,"getIChannelEntity","Ein erfolgreiches Anlegen der ChannelEntity - " + _channelName + " - war nicht möglich");
                        return null;
                    }
            } catch (ChannelException e) {
                e.printStackTrace();
                return null;
                }
        }
        else
            {
               Utility.printErrorMessage(this,"getIChannelEntity","Das Channel Objekt konnte nicht angelegt werden");
               return null;
            }
        }
    
    /**
     * Legt das IChannelEntity für den Schreibzugriffs-UserLevel der Variablen an.
     * @param _channel
     * @param _nameCIDVariable
     */
    private void createICEWriteAccessUserLevel(IChannel _channel, String _nameCIDVariable)
    {
        // nur wenn es ein Parametertyp ist!!!
        if(_channel != null && beanArgumentTyp.equals("parameter"))
        {
            // createBeanArgumentTypAndChannelName overwrites the shared per-request fields. The
            // caller still needs beanArgumentTyp, channelName and suitableForProxyEntity after
            // getIChannel returns, so they are saved here and restored below.
            String saveBeanArgumentTyp = beanArgumentTyp;
            String saveChannelName = channelName;
            boolean saveSuitableForProxyEntity = suitableForProxyEntity;

            // PROP_WRITE_ACCESS_USERLEVEL builds parameter/<name>/property/userlevel and clears
            // the proxy flag, so this entity comes back unwrapped and is also put on the entities
            // list by the IChannel overload.
            if(createBeanArgumentTypAndChannelName(PROP_WRITE_ACCESS_USERLEVEL,_nameCIDVariable))
            {
                IChannelEntity iceWriteAccess = getIChannelEntity(_channel, channelName);
                if(iceWriteAccess != null)
                {
                    // No duplicate check: each cache miss for the same parameter adds another
                    // entity here.
                    icesWriteAccessUserlevel.add(iceWriteAccess);
                }
            }

            beanArgumentTyp = saveBeanArgumentTyp;
            channelName = saveChannelName;
            suitableForProxyEntity = saveSuitableForProxyEntity;
        }
    }


    
    /**
     * Alle ChannelCache Daten werden wieder gelöscht
     */
    public void clearChannelCache()
    {
        // The next non-global getIChannel call fetches from the factory again and registers the
        // write-access entity again.
        cacheIsInitialized = false;
        channelCache = null;
        channelDeviceNameCache = null;
        channelNameCache = null;
    }
    
    /**
     * Gibt die Keys des gecachten Channels aus
     *
     */
    public void printKeySetOfChannel()
    {
        Set set;
        try {
            // Needs a cached channel: with channelCache null this call throws a
            // NullPointerException, which is not caught here.
            set = channelCache.keySet();
            Iterator it = set.iterator();
            
            while(it.hasNext())
            {   
                System.out.println(it.next());

            }
            
        } catch (ChannelException e) {
            e.printStackTrace();
        }   
    }
    
    //-------------------------------------
    // Handling Entity ArrayList
    //-------------------------------------
    /**
     * Hiermit können die IChannelEntity Einträge der ArrayList von außen ergänzt werden
     *
     * @param _entry
     */
     public void addChannelEntrie(IChannelEntity _entry)
     {
         // Same duplicate check as the IChannel lookup, so an entity added here and also handed
         // out there is listed once.
         if(!entities.contains(_entry))
         {
             entities.add(_entry);
         }
     }
    
    /**
     * Enables or disables each listed entity through setEntityEnabled; an exception from one
     * entity is printed and ends the loop, leaving the remaining entities unchanged.
     */
    public void setEntitisEnabled(boolean enable)
    {
        try 
        {
            Iterator iter = entities.iterator();
            while (iter.hasNext()) 
            {
                IChannelEntity entity = (IChannelEntity)iter.next();
                setEntityEnabled(entity, enable);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    } 

    /**
     * Number of entities on which this manager currently holds a reference; it moves in step with
     * enabledEntities.
     */
    int anzahl=0;
    /**
     * The count lives on the entity, and setEnabled is called only on the step from 0 to 1 or from
     * 1 to 0. Example: an entity at count 1 from another holder goes to 2 here and stays enabled;
     * disabling brings it back to 1 without calling setEnabled(false). enabledEntities stops a
     * second enable or disable from this manager from counting again.
     */
    protected void setEntityEnabled(IChannelEntity entity, boolean enable)
    {
      if (enable) 
      {
        if(!enabledEntities.contains(entity))
        {
          anzahl++;
          enabledEntities.add(entity);
          entity.increaseReferenceCount();
          if (entity.getReferenceCount() == 1) 
          {
            entity.setEnabled(true);
          }
        }
      }
      else  
      {
        if ( enabledEntities.contains(entity))
        {
          anzahl--;
          enabledEntities.remove(entity);
          entity.decreaseReferenceCount();
          if (entity.getReferenceCount() == 0) 
          {
              entity.setEnabled(false);
          }
        }
      }
    }
    
    
    /**
     * Deaktiviert alle IChannelEntity's und entfernt sie aus der Liste
     */
    public void disableAllVariables()
    {
        // danach nehmen wir kompletten Satz von IChannelEntity's raus
        setEntitisEnabled(false);
        // Clearing only after the disable loop matters: clearing first would leave every reference
        // held.
        entities.clear();
    }
    
 //-------------------------------------------------------------------------------------
 // IVariableManager Implementierung     
 //-------------------------------------------------------------------------------------

    public Object getDeviceIsOnlineObject()
    {
        // Null until setDeviceName has found the entity.
        return iceDeviceIsOnline;
    }
    public boolean isDeviceOnline()
    {
        try {
            // The comparison is case-sensitive, so only exactly true or 1 counts as online. A null
            // field, when setDeviceName has not run or its lookup failed, throws a
            // NullPointerException here.
            String help = iceDeviceIsOnline.getValue();
            return help.equals("true") || help.equals("1"); 
        } catch (ChannelException e) {
            e.printStackTrace();
            return false;
        }
    }

    public Object getExclusivModeObject()
    {
        return iceDeviceExclusivMode;
    }
    public boolean isDeviceInExclusivMode()
    {
        try {
            // Same rule as isDeviceOnline.
            String help = iceDeviceExclusivMode.getValue();
            return help.equals("true") || help.equals("1"); 
        } catch (ChannelException e) {
            e.printStackTrace();
            return false;
        }
    }

    public Object getUserLevelObject()
    {
        return iceUserLevel;
    }
    public int getCurrentUserLevel()
    {
        try {
            // A ChannelException yields 0; a value that is not an integer throws a
            // NumberFormatException, which is not caught.
            return Integer.parseInt(iceUserLevel.getValue());
        } catch (ChannelException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns null, not an empty array, when no write-access entity has been registered. A value
     * that fails to parse is printed and leaves 0 in its slot, because the index still advances.
     * Example: values 3, x, 4 give {3, 0, 4}.
     */
    public int[] getWriteAccessUserlevelsOfCIDVariables()
    {
        Iterator iter = icesWriteAccessUserlevel.iterator();
        int[] help = null;

        if(icesWriteAccessUserlevel.size() > 0)
        {
            help = new int[icesWriteAccessUserlevel.size()];

            for(int idx = 0; iter.hasNext(); idx++)
            {
                try {
                    help[idx] = Integer.parseInt(((IChannelEntity)iter.next()).getValue());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ChannelException e) {
                    e.printStackTrace();
                }
            }
        }
        return help;
    }
    
    

    /**
     * Von den Unterklassen zu implementieren
     *
     * @return
     */
    public abstract boolean createAllCIDObjects();
    public abstract boolean createAllTextRes();

    /**
     * Entfernt als erstes das subscription des IChannelEntity Objektes
     *
     * @param _entity
     */
    public void removeAndDisableOneVariable(Object _entity)
    {
        // Throws ClassCastException for objects that are not IChannelEntity.
        IChannelEntity entity = (IChannelEntity)_entity;
        if(entity instanceof IChannelEntitySetValueProxy)
        {
            // Proxies are unwrapped because entities holds the real entity; removing the proxy
            // itself would find nothing.
            entity = ((IChannelEntitySetValueProxy)entity).realChannelEntity;
        }
        setEntityEnabled(entity, false);
        // Disabling comes before removal so that the reference this manager held is released.
        entities.remove(entity);
    }


    /**
     * Aktiviert die Variable und erhöht dabei den ReferenceCount
     *
     * @param _entity
     */
    public void addAndEnableOneVariable(Object _entity)
    {
        // Only enables: the entity is not added to entities, so setEntitisEnabled and
        // disableAllVariables skip it unless it was registered through a lookup or
        // addChannelEntrie. A proxy is passed on as it is and counted through its delegating
        // methods.
        setEntityEnabled((IChannelEntity)_entity, true);
    }
    
    
 //-------------------------------------------------------------------------------------
 // Proxy IChannelEntity Implementation
 //-------------------------------------------------------------------------------------
    
    /**
     * Dieses IChannelEntity ist ein Proxy für ein anderes IChannelEntity. Es wird dazu
     * benötigt, um den unbenötigten setValue()-Aufruf zu regulieren.
     * Es wird nur dann geschrieben wenn der dargestellte Wert sich von dem aktuellen unterscheidet.
     * True/False werden dabei mit 1/0 verglichen.
     */
    private class IChannelEntitySetValueProxy implements IChannelEntity
    {
        /**
         * The wrapped entity; the outer class reads it directly to unwrap a proxy.
         */
        private IChannelEntity realChannelEntity;

        public IChannelEntitySetValueProxy(IChannelEntity _realChannelEntity)
        {
            realChannelEntity = _realChannelEntity;
        }

        /**
         * Writes through only when the value differs from the current one. The display strings
         * True and False are compared with the stored 1 and 0, and any other value as plain text.
         * Example: current 1 and value True skips the write; current 0 and value True calls
         * setValue with True, not 1.
         */
        public void setValue(String value, String source) throws ChannelException
        {
            if(value.equals(stringToCheckTrue))
            {
                if(!realChannelEntity.getValue().equals(TrueAsNumber))
                {
                    // neuen Wert schreiben!
                    realChannelEntity.setValue(value, source);
                }
            }
            else
            {
                if(value.equals(stringToCheckFalse))
                {
                    if(!realChannelEntity.getValue().equals(FalseAsNumber))
                    {
                        // neuen Wert schreiben!
                        realChannelEntity.setValue(value, source);
                    }
                }
                else
                {
                    if(!realChannelEntity.getValue().equals(value))
                    {
                        // neuen Wert schreiben!
                        realChannelEntity.setValue(value, source);
                    }
                }
            }
        }

        /**
         * Reads, listener calls and setObjectValue pass straight through without any change check.
         */
        public String getValue() throws ChannelException
        {
            return realChannelEntity.getValue();
        }

        public Object getObjectValue() throws ChannelException
        {
            return realChannelEntity.getObjectValue();
        }

        public void setObjectValue(Object value) throws ChannelException, NapiException
        {
            realChannelEntity.setObjectValue(value);
        }

        public void setEnabled(boolean enabled)
        {
            realChannelEntity.setEnabled(enabled);
        }

        public void addChannelListener(IChannelListener listener)
        {
            realChannelEntity.addChannelListener(listener);
        }

        public void removeChannelListener(IChannelListener listener)
        {
            realChannelEntity.removeChannelListener(listener);
        }

        public void addObjectChannelListener(IObjectChannelListener listener)
        {
            realChannelEntity.addObjectChannelListener(listener);
        }

        public void removeObjectChannelListener(IObjectChannelListener listener)
        {
            realChannelEntity.removeObjectChannelListener(listener);
        }

        public String getKey()
        {
            return realChannelEntity.getKey();
        }

        /**
         * The reference count calls pass through, so proxy and wrapped entity share one count.
         */
        public int getReferenceCount()
        {
            return realChannelEntity.getReferenceCount();
        }

        public void increaseReferenceCount()
        {
            realChannelEntity.increaseReferenceCount();
        }

        public void decreaseReferenceCount()
        {
            realChannelEntity.decreaseReferenceCount();
        }
    }


    // Konstanten
    private static final String stringToCheckTrue = "True";
    /**
     * With stringToCheckTrue above: the display forms True and False and the stored forms 1 and 0
     * used by the proxy's comparison.
     */
    private static final String stringToCheckFalse = "False";
    private static final String TrueAsNumber = "1";
    private static final String FalseAsNumber = "0";


    /**
     * Request type keys for the switch in createBeanArgumentTypAndChannelName; LOC_NULL types
     * build keys without a location segment, LOCATION types with one. The values only need to be
     * distinct, since they are compared by equality alone.
     */
    public static final int PARA_VALUE_LOC_NULL = 0;
    public static final int PARA_VALUE_LOCATION = 1;
    public static final int PARA_REFRESH_LOC_NULL = 2;
    public static final int PARA_ARRAYLENGTH_LOC_NULL = 3;
    public static final int PARA_ARRAYLENGTH_LOCATION = 4;
    public static final int PARA_STATE_MODIFIED_LOC_NULL = 41;
    public static final int PARA_STATE_IN_SYNC_LOC_NULL = 42;
    public static final int PARA_STATE_AVAILABLE_LOC_NULL = 43;
    public static final int PARA_STATE_REPLAY_ACTIVE_LOC_NULL = 44;
    public static final int PARA_STATE_CONSISTENT_LOC_NULL = 45;
    public static final int METH_ARG_LOC_NULL = 5;
    public static final int METH_ARG_LOCATION = 6;
    public static final int METH_RES_LOC_NULL = 7;
    public static final int METH_RES_LOCATION = 8;
    public static final int METH_EXEC_LOC_NULL = 9;
    public static final int PROP_ENUM_LOCATION = 10;
    public static final int PROP_ENUM_LOC_NULL = 11;
    public static final int PROP_ENUM_LENGTH_LOCATION = 18;
    public static final int PROP_ENUM_LENGTH_LOC_NULL = 19;
    public static final int PROP_ENUM_CHOICE_NAME_BY_ID_LOCATION = 20;
    public static final int PROP_ENUM_CHOICE_NAME_BY_ID_LOC_NULL = 21;
    public static final int PROP_MINVALUE_LOCATION = 12;
    public static final int PROP_MINVALUE_LOC_NULL = 13;
    public static final int PROP_MAXVALUE_LOCATION = 14;
    public static final int PROP_MAXVALUE_LOC_NULL = 15;
    /**
     * USERLEVEL, PASSWORD, DEVICE_IS_ONLINE and DEVICE_IS_IN_EXCLUSIVE_ACCESS are the global types
     * that take no name and bypass the channel cache.
     */
    public static final int USERLEVEL = 16;
    public static final int PASSWORD = 17;
    public static final int DEVICE_IS_ONLINE = 22;
    public static final int DEVICE_IS_IN_EXCLUSIVE_ACCESS = 23;
    public static final int PROP_WRITE_ACCESS_USERLEVEL = 24;
}
