package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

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
 * Diese Klasse stellt einige Methoden zum Holen von IChannelEntity Objekten zur Verfuegung. Dabei wird als
 * Uebergabeparameter nur das nicht verkettete BeanArgument ( parameter/PARAName ) uebergeben. Es kann also nur fuer
 * Objekte gelten, bei denen es keine Verkettungen des BeanArguments mit unter BeanArguments gibt.
 * 
 * Fuer die uebergebenen Channel Objekte wird automatisch von dem aktuellen DeviceName ausgegangen.
 * 
 */

public abstract class BasicChannelManager implements IVariableManager
{

    // ////////////////////////////////interne Variablen, die aber eigentlich auch
    // intern bleiben sollte////////////////////////////////////

    protected String deviceName = null;

    protected IChannelFactory iChannelFactory;// wird von der uebergeordneten Klasse gesetzt

    protected IChannel channelCache = null;

    protected String channelDeviceNameCache = null;// in diesem Channel wird der DeviceName des Channel gespeichert,
                                                   // damit spaeter ueberprueft werden kann, ob noch der aktuelle Channel
                                                   // verwendet wird

    protected String channelNameCache = null;// in diesem Channel wird der kompl. Channelpfad ausser des Devicenamen
                                             // gespeichert, damit spaeter ueberprueft werden kann, ob noch der
                                             // aktuelle Channel verwendet wird

    protected boolean cacheIsInitialized = false;// hier wird gespeichert, ob der Cache gueltig ist

    /**
     * Output of createBeanArgumentTypAndChannelName, which the caller reads right after the call.
     * Any nested call overwrites it, which is why createICEWriteAccessUserLevel saves and restores
     * it.
     */
    private String beanArgumentTyp = null;



    private String channelName = null;


    private boolean suitableForProxyEntity = false;// dieser boolische Wert spiegelt wieder, ob das Rueckgabeobjekt der
                                                   // Methode getChannelEntity fuer das IChannelEntitySetValueProxy
                                                   // Objekt verwendet wird

    private IChannelEntity iceDeviceIsOnline = null;// dieser Channel enthaelt einen Boolschen Wert, ob das Device online
                                                    // oder gerade offline ist

    private IChannelEntity iceDeviceExclusivMode = null; // dieser Channel enthaelt einen boolschen Wert, ob das Device im
                                                  // exklusiv Modus ist

    private IChannelEntity iceUserLevel = null;// dieser Channel enthaelt die im UserLevel verankerte Nummer des aktuellen
                                           // Userlevel

    private LinkedList icesWriteAccessUserlevel = new LinkedList();// hier wird zu jedem CID Objekt Parameter der
                                                                   // entsprechende ICE Entity mit dem Userlevel
                                                                   // gespeichert, damit später ueber den Userlevel
                                                                   // geprueft werden kann, ob das aktuelle Userlevel
                                                                   // grösser oder gleich ist, damit es geändert werden
                                                                   // kann

    private ArrayList entities = new ArrayList();// hier sind alle weitergegebenen IChannelEntity Objekte gespeichert,
                                                 // damit sie erstens deregistriert werden koennen, wenn das Object nicht
                                                 // mehr vorhanden ist und zweitens spaeter jeder Entity nachtraeglich
                                                 // mitgeteilt werden kann, ob sie gerade enabled oder disabled ist

    private ArrayList enabledEntities = new ArrayList();// hier sind alle Entities gespeichert, die zu diesem Objekt
                                                        // gehoeren und auch enabled sind
    // ///////////////////ende////////////////////////////////

    private static final String stringToCheckTrue = "True";
    /**
     * Used by IChannelEntitySetValueProxy, which compares an incoming "True" or "False" against a
     * stored "1" or "0".
     */
    private static final String stringToCheckFalse = "False";

    private static final String TrueAsNumber = "1";
    private static final String FalseAsNumber = "0";

    /**
     * Type codes for getIChannelEntity. They are not contiguous (41 to 45 follow 4, and 24 follows
     * 23), so they serve only as switch keys, not as indices.
     */
    public static final int PARA_VALUE_LOC_NULL = 0; // typ um den Value einer Location ( Array ) eines Parameters zu
                                                     // holen und die Location kann null sein

    public static final int PARA_VALUE_LOCATION = 1; // typ um den Value einer Location ( Array ) eines Parameters zu
                                                     // holen

    public static final int PARA_REFRESH_LOC_NULL = 2; // typ um den Refresh eines Parameters zu holen

    public static final int PARA_ARRAYLENGTH_LOC_NULL = 3; // typ um den arraylength einer Location ( Array ) eines
                                                           // Parameters zu holen und die Location kann null sein

    public static final int PARA_ARRAYLENGTH_LOCATION = 4; // typ um den arraylength einer Location ( Array ) eines
                                                           // Parameters zu holen

