/*
 * Wraps a SOPAS device connection behind the broker Connection interface. connect turns the broker
 * SettingsScope into SCL Settings through createSCLSettings, which picks a serial, TCP, USB or
 * IO-Link builder by connection type. It then opens an IConnection and resolves the target
 * IDADevice, either the root device or one selected by a hub address. executeCommand sends "sopas"
 * commands to method invocations or variable reads on that device, and reduces array or struct
 * replies to one child. A shared DynTimeoutProvider holds both the user timeout and a per-command
 * managed timeout, and login uses the level and password stored by setIdentification.
 */
package de.galrivio.deployment.abstraction;

import de.galrivio.deployment.abstraction.common.DescriptionManager;
import de.galrivio.deployment.abstraction.common.DynTimeoutProvider;
import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Connection;
import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.ProtocolSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.internal.communication.Cola2TCPConnection;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

public abstract class SOPASConnection implements Connection
{
    /**
     * Target device resolved by connect and null before it; login and executeSopasCommand call it
     * directly, so they rely on a prior successful connect.
     */
    public IDADevice     device   = null;
    static final Logger LOG     = Logger.getLogger(SOPASConnection.class.getName());
    /**
     * Attached to the SCL connection only for Cola and Cola2 variants; holds the user timeout from
     * setTimeout and the managed timeout set per command.
     */
    private DynTimeoutProvider _timeoutProvider = new DynTimeoutProvider();
    /**
     * 0 when no known user name matched; otherwise the matched index plus 2, as set by
     * setIdentification.
     */
    private int          _userLevel       = 0;
    private String       _password        = "";
    /**
     * Open SCL connection, or null after disconnect or before the first connect.
     */
    protected IConnection _connection = null;

    /**
     * The position of a name fixes its user level, since setIdentification maps index i to level
     * i+2.
     */
    static final String[] _levels = {
            "Maintenance",
            "Authorized Client",
            "Service",
            "Sick Service",
            "Production",
            "Developer" };

    @Override
    public boolean connect( SettingsScope settings )
    {
        ProtocolSettingsAccessor protocolAccess = new ProtocolSettingsAccessor( settings );
        ConnectionSettingsAccessor connectionAccess = new ConnectionSettingsAccessor( settings );

        // Any previous connection is closed first, and its result seeds the return value, so a
        // failed close makes connect return false even when the new connection succeeds.
        boolean res = disconnect(true);

        try
        {            Settings colasettings = createSCLSettings( settings );
            LOG.info("connect to " + ConnectionSettingsAccessor.with(settings) + ProtocolSettingsAccessor.with(settings));

            // The description manager is built from the same settings and handed to the factory
            // that creates the SCL connection.
            DescriptionManager descriptionProvider = new DescriptionManager( settings );
            _connection = new ConnectionFactory( descriptionProvider ).createConnection( colasettings );

            // Only Cola and Cola2 variants get the timeout provider; if the SCL rejects it with
            // IllegalArgumentException, a warning is logged and connect carries on.
            if(colasettings.isColaVariant()||colasettings.isCola2Variant()){
                try {
                    _connection.setTimeoutProvider(_timeoutProvider);
                }
                catch(IllegalArgumentException e){
                    LOG.warning("setTimeoutProvider() not supported by SCL");
                }
            }

            // The connection must be open before the device lookup below.
            _connection.connect();
            String hub = protocolAccess.getHubAddress();
            // Without a hub address the root device is the target; otherwise the address is parsed
            // into a list of integers that selects a device through the Cola connection.
            if ( hub == null
                    || hub.isEmpty() )
            {
                device = _connection.getRootDevice();
            }
            else
            {
                //"{ 75 00 00 01 01 00 }"
                hub = hub.replaceAll( "\\{|\\}", "" );
                // Splitting on single spaces after removing the braces gives an empty first token
                // when the text starts with a space: "{ 01 02 0A 10 }" yields "", "01", "02",
                // "0A", "10", and split drops the trailing empty token.
                String[] slist = hub.split( " " );
                ArrayList<Integer> ilist = new ArrayList<Integer>();
                int partIndex = 0;
                // the first two parts of the hub address are skipped
                for ( String s : slist )
                {
                    // Tokens from the third on are trimmed and parsed as hexadecimal; in the
                    // example above "" and "01" are skipped, giving [2, 10, 16]. A non-hex token
                    // throws NumberFormatException, which the IOException handler does not catch.
                    if ( partIndex++ >= 2 )
                    {
                        ilist.add( Integer.valueOf( s.trim(), 16 ) );
                    }
                }
                device = _connection.toColaConnection().getDevice( ilist );
            }

            // When the device sets the transfer size, a non-zero value from getTransferSize is
            // written back into the connection settings; 0 leaves the setting as it was.
            if(settings.get("TRANSFERSIZEBYDEVICE").equalsIgnoreCase("true")){
                int transSize = getTransferSize();
                if(transSize != 0){
                    connectionAccess.setTransferSize(""+transSize);
                }
            }
        }
        catch ( IOException e )
        {
            // An IO failure in settings creation, connect or device lookup makes connect return
            // false; fields assigned before the failure keep their values.
            res = false;
            e.printStackTrace();
            LOG.warning(e.getMessage());
        }

        return res;
    }

