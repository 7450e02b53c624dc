/*
 * Exposes a Hiperface encoder as a NAPI server. Read, write, method and event-state requests
 * arrive as numeric item indices and are answered through the NAPI client. Each request handler
 * hands off to a private dispatcher, which switches on the index and either reads and writes the
 * encoder's EEPROM or sends commands over the connection. Replies are packed with one shared
 * serializer and arguments unpacked with one shared deserializer, each reset per use. Device
 * failures become NAPI error responses, connection failures become ConnectException, and device
 * status is pushed to the client only after the client enables event 10.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.hiperface.types.CountingDirection;
import de.galrivio.hiperface.types.ElectricalInterface;
import de.galrivio.hiperface.types.EncoderType;
import de.galrivio.hiperface.types.Type;
import de.galrivio.hiperface.types.ZeroPulsWidthType;
import de.galrivio.hiperface.usbbox.IUsbStatusCallback;
import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.ErrorCode;
import de.galrivio.hiperface.usbbox.common.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.NotSupportedException;
import de.galrivio.sopas.scl.hiperface.EEPROM;
import de.galrivio.sopas.scl.hiperface.EEPROMCheckSum;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.MiniDeserializer;
import de.galrivio.sopas.serializer.trafo.MiniSerializer;
import de.galrivio.sopas.utils.ByteBuffer;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * NAPI-Server-Implementation to communicate with a Hiperface encoder.
 * 
 */
public class HiperfaceNapiServer implements INapi4Server, IUsbStatusCallback {
    private static final Logger LOG = Logger.getLogger(HiperfaceNapiServer.class.getName());

    /**
     * Version triple reported by variable 1, packed as USInt, USInt and UInt in that order.
     */
    private static final short SOPASVERSION_VERSION = 1;
    
    private static final short SOPASVERSION_RELEASE = 126;
    
    private static final int SOPASVERSION_BUILD = 0;
    
    /**
     * Byte count that method 11 reads from its argument before the page number; the EEPROM read
     * path takes its length from the returned array instead.
     */
    private static final int EEPROM_SIZE = 256;

    /**
     * Only event index 10 is accepted by setEventState; any other index is answered with an
     * unknown-event error.
     */
    private static final ItemIdentifier STATUS_EVENT_IDENTIFIER = ItemIdentifier.createInstance(10);

    /**
     * Used directly for live operations such as position reads, resets and direct commands, while
     * m_eeprom wraps the same connection for stored fields.
     */
    private final HiperfaceConnection<HiperfaceSettings> m_connection;
    private final INapi4Client m_client;
    private final EEPROM m_eeprom;
    /**
     * One serializer and one deserializer serve every request and the status callback, so each
     * path must call init() before appending or reading, or it would carry over bytes from the
     * previous reply.
     */
    private final MiniSerializer m_serializer;
    private final MiniDeserializer m_deserializer;

    /**
     * Starts at 0, is set by methods 0 and 5, reset to 0 by method 2 and reported by method 1.
     */
    private byte m_accessMode;
    /**
     * False until the client enables event 10; while false, reportDeviceStatus sends nothing.
     */
    private boolean m_isStatusEventRegistered;

    /**
     * 
     * @param connection the connection
     * @param client the NAPI client
     * @param transformer the transformer
     */
    public HiperfaceNapiServer(final HiperfaceConnection<HiperfaceSettings> connection, final INapi4Client client, final IByteArrayTransformer transformer) {
        m_connection = connection;
        m_client = client;
        // The EEPROM helper is built on the same connection, so EEPROM accesses and direct
        // connection commands go to the same device.
        m_eeprom = new EEPROM(connection);

        m_serializer = new MiniSerializer(transformer);
        m_deserializer = new MiniDeserializer(transformer);
        // Registration comes last, after both serializers exist, because reportDeviceStatus uses
        // m_serializer as soon as the connection calls it.
        m_connection.setStatusCallback(this);

    }

    @Override
    public void readVariableRequest(final ItemIdentifier variableId) throws Napi4Exception {
        // A device-side ErrorResponseException is reported to the client as an error response with
        // its NAPI code, while a connection failure is rethrown, so the caller sees a broken link
        // as an exception, not as a reply.
        try {
            final ByteBuffer l_result = this.readVariable(variableId);
            m_client.readVariableResponse(variableId, l_result);
        } catch (ErrorResponseException e) {
            final String l_msg = String.format("Error reading variable %s", variableId);
            LOG.log(Level.WARNING, l_msg, e);

            final int l_errorCode = e.getNapiErrorCode().getErrorCode();
            m_client.errorResponse(l_errorCode);
        } catch (ConnectionProblemException e) {
            throw new ConnectException("Connection problem", e);
        }
    }

