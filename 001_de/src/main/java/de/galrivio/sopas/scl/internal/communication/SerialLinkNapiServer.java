package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.SerialLinkCommand;
import de.galrivio.sopas.communication.cola.SerialLinkTelegram;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bridges NAPI requests to SerialLink telegrams and turns incoming SerialLink replies back into
 * client callbacks.
 */
final class SerialLinkNapiServer implements ISerialLinkNapiServer
{
//----------------------------------------------------------------------------------------------------------------------
// constants
//----------------------------------------------------------------------------------------------------------------------
    /** Logger */
    private static final Logger LOG = Logger.getLogger(SerialLinkNapiServer.class.getName());

    // Status values
    /** Status value for a write operation attempt */
    private static final int STATUS_WR_OK = 0;
    /** Status value for a method result attempt */
    private static final int STATUS_MR_OK = 0;
    /** Status value for an unknown item index response */
    private static final int STATUS_UIDX = 0xff;
    /** Status value for an event disabled response */
    private static final int STATUS_RE_OFF = 0;
    /** Status value for an event enabled response */
    private static final int STATUS_RE_ON = 1;

    /** value indicating an event disabled operation */
    private static final ByteBuffer NAPI_EVENT_OFF = new ByteBuffer().append("00".getBytes());
    /** value indicating an event enabled operation */
    private static final ByteBuffer NAPI_EVENT_ON = new ByteBuffer().append("01".getBytes());

//----------------------------------------------------------------------------------------------------------------------
// attributes
//----------------------------------------------------------------------------------------------------------------------
    /** executor used to handle incoming telegrams and assuring correct order */
    private ExecutorService m_executor;

    /** telegram connection to be used for communication to the serial link device */
    private ITelegramConnection m_telegramConnection;

    /** client interface to send back responses to */
    private INapi4Client m_napiClient;

    /** listener for the telegram connection */
    private final TelegramListener m_telegramListener = new TelegramListener();

//----------------------------------------------------------------------------------------------------------------------
// constructors/destructors
//----------------------------------------------------------------------------------------------------------------------
    /**
     * Create a new instance of SerialLinkNapiServer
     */
    SerialLinkNapiServer()
    {
        // The executor is only created in initialize, so terminate before initialize just clears
        // the fields.
        super();
        m_telegramConnection = null;
        m_napiClient = null;
    }

//----------------------------------------------------------------------------------------------------------------------
// methods for set up and reset
//----------------------------------------------------------------------------------------------------------------------
    /**
     * Initialize this server implementation for the given client and telegram connection.
     *
     * @param client the client for this server implementation
     * @param telegramConnection the telegram connection for the SerialLink subprotocol
     */
	public void initialize(INapi4Client client, ITelegramConnection telegramConnection)
    {
        // A new executor is made on every initialize, because one shut down by terminate cannot
        // take new tasks. A single thread runs its tasks one at a time, in the order they were
        // submitted.
        m_executor = Executors.newSingleThreadExecutor();
        // use the given telegram connection for communication
        m_telegramConnection = telegramConnection;
        // use a dispatched client which will execute the calls on its own thread
        m_napiClient = new Napi4ClientDispatcher(client, m_executor);
        // listen for incoming telegrams
        m_telegramConnection.addTelegramConnectionListener(m_telegramListener);
    }

