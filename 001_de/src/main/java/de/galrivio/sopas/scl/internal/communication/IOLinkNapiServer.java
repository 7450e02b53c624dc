/*
 * Serves NAPI requests for variables, methods and events on an IO-Link connection and answers
 * through the client. connect stores the connection and calls initialize, which attaches a
 * listener, wraps the client with a single-thread executor and builds the standard-block and
 * direct-parameter helpers; disconnect calls terminate, which undoes this. Each request is routed
 * by its item index: indices that fit in 16 bits go to the standard block, the poll-delay slot
 * 0x100 or direct parameters, and larger ones become IO-Link reads and writes at sub-index 0.
 * Event identifiers kept in fields decide whether process data is polled and which listener
 * callbacks forward data to the client.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.iolink.communication.DirectParameters;
import de.galrivio.iolink.communication.IIoLinkConnectionListener;
import de.galrivio.iolink.communication.IoLinkError;
import de.galrivio.iolink.communication.NapiError;
import de.galrivio.iolink.communication.StandardBlock;
import de.galrivio.iolink.communication.common.EventInfo;
import de.galrivio.iolink.communication.silink.framehandler.IFrameHandler;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.iolink.ExplicitIOLinkMapping;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.MiniDeserializer;
import de.galrivio.sopas.serializer.trafo.MiniSerializer;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Impl. of the data sever for napi connection. */
public final class IOLinkNapiServer implements INapi4Server, ISCLIOLinkNapiServer
{
    private static final Logger LOG = Logger.getLogger(IOLinkNapiServer.class.getName());

    /**
     * Shared by the serializer, the deserializer and the standard-block and direct-parameter
     * helpers, so all of them encode values the same way.
     */
    private final IByteArrayTransformer m_transformer;
    /**
     * Reused for every response and event payload; each use starts with init() before anything is
     * appended.
     */
    private final MiniSerializer m_serializer;
    private final MiniDeserializer m_deserializer;
    /**
     * Set by connect and cleared by terminate; initialize, updatePollingState and the IO-Link
     * branches of every request dereference it, so requests are only valid between connect and
     * disconnect.
     */
    private IOLinkConnection<?> m_connection;
    private ExecutorService m_executor;
    /**
     * After initialize this is the dispatcher built around the caller's client and m_executor, and
     * every response and event goes out through it.
     */
    private INapi4Client m_client;
    private StandardBlock m_standardBlock;
    private DirectParameters m_directParameters;
    /**
     * Each of these three identifiers is non-null only while the client has enabled that event
     * through setEventStateRequest, and null otherwise.
     */
    private ItemIdentifier m_processDataEventId;
    private ItemIdentifier m_oldDeviceEventId;
    private ItemIdentifier m_newDeviceEventId;
    private IDeviceDescription m_desc;
    /** Explicit mapping of SOPAS variables to IO-Link indices, may be null. */
    private final ExplicitIOLinkMapping m_mapping;

    /** Constructor. */
    public IOLinkNapiServer(IByteArrayTransformer transformer)
    {
        this(transformer, null);
    }

    /**
     * Constructor.
     * 
     * @param mapping explicit mapping of SOPAS variables to IO-Link indices; null, or a variable
     *            without an entry, uses the low 16 bits of the SOPAS index
     */
    public IOLinkNapiServer(IByteArrayTransformer transformer, ExplicitIOLinkMapping mapping)
    {
        m_mapping = mapping;
        m_transformer = transformer;
        m_serializer = new MiniSerializer(transformer);
        m_deserializer = new MiniDeserializer(transformer);
    }