    @Override
    public void writeVariableRequest(final ItemIdentifier variableId, final ByteBuffer data) throws Napi4Exception {
        try {
            // The write response is sent only when writeVariable returns normally, including the
            // writes it silently skips.
            this.writeVariable(variableId, data);
            m_client.writeVariableResponse(variableId);
        } catch (ErrorResponseException e) {
            final String l_msg = String.format("Error writing variable %s", variableId);
            LOG.log(Level.WARNING, l_msg, e);

            final int l_errorCode = e.getNapiErrorCode().getErrorCode();
            m_client.errorResponse(l_errorCode);
        } catch (ConnectionProblemException e) {
            throw new ConnectException(e.getMessage());
        }
    }

    @Override
    public void methodInvocationRequest(final ItemIdentifier methodId, final ByteBuffer data) throws Napi4Exception {
        try {
            // The method runs to completion here, before any reply, so its result is already
            // available.
            final ByteBuffer l_result = this.callMethod(methodId, data);

            // The invocation acknowledgement is sent first and the result second, in that fixed
            // order.
            m_client.methodInvocationResponse(methodId);
            m_client.methodResultRequest(methodId, l_result);
        } catch (ErrorResponseException e) {
            final String l_msg = String.format("Error calling method %s", methodId);
            LOG.log(Level.WARNING, l_msg, e);

            final int l_errorCode = e.getNapiErrorCode().getErrorCode();
            m_client.errorResponse(l_errorCode);
        } catch (ConnectionProblemException e) {
            throw new ConnectException("Connection problem", e);
        }
    }

    @Override
    public void terminateMethodRequest(final ItemIdentifier methodIdentifier) throws Napi4Exception {
        // Cannot do anything here
        m_client.terminateMethodResponse(methodIdentifier);
    }

    @Override
    public void setEventStateRequest(final ItemIdentifier eventId, final ByteBuffer data) throws Napi4Exception {
        try {
            // A successful change sends no reply from this method; only an unknown event leads to
            // an error response.
            this.setEventState(eventId, data);
        } catch (ErrorResponseException e) {
            final String l_msg = String.format("Error (setting state of event %s", eventId);
            LOG.log(Level.WARNING, l_msg, e);

            final int l_errorCode = e.getNapiErrorCode().getErrorCode();
            m_client.errorResponse(l_errorCode);
        }
    }

    @Override
    public void pollAsyncRequest() throws Napi4Exception {
        // Status is pushed through setEventRequest in reportDeviceStatus instead of being polled,
        // so polling always fails.
        throw new NotSupportedException("AsyncPolling is not supported");
    }

    @Override
    public void reportDeviceStatus(final int statusCode) {

        // Only the low byte of the status is sent; for example 0x1234 is masked to 0x34, which is
        // 52, and sent as one USInt on event 10.
        if (m_isStatusEventRegistered) {
            m_serializer.init().appendUSInt((short) (statusCode & 0xFF));

            // send async notification
            m_client.setEventRequest(HiperfaceNapiServer.STATUS_EVENT_IDENTIFIER, m_serializer.getData());
        }

    }