    @Override
    public boolean disconnect( boolean waitForSessionClose )
    {
        // True when nothing was open or the close succeeded.
        boolean res = true;
        if ( _connection != null )
        {
            try
            {
                LOG.info( "disconnect" );
                // Only Cola2 TCP connections honour waitForSessionClose; other connection types
                // close without it.
                if(_connection instanceof Cola2TCPConnection){
                    ((Cola2TCPConnection)_connection).disconnect(waitForSessionClose);
                }else{
                    _connection.disconnect();
                }
            }
            catch ( IOException e )
            {
                res = false;
            }
            // Cleared even when closing threw, so the next connect starts from no connection.
            _connection = null;
        }
        return res;
    }

    @Override
    public boolean login()
    {
        boolean res = false;
        // 0 when no name matched, otherwise the index-plus-2 value from setIdentification.
        DAUserLevel level = DAUserLevel.fromInteger(this._userLevel);
        try
        {
            res = device.login( level, _password);
            LOG.info("login");
        }
        catch (DAException e)
        {
            e.printStackTrace();
        }
        // A bootstrap device counts as logged in even when the device login failed or threw.
        return res || this.isBootstrapDevice();
    }

    @Override
    public Object executeCommand( Command command )
    {
        // A command named "sopas" with an empty group carries the real name, type and return shape
        // in its arguments; it is converted and dispatched again.
        if("sopas".equals(command.getCommandName())&&command.getCommandGroup().isEmpty())
            return executeCommand(convertToRealCommand( command ));
        if ( "sopas".equals(command.getCommandGroup()))
        {
            return executeSopasCommand( command );
        }
        // Commands of any other group yield an empty string.
        return "";
    }

    private Command convertToRealCommand( Command command )
    {
        // communicationName wins over name; an empty argument falls back to the next source.
        String sopasName = command.getArgument("communicationName").toString();
        
        if(sopasName.isEmpty()) 
            sopasName = command.getArgument("name").toString();

        String sopasType = command.getArgument("type").toString();

        if(sopasType.isEmpty())
            sopasType = "RN";

        Command ncmd = new Command(Command.ExprType.getTypeOf(sopasType), "sopas", sopasName);

        Command.Type datatype = null;

        String datatypeStr = command.getArgument("datatype").toString();

        // Datatype, index and strlen each come from the argument when it is non-empty, otherwise
        // from the original command; index and strlen must be decimal, or Integer.parseInt throws
        // NumberFormatException.
        if (datatypeStr.isEmpty())
            datatype = command.getReturnType();
        else
            datatype = Command.Type.getTypeOf(datatypeStr);
        ncmd.setReturnType(datatype);

        String indexString = command.getArgument("index").toString();

        int index = indexString.isEmpty()?command.getReturnIndex():Integer.parseInt(indexString);
        ncmd.setReturnIndex(index);

        String strlen = command.getArgument("strlen").toString();
        int len = strlen.isEmpty() ? command.getReturnLength() : Integer.parseInt(strlen);
        ncmd.setReturnLength(len);

        return ncmd;
    }

