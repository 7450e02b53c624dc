package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AsyncPollingTelegram;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.communication.cola.DataTelegram;
import de.galrivio.sopas.communication.cola.ErrorTelegram;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.SocketException;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

final class SCLNapiServer implements ISCLNapiServer, INapi4Server {

    private final static Logger LOG = Logger.getLogger(SCLNapiServer.class.getName());

    /**
     * Fixed for the object's lifetime and used in both directions: createTelegram picks the
     * outgoing command and address from it, and resolveIdentifier picks which telegram field to
     * read.
     */
    private final ColaAddressingMode m_addressingMode;

    /**
     * Null before connect and after disconnect; each sending request method checks it so a missing
     * connection surfaces as a SocketException rather than a NullPointerException.
     */
    private ITelegramConnection m_slaveConnection;
    /**
     * One listener instance is kept so the very same object can be removed from an old connection
     * and added to a new one.
     */
    private final TelegramListenerImpl m_telegramListenerImpl = new TelegramListenerImpl();

    /**
     * Receives every decoded reply; while it is null the listener drops all incoming telegrams.
     */
    private INapi4Client m_napi4Client = null;

    public SCLNapiServer(ColaAddressingMode addressingMode, ColaDialect dialect) {
        m_addressingMode = addressingMode; // the dialect is not used
        m_slaveConnection = null;
    }

    @Override
    public void connect(ITelegramConnection slaveConnection, INapi4Client client) throws IOException {
        // Detaching from the previous connection first keeps a reconnect from feeding telegrams
        // from two connections into the same client.
        if (m_slaveConnection != null) {
            m_slaveConnection.removeTelegramConnectionListener(m_telegramListenerImpl);
        }

        m_slaveConnection = slaveConnection;
        m_slaveConnection.addTelegramConnectionListener(m_telegramListenerImpl);

        m_napi4Client = client;
    }

    @Override
    public void disconnect() {
        if (m_slaveConnection != null) {
            m_slaveConnection.removeTelegramConnectionListener(m_telegramListenerImpl);
        }
        // From here on, request methods fail with SocketException until connect is called again.
        m_slaveConnection = null;
    }

    @Override
    public void readVariableRequest(ItemIdentifier itemIdentifier) throws Napi4Exception {
        try {
            // Throwing an IOException here lets the single catch below turn both a missing
            // connection and a failed send into the same SocketException for the NAPI4 caller.
            if (m_slaveConnection == null) {
                throw new IOException("Slave connection is closed. Maybe a reconnect cycle");
            }

            // Only sends the request; the value comes back later through readVariableResponse when
            // the listener sees an RA telegram.
            m_slaveConnection.sendTelegram(createTelegram(itemIdentifier, Command.RI, null));
        }
        catch (final IOException ex) {
            throw new SocketException(ex.getMessage(), ex);
        }
    }

    @Override
    public void methodInvocationRequest(ItemIdentifier itemIdentifier, ByteBuffer inputBuffer) throws Napi4Exception {
        try {
            if (m_slaveConnection == null) {
                throw new IOException("Slave connection is closed. Maybe a reconnect cycle");
            }

            // The outcome is reported separately by the listener, through methodInvocationResponse
            // for MA and methodResultRequest for AI or AN telegrams.
            m_slaveConnection.sendTelegram(createTelegram(itemIdentifier, Command.MI, inputBuffer));
        }
        catch (final IOException ex) {
            throw new SocketException(ex.getMessage(), ex);
        }
    }

    @Override
    public void pollAsyncRequest() throws Napi4Exception {
        try {
            if (m_slaveConnection == null) {
                throw new IOException("Slave connection is closed. Maybe a reconnect cycle");
            }

            // Polling addresses no item, so it bypasses createTelegram and is the same in both
            // addressing modes; a PX reply becomes pollAsyncNegativeResponse.
            m_slaveConnection.sendTelegram(new AsyncPollingTelegram(Command.PE));
        }
        catch (final IOException ex) {
            throw new SocketException(ex.getMessage(), ex);
        }
    }

    @Override
    public void setEventStateRequest(ItemIdentifier itemIdentifier, ByteBuffer inputBuffer) throws Napi4Exception {
        try {
            if (m_slaveConnection == null) {
                throw new IOException("Slave connection is closed. Maybe a reconnect cycle");
            }

            // The EA reply becomes setEventStateResponse, while the events themselves arrive as SI
            // or SN telegrams and become setEventRequest.
            m_slaveConnection.sendTelegram(createTelegram(itemIdentifier, Command.EI, inputBuffer));
        }
        catch (final IOException ex) {
            throw new SocketException(ex.getMessage(), ex);
        }
    }