    public void initialize(INapi4Client client, IOLinkConnection<?> connection)
    {
        // Uses the field, not the parameter, so m_connection must already be set; connect assigns
        // it just before calling this method.
        m_connection.getInternalIIOLinkConnection().setListener(new ConnectionListener());
        m_executor = Executors.newSingleThreadExecutor();
        m_client = new Napi4ClientDispatcher(client, m_executor);
        m_directParameters = new DirectParameters(connection.getInternalIIOLinkConnection(), m_transformer);
        m_standardBlock = new StandardBlock(connection.getInternalIIOLinkConnection(), m_transformer,
                m_directParameters);
        // Brings process-data polling in line with whatever event identifiers are currently
        // stored.
        updatePollingState();
    }

    public void initializeForTest(INapi4Client client, IFrameHandler frameHandler)
    {
        m_client = client;
    }

    public void terminate()
    {
        if (m_executor != null)
        {
            m_executor.shutdown();
            try
            {
                // Waits at most one second for queued client calls to finish; if interrupted, the
                // flag is restored and cleanup still continues.
                m_executor.awaitTermination(1, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        m_client  = null;
        if (m_connection != null)
        {
            // Detaching the listener stops process-data and event callbacks from reaching a server
            // that no longer has a client.
            m_connection.getInternalIIOLinkConnection().setListener(null);
            m_connection = null;
        }
    }

    public DirectParameters getDirectParameters()
    {
        return m_directParameters;
    }

    /**
     * "Checks if the master was configured by file or not."
     * @return True or False
     **/
    public boolean isConfiguredByFile()
    {
        // m_standardBlock exists only after initialize, so this and tryConfigureCredentials must
        // not be called before connect.
        return m_standardBlock.getLogin().isConfiguredByFile();
    }

    /**
     * "Tries to configure the credentials in the Sensor if not configured by
     * file and if the credentials fulfill the rules."
     */
    public boolean tryConfigureCredentials(DAUserLevel userlevel, String password, long hash)
    {
        return m_standardBlock.getLogin().tryConfigureCredentials(userlevel, password, hash);
    }

    /**
     * The IO-Link index of a SOPAS variable: the one of its explicit mapping, otherwise the low 16
     * bits of its index (e.g. 0x00010028 reads IO-Link index 0x28).
     */
    private int getIOLinkVariableIndex(ItemIdentifier id)
    {
        if (m_mapping != null)
        {
            int l_mappedIndex = m_mapping.getIOLinkVariableIndex(id);
            // A NO_MAPPING result falls through to the low-16-bit rule below.
            if (l_mappedIndex != ExplicitIOLinkMapping.NO_MAPPING)
            {
                return l_mappedIndex;
            }
        }
        return 0xFFFF & id.getIndex();
    }

    @Override
    public void readVariableRequest(ItemIdentifier l_id) throws Napi4Exception
    {
        try
        {
            ByteBuffer l_data;
            // True only for indices 0 to 0xFFFF: 0x28 qualifies, while 0x10028 has bits above 16
            // set and takes the IO-Link branch; a negative index keeps its sign bits after the
            // mask and also fails the test.
            if (0 == (~0xffff & l_id.getIndex()))
            {
                // standard block index
                LOG.log(Level.INFO, "Read (SB): {0}.", l_id);
                if (l_id.getIndex() < 0x100)
                {
                    // Indices 0x00 to 0xFF belong to the standard block, which resolves them with
                    // the item name.
                    l_data = m_standardBlock.readVariable(l_id.getIndex(), l_id.getName());
                }
                else if (l_id.getIndex() == 0x100)
                {
                    // Index 0x100 is not a device variable but the connection's process-data poll
                    // delay, sent back serialized as a UInt.
                    int l_pollDelay = m_connection.getInternalIIOLinkConnection().getProcessDataPollDelay();
                    l_data = m_serializer.init().appendUInt(l_pollDelay).getData();
                }
                else
                {
                    // Indices 0x101 to 0xFFFF are read as direct parameters.
                    l_data = m_directParameters.readVariableImplicit(l_id.getIndex(), l_id.getName());
                }
            }
            else
            {
                // The IO-Link index comes from getIOLinkVariableIndex, and sub-index 0 is always
                // used.
                int l_variableIndex = getIOLinkVariableIndex(l_id);
                logIOLinkIOInfo(l_id, l_variableIndex, "Read (IO-Link)");
                // The raw IO-Link bytes are wrapped as the response payload unchanged.
                byte[] l_bytes = m_connection.getInternalIIOLinkConnection().read(l_variableIndex, 0);
                l_data = new ByteBuffer().append(l_bytes);
            }

            LOG.log(Level.INFO, "{0} Bytes read.", l_data.getSize());
            m_client.readVariableResponse(l_id, l_data);
        }
        catch (IoLinkError e)
        {
            // A device-side IoLinkError becomes an error response carrying its code, so the
            // request completes without throwing to the caller.
            int l_errorCode = e.getError().getErrorCode();
            if (LOG.isLoggable(Level.SEVERE))
            {
                String l_msg = MessageFormat.format("Error {0} reading variable {1}.", l_errorCode, l_id);
                LOG.log(Level.SEVERE, l_msg, e);
            }
            m_client.errorResponse(l_errorCode);
        }
        catch (IOException e)
        {
            // Transport failures are logged, at INFO when the message mentions "disconnected" and
            // at SEVERE otherwise, and are always rethrown as ConnectException.
            String l_msg = MessageFormat.format("SiLink-Error while reading variable {0}.", l_id);
            //TODO: do not use string matching
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("disconnected"))
            {
                LOG.log(Level.INFO, "Cannot read variable: Is there a sensor connected to the master?");
            }
            else
            {
                LOG.log(Level.SEVERE, l_msg + ": " + e.getMessage());
            }
            throw new ConnectException(l_msg, e);
        }
        catch (InterruptedException e)
        {
            LOG.log(Level.WARNING, "Reading of variable {0} was interrupted.", l_id);
            // Restores the interrupt flag and returns without sending any response to the client.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void writeVariableRequest(ItemIdentifier l_id, ByteBuffer data) throws Napi4Exception
    {
        try
        {
            // Writes to "LocationName" are acknowledged at once and never reach the device,
            // whatever the index.
            if (l_id.getName().equals("LocationName"))
            {
                m_client.writeVariableResponse(l_id);
                return;
            }

            if (0 == (~0xffff & l_id.getIndex()))
            {
                // standard block index
                LOG.log(Level.INFO, "Write (SB): {0}", l_id);
                if (l_id.getIndex() == 0x100)
                {
                    // The payload is decoded as a UInt and becomes the new poll delay, mirroring
                    // the read of index 0x100.
                    int l_pollDelay = m_deserializer.init(data).getUInt();
                    m_connection.getInternalIIOLinkConnection().setProcessDataPollDelay(l_pollDelay);
                }
                else
                {
                    // Unlike reads, every other 16-bit index, including 0x101 to 0xFFFF, is
                    // written through the standard block.
                    m_standardBlock.writeVariable(l_id.getIndex(), l_id.getName(), data);
                }
            }
            else
            {
                int l_variableIndex = getIOLinkVariableIndex(l_id);
                logIOLinkIOInfo(l_id, l_variableIndex, "Write (IO-Link)");
                ByteBuffer l_newData = data;
                // The connection's write takes a byte array, so the whole payload is copied into
                // one of exactly its size.
                byte[] l_buffer = new byte[l_newData.getSize()];
                l_newData.copyInto(l_buffer, 0, 0, l_newData.getSize());
                m_connection.getInternalIIOLinkConnection().write(l_variableIndex, 0, l_buffer);
            }

            // A single acknowledgement follows both the standard-block and the IO-Link path.
            m_client.writeVariableResponse(l_id);
        }
        catch (IoLinkError e)
        {
            int l_errorCode = e.getError().getErrorCode();
            if (LOG.isLoggable(Level.SEVERE))
            {
                String l_msg = MessageFormat.format("Error {0} writing variable {1}.", l_errorCode, l_id);
                LOG.log(Level.SEVERE, l_msg, e);
            }
            m_client.errorResponse(l_errorCode);
        }
        catch (IOException e)
        {
            String l_msg = MessageFormat.format("SiLink-Error while writing variable {0}.", l_id);
            LOG.log(Level.SEVERE, l_msg, e);
            throw new ConnectException(l_msg, e);
        }
        catch (InterruptedException e)
        {
            LOG.log(Level.WARNING, "Writing of variable {0} was interrupted.", l_id);
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unused")
    private ByteBuffer appendMissingChars(ItemIdentifier l_id, ByteBuffer data)
    {
        if (m_desc != null)
        {
            IVariableType l_variable = m_desc.getVariable(l_id.getName());
            if (l_variable.getType().isBasicType())
            {
                IBasicTypeType l_basicType = l_variable.getType().toBasicType();
                if (l_basicType.getType() instanceof StringType)
                {
                    StringType l_stringType = (StringType) l_basicType.getType();
                    if (l_stringType.hasFixedLength() && data.getSize() < l_stringType.getMaxLength())
                    {
                        ByteBuffer l_newData = new ByteBuffer();
                        l_newData.append(data);
                        for (int i = data.getSize(); i <= l_stringType.getMaxLength(); i++)
                        {
                            l_newData.append((byte) 0x20);
                        }
                        data = l_newData;
                    }
                }
            }
            return data;
        }

        try
        {
            m_desc = m_connection.m_descriptionProvider.getDescription(
                    m_connection.getDeviceInfo((HubAddress) null), null);
        }
        catch (IOException e)
        {
            LOG.severe("Unable to read device description: " + e.getMessage());
        }

        return appendMissingChars(l_id, data);
    }

    @Override
    public void methodInvocationRequest(ItemIdentifier l_id, ByteBuffer data) throws Napi4Exception
    {
        int l_methodIndex = l_id.getIndex();
        try
        {
            ByteBuffer l_data;
            if (0 == (~0xffff & l_methodIndex))
            {
                // standard block index
                LOG.log(Level.INFO, "Method (SB): {0}", l_id);
                l_data = m_standardBlock.callMethod(l_id.getIndex(), l_id.getName(), data);
            }
            else
            {
                // The index is split into a 4-bit type in bits 28 to 31, a 12-bit secondary index
                // in bits 16 to 27 and a 16-bit primary index; e.g. 0x40020030 gives type 4,
                // secondary 0x002 and primary 0x30.
                int l_methodType = (l_methodIndex >>> 28) & 0xFF;
                int l_primaryIndex = l_methodIndex & 0xFFFF;
                int l_secondaryIndex = (l_methodIndex >> 16) & 0xFFF;
                int l_readIndex = -1;
                int l_writeIndex = -1;
                // Type 1 reads the primary index, type 2 writes it, type 3 writes then reads it,
                // and type 4 writes the primary and reads the secondary index.
                switch (l_methodType)
                {
                case 1:
                    l_readIndex = l_primaryIndex;
                    break;
                case 2:
                    l_writeIndex = l_primaryIndex;
                    break;
                case 3:
                    l_writeIndex = l_primaryIndex;
                    l_readIndex = l_primaryIndex;
                    break;
                case 4:
                    l_writeIndex = l_primaryIndex;
                    l_readIndex = l_secondaryIndex;
                    break;
                default:
                    // try guessing in/out
                    if (data.getSize() == 0)
                    {
                        l_readIndex = l_primaryIndex;
                    }
                    else
                    {
                        l_writeIndex = l_primaryIndex;
                    }
                    break;
                }
                // The write runs before the read, so for types 3 and 4 the returned bytes reflect
                // the device state after the argument was written.
                if (l_writeIndex != -1)
                {
                    logIOLinkIOInfo(l_id, l_writeIndex, "Method[write] (IO-Link)");
                    byte[] l_buffer = new byte[data.getSize()];
                    data.copyInto(l_buffer, 0, 0, data.getSize());
                    m_connection.getInternalIIOLinkConnection().write(l_writeIndex, 0, l_buffer);
                }
                if (l_readIndex != -1)
                {
                    logIOLinkIOInfo(l_id, l_readIndex, "Method[read] (IO-Link)");
                    byte[] l_bytes = m_connection.getInternalIIOLinkConnection().read(l_readIndex, 0);
                    l_data = new ByteBuffer().append(l_bytes);
                }
                else
                {
                    // A write-only method still returns a result, just an empty one.
                    l_data = new ByteBuffer();
                }
            }

            // The invocation is acknowledged first and the result is sent as a separate request.
            m_client.methodInvocationResponse(l_id);
            m_client.methodResultRequest(l_id, l_data);
        }
        catch (IoLinkError e)
        {
            int l_errorCode = e.getError().getErrorCode();
            if (LOG.isLoggable(Level.SEVERE))
            {
                String l_msg = MessageFormat.format("Error {0} calling method {1}.", l_errorCode, l_id);
                LOG.log(Level.SEVERE, l_msg, e);
            }
            m_client.errorResponse(l_errorCode);
        }
        catch (IOException e)
        {
            String l_msg = MessageFormat.format("SiLink-Error calling method {0}.", l_id);
            LOG.log(Level.SEVERE, l_msg, e);
            throw new ConnectException(l_msg, e);
        }
        catch (InterruptedException e)
        {
            LOG.log(Level.WARNING, "Writing of variable {0} was interrupted.", l_id);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void terminateMethodRequest(ItemIdentifier l_id) throws Napi4Exception
    {
        // Acknowledges the termination without any device communication, since each method call
        // here finishes inside methodInvocationRequest.
        m_client.terminateMethodResponse(l_id);
    }

    @Override
    public void setEventStateRequest(ItemIdentifier eventIdent, ByteBuffer data) throws Napi4Exception
    {
        // The payload's boolean chooses the action: true stores the identifier and enables the
        // event, false clears it.
        boolean l_newEventState = m_deserializer.init(data).getBool();

        try
        {
            // Only three event indices exist: 0x110 for the older event format, 0x111 for the
            // newer packed format and 0x10028 for process data.
            switch (eventIdent.getIndex())
            {
            case 0x110:
                m_oldDeviceEventId = l_newEventState ? eventIdent : null;
                break;
            case 0x111:
                m_newDeviceEventId = l_newEventState ? eventIdent : null;
                break;
            case 0x10028:
                m_processDataEventId = l_newEventState ? eventIdent : null;
                break;
            default:
                // An unknown index becomes an error response, and both the polling update and the
                // state response are skipped.
                throw new IoLinkError(NapiError.EVENTREG_UNKNOWNINDEX);
            }
            // Registering or unregistering any event can switch process-data polling on or off.
            updatePollingState();
            m_client.setEventStateResponse(eventIdent, data);
        }
        catch (IoLinkError e)
        {
            int l_errorCode = e.getError().getErrorCode();
            if (LOG.isLoggable(Level.SEVERE))
            {
                String l_msg = MessageFormat.format("Error {0} setting event state for {1}.", l_errorCode, eventIdent);
                LOG.log(Level.SEVERE, l_msg, e);
            }
            m_client.errorResponse(l_errorCode);
        }
    }

    private void updatePollingState()
    {
        // Polling is needed while any one of the three events is registered, since events as well
        // as process data arrive through it.
        boolean l_needPolling = m_processDataEventId != null || m_oldDeviceEventId != null
                || m_newDeviceEventId != null;
        // The setter is called only when the state actually changes, so repeated registrations
        // leave the connection untouched.
        if (m_connection.getInternalIIOLinkConnection().isProcessDataEnabled() != l_needPolling)
        {
            m_connection.getInternalIIOLinkConnection().setProcessDataEnabled(l_needPolling);
        }
    }

    @Override
    public void pollAsyncRequest() throws Napi4Exception
    {
        throw new IllegalStateException("NIY");
    }

    /**
     * Logs the resolved IO-Link index in place of the SOPAS index, keeping the item name when
     * there is one, so the log shows what was sent on the wire.
     */
    private void logIOLinkIOInfo(ItemIdentifier identifier, int actualIndex, String msg)
    {
        if (LOG.isLoggable(Level.INFO))
        {
            String l_name = identifier.getName();
            ItemIdentifier l_tmpId;
            if (l_name == null)
            {
                l_tmpId = ItemIdentifier.createInstance(actualIndex);
            }
            else
            {
                l_tmpId = ItemIdentifier.createInstance(actualIndex, l_name);
            }
            LOG.log(Level.INFO, "{0}: {1}", new Object[] {msg, l_tmpId});
        }
    }

    /**
     * Callbacks from the IO-Link connection, forwarded to the client only for events that are
     * currently registered.
     */
    private class ConnectionListener implements IIoLinkConnectionListener
    {
        @Override
        public void onProcessData(byte[] data, int length)
        {
            if (m_processDataEventId != null)
            {
                // Only the first length bytes of the array are sent, since the array may be longer
                // than the valid data.
                ByteBuffer l_processData = new ByteBuffer(length).append(data, 0, length);
                m_client.setEventRequest(m_processDataEventId, l_processData);
                LOG.log(Level.FINE, "sent ProcessData update.");
            }
        }

        @Override
        public void onEvent(EventInfo eventInfo)
        {
            if (m_newDeviceEventId != null)
            {
                // Newer format: bit fields packed into X-bytes of 2 bits mode, 2 bits type, one
                // false flag bit, 3 bits instance and 16 bits event code.
                m_serializer.init().beginXByte();
                m_serializer.addEnumX(2, eventInfo.getMode().toNative());
                m_serializer.addEnumX(2, eventInfo.getType().toNative());
                m_serializer.addBoolX(false);
                m_serializer.addEnumX(3, eventInfo.getInstance().toNative());
                m_serializer.addUIntX(16, eventInfo.getEventCode());
                ByteBuffer l_eventData = m_serializer.appendAsXByte().getData();
                m_client.setEventRequest(m_newDeviceEventId, l_eventData);
                LOG.log(Level.FINE, "sent Event {0}.", eventInfo);
            }

            // Older format: mode, type and instance as separate enum8 values followed by the code
            // as a UInt; when both formats are registered the event is sent twice.
            if (m_oldDeviceEventId != null)
            {
                ByteBuffer l_eventData = m_serializer.init().appendEnum8((short) eventInfo.getMode().toNative())
                        .appendEnum8((short) eventInfo.getType().toNative())
                        .appendEnum8((short) eventInfo.getInstance().toNative())
                        .appendUInt(eventInfo.getEventCode()).getData();
                m_client.setEventRequest(m_oldDeviceEventId, l_eventData);
                LOG.log(Level.FINE, "sent Event {0}.", eventInfo);
            }
        }

        @Override
        public void onConnectionLost()
        {
            ConnectException l_cause = new ConnectException("ConnectionLost");
            // Gives the exception a stack trace from this callback before it is reported to the
            // client as a communication error.
            l_cause.fillInStackTrace();
            m_client.reportCommunicationError("Connection Lost", l_cause);
        }
    }

    @Override
    public void connect(IConnection slaveConnection, INapi4Client client)
    {
        // A null connection is silently ignored, while any other kind of connection is rejected
        // with IllegalArgumentException.
        if (slaveConnection instanceof IOLinkConnection<?>)
        {
            IOLinkConnection<?> l_con = (IOLinkConnection<?>) slaveConnection;
            this.m_connection = l_con;
            initialize(client, l_con);
        }
        else if (slaveConnection != null)
        {
            throw new IllegalArgumentException("You need to provide an IOLinkConnection");
        }
    }

    @Override
    public void disconnect()
    {
        terminate();
    }
}