    private Object executeSopasCommand( Command cmd )
    {
        // timeout of 60s for this command
        _timeoutProvider.setManagedTimeout(60000);
        // An empty string is returned when no method is found or a DAException occurs.
        Object res = "";

        IDANode returnVal = null;
        try
        {
            boolean ret = false;
            if ( cmd.getExprType() == Command.ExprType.METHODE )
            {
                IDAMethod methode = this.device.getMethod( cmd.getCommandName() );
                // fall back to "AppCommand" if the device has no "ScriptCommand"
                if ( methode == null && "ScriptCommand".equals( cmd.getCommandName() ) )
                {
                    methode = this.device.getMethod( "AppCommand" );
                }
                if ( methode == null )
                {
                    return res;
                }
                returnVal =  methode.invoke( createArgs( methode, cmd ) );
                // With return type NON the method still runs, but a new placeholder object is
                // returned instead of the reply.
                if(cmd.getReturnType() == Command.Type.NON)
                    return new Object();
                ret = true;
            }
            else if ( cmd.getExprType() == Command.ExprType.VARIABLE )
            {
                // timeout of 2s for variable reads
                _timeoutProvider.setManagedTimeout(2000);
                
                IDAVariable var =  device.getVariable( cmd.getCommandName() );
                returnVal =  var.read();
                ret = true;
            }
            else
            {
                // Other expression types throw; the finally block still resets the managed
                // timeout.
                throw new RuntimeException("not implemented!");
            }

            if ( ret)
            {
                LOG.info(cmd.toString() + " = " + returnVal.toString());

                // Arrays and structs are reduced to one child: the named return element when set,
                // else the child at the return index, with a negative index read as 0, so index -1
                // on a three-element array returns element 0.
                if ( !returnVal.isBasicType() && ( returnVal.isArray() || returnVal.isStruct() ) )
                {

                    int index = cmd.getReturnIndex();
                    String name = cmd.getReturnElement();

                    if ( !name.isEmpty())
                    {
                        returnVal = returnVal.getChild( name );
                    }
                    else
                    {
                        returnVal = returnVal.getChildren().get( index < 0 ? 0 : index );
                    }
                }
                res = returnVal.getValue();
            }

        }
        catch ( DAException e )
        {
            e.printStackTrace();
        }
        finally{
            // Runs on every exit path, including the early returns, so the 60 s or 2 s value set
            // above never outlives this command.
            _timeoutProvider.setManagedTimeout();
        }
        return res;
    }

    private IDANode createArgs( IDAMethod methode, Command cmd )
    {
        IDANode args = methode.createArgs();

        Map<String, Object> map = cmd.getArguments();

        // Each argument is matched by key to a child of the method's argument node and set
        // according to its Java type; values of other types are left unset, and a path, type or
        // value error is printed before the loop moves on to the next key.
        for ( String key : map.keySet() )
        {
            try
            {
                IDANode param = args.getChild( key );
                Object obj = map.get( key );
                if ( obj instanceof String )
                {
                    param.setString( (String) obj);
                }
                if ( obj instanceof Number )
                {
                    param.setNumber( (Number) obj);
                }
                if ( obj instanceof Boolean )
                {
                    param.setBoolean( (Boolean) obj);
                }

            }
            catch ( DAInvalidPathException | DAInvalidTypeException e )
            {
                e.printStackTrace();
            }
            catch ( DAInvalidValueException e )
            {
                e.printStackTrace();
            }
        }

        return args;
    }

    @Override
    public boolean isConnected() {

        boolean res;
        // The && chain skips getState when the connection is null; a device must also have been
        // resolved.
        res = _connection != null;
        res = res && device != null;
        res = res && _connection.getState() == IConnection.State.ONLINE;
        return res;
    }