    public static final int PARA_STATE_MODIFIED_LOC_NULL = 41; // tpy um den state modified eines Parameters herauszufiltern

    public static final int PARA_STATE_IN_SYNC_LOC_NULL = 42; // tpy um den state in sync eines Parameters herauszufiltern

    public static final int PARA_STATE_AVAILABLE_LOC_NULL = 43; // tpy um den state available eines Parameters
                                                                // herauszufiltern

    public static final int PARA_STATE_REPLAY_ACTIVE_LOC_NULL = 44; // tpy um den state replay_active eines Parameters
                                                                    // herauszufiltern

    public static final int PARA_STATE_CONSISTENT_LOC_NULL = 45; // tpy um den state consistent eines Parameters
                                                                 // herauszufiltern

    public static final int METH_ARG_LOC_NULL = 5; // typ um den note einer Location ( Array ) eines Methoden Argumentes
                                                   // zu holen, die Location kann dabei null sein

    public static final int METH_ARG_LOCATION = 6; // typ um den note einer Location ( Array ) eines Methoden Argumentes
                                                   // zu holen

    public static final int METH_RES_LOC_NULL = 7; // typ um den note einer Location ( Array ) eines Methoden Resultates
                                                   // zu holen, die Location kann dabei null sein

    public static final int METH_RES_LOCATION = 8; // typ um den note einer Location ( Array ) eines Methoden Resultates
                                                   // zu holen

    public static final int METH_EXEC_LOC_NULL = 9; // typ um den execute einer Methoden zu holen

    public static final int PROP_ENUM_LOCATION = 10; // typ um das Property enum einer Location ( Array ) eines
                                                     // Parameters zu bekommen

    public static final int PROP_ENUM_LOC_NULL = 11; // typ um das Property enum eines Parameters zu bekommen, die
                                                     // Location kann dabei null sein

    public static final int PROP_ENUM_LENGTH_LOCATION = 18; // typ um das Property enum_length einer Location ( Array )
                                                            // eines Parameters zu bekommen

    public static final int PROP_ENUM_LENGTH_LOC_NULL = 19; // typ um das Property enum_length eines Parameters zu
                                                            // bekommen, die Location kann dabei null sein

    public static final int PROP_ENUM_CHOICE_NAME_BY_ID_LOCATION = 20; // typ um das Property enum_identifier einer
                                                                       // Location ( Array ) eines Parameters zu bekommen

    public static final int PROP_ENUM_CHOICE_NAME_BY_ID_LOC_NULL = 21; // typ um das Property enum_identifier eines
                                                                       // Parameters zu bekommen, die Location kann dabei
                                                                       // null sein

    public static final int PROP_MINVALUE_LOCATION = 12; // typ um das Property minvalue einer Location ( Array ) eines
                                                         // Parameters zu bekommen

    public static final int PROP_MINVALUE_LOC_NULL = 13; // typ um das Property minvalue eines Parameters zu bekommen,
                                                         // die Location kann dabei null sein

    public static final int PROP_MAXVALUE_LOCATION = 14; // typ um das Property maxvalue einer Location ( Array ) eines
                                                         // Parameters zu bekommen

    public static final int PROP_MAXVALUE_LOC_NULL = 15; // typ um das Property maxvalue eines Parameters zu bekommen,
                                                         // die Location kann dabei null sein

    public static final int PROP_WRITE_ACCESS_USERLEVEL = 24; // typ um das Property userlevel eines Parameters zu
                                                                // bekommen

    public static final int USERLEVEL = 16; // Typ um das Object User Level zu erstellen

    public static final int PASSWORD = 17; // Typ um das Object Password zu erstellen

    public static final int DEVICE_IS_ONLINE = 22; // Typ um das Object zu erstellen, was eine Boolische Aussage ueber
                                                   // den Zustand des Devices enthaelt

    public static final int DEVICE_IS_IN_EXCLUSIVE_ACCESS = 23; // Typ um das Object zu erstellen, was eine Boolische
                                                                 // Aussage ueber den ob das Device im exklusiv Modus
                                                                 // ist, enthaelt