    /**
     * 
     * @param variableId {@link ItemIdentifier} the variable id
     * @return the serialized (!) result of the function
     * @throws ConnectionProblemException Problem connecting to the device
     * @throws ErrorResponseException Problem with response from device
     */
    private ByteBuffer readVariable(final ItemIdentifier variableId)
            throws ConnectionProblemException, ErrorResponseException {

        // Every case either returns a freshly serialized reply or breaks to the unknown-variable
        // error at the end; optional fields break when the EEPROM reports they are absent, so the
        // client cannot tell a missing field from an unknown index.
        switch (variableId.getIndex()) {
        // Identification: the checked type string followed by a fixed "2.0" string.
        case 0: {
            // idn string
            // deviceident, devicename
            m_eeprom.checkConnection();
            final Type l_type = m_eeprom.getType();
            final String l_typeString = l_type.getTypeString();
            final ByteBuffer l_data = m_serializer.init().appendFlexString(l_typeString).appendFlexString("2.0")
                    .getData();
            return l_data;
        }
        case 1: {
            return m_serializer.init().appendUSInt(HiperfaceNapiServer.SOPASVERSION_VERSION).appendUSInt(
                    HiperfaceNapiServer.SOPASVERSION_RELEASE).appendUInt(HiperfaceNapiServer.SOPASVERSION_BUILD)
                    .getData();
        }
        case 2: {
            // manufacture info
            return m_serializer.init().appendFlexString("").getData();
        }
        case 3: {
            // Serialnumber
            String l_serialNumber = m_eeprom.getFirmwareAndSerial().getSerialNumber();

            // The firmware serial number is the fallback; a date code, if present, replaces it,
            // otherwise the combined serial number and date code does.
            if (m_eeprom.hasDateCode()) {
                l_serialNumber = m_eeprom.readDateCode();
            } else if (m_eeprom.hasSerialNumberAndDateCode()) {
                l_serialNumber = m_eeprom.readSerialNumberAndDateCode();
            }
            return m_serializer.init().appendFlexString(l_serialNumber).getData();
        }
        case 4: {
            // Firmware version
            final String l_firmwareVersion = m_eeprom.getFirmwareAndSerial().getFirmwareVersion();
            return m_serializer.init().appendFlexString(l_firmwareVersion).getData();
        }
        // All flags are packed as false, with the enum fields of width 4 and 2 at value 0, into
        // one bit field that appendXByteAsDWord emits as a single DWord.
        case 6: {

            // blinkcode state, all flags off
            return m_serializer.init()
                    .beginXByte()
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addEnumX(4, 0)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addEnumX(2, 0)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .appendXByteAsDWord()// combine
                    .getData();
        }
        case 9: {
            // maintenance
            m_serializer.init();
            // Sixteen zero USInts, so the reply is always 16 bytes of zeros.
            for (int i = 0; i < 16; i++) {
                m_serializer.appendUSInt((short) 0);
            }
            return m_serializer.getData();
        }
        case 10: {
            String l_firmwareDate = m_eeprom.getFirmwareAndSerial().getFirmwareDate();
            return m_serializer.init().appendFlexString(l_firmwareDate).getData();
        }
        case 11:
            // current Position
            if (m_eeprom.hasPosition()) {
                // Read live from the encoder over the connection, not from the EEPROM, and sent as
                // a UDInt.
                final long l_value = m_connection.readPosition();
                return m_serializer.init().appendUDInt(l_value).getData();
            }
            break;

        case 12:
            // icly
            if (m_eeprom.hasICLY()) {
                // Also read live from the device, and only when the EEPROM reports the field.
                final long l_value = m_connection.readICLY();
                return m_serializer.init().appendUDInt(l_value).getData();
            }
            break;
        case 13: {
            // programmable flag
            if (m_eeprom.hasProgrammableFlag()) {
                // Sent as a one-character string; when the flag is absent, a single space is sent
                // so the reply always has one character.
                final char l_programmableFlag = m_eeprom.getProgrammableFlag();
                return m_serializer.init().appendFlexString(new String(new char[] { l_programmableFlag })).getData();
            } else {
                return m_serializer.init().appendFlexString(new String(new char[] { ' ' })).getData();
            }
        }
        case 14: {
            return m_serializer.init().appendBool(m_eeprom.isProgrammable()).getData();
        }
        case 20: {
            // part number
            final String l_partNumber = m_eeprom.readPartNumber();
            return m_serializer.init().appendFlexString(l_partNumber).getData();
        }
        case 21: {
            return m_serializer.init().appendFlexString(m_eeprom.getType().getTypeString()).getData();
        }
        case 22: {
            // serial number only
            if (m_eeprom.hasDateCode()) {
                final String l_serialNumber = m_eeprom.readDateCode();
                return m_serializer.init().appendFlexString(l_serialNumber).getData();
            }
            break;
        }
        case 23: {
            // serial number and date code
            if (m_eeprom.hasSerialNumberAndDateCode()) {
                final String l_serialDateCode = m_eeprom.readSerialNumberAndDateCode();
                return m_serializer.init().appendFlexString(l_serialDateCode).getData();
            }
            break;
        }
        case 24: {
            // Cases 24 to 26 send the Java enum ordinal, so reordering those enum constants would
            // change the values sent to the client.
            return m_serializer.init().appendEnum8((short) m_eeprom.getType().getSupplyVoltage().ordinal()).getData();
        }
        case 25: {
            return m_serializer.init().appendEnum8((short) m_eeprom.getType().getMechanicalInterface().ordinal())
                    .getData();
        }
        case 26: {
            return m_serializer.init().appendEnum8((short) m_eeprom.getType().getConnectorPlug().ordinal()).getData();
        }

        case 29:
            if (m_eeprom.hasNumberOfLines()) {
                // Number of lines
                final int l_value = m_eeprom.readNumberOfLines();
                return m_serializer.init().appendUDInt(l_value).getData();
            }
            break;
        case 30:
            if (m_eeprom.hasStepsPerRevolution()) {
                // steps per revolution
                final int l_value = m_eeprom.readStepsPerRevolution();
                return m_serializer.init().appendUDInt(l_value).getData();
            }
            break;
        case 31:
            if (m_eeprom.hasElectricalInterface()) {
                // Electrical Interface
                final ElectricalInterface l_interface = m_eeprom.readElectricalInterface();
                // This case sends the enum's EEPROM value rather than its ordinal, matching the
                // fromEEPROMValue conversion in writeVariable case 31.
                final int l_eepromValue = l_interface.getEepromValue();
                return m_serializer.init().appendEnum8((short) l_eepromValue).getData();
            }
            break;
        case 32: {
            // Detection Signal Type
            final ZeroPulsWidthType l_type = m_eeprom.getZeroPulseWidthType();
            // Sent as an ordinal, like cases 24 to 26.
            return m_serializer.init().appendEnum8((short) l_type.ordinal()).getData();
        }
        case 33: {
            if (m_eeprom.getZeroPulseWidthType() != ZeroPulsWidthType.NONE) {
                // Zero Pulse Width
                final int l_zeroPulseWidth = m_eeprom.readZeroPulseWidth();
                // Bit 0x200 selects the electrical form, which keeps the two low bits; otherwise
                // the low nine bits are the width. For example 0x205 gives electrical with value
                // 1, and 0x0FF gives non-electrical with value 255.
                final boolean l_isElectrical = (l_zeroPulseWidth & 0x200) == 0x200;
                final int l_value = l_isElectrical ? l_zeroPulseWidth & 0x3 : l_zeroPulseWidth & 0x1FF;
                return m_serializer.init().addZeroPulseWidth(l_isElectrical, l_value).getData();
            }
            // falls through
        }
        case 34:
        case 35:
            // When the EEPROM has no counting direction, enum value 0 is sent instead of an error,
            // so these indices never reach the unknown-variable error.
            if (m_eeprom.hasCountingDirection()) {
                // Counting Direction
                final CountingDirection l_direction = m_eeprom.readCountingDirection();
                return m_serializer.init().appendEnum8((short) l_direction.ordinal()).getData();
            } else {
                return m_serializer.init().appendEnum8((short) 0).getData();
            }

        case 36:
            if (m_eeprom.hasOffsetPosition()) {
                // Offset Position
                final long l_value = m_eeprom.readOffsetPosition();
                return m_serializer.init().appendUDInt(l_value).getData();
            }
            break;
        case 37:
            if (m_eeprom.hasSingleSteps()) {
                // Single turn steps
                final int l_value = m_eeprom.readSingleSteps();
                return m_serializer.init().appendUDInt(l_value).getData();
            }
            break;
        case 38:
            if (m_eeprom.hasMultiSteps()) {
                // Multi turn steps
                final int l_value = m_eeprom.readMultiSteps();
                return m_serializer.init().appendUDInt(l_value).getData();
            }
            break;
        default:
            break;
        }

        // default
        final String l_msg = MessageFormat.format("ReadVariable: {0} is an unknown variable.", variableId);
        LOG.log(Level.WARNING, l_msg);
        throw new ErrorResponseException(l_msg, ErrorCode.VARIABLE_UNKNOWNINDEX);
    }