    @Override
    public void setIdentification( String user, String password )
    {
        this._userLevel = 0;
        // Names are compared case-insensitively, so "developer" matches the last entry, index 5,
        // giving level 7; an unknown name leaves 0.
        for(int i = 0; i<_levels.length;i++)
        {
            if(user.toLowerCase().equals(_levels[i].toLowerCase()))
            {
                this._userLevel = i+2;
            }
        }
        this._password = password;
    }

    @Override
    public boolean hasIdentification()
    {
        // Requires a matched level, which is always at least 2, and a non-empty password.
        return _userLevel > 1 && ! _password.isEmpty();
    }

    /**
     * Opens a temporary connection, collects each reachable device as "hubAddress deviceIdent" and
     * disconnects in finally; any exception is printed and the entries gathered so far are
     * returned.
     */
    public static Vector<String> getDeviceList( SettingsScope everySettings)
    {
        Vector<String> list = new Vector<String>();
        try
        {
            Settings settings = createSCLSettings( everySettings );

            IConnection connection = new ConnectionFactory( new DescriptionManager( everySettings ) ).createConnection( settings );
            try
            {
                connection.connect();
                for ( final IDeviceInfo l_deviceInfo : connection.toColaConnection().listDevices() )
                {
                    list.add(l_deviceInfo.getHubAddress() + " " + l_deviceInfo.getDeviceIdent());
                }
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sets the user timeout of the timeout provider.
     * @param timeoutInMS timeout in milliseconds
     */
    @Override
    public void setTimeout(int timeoutInMS) {
        _timeoutProvider.setUserTimeout(timeoutInMS);
    }

    /**
     * The type is matched case-insensitively; an unrecognised type returns null.
     */
    static Settings createSCLSettings( SettingsScope everySettings ) throws IOException
    {
        Settings settings = null;
        String str = ConnectionSettingsAccessor.with(everySettings).getType();
        if( str.equalsIgnoreCase("RS232") ||
                str.equalsIgnoreCase("SERIAL"))
        {
            settings = createSerialConnection( everySettings );
        }
        else if( str.equalsIgnoreCase("TCP") ||
                str.equalsIgnoreCase("TCP/IP"))
        {
            settings = createIPConnection( everySettings );
        }
        else if ( str.equalsIgnoreCase("USB") )
        {
            settings = createUSBConnection( everySettings );
        }
        else if ( str.equalsIgnoreCase("IOLINK") )
        {
            settings = createIOLINKConnection( everySettings );
        }


        return settings;
    }

    private static Settings createIOLINKConnection(SettingsScope everySettings)
    {
        // The COM port is upper-cased and used as the IO-Link connection string with
        // ConnectionType.TMG_BOX.
        String connectionString = ConnectionSettingsAccessor.with(everySettings).getCOMPort().toUpperCase();
        IOLinkSettings l_settings = new IOLinkSettings.Builder( ConnectionType.TMG_BOX,
                connectionString ).build();
        return l_settings;
    }

    private static Settings createUSBConnection( SettingsScope commConfig )
    {
        Settings l_settings;
        // Cola2 over USB always addresses by name; the other branch takes dialect and addressing
        // mode from the settings and sets the device path only when it is non-empty.
        if ( ProtocolSettingsAccessor.with( commConfig ).getColaProtocol().equalsIgnoreCase( "COLA2" ) )
        {
            String usbDevicePath = ConnectionSettingsAccessor.with( commConfig ).getUSBDevicePath();
            l_settings = new Cola2USBSettings.Builder().usbDevicePath( usbDevicePath ).colaAddressingMode(ColaAddressingMode.BY_NAME).build();
        } else {
            String usbDevicePath = ConnectionSettingsAccessor.with( commConfig ).getUSBDevicePath();
            ColaUSBSettings.Builder builder = new ColaUSBSettings.Builder(getColaDialect(commConfig)).colaAddressingMode( ColaAddressingMode.valueOf( ProtocolSettingsAccessor.with( commConfig ).getAddressingMode() ) );
            if(usbDevicePath!=null && !usbDevicePath.isEmpty() ) {
                builder = builder.usbDevicePath( usbDevicePath );
            }
            l_settings = builder.build();
        }
        return l_settings;
    }

    private static ColaDialect getColaDialect(SettingsScope commConfig) {
        String protocol = ProtocolSettingsAccessor.with(commConfig).getProtocol();
        ColaDialect ret = ColaDialect.COLA_A;
        // COLA_B only when "B" occurs after the first character: "COLA_B" has it at index 5, while
        // a name starting with "B" finds index 0 and stays COLA_A.
        if(protocol.indexOf("B")>0){
            ret = ColaDialect.COLA_B;
        }
        return ret;
    }

    private static Settings createIPConnection( SettingsScope everySettings ) throws IOException
    {
        ProtocolSettingsAccessor protocolAccess = new ProtocolSettingsAccessor( everySettings );
        ConnectionSettingsAccessor connectionAccess = new ConnectionSettingsAccessor( everySettings );

        Settings l_settings;
        
        // The port must be a decimal string, or Integer.valueOf throws NumberFormatException; an
        // unresolvable host makes getByName throw UnknownHostException, an IOException.
        int port = Integer.valueOf( connectionAccess.getPort() );

        // Only "COLA1" selects Cola TCP with configurable dialect and addressing; any other value
        // gives Cola2 TCP addressed by name.
        if ( protocolAccess.getColaProtocol().equalsIgnoreCase( "COLA1" ) )
        {
            l_settings = new ColaTCPSettings.Builder(
                    InetAddress.getByName( connectionAccess.getIPAddr() ), port,
                    getColaDialect(everySettings) ).colaAddressingMode(
                    ColaAddressingMode.valueOf( protocolAccess.getAddressingMode() ) ).build();
        }
        else
        {
            l_settings = new Cola2TCPSettings.Builder(
                    InetAddress.getByName( connectionAccess.getIPAddr() ), port ).colaAddressingMode(
                    ColaAddressingMode.BY_NAME ).build();
        }

        return l_settings;
    }

    private static ColaSettings createSerialConnection( SettingsScope everySettings )
    {
        ProtocolSettingsAccessor protocolAccess = new ProtocolSettingsAccessor( everySettings );
        ConnectionSettingsAccessor connectionAccess = new ConnectionSettingsAccessor( everySettings );
        
        // Baud rate, data bits and stop bits are looked up by prefixing "_" to the setting, so
        // "9600" is looked up as "_9600", while parity is upper-cased; an unknown value makes
        // valueOf throw IllegalArgumentException.
        ColaSerialSettings.Builder builder = new ColaSerialSettings.Builder(connectionAccess.getCOMPort().toUpperCase()
                , Baudrate.valueOf("_"+connectionAccess.getBaudRate())
                , Databits.valueOf("_"+connectionAccess.getDatabits())
                , Parity.valueOf( connectionAccess.getParity().toUpperCase())
                , Stopbits.valueOf("_"+connectionAccess.getStopbits())
                , getColaDialect(everySettings))
                .colaAddressingMode(ColaAddressingMode.valueOf(protocolAccess.getAddressingMode()));

        // DTR is set only when the settings specify it; otherwise the builder default applies.
        if(protocolAccess.hasDTREnabled())
        {
            builder.dtrEnabled(protocolAccess.isDTREnabled());
        }

        ColaSerialSettings l_settings = builder.build();
        return l_settings;
    }

    // can be call also in a none connect state
    protected void setManagedTimeout(int timeoutInMS) {
        // executeSopasCommand overwrites the managed timeout on entry and resets it on exit, so a
        // value set here holds only until the next sopas command.
        _timeoutProvider.setManagedTimeout(timeoutInMS);
    }

    // can be call also in a none connect state
    protected void setManagedTimeout() {
        _timeoutProvider.setManagedTimeout();
    }



}