    /**
     * Mit der Methode koennen alle BeanArgumente gesetzt werden fuer die der Device Name immer gleich bleibt, sich nur
     * die BeanArgumente änder
     * 
     * @param _deviceName
     *                enthaelt den Device Name, mit dem alle BeanArgumente getestet werden
     */
    public void setDeviceName( String _deviceName )
    {
        // deviceName must be assigned before the lookups below, because getIChannel returns null
        // while it is null. The channel cache is not cleared here. The device name comparison in
        // getIChannel fetches a new channel on the next parameter or method lookup.
        this.deviceName = _deviceName;
        // A failed lookup leaves the field null. isDeviceOnline, isDeviceInExclusivMode and
        // getCurrentUserLevel then throw NullPointerException.
        this.iceDeviceIsOnline = getIChannelEntity( DEVICE_IS_ONLINE );
        if( this.iceDeviceIsOnline == null )
            Utility.printErrorMessage( this, "setDeviceName", "Erstellen von Channel DeviceIsOnline fehlgeschlagen" );

        this.iceDeviceExclusivMode = getIChannelEntity( DEVICE_IS_IN_EXCLUSIVE_ACCESS );
        if( this.iceDeviceExclusivMode == null )
            Utility.printErrorMessage( this, "setDeviceName", "Erstellen von Channel DeviceExclusivMode fehlgeschlagen" );

        this.iceUserLevel = getIChannelEntity( USERLEVEL );
        if( this.iceUserLevel == null )
            Utility.printErrorMessage( this, "setDeviceName", "Erstellen von Channel UserLevel fehlgeschlagen" );

    }

    private boolean createBeanArgumentTypAndChannelName( int _typ, String _name )
    {
        return createBeanArgumentTypAndChannelName( _typ, _name, null );
    }

    private boolean createBeanArgumentTypAndChannelName( int _typ, String _name, String _location )
    {
        return createBeanArgumentTypAndChannelName( _typ, _name, _location, null );
    }

    /**
     * Writes the path into the fields beanArgumentTyp and channelName instead of returning it, and
     * callers read them right after the call. On false both fields keep their previous values.
     * Example: PARA_VALUE_LOCATION with name "P" and location "2" gives beanArgumentTyp
     * "parameter" and channelName "parameter/P/value/2".
     */
    private boolean createBeanArgumentTypAndChannelName( int _typ, String _name, String _location, String _enumIdentifier )
    {
        boolean result = true;

        // Reset first, so that only the two value types get their entity wrapped in
        // IChannelEntitySetValueProxy. Every other type returns the raw entity.
        suitableForProxyEntity = false;

        switch( _typ )
        {

            case PARA_VALUE_LOC_NULL:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/value";
                suitableForProxyEntity = true;
                break;

            case PARA_VALUE_LOCATION:

                if( _location != null )
                {
                    beanArgumentTyp = "parameter";
                    channelName = "parameter/" + _name + "/value/" + _location;
                    suitableForProxyEntity = true;
                }
                else
                {
                    result = false;
                    Utility.printErrorMessage( this, "getIChannelEntity", "Im Typ " + "PARA_VALUE_LOCATION wurde keine Location übergeben" );
                }

                break;

            case PARA_REFRESH_LOC_NULL:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/refresh";

                break;

            case PARA_ARRAYLENGTH_LOC_NULL:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/value/arraylength";

                break;

            case PARA_ARRAYLENGTH_LOCATION:

                if( _location != null )
                {
                    beanArgumentTyp = "parameter";
                    channelName = "parameter/" + _name + "/value/" + _location + "/arraylength";
                }
                else
                {
                    result = false;
                    Utility.printErrorMessage( this, "getIChannelEntity", "Im Typ " + "PARA_ARRAYLENGTH_LOCATION wurde keine Location übergeben" );
                }

                break;

            case METH_ARG_LOC_NULL:

                beanArgumentTyp = "method";
                channelName = "method/" + _name + "/arg";

                break;

            case METH_ARG_LOCATION:

                if( _location != null )
                {
                    beanArgumentTyp = "method";
                    channelName = "method/" + _name + "/arg/" + _location;
                }
                else
                {
                    result = false;
                    Utility.printErrorMessage( this, "getIChannelEntity", "Im Typ " + "METH_ARG_LOCATION wurde keine Location übergeben" );
                }

                break;

            case METH_RES_LOC_NULL:

                beanArgumentTyp = "method";
                channelName = "method/" + _name + "/result";

                break;

            case METH_RES_LOCATION:

                if( _location != null )
                {
                    beanArgumentTyp = "method";
                    channelName = "method/" + _name + "/result/" + _location;
                }
                else
                {
                    result = false;
                    Utility.printErrorMessage( this, "getIChannelEntity", "Im Typ " + "METH_RES_LOCATION wurde keine Location übergeben" );
                }

                break;

            case METH_EXEC_LOC_NULL:

                beanArgumentTyp = "method";
                channelName = "method/" + _name + "/execute";

                break;

            // The property location variants do not check _location, unlike the value, argument
            // and result variants. A null location is therefore concatenated as the text "null".
            case PROP_ENUM_LOCATION:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + _location + "/enum_identifier." + _enumIdentifier;

                break;

            case PROP_ENUM_LOC_NULL:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/enum_identifier." + _enumIdentifier;

                break;

            case PROP_MINVALUE_LOCATION:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + _location + "/minvalue";

                break;

            case PROP_MINVALUE_LOC_NULL:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + "minvalue";

                break;

            case PROP_MAXVALUE_LOCATION:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + _location + "/maxvalue";

                break;

            case PROP_MAXVALUE_LOC_NULL:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + "maxvalue";

                break;

            case USERLEVEL:

                beanArgumentTyp = "userlevel";
                channelName = "userlevel/accessmode";

                break;

            case PASSWORD:

                beanArgumentTyp = "userlevel";
                channelName = "userlevel/password";

                break;

            case PROP_ENUM_LENGTH_LOCATION: // typ um das Property enum_length einer Location ( Array ) eines
                                            // Parameters
                // zu bekommen

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + _location + "/enum_length";

                break;

            case PROP_ENUM_LENGTH_LOC_NULL: // typ um das Property enum_length eines Parameters zu bekommen, die
                                            // Location
                // kann dabei null sein

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + "enum_length";

                break;

            case PROP_ENUM_CHOICE_NAME_BY_ID_LOCATION: // typ um das Property enum_identifier einer Location
                                                       // ( Array ) eines Parameters zu bekommen

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + _location + "/enum_allocation." + _enumIdentifier;

                break;

            case PROP_ENUM_CHOICE_NAME_BY_ID_LOC_NULL: // typ um das Property enum_identifier eines Parameters zu
                                                       // bekommen,
                // die Location kann dabei null sein

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/value/" + "enum_allocation." + _enumIdentifier;

                break;

            case DEVICE_IS_ONLINE:

                beanArgumentTyp = "device";
                channelName = "device/online";

                break;

            case DEVICE_IS_IN_EXCLUSIVE_ACCESS:

                beanArgumentTyp = "userlevel";
                channelName = "userlevel/exclusiveaccess";

                break;

            case PROP_WRITE_ACCESS_USERLEVEL:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/property/userlevel";

                break;

            case PARA_STATE_MODIFIED_LOC_NULL:

                beanArgumentTyp = "parameter";
                channelName = "parameter/" + _name + "/state/modified";

                break;

            case PARA_STATE_IN_SYNC_LOC_NULL:

                beanArgumentTyp = "parameter";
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

            default:

                result = false;

                Utility.printErrorMessage( this, "getIChannelEntity", "Der übergebene Key wurde nicht gefunden" );

        }

        return result;
    }