    /** terminate communication */
    public void terminate()
    {
        if (null != m_executor)
        {
            // shutdown still runs queued callbacks but accepts no new ones. Calling terminate
            // again is harmless, since a second shutdown has no effect.
            m_executor.shutdown();
            try
            {
                // Waits at most one second and ignores the result, so callbacks may still be
                // running when terminate returns.
                m_executor.awaitTermination(1, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
        if (null != m_telegramConnection)
        {
            // disconnect from telegram connection
            m_telegramConnection.removeTelegramConnectionListener(m_telegramListener);
        }
        m_napiClient = null;
        m_telegramConnection = null;
    }

//----------------------------------------------------------------------------------------------------------------------
// methods for NAPI interface
//----------------------------------------------------------------------------------------------------------------------
    /**
     * This request, is a read current value request.
     *
     * @param variableIdentifier the handle for the client which has requested the currentValue
     * @throws Napi4Exception if an error occured
     */
    @Override
	public void readVariableRequest(ItemIdentifier variableIdentifier) throws Napi4Exception
    {
        // Requests carry no status, hence -1. A read sends no payload.
        sendTelegram(new SerialLinkTelegram(SerialLinkCommand.RD_RQ, variableIdentifier.getIndex(), -1, null));
    }

    /**
     * This request writes/requests a value of an itemclasses field/variable.
     *
     * @param variableIdentifier the handle for the client which has requested the currentValue
     * @param data the serialized data which is write to the device
     * @throws Napi4Exception if an error occured
     */
    @Override
	public void writeVariableRequest(ItemIdentifier variableIdentifier, ByteBuffer data) throws Napi4Exception
    {
        // Same as a read, except the serialized value travels as the payload.
        sendTelegram(new SerialLinkTelegram(SerialLinkCommand.WR_RQ, variableIdentifier.getIndex(), -1, data));
    }

    /**
     * This request activates the specified method.
     *
     * @param methodIdentifier the handle for the client which has requested the currentValue
     * @param data the serialized data for the arguments of the method
     * @throws Napi4Exception if an error occured
     */
    @Override
	public void methodInvocationRequest(ItemIdentifier methodIdentifier, ByteBuffer data) throws Napi4Exception
    {
        sendTelegram(new SerialLinkTelegram(SerialLinkCommand.MI_RQ, methodIdentifier.getIndex(), -1, data));
    }

    /**
     * This request sets an event enabled or disabled state.
     *
     * @param eventIdentifier the handle for the client which has requested the currentValue
     * @param data we expect here a value representing on or off state
     * @throws Napi4Exception if an error occured
     */
    @Override
	public void setEventStateRequest(ItemIdentifier eventIdentifier, ByteBuffer data) throws Napi4Exception
    {
        final int l_status;
        // Only exactly "00" or "01" is accepted. Any other content is rejected before a telegram
        // is sent.
        if (NAPI_EVENT_ON.equals(data))
        {
            l_status = STATUS_RE_ON;
        }
        else if (NAPI_EVENT_OFF.equals(data))
        {
            l_status = STATUS_RE_OFF;
        }
        else
        {
            throw new IllegalArgumentException();
        }
        // The on/off state is sent in the status field, not as payload.
        sendTelegram(new SerialLinkTelegram(SerialLinkCommand.RE_RQ, eventIdentifier.getIndex(), l_status, null));
    }

    /**
     * Poll for availibility of asynchronous responses and receive them.
     *
     * @throws Napi4Exception if an error occured
     * @throws UnsupportedOperationException always
     */
    @Override
	public void pollAsyncRequest() throws Napi4Exception
    {
        // This bridge does not support polling, so callers must not use it.
        throw new UnsupportedOperationException();
    }

    /**
     * Terminate current method invocation.
     *
     * @param methodIdentifier the handle for the client which has requested the currentValue
     * @throws Napi4Exception if an error occured
     * @throws UnsupportedOperationException always
     */
    @Override
	public void terminateMethodRequest(ItemIdentifier methodIdentifier) throws Napi4Exception
    {
        // Termination is not supported, so callers must not use it.
        throw new UnsupportedOperationException();
    }

//----------------------------------------------------------------------------------------------------------------------
// private methods
//----------------------------------------------------------------------------------------------------------------------
    /**
     * Send the given telegram.
     * @param telegram the telegram to be send
     * @throws Napi4Exception if a connect exception occurs
     */
    private void sendTelegram(SerialLinkTelegram telegram) throws Napi4Exception
    {
        if (LOG.isLoggable(Level.FINER))
        {
            LOG.log(Level.FINER, new StringBuilder(" Sending: ").append(telegram).toString());
        }
        try
        {
            // Requires initialize to have run. After terminate the connection field is null.
            m_telegramConnection.sendTelegram(telegram);
        }
        catch (IOException e)
        {
            // The IOException is kept as the cause, and the telegram text goes into the message.
            throw new ConnectException(new StringBuilder("Can't send telegram ").append(telegram).toString(), e);
        }
    }

//----------------------------------------------------------------------------------------------------------------------
// inner classes
//----------------------------------------------------------------------------------------------------------------------
    /**
     * Internal class which handles incoming telegrams
     */
    private final class TelegramListener extends TelegramConnectionListener
    {
        @Override
        public void receivingTelegram(Telegram telegram)
        {
            // A non-SerialLink telegram raises IllegalStateException on the thread delivering it.
            if (!telegram.isSerialLink())
            {
                // we only can handle SerialLink telegram
                throw new IllegalStateException();
            }
            final SerialLinkTelegram l_telegram = telegram.toSerialLink();

            // Read responses have no status check. Payload and index go straight to the client.
            if (SerialLinkCommand.RD_RP.equals(l_telegram.getCommand()))
            {
                // read variable response
                m_napiClient.readVariableResponse(
                    ItemIdentifier.createInstance(l_telegram.getIndex()), l_telegram.getData());
            }
            else if (SerialLinkCommand.WR_RP.equals(l_telegram.getCommand()))
            {
                // write variable response
                if (l_telegram.getStatus() == STATUS_WR_OK)
                {
                    m_napiClient.writeVariableResponse(ItemIdentifier.createInstance(l_telegram.getIndex()));
                }
                else
                {
                    // errorResponse gets only the device status, not the item index.
                    m_napiClient.errorResponse(l_telegram.getStatus());
                }
            }
            else if (SerialLinkCommand.MR_RQ.equals(l_telegram.getCommand()))
            {
                // method result request
                if (l_telegram.getStatus() == STATUS_MR_OK)
                {
                    m_napiClient.methodResultRequest(
                        ItemIdentifier.createInstance(l_telegram.getIndex()), l_telegram.getData());
                }
                else
                {
                    m_napiClient.errorResponse(l_telegram.getStatus());
                }
            }
            else if (SerialLinkCommand.RE_RP.equals(l_telegram.getCommand()))
            {
                // set event state response
                if (l_telegram.getStatus() == STATUS_RE_OFF)
                {
                    // Status 0 and 1 map back to the same "00" and "01" buffers the request
                    // accepted. Any other status becomes an error.
                    m_napiClient.setEventStateResponse(
                            ItemIdentifier.createInstance(l_telegram.getIndex()), NAPI_EVENT_OFF);
                }
                else if (l_telegram.getStatus() == STATUS_RE_ON)
                {
                    m_napiClient.setEventStateResponse(
                            ItemIdentifier.createInstance(l_telegram.getIndex()), NAPI_EVENT_ON);
                }
                else
                {
                        m_napiClient.errorResponse(l_telegram.getStatus());
                }
            }
            else if (SerialLinkCommand.U_IDX.equals(l_telegram.getCommand()))
            {
                // unknown item index
                m_napiClient.errorResponse(STATUS_UIDX);
            }
            else
            {
                // Any command not listed above is rejected.
                throw new IllegalStateException();
            }
        }
    }

	@Override
	public void connect(IConnection slaveConnection, INapi4Client client) {
		// A null connection is ignored, so nothing is initialized. Any other non-SerialLink type
		// is rejected.
		if (slaveConnection instanceof SerialLinkConnection) {
			SerialLinkConnection<?> l_con = (SerialLinkConnection<?>) slaveConnection;
			this.initialize(client, l_con.getTelegramConnection());
		} else if (slaveConnection != null) {
			throw new IllegalArgumentException("You need to provide an SerialLinkConnection");
		}
	}

	@Override
	public void disconnect() {
		// Same effect as terminate. A later connect reinitializes with a fresh executor.
		this.terminate();
	}
}
