/*
 * Bridges NAPI4 client requests to a device protocol machine. Read, write and method requests on
 * standard items are answered locally from a lookup table. All others become a Command, which is
 * recorded as the last sent command and handed to the protocol machine. The inner listener gets
 * the device's data, OK or error, takes and clears that recorded command under the server's lock,
 * and sends the matching response to the client. Only one pending command is held at a time, so
 * each answer is paired with the latest request. initialize must run before any request, because
 * it supplies the client, response worker and connection.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.odseries.IODProtocolListener;
import de.galrivio.odseries.IStandardMethod;
import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.scl.odseries.Command;
import de.galrivio.sopas.scl.odseries.ILookupTable;
import de.galrivio.sopas.scl.odseries.IODNapiServer;
import de.galrivio.sopas.scl.odseries.IODProtocolMachine;
import de.galrivio.sopas.scl.odseries.LookupTable;
import de.galrivio.sopas.scl.odseries.ODProtocolMachine;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ODSeriesNapi4Server implements IODNapiServer
{
    private static final Logger LOG = Logger.getLogger( ODSeriesNapi4Server.class.getName() );
    private static final String VERSION = "VERSION";
    /**
     * Sent as the version value when a device read of a version-named variable ends in an error.
     */
    private static final ByteBuffer VERSION_UNDEFINED = new ByteBuffer().append("-1.0".getBytes());
    /**
     * Version reads are relayed with each byte equal to ZERO_BINARY replaced by ZERO_CHAR.
     */
    private static final byte ZERO_BINARY = 0;
    private static final byte ZERO_CHAR = (byte) 0x30;  // '0'

    /**
     * Error code given to the client for any device error that is not a failed version read.
     */
    public static final int ERR_DEFAULT = 6;
    public static final int ERR_BUFFER_OVERFLOW = 7;


    private final ODProtocolListener    m_protocolListener;
    private final ILookupTable          m_lookupTable;
    
    private final IODProtocolMachine    m_protocolMachine;
    private INapi4Client          m_client;
    private ResponseWorker              m_responseWorker;
    /**
     * Command awaiting a device answer, or null when nothing is pending. Each request sets it
     * under the server's lock, and the listener takes and clears it, so an answer is delivered at
     * most once. Being volatile lets receiveError read it outside the lock for logging.
     */
    private volatile Command            m_lastSentCommand;
    private String                      m_fwVersion;


    /**
     * Constructs a new ODSeriesNapi4Server.
     */
    public ODSeriesNapi4Server()
    {
        // Delegates with a fresh ODProtocolMachine.
        this( new ODProtocolMachine() );
    }

    /**
     * Constructs a new ODSeriesNapi4Server for the given protocol machine.
     * 
     * @param protocolMachine
     */
    public ODSeriesNapi4Server( IODProtocolMachine protocolMachine )
    {
        m_protocolMachine = protocolMachine;
        m_protocolListener = new ODProtocolListener();
        m_lookupTable = new LookupTable();
    }

    @Override
    public void initialize( INapi4Client aClient, IPacketConnection aPacketConnection, ResponseWorker aResponseWorker, String aFwVersion )
    {
        m_responseWorker = aResponseWorker;
        m_client = aClient;
        m_fwVersion = aFwVersion;
        // The lookup table learns the firmware version only here; setFwVersion later changes the
        // field but not the table.
        m_lookupTable.setFWVersion( m_fwVersion );
        // Wires the machine to the inner listener, so device answers come back through receive,
        // receiveOK and receiveError.
        m_protocolMachine.initialize( aPacketConnection, m_protocolListener );
        // Drops any command left from an earlier session, so a late answer is not routed to the
        // new client.
        m_lastSentCommand = null;
    }

    @Override
    public void terminate( )
    {
        // Client and worker are nulled after the machine stops, so the server must be initialized
        // again before requests or answers can reach a client.
        m_protocolMachine.terminate();
        m_client = null;
        m_responseWorker = null;
    }

    /**
     * Sets the firmware version.
     *
     * @param fwVersion
     */
    public void setFwVersion( String fwVersion )
    {
        // Only the field changes; the lookup table keeps the version given to initialize.
        m_fwVersion = fwVersion;
    }

    @Override
    public void readVariableRequest( final ItemIdentifier aVariableIdentifier ) throws Napi4Exception
    {
        LOG.log( Level.FINE, new StringBuilder( "readVariableRequest (" )
            .append( aVariableIdentifier )
            .append( ")" ).toString() );

        // Standard variables are answered at once on the caller's thread, with no device traffic.
        if ( m_lookupTable.isStandardVariable( aVariableIdentifier ) )
        {
            m_client.readVariableResponse( aVariableIdentifier, m_lookupTable.getStandardVariable( aVariableIdentifier ) );
        }
        else
        {
            try
            {
                Command l_command;
                // The command is recorded before sending, so an answer that arrives quickly finds
                // it. The send runs outside the lock, so the listener can take the command while
                // the send is in progress.
                synchronized ( this )
                {
                    l_command = new Command( Command.Type.READ_VARIABLE_REQUEST, aVariableIdentifier );
                    m_lastSentCommand = l_command;
                }

                m_protocolMachine.sendCommand( l_command );
            }
            catch ( IOException e )
            {
                // Only the message of the I/O failure is kept in the ConnectException.
                throw new ConnectException( e.getMessage() );
            }
        }

    }

    @Override
    public void writeVariableRequest( ItemIdentifier aVariableIdentifier, ByteBuffer aData ) throws Napi4Exception
    {
        LOG.log( Level.FINE, new StringBuilder( "writeVariableRequest (" )
            .append( aVariableIdentifier )
            .append( ", " )
            .append( aData )
            .append( ")" ).toString() );

        // Writes to standard variables are dropped, and no writeVariableResponse is sent for them.
        if (m_lookupTable.isStandardVariable( aVariableIdentifier ))
        {
            // do nothing, there is no action to be done on the device!
            return;
        }

        try
        {
            Command l_command;
            synchronized ( this )
            {
                l_command = new Command( Command.Type.WRITE_VARIABLE_REQUEST, aVariableIdentifier, aData );
                m_lastSentCommand = l_command;
            }

            m_protocolMachine.sendCommand( l_command );
        }
        catch ( IOException e )
        {
            throw new ConnectException( e.getMessage() );
        }
    }

    @Override
    public void methodInvocationRequest( final ItemIdentifier aMethodIdentifier, ByteBuffer aData ) throws Napi4Exception
    {
        LOG.log( Level.FINE, new StringBuilder( "methodInvocationRequest (" )
            .append( aMethodIdentifier )
            .append( ", " )
            .append( aData )
            .append( ")" ).toString() );

        if ( m_lookupTable.isStandardMethod( aMethodIdentifier ))
        {
            // Execute this method now
            IStandardMethod l_method = m_lookupTable.getStandardMethod( aMethodIdentifier );
            // The standard method runs on the caller's thread, and only the delivery of its result
            // is queued on the response worker.
            final ByteBuffer l_result = l_method.invoke( aData );

            // Deliver the result on the response worker thread
            m_responseWorker.enqueue( new Runnable()
            {
                @Override
                public void run()
                {
                    m_client.methodResultRequest( aMethodIdentifier, l_result );
                }
            });
        }
        else
        {
            // Device methods are sent only without arguments; a null or empty buffer passes this
            // check.
            if ( aData != null && aData.getSize() > 0 )
            {
                throw new java.lang.IllegalArgumentException( "Methods with arguments are not supported" );
            }

            try
            {
                Command l_command;
                synchronized ( this )
                {
                    // At this point aData is null or empty.
                    l_command = new Command( Command.Type.INVOKE_METHOD_REQUEST, aMethodIdentifier, aData );
                    m_lastSentCommand = l_command;
                }

                m_protocolMachine.sendCommand( l_command );
            }
            catch ( IOException e )
            {
                throw new ConnectException( e.getMessage() );
            }
        }
    }

    @Override
    public void pollAsyncRequest() throws Napi4Exception
    {
        // Polling, event state and method termination are not handled by this server and always
        // throw.
        throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public void setEventStateRequest( ItemIdentifier aEventIdentifier, ByteBuffer aEventState )
                    throws Napi4Exception
    {
        throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public void terminateMethodRequest( ItemIdentifier aMethodIdentifier ) throws Napi4Exception
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * True when the command's identifier name starts with "VERSION", as in "VERSION" or
     * "VERSIONX". A null command or identifier gives false.
     */
    private static boolean isReadVersionCommand(final Command aCommand)
    {
        if (aCommand != null &&
            aCommand.getIdentifier() != null &&
            aCommand.getIdentifier().getName().startsWith( VERSION ))
        {
            return true;
        }

        return false;
    }

    /**
     * Turns protocol-machine callbacks into client responses, keyed by the type of the pending
     * command.
     */
    private final class ODProtocolListener implements IODProtocolListener
    {
        @Override
        public void receive( ByteBuffer aResponse )
        {
            Command l_lastSentCommand;
            synchronized ( ODSeriesNapi4Server.this )
            {
                l_lastSentCommand = m_lastSentCommand;
                // Cleared so that a second answer for the same command is ignored.
                m_lastSentCommand = null;
            }

            // An answer with no pending command is dropped.
            if ( l_lastSentCommand != null )
            {
                ItemIdentifier l_identifier = l_lastSentCommand.getIdentifier();
                // Data answers are routed only for reads and method calls; a data answer while a
                // write is pending is dropped.
                if ( l_lastSentCommand.getType() == Command.Type.READ_VARIABLE_REQUEST )
                {
                    LOG.log( Level.FINE, new StringBuilder( "readVariableResponse (" )
                        .append( l_identifier )
                        .append( ", " )
                        .append( aResponse )
                        .append( ")" ).toString() );

                    if (ODSeriesNapi4Server.isReadVersionCommand( l_lastSentCommand ))
                    {
                        // Replace binary zeros in the version with the character '0'
                        ByteBuffer l_fixed = new ByteBuffer();
                        // Bytes 0x31, 0x00, 0x32 become 0x31, 0x30, 0x32, that is "102".
                        for (int i = 0; i < aResponse.getSize(); ++i)
                        {
                            byte l_b = aResponse.getByteAt( i );
                            l_fixed.append( l_b == ZERO_BINARY ? ZERO_CHAR : l_b );
                        }

                        m_client.readVariableResponse( l_identifier, l_fixed );
                    }
                    else
                    {
                        m_client.readVariableResponse( l_identifier, aResponse );
                    }
                }
                else if ( l_lastSentCommand.getType() == Command.Type.INVOKE_METHOD_REQUEST )
                {
                    LOG.log( Level.FINE, new StringBuilder( "methodResultRequest (" )
                        .append( l_identifier )
                        .append( ", " )
                        .append( aResponse )
                        .append( ")" ).toString() );
                    m_client.methodResultRequest( l_identifier, aResponse );
                }
            }
        }

        @Override
        public void receiveError()
        {
            // Reads the field before it is taken and cleared, so the log shows the command that
            // failed.
            LOG.severe( new StringBuilder( "Error while communicating. Last sent command was: \"" )
                .append( m_lastSentCommand )
                .append( "\"" ).toString() );

            Command l_lastSentCommand;
            synchronized ( ODSeriesNapi4Server.this )
            {
                l_lastSentCommand = m_lastSentCommand;
                m_lastSentCommand = null;
            }

            // The logged code 6 equals ERR_DEFAULT, and it is logged even when the version branch
            // runs.
            LOG.log( Level.FINE, "errorResponse (6)");
            // isReadVersionCommand returns false for null, so an error with nothing pending still
            // reaches the client as ERR_DEFAULT.
            if (ODSeriesNapi4Server.isReadVersionCommand( l_lastSentCommand ))
            {
                // A failed version read is answered with an undefined version
                m_client.readVariableResponse( l_lastSentCommand.getIdentifier(), VERSION_UNDEFINED );
            }
            else
            {
                // Default error message
                m_client.errorResponse( ODSeriesNapi4Server.ERR_DEFAULT );
            }
        }

        @Override
        public void receiveOK()
        {
            Command l_lastSentCommand;
            synchronized ( ODSeriesNapi4Server.this )
            {
                l_lastSentCommand = m_lastSentCommand;
                m_lastSentCommand = null;
            }
            if ( l_lastSentCommand != null )
            {
                ItemIdentifier l_identifier = l_lastSentCommand.getIdentifier();

                // OK acknowledges writes and method calls that return no data; an OK while a read
                // is pending is dropped.
                if ( l_lastSentCommand.getType() == Command.Type.WRITE_VARIABLE_REQUEST )
                {
                    LOG.log( Level.FINE, new StringBuilder( "writeVariableResponse (" )
                        .append( l_identifier )
                        .append( ")" ).toString() );
                    m_client.writeVariableResponse( l_identifier );
                }
                else if ( l_lastSentCommand.getType() == Command.Type.INVOKE_METHOD_REQUEST )
                {
                    // The result shall be empty
                    LOG.log( Level.FINE, new StringBuilder( "methodResultRequest (" )
                        .append( l_identifier )
                        .append( ")" ).toString() );
                    // The client gets an empty buffer as the method result.
                    m_client.methodResultRequest( l_identifier, new ByteBuffer() );
                }
            }
        }
    }

}