    /**
     * Returns the channel that holds the entity for the given type. It returns null when the
     * device name is unset or the lookup fails. Parameter and method channels are cached by device
     * name and path. A newly fetched channel also registers its write-access userlevel entity.
     */
    public IChannel getIChannel( int _typ, String _beanArgumentTyp, String _name )
    {

        if( this.deviceName != null )
        {

            try
            {

                // These four types address device-wide channels, so they are fetched by bean
                // argument type alone, with no comparison of names.
                if( ( _typ == USERLEVEL ) || ( _typ == PASSWORD ) || ( _typ == DEVICE_IS_ONLINE ) || ( _typ == DEVICE_IS_IN_EXCLUSIVE_ACCESS ) )
                {
                    return this.iChannelFactory.getChannel( this.deviceName, _beanArgumentTyp );
                }
                else
                {

                    // The first parameter or method lookup fills the cache. Later lookups reuse
                    // channelCache until the device name or the path changes.
                    if( !cacheIsInitialized )
                    {
                        // der Cache war noch nicht initialisiert und wird ab hier belegt
                        cacheIsInitialized = true;
                        this.channelDeviceNameCache = this.deviceName;
                        this.channelNameCache = _beanArgumentTyp + "/" + _name;

                        this.channelCache = this.iChannelFactory.getChannel( this.deviceName, _beanArgumentTyp + "/" + _name );
                        createICEWriteAccessUserLevel( this.channelCache, _name );
                    }
                    else
                    {
                        // Device name and path are compared without regard to case, so two paths
                        // that differ only in case share one cached channel. Every change of
                        // channel appends another write-access entity. Looking up parameters A, B,
                        // A in turn appends three.
                        if( !this.channelDeviceNameCache.equalsIgnoreCase( this.deviceName ) || !this.channelNameCache.equalsIgnoreCase( _beanArgumentTyp + "/" + _name ) )
                        {
                            // der Cache ist fuer andere Channelobjekte und wird neu Belegt
                            this.channelCache = this.iChannelFactory.getChannel( this.deviceName, _beanArgumentTyp + "/" + _name );
                            this.channelDeviceNameCache = this.deviceName;
                            this.channelNameCache = _beanArgumentTyp + "/" + _name;
                            createICEWriteAccessUserLevel( this.channelCache, _name );
                        }
                    }
                }

            }
            catch( ChannelException e )
            {

                Utility.printErrorMessage( this, "getIChannelEntity", "Eine ChannelException ist aufgetreten" );
                System.out.println( e.getMessage() );
                return null;

            }
            catch( NullPointerException e )
            {

                // Reached, for example, when iChannelFactory has not been set yet. The lookup then
                // yields null, the same as after a ChannelException.
                Utility.printErrorMessage( this, "getIChannelEntity", "Eine NullPointerException ist aufgetreten" );
                System.out.println( e.getMessage() );
                return null;

            }

            return this.channelCache;

        }
        else
        {
            Utility.printErrorMessage( this, "getIChannelEntity", "Der DeviceName ist null" );

        }

        return null;
    }