    /**
     * 
     * @param variableId {@link ItemIdentifier} the variable to write
     * @param data the data to write
     * @throws ConnectionProblemException Problem connecting to the device
     * @throws ErrorResponseException Problem with response from device
     */
    private void writeVariable(final ItemIdentifier variableId, final ByteBuffer data)
            throws ConnectionProblemException, ErrorResponseException {

        // Writable indices deserialize the argument and write to the EEPROM; anything else, or a
        // field the EEPROM lacks, ends in the error at the end.
        switch (variableId.getIndex()) {
        case 3:
            // serialnumber
            // writing the serial number is not allowed for Hiperface
            // just log and ignore
            LOG.info("Attempt to write the serial number, this is not allowed for Hiperface encoder. Skipping.");
            // Returns normally, so the client receives a write response even though nothing was
            // written.
            return;

        case 29:
            if (m_eeprom.hasNumberOfLines()) {
                // Number of lines
                final int l_value = (int) m_deserializer.init(data).getUDInt();
                m_eeprom.writeNumberOfLines(l_value);
                return;
            }
            break;
        case 30:
            if (m_eeprom.hasStepsPerRevolution()) {
                // steps per revolution
                final int l_value = (int) m_deserializer.init(data).getUDInt();
                m_eeprom.writeStepsPerRevolution(l_value);
                return;
            }
            break;
        case 31:
            if (m_eeprom.hasElectricalInterface()) {
                // Electrical Interface
                final short l_value = m_deserializer.init(data).getEnum8();
                // The enum is looked up by its EEPROM value, the same value read case 31 sends.
                final ElectricalInterface l_electricalInterface = ElectricalInterface.fromEEPROMValue(l_value);
                m_eeprom.writeElectricalInterface(l_electricalInterface);
                return;
            }
            break;
        case 33:
            if (m_eeprom.getZeroPulseWidthType() != ZeroPulsWidthType.NONE) {
                // Zero Pulse Width
                final MiniDeserializer.ZPWInfo l_zpwInfo = m_deserializer.init(data).getZeroPulseWidth();
                // The reverse of read case 33: an electrical width of 3 is stored as 3 | 0x200,
                // which is 0x203, and a plain width is stored unchanged.
                int l_value = l_zpwInfo.getValue();

                if (l_zpwInfo.isElectrical()) {
                    l_value |= 0x200;
                }
                m_eeprom.writeZeroPulseWidth(l_value);
                return;
            }
            break;
        case 34:
            if (m_eeprom.hasCountingDirection()) {
                // Counting Direction
                final short l_value = m_deserializer.init(data).getEnum8();
                final CountingDirection l_direction = CountingDirection.fromEEPROMValue(l_value);
                m_eeprom.writeCountingDirection(l_direction);
                return;
            }
            // Unlike the other optional fields, a missing counting direction returns without
            // error, so the client receives a write response.
            return;
        case 35: {
            // For the encoder type checked here, write access is refused by returning early
            // without error, so the client still gets a write response.
            final boolean l_isDFS25 = m_eeprom.getType().getEncoder() == EncoderType.DFS2X;

            // DFS2X - forbid write access
            if (l_isDFS25) {
                return;
            }

            if (m_eeprom.hasCountingDirection()) {
                // Counting Direction
                final short l_value = m_deserializer.init(data).getEnum8();
                final CountingDirection l_direction = CountingDirection.fromEEPROMValue(l_value);
                m_eeprom.writeCountingDirection(l_direction);
                return;
            }
            return;
        }
        case 36:
            if (m_eeprom.hasOffsetPosition()) {
                // Kept as long, so unlike the other UDInt writes it is not narrowed to int.
                final long l_value = m_deserializer.init(data).getUDInt();
                m_eeprom.writeOffsetPosition(l_value);
                return;
            }
            break;
        case 37:
            if (m_eeprom.hasSingleSteps()) {
                final int l_value = (int) m_deserializer.init(data).getUDInt();
                m_eeprom.writeSingleSteps(l_value);
                return;
            }
            break;
        case 38:
            if (m_eeprom.hasMultiSteps()) {
                final int l_value = (int) m_deserializer.init(data).getUDInt();
                m_eeprom.writeMultiSteps(l_value);
                return;
            }
            break;
        default:
            break;
        }

        // default
        final String l_msg = MessageFormat.format("WriteVariable: {0} is an unknown variable or cannot be written.",
                variableId);
        LOG.log(Level.WARNING, l_msg);
        // Same error code as an unknown read, also used for known indices whose field is absent.
        throw new ErrorResponseException(l_msg, ErrorCode.VARIABLE_UNKNOWNINDEX);
    }

