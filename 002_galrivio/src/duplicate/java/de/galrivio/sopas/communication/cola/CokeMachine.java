package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.AssertException;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.Cache;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.logging.Level;

/// internal helper class: the actual workhorse
final class CokeMachine implements ITelegramConnection {

    /// re-uses newly allocated and released objects
    public static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);

    //////////////////////////////////////////////////////////////////////////// members ////////////////////////////////////////////////////////////

    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(CokeMachine.class.getName());

    /**
     * Capacity of each receive cache. Only the cache matching serializationDialect is ever filled,
     * because onReceive calls just one deserializer.
     */
    private static final int CACHE_SIZE = 10;

    /// ColaA string 2 telegram cache
    private final Cache rxColaACache;

    /// ColaB byte string 2 telegram cache
    private final Cache rxColaBCache;

    /// the framing dialect
    private final CoLaDialect framingDialect;

    /// the serialization dialect
    private final CoLaDialect serializationDialect;

    /// the addressing mode
    private final AddressingMode addressingMode;

    /// the IPacketConnection this derives from
    private final IPacketConnection packetConnection;

    /// reference to the packet listener
    private final PacketListener connectionPacketListener;

    /// reference to the error listener
    private final ErrorListener connectionErrorListener;

    /// the list of telegram listeners
    private final TelegramReceiveListenerSupport m_telegramReceiveListenerSupport;

    /// the list of telegram send listeners
    private final TelegramSendListenerSupport m_telegramSendListenerSupport;

    /// the list of error  listeners.
    private final ErrorListenerSupport errorListenerSupport;


    /////////////////////////////////////////////////////////////////// construction //////////////////////////////////////////////////////////////

    /// constructs the instance of this class
    /// @param pc the host connection to poll and feed, must not be null
    /// @param ci property object describing the type of the connection must not be null
    CokeMachine(final IPacketConnection pc, final ConnectInfo ci) {
        // All three CoLa settings must be present in ci. The dialects and the addressing mode are
        // resolved once here and stay fixed for the life of this instance.
        Assert.evalAssertion(pc != null);
        Assert.evalAssertion(ci != null);
        Assert.evalAssertion(ci.containsKey(CommInfo.FRAMING_DIALECT));
        Assert.evalAssertion(ci.containsKey(CommInfo.SERIALIZAION_DIALECT));
        Assert.evalAssertion(ci.containsKey(CommInfo.ADDRESSING_MODE));
        packetConnection = pc;
        // ConnectInfo inherits these keys from CommInfo, so the asserted keys and the keys looked
        // up here are the same strings.
        framingDialect = CoLaDialect.findInstance((String) ci.get(ConnectInfo.FRAMING_DIALECT));
        serializationDialect = CoLaDialect.findInstance((String) ci.get(ConnectInfo.SERIALIZAION_DIALECT));
        addressingMode = AddressingMode.findInstance((String) ci.get(CommInfo.ADDRESSING_MODE));
        /// create proxies and adapters
        connectionPacketListener = new PacketListener();
        // The listeners are created once, so disconnect can remove the same objects that connect
        // added.
        connectionErrorListener = new ErrorListener();
        m_telegramReceiveListenerSupport = new TelegramReceiveListenerSupport();
        m_telegramSendListenerSupport = new TelegramSendListenerSupport();
        errorListenerSupport = new ErrorListenerSupport();
        /// create caches
        rxColaACache = new Cache(CACHE_SIZE);
        rxColaBCache = new Cache(CACHE_SIZE);
    }


    /////////////////////////////////////////////////// ITelegramConnection interface /////////////////////////////////////////////////////////////

    public void addTelegramListener(final ITelegramListener tl) {
        m_telegramReceiveListenerSupport.addListener(tl);
    }

    public void removeTelegramListener(final ITelegramListener tl) {
        m_telegramReceiveListenerSupport.removeListener(tl);
    }

    public void addTelegramSendListener(final ITelegramSendListener tsl) {
        m_telegramSendListenerSupport.addListener(tsl);
    }

    public void removeTelegramSendListener(final ITelegramSendListener tsl) {
        m_telegramSendListenerSupport.removeListener(tsl);
    }

    /// checks the addressing mode of a given telegram
    private void checkAddressingMode(final CoLaTelegram t) throws IllegalArgumentException {
        // Any mode other than BY_INDEX is treated as by-name. Commands whose second letter is
        // neither 'I' nor 'N', such as RA, PE, PX or FA, pass in both modes.
        if (addressingMode == AddressingMode.BY_INDEX) {
            if (t.command.isRequestByName()) {
                throw new IllegalArgumentException("May not send request by name when ADDRESSING_MODE is BY_INDEX");
            }
        } else {
            if (t.command.isRequestByIndex()) {
                throw new IllegalArgumentException("May not send request by index when ADDRESSING_MODE is BY_NAME");
            }
        }
    }

    /// sends a telegram. The telegram will be converted before transmission.
    /// @param t the telegram to send, must not be null
    public void sendTelegram(final CoLaTelegram t) throws java.io.IOException {
        // The connection is checked first, so a disconnected call throws before any buffer is
        // taken from the recycle bin.
        if (isConnected()) {
            Assert.evalAssertion(!(t instanceof ErrorTelegram));
            try {
                // An addressing mismatch is rethrown as IOException so callers handle one
                // exception type. Only the message is carried over, not the cause.
                checkAddressingMode(t);
            } catch (IllegalArgumentException _e) {
                throw new java.io.IOException(_e.getMessage());
            }
            ByteBuffer buffer;
            if (serializationDialect == CoLaDialect.COLA_A) {
                buffer = serializeCoLaATelegram(t);
            } else {
                buffer = serializeCoLaBTelegram(t);
            }
            // add framing dialect. This method should only be called for a serialised telegram!
            CoLaUtil.addFraming(buffer, framingDialect); ///@fixme: can be made much more efficient
            // Send listeners are notified before the packet goes out, so they also see telegrams
            // whose sendPacket then throws.
            m_telegramSendListenerSupport.onSend(t);
            LOG.log(Level.FINER, "sending: {0}", t);
            packetConnection.sendPacket(buffer);
            // The buffer goes back to the recycle bin once sendPacket returns and must not be used
            // after this line.
            RECYCLE_BIN.putObject(buffer);
        } else {
            throw new java.io.IOException("not connected.");
        }
    }

    //************************************ error listener support facilities ************************************

    public void addErrorListener(final IErrorListener el) {
        errorListenerSupport.addListener(el);
    }

    public void removeErrorListener(final IErrorListener el) {
        errorListenerSupport.removeListener(el);
    }

    //************************************ connect / disconnect facilities ************************************

    /// connect to host
    public void connect() throws java.io.IOException {
        // Listeners are attached only after connect returns. If connect throws, none are
        // registered.
        packetConnection.connect();
        packetConnection.addPacketListener(connectionPacketListener);
        packetConnection.addErrorListener(connectionErrorListener);
    }

    /// disconnect from host
    public void disconnect() throws java.io.IOException {
        // This reverses the order of connect: the listeners are detached before the link is
        // closed.
        packetConnection.removeErrorListener(connectionErrorListener);
        packetConnection.removePacketListener(connectionPacketListener);
        packetConnection.disconnect();
    }

    /// whether we are connected
    public boolean isConnected() {
        return packetConnection.isConnected();
    }


    ////////////////////////////////////////// utilities ///////////////////////////////////////////

    /// serializes a CoLaTelegram to its ColaA string representation
    private static ByteBuffer serializeCoLaATelegram(final CoLaTelegram t) {
        // Taken from the recycle bin with a size hint of 128. Ownership passes to sendTelegram,
        // which returns it.
        final ByteBuffer result = (ByteBuffer) RECYCLE_BIN.getObject(128);
        /// serialize sub index
        if (t.subIndex != -1) {
            // In CoLa A the sub index is written as '{', a blank, lowercase hex and '}'. For
            // example, subIndex 26 gives "{ 1a}".
            result.append((byte) '{');
            result.append((byte) (' '));
            result.append(Integer.toHexString(t.subIndex).getBytes());
            result.append((byte) ('}'));
        }
        /// serialize leading command
        result.append((byte) ('s'));
        /// serialize node address
        if (t.hubAddress != null) {
            t.hubAddress.serializeInto(result, CoLaDialect.COLA_A);
        }
        /// serialize command
        result.append(t.command.getBytes());
        /// serialize sopas telegram data parts
        if (t instanceof DataTelegram) {
            // A blank separates the command from the index or name. The index is written in
            // uppercase hex, e.g. 42 becomes "2A".
            result.append((byte) (' '));
            final DataTelegram dataTelegram = (DataTelegram) t;
            if (dataTelegram.sopasIndex != -1) {
                result.append(Integer.toHexString(dataTelegram.sopasIndex).toUpperCase().getBytes());
            } else {
                result.append(dataTelegram.sopasName.getBytes());
            }
            /// serialize sopas command and data if exists
            if (dataTelegram.data != null && dataTelegram.data.getSize() > 0) {
                /// @fixme: remove assertion on data
                Assert.evalAssertion(dataTelegram.data.getByteAt(0) == (byte) ' ');
                /// should we not filter? that means: appending blanks twice and more
                result.append(dataTelegram.data);
            }
        }
        // Layout: optional sub index, 's', optional hub address, the command, then for data
        // telegrams a blank, the index or name and the payload. The payload must already begin
        // with its own blank.
        return result;
    }

    /// serializes a CoLaTelegram to its ColaB string representation
    private static ByteBuffer serializeCoLaBTelegram(final CoLaTelegram t) {
        final ByteBuffer result = (ByteBuffer) RECYCLE_BIN.getObject(128);
        /// serialize sub index
        if (t.subIndex != -1) {
            result.append((byte) '{');
            // In CoLa B the sub index is one raw byte between braces, so only its low 8 bits are
            // kept. For example, 26 becomes 0x1A.
            result.append((byte) (t.subIndex));
            result.append((byte) '}');
        }
        /// serialize leading command
        result.append((byte) 's');
        /// serialize node address
        if (t.hubAddress != null) {
            t.hubAddress.serializeInto(result, CoLaDialect.COLA_B);
        }
        /// serialize command
        result.append(t.command.getBytes());
        /// serialize sopas telegram data parts
        if (t instanceof DataTelegram) {
            final DataTelegram dataTelegram = (DataTelegram) t;
            if (dataTelegram.sopasIndex != -1) {
                // The index is written as two bytes, high byte first: 0x1234 becomes 0x12, 0x34.
                // Bits above 16 are dropped.
                result.append((byte) ((dataTelegram.sopasIndex >> 8) & 0xFF));
                result.append((byte) (dataTelegram.sopasIndex & 0xFF));
            } else {
                // When addressing by name, the name is wrapped in blanks.
                result.append((byte) (' '));
                result.append(dataTelegram.sopasName.getBytes());
                result.append((byte) (' '));
            }
            /// serialize sopas command and data if exists
            if (dataTelegram.data != null) {
                // Unlike CoLa A, the data is appended whenever it is non-null, even when empty,
                // and no leading blank is required.
                result.append(dataTelegram.data);
            }
        }
        return result;
    }

    /// internally used to parse a CoLaA telegram/request.
    /// @param buffer the deframed telegram, starting with 's' or '{'
    /// @return the parsed telegram, null if it could not be parsed
    private CoLaTelegram deserializeCoLaATelegram(final ByteBuffer buffer) throws AssertException {
        CoLaTelegram result;
        /// cache tests and assertions first
        if (rxColaACache.containsKey(buffer)) {
            result = (CoLaTelegram) rxColaACache.get(buffer);
        } else {
            /// sub index
            int subIndex = -1;
            /// node address
            HubAddress hubAddress = null;
            /// ensure that the buffer is large enough
            Assert.evalAssertion(buffer.getSize() >= 3, "telegram too short");
            /// parse subaddress if leading character is '{'
            int ptr = 0;
            // A leading '{' marks a sub index. ptr then moves to its closing '}'.
            if (((char) buffer.getByteAt(ptr)) == '{') {
                subIndex = CoLaUtil.parseColaAUnsigned(buffer, ptr + 1);
                Assert.evalAssertion(subIndex != -1, "subindex may not be -1");
                ptr = buffer.findNextOccurence((byte) '}', ptr);
                Assert.evalAssertion(ptr != -1, "Incorrect subindex");
            }
            /// detect sopas tag
            ptr = buffer.findNextOccurence((byte) 's', ptr);
            // The search starts at the '}' or at 0, so any bytes before the first 's' are skipped.
            Assert.evalAssertion(ptr != -1, "Not a Sopas telegram");
            /// detect node address
            ++ptr;
            // A '{' right after 's' introduces a hub address. ptr moves just past its '}'.
            if (((char) buffer.getByteAt(ptr)) == '{') {
                hubAddress = HubAddress.deserialize(CoLaDialect.COLA_A, buffer, ptr);
                ptr = 1 + buffer.findNextOccurence((byte) '}', ptr);
            }
            /// no position for the command could be determined
            if (ptr == -1) {
                return null;
            }
            /// telegram type
            final Command commandType = Command.fromBytes(buffer, ptr);
            Assert.evalAssertion(commandType != null, "can't detect Sopas command");
            /// special case: FA telegram
            if (commandType == Command.FA) {
                // Skip the two command characters to reach the error number.
                ptr = CoLaUtil.findNextWord(buffer, ptr + 2);
                if (ptr == -1) {
                    // A missing word yields null. The packet is then dropped without any error
                    // callback.
                    return null;
                }
                final int errorNumber = CoLaUtil.parseColaAUnsigned(buffer, ptr);
                Assert.evalAssertion(errorNumber != -1, "can't detect Error number");
                result = new ErrorTelegram(subIndex, errorNumber);
            }
            /// special case PE or PX telegram
            else if ((commandType == Command.PE) || (commandType == Command.PX)) {
                // Polling telegrams keep only their command. Anything after it is ignored.
                result = new AsyncPollingTelegram(commandType);
            }
            /// "normal" telegram
            else {
                /// sopasIndex number or Name
                int sopasIndexNumber = -1;
                String sopasName = null;
                ptr = CoLaUtil.findNextWord(buffer, ptr + 2);
                if (ptr == -1) {
                    return null;
                }
                // The index or name is decoded according to the configured addressing mode, not
                // the command's second letter. checkAddressingMode compares the two afterwards.
                if (addressingMode == AddressingMode.BY_INDEX) {
                    sopasIndexNumber = CoLaUtil.parseColaAUnsigned(buffer, ptr);
                    Assert.evalAssertion(sopasIndexNumber != -1, "can't detect Sopas index");
                } else {
                    sopasName = CoLaUtil.parseWord(buffer, ptr);
                    Assert.evalAssertion(sopasName != null && sopasName.length() > 0, "can't detect Sopas name");
                }
                /// extract payload
                do {
                    // Runs at least once, then stops at the blank after the index or name. The
                    // payload keeps that leading blank, matching what serializeCoLaATelegram
                    // expects in data.
                    ++ptr;
                }
                while (ptr < buffer.getSize() && ((char) buffer.getByteAt(ptr)) != ' ');
                /// feed data or no data ?
                ByteBuffer payload = null;
                // If no blank follows, payload stays null rather than empty.
                if (ptr < buffer.getSize()) {
                    Assert.evalAssertion(((char) buffer.getByteAt(ptr)) == ' ');
                    payload = new ByteBuffer(buffer.getSize() - ptr);
                    payload.append(buffer, ptr, buffer.getSize() - ptr);
                }
                if (addressingMode == AddressingMode.BY_INDEX) {
                    result = new DataTelegram(hubAddress, subIndex, commandType, sopasIndexNumber, payload);
                } else {
                    result = new DataTelegram(hubAddress, subIndex, commandType, sopasName, payload);
                }
            }
            /// place the telegram into the cache
            rxColaACache.put(new ByteBuffer(buffer.getSize()).append(buffer), result);
        }
        return result;
    }

    /// internally used to parse a CoLaB telegram/request. The body of the telegram must contain
    /// the contents of the packet without framing.
    /// @see IPacketConnection
    /// @param buffer the buffer containing the deframed payload
    private CoLaTelegram deserializeCoLaBTelegram(final ByteBuffer buffer) throws AssertException {
        CoLaTelegram result;
        /// cache tests and assertions
        if (rxColaBCache.containsKey(buffer)) {
            result = (CoLaTelegram) rxColaBCache.get(buffer);
        } else {
            int subIndex = -1;
            HubAddress hubAddress = null;
            Assert.evalAssertion(buffer.getSize() >= 3);
            /// parse subaddress if leading character is '{'
            int ptr = 0;
            // The sub index has a fixed width of '{', one byte and '}', so ptr advances by exactly
            // 3.
            if (((char) buffer.getByteAt(ptr)) == '{') {
                subIndex = CoLaUtil.parseColaBUnsigned(buffer, ptr + 1, 1);
                Assert.evalAssertion(subIndex != -1, "invalid subindex");
                Assert.evalAssertion(((char) buffer.getByteAt(ptr + 2)) == '}', "invalid subindex");
                ptr += 3;
            }
            /// we should have a sopas tag by now
            Assert.evalAssertion(((char) buffer.getByteAt(ptr)) == 's', "no Sopas command");
            /// detect node address
            ++ptr;
            if (((char) buffer.getByteAt(ptr)) == '{') {
                hubAddress = HubAddress.deserialize(CoLaDialect.COLA_B, buffer, ptr);
                ptr = 1 + buffer.findNextOccurence((byte) '}', ptr);
            }
            /// telegram type
            final Command commandType = Command.fromBytes(buffer, ptr);
            Assert.evalAssertion(commandType != null, "can't detect Sopas command");
            // Commands are always two bytes, so ptr now points just past the command.
            ptr += 2;
            /// special case FA telegram
            if (commandType.equals(Command.FA)) {
                final int errorNumber = CoLaUtil.parseColaBUnsigned(buffer, ptr, 2);
                Assert.evalAssertion(errorNumber != -1, "can't detect Error number");
                result = new ErrorTelegram(subIndex, errorNumber);
            }
            /// special case PE or PX telegram
            else if ((commandType == Command.PE) || (commandType == Command.PX)) {
                result = new AsyncPollingTelegram(commandType);
            }
            /// "normal" telegram
            else {
                /// sopasIndex number or Name
                int sopasIndexNumber = -1;
                String sopasName = null;
                if (addressingMode == AddressingMode.BY_INDEX) {
                    // A two-byte field, matching the index pair written by serializeCoLaBTelegram.
                    sopasIndexNumber = CoLaUtil.parseColaBUnsigned(buffer, ptr, 2);
                    Assert.evalAssertion(sopasIndexNumber != -1, "can't detect Sopas index");
                    ptr += 2;
                } else {
                    sopasName = CoLaUtil.parseWord(buffer, ptr);
                    Assert.evalAssertion(sopasName != null && sopasName.length() > 0, "can't detect Sopas name");
                    ptr = CoLaUtil.findNextWord(buffer, ptr + 1);
                }
                /// extract feed data if exists
                ByteBuffer payload = null;
                // ptr is -1 when findNextWord finds nothing after the name. In that case, as at
                // the end of the buffer, payload stays null. Unlike CoLa A, no leading blank is
                // kept.
                if (ptr >= 0 && ptr < buffer.getSize()) {
                    payload = new ByteBuffer(buffer.getSize() - ptr);
                    payload.append(buffer, ptr, buffer.getSize() - ptr);
                }
                if (addressingMode == AddressingMode.BY_INDEX) {
                    result = new DataTelegram(hubAddress, subIndex, commandType, sopasIndexNumber, payload);
                } else {
                    result = new DataTelegram(hubAddress, subIndex, commandType, sopasName, payload);
                }
            }
            /// place the telegram into the cache
            rxColaBCache.put(new ByteBuffer(buffer.getSize()).append(buffer), result);
        }
        return result;
    }

    IPacketConnection getPacketConnection() {
        return packetConnection;
    }


    ////////////////////////////////////////// inner type definitions /////////////////////////////////

    private final class ErrorListener implements IErrorListener {
        public void onError(final String message, final Throwable cause) {
            errorListenerSupport.onError(message, cause);
        }
    }

    /// callback on arriving packets
    private final class PacketListener implements IPacketListener {
        public void onReceive(final ByteBuffer buffer) {
            CoLaTelegram telegram = null;
            // Deframing works on a copy, so the caller's buffer is never handed to removeFraming.
            final ByteBuffer deframedBuffer = (ByteBuffer) RECYCLE_BIN.getObject(buffer.getSize());
            deframedBuffer.append(buffer);
            try {
                CoLaUtil.removeFraming(deframedBuffer, framingDialect);
                if (serializationDialect == CoLaDialect.COLA_A) {
                    telegram = deserializeCoLaATelegram(deframedBuffer);
                } else {
                    telegram = deserializeCoLaBTelegram(deframedBuffer);
                }
            } catch (AssertException e) {
                // Parse failures go to the error listeners and the packet is dropped. Nothing is
                // thrown back to the packet connection.
                errorListenerSupport.onError(e.getMessage(), e);
            } finally {
                // Recycling here relies on the caches storing their own key copy and on payloads
                // being copied out of the buffer.
                RECYCLE_BIN.putObject(deframedBuffer);
            }
            if (telegram != null) {
                try {
                    // Cached telegrams are rechecked on every hit. A mismatch reaches the error
                    // listeners instead of the telegram listeners.
                    checkAddressingMode(telegram);
                    LOG.log(Level.FINER, "received: {0}", telegram);
                    m_telegramReceiveListenerSupport.onReceive(telegram);
                } catch (IllegalArgumentException _e) {
                    errorListenerSupport.onError(_e.getMessage(), _e);
                }
            }
        }
    }
}