    public IChannelEntity getIChannelEntity( int _typ )
    {
        return getIChannelEntity( _typ, null );
    }

    public IChannelEntity getIChannelEntity( int _typ, String _name )
    {
        return getIChannelEntity( _typ, _name, null );
    }

    public IChannelEntity getIChannelEntity( int _typ, String _name, String _location )
    {
        return getIChannelEntity( _typ, _name, _location, null );
    }

    public IChannelEntity getIChannelEntity( int _typ, String _name, String _location, String _enumIdentifier )
    {

        IChannelEntity ice;

        // A null name is accepted only for USERLEVEL, PASSWORD, DEVICE_IS_ONLINE and
        // DEVICE_IS_IN_EXCLUSIVE_ACCESS. Every other type needs a parameter or method name.
        if( !( ( _name == null ) && ( _typ != USERLEVEL ) && ( _typ != PASSWORD ) && ( _typ != DEVICE_IS_ONLINE ) && ( _typ != DEVICE_IS_IN_EXCLUSIVE_ACCESS ) ) )
        {

            // False means the type code was unknown or a required location was missing. The error
            // is already logged, and null is returned.
            if( createBeanArgumentTypAndChannelName( _typ, _name, _location, _enumIdentifier ) )
            {

                IChannel helpChannel = getIChannel( _typ, this.beanArgumentTyp, _name );

                // Es wurde der entsprechende Channel geholt, ob dabei ein Fehler aufgetreten ist, wird imemr zusammen
                // mit den Aufrufen von getIChannel durchgeführt
                if( !( ( _typ == PROP_ENUM_CHOICE_NAME_BY_ID_LOC_NULL ) || ( _typ == PROP_ENUM_CHOICE_NAME_BY_ID_LOCATION ) ) )
                {

                    // channelName holds the full entity key built above. If helpChannel is null,
                    // the overload logs an error and returns null.
                    return getIChannelEntity( helpChannel, this.channelName );

                }
                else
                {

                    // Bei diesen Eintraegen wird der Uebergabeparameter unter Umstaenden noch veraendert
                    IChannelEntity helpEntity = getIChannelEntity( helpChannel, this.channelName );

                    // die Hilfs-Entity wird nur zum Ermitteln des enum_identifier gebraucht und wieder aus der
                    // Liste entfernt
                    entities.remove( helpEntity );
                    if( helpEntity == null ) return null;
                    // The choice-name types resolve in two steps. The entity at
                    // enum_allocation.<id> holds an enum identifier, which is then looked up under
                    // enum_identifier. Example: with name "P" and id "3",
                    // parameter/P/property/value/enum_allocation.3 is read. If it holds "A", the
                    // entity for parameter/P/property/value/enum_identifier.A is returned.
                    if( _typ == PROP_ENUM_CHOICE_NAME_BY_ID_LOC_NULL )
                    {
                        try
                        {

                            // A null helper entity has already returned null above, so
                            // getValue is called on a valid entity here.
                            ice = getIChannelEntity( PROP_ENUM_LOC_NULL, _name, null, helpEntity.getValue() );
                            return ice;

                        }
                        catch( ChannelException e )
                        {

                            e.printStackTrace();
                            return null;

                        }
                    }
                    else
                    {
                        if( _typ == PROP_ENUM_CHOICE_NAME_BY_ID_LOCATION )
                        {

                            try
                            {

                                ice = getIChannelEntity( PROP_ENUM_LOCATION, _name, _location, helpEntity.getValue() );
                                return ice;

                            }
                            catch( ChannelException e )
                            {

                                e.printStackTrace();
                                return null;

                            }
                        }
                        else
                            return null;

                    }
                }
            }

        }
        else
        {
            Utility.printErrorMessage( this, "getIChannelEntity", "Es wurde keine Name übergeben" );

        }

        return null;
    }