    /**
     * 
     * @param methodId {@link ItemIdentifier} the method to call
     * @param data ByteBuffer: the optional arguments (consumed)
     * @return the serialized (!) result of the function
     * @throws ConnectionProblemException Problem connecting to the device
     * @throws ErrorResponseException Problem with response from device
     */
    private ByteBuffer callMethod(final ItemIdentifier methodId, final ByteBuffer data)
            throws ConnectionProblemException, ErrorResponseException {

        // Methods that change device state follow the device command with quickReset, and methods
        // without a result still return an empty serialized buffer so a result can be sent.
        switch (methodId.getIndex()) {
        case 0: {
            // login: access mode, password
            // true: if successful

            m_deserializer.init(data);
            // The requested mode is stored before the password is checked and stays set whatever
            // the check returns.
            m_accessMode = m_deserializer.getSInt();
            final long l_password = m_deserializer.getUDInt();

            // check credentials
            boolean l_loginResult = false;

            // Mode 1 succeeds only with password 0; every other mode must match the fixed
            // constant, and the reply is a single Bool.
            if (m_accessMode == 1) {
                // access mode 1 logs in without password
                l_loginResult = l_password == 0L;
            } else {
                l_loginResult = l_password == 3547506061L;
            }

            return m_serializer.init().appendBool(l_loginResult).getData();
        }
        // Reports whatever mode was last stored by method 0 or 5, or 0 after logout or before any
        // login.
        case 1:
            // get access mode (int)
            return m_serializer.init().appendSInt(m_accessMode).getData();
        case 2: {
            // logout -> set Idle
            // always returns true
            m_accessMode = 0;
            return m_serializer.init().appendBool(true).getData();
        }

        // Sets the access mode from the argument with no password check and always answers true.
        case 5: {
            m_deserializer.init(data);
            m_accessMode = m_deserializer.getSInt();
            return m_serializer.init().appendBool(true).getData();
        }
        case 10: {
            // read EEPROM
            m_deserializer.init(data);
            // The only argument is the page number; each returned byte is sent as one USInt, in
            // the order the EEPROM helper returns them.
            final byte l_pageNoEEPROM = m_deserializer.getSInt();
            final byte[] l_data = m_eeprom.readCompleteEEPROM(l_pageNoEEPROM);

            m_serializer.init();
            for (final byte b : l_data) {
                m_serializer.appendUSInt((short) b);
            }
            return m_serializer.getData();
        }
        case 11: {
            // write EEPROM
            m_deserializer.init(data);
            // The argument order is 256 USInt data bytes first and the page number last, so the
            // page number is read only after all data bytes are consumed.
            final byte[] l_data = new byte[HiperfaceNapiServer.EEPROM_SIZE];
            for (int i = 0; i < HiperfaceNapiServer.EEPROM_SIZE; i++) {
                l_data[i] = (byte) m_deserializer.getUSInt();
            }
            final byte l_pageNoEEPROM = m_deserializer.getSInt();
            m_eeprom.writeCompleteEEPROM(l_pageNoEEPROM, l_data);
            return m_serializer.init().getData();
        }

        case 12:
            // direct command
            // cannot check for ack
            final byte[] l_response;
            m_deserializer.init(data);
            // The argument is a UInt length followed by that many USInt command bytes; for example
            // length 3 reads three bytes, while lengths 0 and 1 are rejected before anything is
            // sent.
            final int l_commandLength = m_deserializer.getUInt();

            if (l_commandLength < 2) {
                throw new ErrorResponseException(
                        "Argument is too short. Are you using the default arguments? That doesn't work for this method. Please give a proper Hiperface Command.",
                        ErrorCode.INVALID_DATA);
            }

            final byte[] l_command = new byte[l_commandLength];
            for (int i = 0; i < l_commandLength; i++) {
                l_command[i] = (byte) m_deserializer.getUSInt();
            }

            // The reply echoes the response length as a UInt and then each response byte as a
            // USInt, after quickReset has run.
            l_response = m_connection.directCommand(l_command);

            m_connection.quickReset();
            m_serializer.init();
            m_serializer.appendUInt(l_response.length);
            for (final byte b : l_response) {
                m_serializer.appendUSInt((short) b);
            }
            return m_serializer.getData();

        // Sets the zero point over the connection, then quickReset runs; the reply is empty.
        case 13:
            // set zero
            m_connection.setZero();
            m_connection.quickReset();
            return m_serializer.init().getData();

        case 14: {
            // set current position offset
            long l_position = m_eeprom.readOffsetPosition();

            // The checksum checks before and after the write run only when FINE logging is
            // enabled, so extra EEPROM reads happen only then.
            if (LOG.isLoggable(Level.FINE)) {
                m_eeprom.validateCheckSums(String.format("before W_Pos (%d)", l_position),
                        EEPROMCheckSum.CS_01_IC_LY,
                        EEPROMCheckSum.CS_07_POS_OFFSET, EEPROMCheckSum.CS_10_OFFSET_AND_AMPLITUDE,
                        EEPROMCheckSum.CS_11_SYNCHRONISATION);
            }

            // write current position with W_Pos
            m_connection.writePosition(l_position);

            if (LOG.isLoggable(Level.FINE)) {
                m_eeprom.validateCheckSums(String.format("after W_Pos (%d)", l_position), EEPROMCheckSum.CS_01_IC_LY,
                        EEPROMCheckSum.CS_07_POS_OFFSET, EEPROMCheckSum.CS_10_OFFSET_AND_AMPLITUDE,
                        EEPROMCheckSum.CS_11_SYNCHRONISATION);
            }
            return m_serializer.init().getData();
        }

        // Sends the factory reset with option byte 0x01, then quickReset; the reply is empty.
        case 15: {
            // factoryreset
            final byte l_bOptionByte = 0x01;
            m_connection.doFactoryReset(l_bOptionByte);
            LOG.log(Level.FINE, "Factory Reset invoked by NapiServer");

            m_connection.quickReset();
            return m_serializer.init().getData();
        }

        // Like method 15, the command is followed by quickReset and an empty reply.
        case 16: {
            // set factory settings
            m_connection.setFactorySettings();

            m_connection.quickReset();
            return m_serializer.init().getData();
        }

        case 20:
            // readScalingParameters
            // single byte, meaning unknown
            if (m_eeprom.hasScalingParameters()) {
                // Both scaling methods use option 0; each byte is masked, so for example byte -1
                // is sent as 255.
                final byte l_option = 0;
                final byte[] l_data = m_connection.readScalingParameters(l_option);
                m_serializer.init();
                for (final byte b : l_data) {
                    // signed byte -> unsigned int (ushort)
                    m_serializer.appendUSInt((short) (b & 0xFF));
                }
                return m_serializer.getData();
            }
            break;
        case 21:
            if (m_eeprom.hasScalingParameters()) {
                // writeScalingParameters
                m_deserializer.init(data);
                final byte l_option = 0;
                // Exactly 40 USInt bytes are read from the argument; the device's reply bytes are
                // returned masked, the same way as method 20.
                final byte[] l_txData = new byte[40];
                for (int i = 0; i < 40; i++) {
                    l_txData[i] = (byte) m_deserializer.getUSInt();
                }
                final byte[] l_rxData = m_connection.writeScalingParameters(l_option, l_txData);

                m_serializer.init();
                for (final byte b : l_rxData) {
                    // signed byte -> unsigned int (ushort)
                    m_serializer.appendUSInt((short) (b & 0xFF));
                }
                return m_serializer.getData();
            }
            break;

        default:
            break;
        }

        // default
        final String l_msg = MessageFormat.format("CallMethod: {0} is an unknown method.", methodId);
        // Reached by unknown indices and by the scaling methods when the EEPROM has no scaling
        // parameters.
        LOG.log(Level.WARNING, l_msg);
        throw new ErrorResponseException(l_msg, ErrorCode.METHODIN_UNKNOWNINDEX);
    }

    /**
     * 
     * @param eventId {@link ItemIdentifier} the event ID
     * @param data ByteBuffer: the optional argument (consumed)
     * @throws ErrorResponseException Problem with response from device
     */
    private void setEventState(final ItemIdentifier eventId, final ByteBuffer data) throws ErrorResponseException {
        // Events are matched by index; the Bool argument turns pushed status reports on or off,
        // and any other event index is rejected.
        if (eventId.getIndex() == HiperfaceNapiServer.STATUS_EVENT_IDENTIFIER.getIndex()) {
            m_isStatusEventRegistered = m_deserializer.init(data).getBool();
        } else {
            // unknown event
            final String l_msg = MessageFormat.format("SetEventState: {0} is an unknown event.", eventId);
            LOG.log(Level.WARNING, l_msg);
            throw new ErrorResponseException(l_msg, ErrorCode.EVENTREG_UNKNOWNINDEX);
        }
    }
}