    @Override
    public void terminateMethodRequest(ItemIdentifier itemIdentifier) {
        // Always throws; no telegram is sent for this request.
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeVariableRequest(ItemIdentifier itemIdentifier, ByteBuffer inputBuffer) throws Napi4Exception {
        try {
            if (m_slaveConnection == null) {
                throw new IOException("Slave connection is closed. Maybe a reconnect cycle");
            }

            m_slaveConnection.sendTelegram(createTelegram(itemIdentifier, Command.WI, inputBuffer));
        }
        catch (final IOException ex) {
            // Unlike the other request methods, a failed write is also logged at SEVERE before it
            // is rethrown.
            LOG.log(Level.SEVERE, ex.toString());
            throw new SocketException(ex.getMessage(), ex);
        }
    }

    // /////
    // help methods
    // /////
    private DataTelegram createTelegram(ItemIdentifier itemIdentifier, Command itemCommand, ByteBuffer inputBuffer) {
        DataTelegram telegram;
        // Example: a write in BY_NAME mode becomes a WN telegram carrying the item name, while in
        // BY_INDEX mode it stays WI and carries the index; inputBuffer is null for reads.
        switch (m_addressingMode) {
        case BY_NAME:
            final String sopasName = itemIdentifier.getName();
            telegram = new DataTelegram(replaceByName(itemCommand), sopasName, inputBuffer);
            break;
        case BY_INDEX:
            int sopasIndex = itemIdentifier.getIndex();
            telegram = new DataTelegram(itemCommand, sopasIndex, inputBuffer);
            break;
        default:
            // Any addressing mode other than these two fails immediately instead of sending an
            // unaddressed telegram.
            throw new IllegalStateException();
        }
        return telegram;
    }

    /**
     * Maps an index-addressed command to its name-addressed counterpart; only RI, WI, MI and EI
     * are mapped, and any other command throws IllegalStateException.
     */
    private static Command replaceByName(Command itemCommand) {
        if (Command.RI.equals(itemCommand)) {
            return Command.RN;
        }
        else if (Command.WI.equals(itemCommand)) {
            return Command.WN;
        }
        else if (Command.MI.equals(itemCommand)) {
            return Command.MN;
        }
        else if (Command.EI.equals(itemCommand)) {
            return Command.EN;
        }
        throw new IllegalStateException();
    }

    private final class TelegramListenerImpl extends TelegramConnectionListener {
        @Override
        public void receivingTelegram(Telegram telegram) {
            // Telegrams that are not CoLa are ignored.
            if (!telegram.isCola()) {
                return;
            }
            // Without a client, every telegram is dropped without logging.
            if (m_napi4Client != null) {
                // Each branch casts to the telegram class its command implies; a telegram of
                // another class would throw ClassCastException out of this callback.
                if (telegram.toCola().m_command == Command.RA) {
                    final DataTelegram l_dataTelegram = (DataTelegram) telegram;
                    m_napi4Client.readVariableResponse(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
                }
                else if (telegram.toCola().m_command == Command.WA) {
                    final DataTelegram l_dataTelegram = (DataTelegram) telegram;
                    m_napi4Client.writeVariableResponse(resolveIdentifier(l_dataTelegram));
                }
                else if (telegram.toCola().m_command == Command.MA) {
                    final DataTelegram l_dataTelegram = (DataTelegram) telegram;
                    m_napi4Client.methodInvocationResponse(resolveIdentifier(l_dataTelegram));
                }
                else if (telegram.toCola().m_command == Command.AI || telegram.toCola().m_command == Command.AN) {
                    final DataTelegram l_dataTelegram = (DataTelegram) telegram;
                    m_napi4Client.methodResultRequest(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
                }
                else if (telegram.toCola().m_command == Command.EA) {
                    final DataTelegram l_dataTelegram = (DataTelegram) telegram;
                    m_napi4Client.setEventStateResponse(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
                }
                else if (telegram.toCola().m_command == Command.SI || telegram.toCola().m_command == Command.SN) {
                    final DataTelegram l_dataTelegram = (DataTelegram) telegram;
                    m_napi4Client.setEventRequest(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
                }
                else if (telegram.toCola().m_command == Command.PX) {
                    m_napi4Client.pollAsyncNegativeResponse();
                }
                else if (telegram.toCola().m_command == Command.FA) {
                    // FA carries only an error number, so the error reaches the client without any
                    // item identifier.
                    final ErrorTelegram l_errorTelegram = (ErrorTelegram) telegram;
                    m_napi4Client.errorResponse(l_errorTelegram.m_errorNumber);
                }
                else {
                    // Unrecognized commands are logged only at FINE, which the default INFO level
                    // hides.
                    LOG.log(Level.FINE, "Unknown telegram: " + telegram);
                }
            }
        }

        /**
         * Builds the identifier from the field selected by the addressing mode; for example, in
         * BY_INDEX mode an RA telegram's index becomes ItemIdentifier.createInstance(index) and
         * its name field is never read.
         */
        private ItemIdentifier resolveIdentifier(DataTelegram dataTelegram) {
            ItemIdentifier identifier;
            switch (m_addressingMode) {
            case BY_NAME:
                identifier = ItemIdentifier.createInstance(dataTelegram.m_sopasName);
                break;
            case BY_INDEX:
                identifier = ItemIdentifier.createInstance(dataTelegram.m_sopasIndex);
                break;
            default:
                throw new IllegalStateException();
            }
            return identifier;
        }
    }

}