    /**
     * Looks up _channelName as a key in the channel and records the result in entities. After
     * logging, it returns null when the channel is null, the key yields no entity, or a
     * ChannelException occurs.
     */
    public IChannelEntity getIChannelEntity( IChannel _channel, String _channelName )
    {
        if( _channel != null )
        {

            try
            {

                IChannelEntity iChannelEntity = _channel.getEntity( _channelName );

                if( iChannelEntity != null )
                {
                    // Each entity is stored at most once, and always as the raw entity, never as
                    // the proxy handed back below. setEntitisEnabled and disableAllVariables walk
                    // this list.
                    if( !entities.contains( iChannelEntity ) )
                    {
                        entities.add( iChannelEntity );
                    }

                    // Only PARA_VALUE_LOC_NULL and PARA_VALUE_LOCATION set suitableForProxyEntity,
                    // so only those lookups get a proxy that suppresses unchanged writes.
                    if( !this.suitableForProxyEntity ) return iChannelEntity;
                    return new IChannelEntitySetValueProxy( iChannelEntity );
                }
                else
                {
                    Utility.printErrorMessage( this, "getIChannelEntity", "Ein erfolgreiches Anlegen der ChannelEntity - " + _channelName + " - war nicht möglich" );
                }
            }
            catch( ChannelException e )
            {

                e.printStackTrace();

            }
        }
        else
        {
            Utility.printErrorMessage( this, "getIChannelEntity", "Das Channel Objekt konnte nicht angelegt werden" );

        }

        return null;
    }

    private void createICEWriteAccessUserLevel( IChannel _channel, String _nameCIDVariable )
    {
        // Only parameter channels carry a write-access userlevel, so method channels are skipped.
        // beanArgumentTyp here still holds the value set by the lookup that triggered this fetch.
        if( ( _channel != null ) && beanArgumentTyp.equals( "parameter" ) )
        {
            // The nested createBeanArgumentTypAndChannelName call overwrites beanArgumentTyp and
            // channelName. getIChannelEntity(int, ...) still reads channelName after getIChannel
            // returns, so both fields and suitableForProxyEntity are saved here and restored below
            // to keep the caller's path.
            String saveBeanArgumentTyp = this.beanArgumentTyp;
            String saveChannelName = this.channelName;
            boolean saveSuitableForProxyEntity = this.suitableForProxyEntity;
            // solange diese Methode nur von getIChannel aufgerufen wird, verändert
            // dieser Teil nicht den channelCache
            if( createBeanArgumentTypAndChannelName( PROP_WRITE_ACCESS_USERLEVEL, _nameCIDVariable ) )
            {

                // The write-access entity is fetched through getIChannelEntity, so it also joins
                // entities and is enabled and disabled together with the page's variables. A
                // failed lookup appends null to the list.
                this.icesWriteAccessUserlevel.add( getIChannelEntity( _channel, this.channelName ) );

            }
            // Stelle die vorherigen Werte von beanArgumentTyp und channelName wieder her
            this.beanArgumentTyp = saveBeanArgumentTyp;
            this.channelName = saveChannelName;
            this.suitableForProxyEntity = saveSuitableForProxyEntity;
        }
    }

    /**
     * Mit der Methode können alle Informationen über den im Moment gecachten Channel gelöscht
     * werden. Es findet dabei durch Setzen der Variable, die den Status des Cache angibt auf False, bereits eine
     * entsprechende Initialisierung statt.
     */
    public void clearChannelCache()
    {
        // Resetting the flag forces the next parameter or method lookup to fetch its channel
        // again. icesWriteAccessUserlevel and entities are kept.
        this.cacheIsInitialized = false;
        this.channelCache = null;
        this.channelDeviceNameCache = null;
        this.channelNameCache = null;
    }

    public void printKeySetOfChannel()
    {
        try
        {
            Set set;
            Iterator e;

            // Throws NullPointerException when no channel is cached, for example after
            // clearChannelCache. Only ChannelException is caught.
            set = this.channelCache.keySet();
            e = set.iterator();
            while( e.hasNext() )
            {
                System.out.println( e.next() );
            }
        }
        catch( ChannelException e )
        {
            e.printStackTrace();
        }

    }

    /**
     * Mit dieser Methode koennen zusaetzliche ChannelEntries an die Liste aller Channelentries angehaengt werden.
     */
    public void addChannelEntrie( IChannelEntity _entry )
    {
        // Duplicates are detected with equals and ignored, so one call of setEntitisEnabled
        // reaches each entity once.
        if( !this.entities.contains( _entry ) ) this.entities.add( _entry );
    }

    /**
     * Mit dieser Methode wird allen CID Objekten mitgetielt, ob das Objekt gerade aktiv oder desaktiv ist
     * 
     * @param enable
     *                true, wenn die Objekte aktiviert werden sollen, sonst false
     */
    public void setEntitisEnabled( boolean enable )
    {

        try
        {

            Iterator iter = this.entities.iterator();

            /** @todo diese Methode einmal in einer neuen Mehtode Testweise auslagern ( bzw. in CIDBasePage ) */
            while( iter.hasNext() )
            {
                IChannelEntity entity = (IChannelEntity)iter.next();

                this.setEntityEnabled( entity, enable );

            }

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

    }

    // nur fuer Testzwecke
    int anzahl = 0;

    /**
     * The reference count lives on the entity and is shared by every owner. enabledEntities keeps
     * this object from counting the same entity twice. Example: two pages enable one entity, so
     * the count goes to 1 and then 2, and only the first call switches it on. When one page
     * disables it, the count drops to 1 and the entity stays enabled.
     */
    protected void setEntityEnabled( IChannelEntity entity, boolean enable )
    {
        if( enable ) // + nach ReferenceCount
        {
            // Hole den entsprechenden ChannelEntry und setze ihn auf enable bzw.
            // disable
            if( !this.enabledEntities.contains( entity ) )
            {
                // nur fuer testzwecke
                anzahl++;

                this.enabledEntities.add( entity );
                entity.increaseReferenceCount();

                // Only the step from 0 to 1 switches the entity on.
                if( entity.getReferenceCount() == 1 )
                {
                    entity.setEnabled( true );
                }
            }
        }
        else
        // - nach ReferenceCount
        {
            if( this.enabledEntities.contains( entity ) )
            {
                // nur fuer Testzwecke
                anzahl--;

                this.enabledEntities.remove( entity );
                entity.decreaseReferenceCount();

                // Only the step down to 0 switches the entity off.
                if( entity.getReferenceCount() == 0 )
                {
                    entity.setEnabled( false );
                }
            }
        }
    }

    /**
     * Mit dieser Methode soll erreicht werden, fuer jede bekannte Entity dieses Objekts zu setzen, dass sie Disabled
     * ist.
     */
    public void disableAllVariables()
    {
        // Disables only the entities held in entities. Clearing the list afterwards makes a second
        // call do nothing, and later lookups start a fresh list.
        this.setEntitisEnabled( false );

        // nachdem die Entitäts enabled waren, dürfen diese natürlich nicht doppelt
        // gesetzt werden
        this.entities.clear();
    }

    /**
     * a child page will use the method and implementation to get the online state channel
     * 
     * @return the state channel entry object
     */
    public Object getDeviceIsOnlineObject()
    {
        return this.iceDeviceIsOnline;
    }

    public boolean isDeviceOnline()
    {
        try
        {
            // Matches only lowercase "true" or "1". A ChannelException counts as offline.
            String help = this.iceDeviceIsOnline.getValue();
            return ( help.equals( "true" ) || help.equals( "1" ) );
        }
        catch( ChannelException e )
        {

            e.printStackTrace();

        }

        return false;
    }

    /**
     * a child page will use the method and implementation to get the exclusiv mode
     * 
     * @return the channel entry object
     */
    public Object getExclusivModeObject()
    {
        return this.iceDeviceExclusivMode;
    }

    public boolean isDeviceInExclusivMode()
    {
        try
        {
            // Matches only lowercase "true" or "1". A ChannelException counts as not exclusive.
            String help = this.iceDeviceExclusivMode.getValue();
            return ( help.equals( "true" ) || help.equals( "1" ) );
        }
        catch( ChannelException e )
        {

            e.printStackTrace();

        }

        return false;
    }

    /**
     * a child page will use the method and implementation to get the UserLevel channel
     * 
     * @return the UserLevel channel entry object
     */
    public Object getUserLevelObject()
    {
        return this.iceUserLevel;
    }

    /**
     * returns the current user level
     * 
     * @return userlevel
     */
    public int getCurrentUserLevel()
    {
        try
        {
            // A ChannelException yields 0. A non-numeric value throws NumberFormatException, which
            // is not caught.
            return Integer.parseInt( this.iceUserLevel.getValue() );
        }
        catch( ChannelException e )
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the write access userlevels of all initialized CID Variables. The user must check the userlevel himself
     * 
     * @return the userlevels, or null if no CID Variable is initialized
     */
    public int[] getWriteAccessUserlevelsOfCIDVariables()
    {
        // Returns null, not an empty array, when nothing was collected. The order follows the
        // order in which channels were fetched, and repeated entries stay in.
        Iterator iter = this.icesWriteAccessUserlevel.iterator();
        int help[] = null;
        if( this.icesWriteAccessUserlevel.size() > 0 )
        {
            help = new int[this.icesWriteAccessUserlevel.size()];
            int idx = 0;
            while( iter.hasNext() )
            {
                try
                {
                    IChannelEntity ice = (IChannelEntity)iter.next();
                    if( ice != null ) help[idx] = Integer.parseInt( ice.getValue() );
                }
                catch( NumberFormatException e )
                {
                    e.printStackTrace();
                }
                catch( ChannelException e )
                {
                    e.printStackTrace();
                }
                // Incremented even after a failed parse, so a bad entry stays 0 and later values
                // keep their positions.
                idx++;
            }
        }
        return help;
    }

    /***************************************************************************************************************
     * Methode um wenn ein CID Objekt von der Page geloescht wird, das Objekt nur von dieser Page auszutragen und zu
     * deregistrieren ohne das Objekt gaenzlich neu zu initialisieren, da dieses ggf. woanders noch weiter verwendet
     * wird
     * 
     * @param _entity
     *                ist die IChanenlEntity Objekt
     */
    public void removeAndDisableOneVariable( Object _entity )
    {
        // A proxy from a value lookup stands for the raw entity held in the lists.
        if( _entity instanceof IChannelEntitySetValueProxy ) _entity = ( (IChannelEntitySetValueProxy)_entity ).realChannelEntity;
        this.setEntityEnabled( (IChannelEntity)_entity, false );
        // The entity is disabled first and then removed only from this object's lists. Other
        // owners keep their reference counts. An argument that is not an IChannelEntity throws
        // ClassCastException.
        this.entities.remove( _entity );
    }

    /***************************************************************************************************************
     * Methode um wenn ein CID Objekt fuer die Page neu initialisiert wurde, diese zu aktivieren
     * 
     * @param _entity
     *                ist die IChanenlEntity Objekt
     */
    public void addAndEnableOneVariable( Object _entity )
    {
        // Only enables the entity and does not put it into entities. setEntitisEnabled and
        // disableAllVariables reach it only if a lookup or addChannelEntrie added it there.
        this.setEntityEnabled( (IChannelEntity)_entity, true );
    }

    abstract public boolean createAllTextRes();

    abstract public boolean createAllCIDObjects();

    /**
     * Wraps entities handed out for the value types. Everything except setValue passes straight
     * through, including the reference count, so enabling through the proxy acts on the wrapped
     * entity.
     */
    private class IChannelEntitySetValueProxy implements IChannelEntity
    {

        private IChannelEntity realChannelEntity;

        public IChannelEntitySetValueProxy( IChannelEntity _realChannelEntity )
        {
            this.realChannelEntity = _realChannelEntity;
        }

        /**
         * Writes through to the wrapped entity only when the new value differs from the current
         * one, so an unchanged value sends nothing. An incoming "True" is compared with a stored
         * "1" and "False" with a stored "0". Any other text is compared as it is. A null value
         * throws NullPointerException.
         */
        public void setValue( String value, String source ) throws ChannelException
        {
            if( value.equals( stringToCheckTrue ) )
            {
                if( !this.realChannelEntity.getValue().equals( TrueAsNumber ) )
                {
                    this.realChannelEntity.setValue( value, source );
                }
            }
            else
            {
                if( value.equals( stringToCheckFalse ) )
                {
                    if( !this.realChannelEntity.getValue().equals( FalseAsNumber ) )
                    {
                        this.realChannelEntity.setValue( value, source );
                    }
                }
                else
                {
                    if( !this.realChannelEntity.getValue().equals( value ) )
                    {
                        this.realChannelEntity.setValue( value, source );
                    }
                }
            }
        }

        public String getValue() throws ChannelException
        {
            return this.realChannelEntity.getValue();
        }

        public Object getObjectValue() throws ChannelException
        {
            return this.realChannelEntity.getObjectValue();
        }

        public void setObjectValue( Object value ) throws ChannelException, NapiException
        {
            this.realChannelEntity.setObjectValue( value );
        }

        public void setEnabled( boolean enabled )
        {
            this.realChannelEntity.setEnabled( enabled );
        }

        public void addChannelListener( IChannelListener listener )
        {
            this.realChannelEntity.addChannelListener( listener );
        }

        public void removeChannelListener( IChannelListener listener )
        {
            this.realChannelEntity.removeChannelListener( listener );
        }

        public void addObjectChannelListener( IObjectChannelListener listener )
        {
            this.realChannelEntity.addObjectChannelListener( listener );
        }

        public void removeObjectChannelListener( IObjectChannelListener listener )
        {
            this.realChannelEntity.removeObjectChannelListener( listener );
        }

        public String getKey()
        {
            return this.realChannelEntity.getKey();
        }

        public int getReferenceCount()
        {
            return this.realChannelEntity.getReferenceCount();
        }

        public void increaseReferenceCount()
        {
            this.realChannelEntity.increaseReferenceCount();
        }

        public void decreaseReferenceCount()
        {
            this.realChannelEntity.decreaseReferenceCount();
        }

    }

}
