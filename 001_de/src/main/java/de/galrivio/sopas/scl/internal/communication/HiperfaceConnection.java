package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.hiperface.types.ElectricalInterface;
import de.galrivio.hiperface.usbbox.ICommLink;
import de.galrivio.hiperface.usbbox.IControlLink;
import de.galrivio.hiperface.usbbox.IUsbStatusCallback;
import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.ErrorCode;
import de.galrivio.hiperface.usbbox.common.ErrorResponseException;
import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.hiperface.usbbox.common.UsbUtils;
import de.galrivio.hiperface.usbbox.connection.telegrams.Command;
import de.galrivio.hiperface.usbbox.connection.telegrams.Response;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.hiperface.EEPROMPosition;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.PackedAccess;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A hiperface connection. Represents a connection to a single hiperface device.
 *
 * @param <S> Type of settings
 * @see Connection
 */
public class HiperfaceConnection<S extends HiperfaceSettings> extends Connection<S> {

    public static final boolean DEBUG_PREVENT_WRITES = false;
    private static final Logger LOG = Logger.getLogger(HiperfaceConnection.class.getName());

    /**
     * The default activation order is 115200 first, then 9600. Only 115200 gets the extra reset
     * and retry rounds in openAndActivate.
     */
    private static final UsbBaudRate[] ACTIVATION_BAUD_RATES = new UsbBaudRate[]{UsbBaudRate._115200, UsbBaudRate._9600};
    private final ICommLink m_commLink;
    private final IControlLink m_controlLink;
    private IUsbStatusCallback m_statusCallback;
    private HiperfaceNapiServer m_napiServer;

    /**
     * Create a new instance.
     *
     * @param descriptionProvider Description provider
     * @param commLink            Communication link
     * @param controlLink         Control link
     * @param settings            Hiperface settings
     * @param evaluateConditions  True if conditions shall be evaluated
     * @param fireValueChange     True if value changes should be fired
     */
    public HiperfaceConnection(DescriptionProvider descriptionProvider, ICommLink commLink, IControlLink controlLink, S settings, boolean evaluateConditions, boolean fireValueChange) {
        super(settings, descriptionProvider, evaluateConditions, fireValueChange);
        m_commLink = commLink;
        m_controlLink = controlLink;
    }

    /**
     * Get the communication connection.
     *
     * @return Communication connection
     */
    public ICommLink getCommLink() {
        return m_commLink;
    }

    /**
     * Get the control connection.
     *
     * @return Control connection
     */
    public IControlLink getControlLink() {
        return m_controlLink;
    }

    /**
     * Register a status callback.
     *
     * @param statusCallback Status callback
     */
    public void setStatusCallback(IUsbStatusCallback statusCallback) {
        m_statusCallback = statusCallback;
    }

    /**
     * Open the underlying connection using the specified baud rate.
     *
     * @param baudRate Baud rate
     * @throws ConnectionProblemException
     */
    public void open(UsbBaudRate baudRate) throws ConnectionProblemException {
        m_commLink.open(baudRate);
        LOG.log(Level.INFO, "UsbBoxConnection opened.");
    }

    /**
     * Close the underlying connection.
     */
    public void close() {
        try {
            // Each link is closed only if it is open, so close can be called repeatedly, as
            // openAndActivate does after each failed rate.
            if (m_controlLink.isOpen()) {
                m_controlLink.close();
            }
        } finally {
            if (m_commLink.isOpen()) {
                m_commLink.close();
            }
            LOG.log(Level.INFO, "UsbBoxConnection closed.");
        }

    }

    /**
     * Get the open state.
     *
     * @return Open state
     */
    public boolean isOpen() {
        return m_commLink.isOpen();

    }

    /**
     * Get the current baud rate.
     *
     * @return Baud rate
     */
    public UsbBaudRate getBaudRate() {
        return m_commLink.getBaudRate();
    }

    /**
     * Open the connection and put the device into command mode.
     * The method will try to open the connection and set the device into
     * command mode using the default activation baud rates.
     *
     * @throws ConnectionProblemException
     */
    public void openAndActivate() throws ConnectionProblemException {
        openAndActivate(ACTIVATION_BAUD_RATES);
    }

    @Override
    public IDADevice getDevice(HubAddress hubAddress) throws IOException {
        // The cast assumes the base class returns an AbstractDeviceImpl. Every call installs a new
        // HiperfaceLoginProvider on the returned device.
        AbstractDeviceImpl l_device = (AbstractDeviceImpl) super.getDevice(hubAddress);
        l_device.setLoginProvider(new HiperfaceLoginProvider(l_device));
        return l_device;
    }

    @Override
    public IDADevice getDevice(List<Integer> hubAddress) throws IOException {
        AbstractDeviceImpl l_device = (AbstractDeviceImpl) super.getDevice(hubAddress);
        l_device.setLoginProvider(new HiperfaceLoginProvider(l_device));
        return l_device;
    }

    @Override
    public IDADevice getRootDevice() throws IOException {
        // Same cast and login provider installation as in getDevice, applied to the root device.
        AbstractDeviceImpl l_rootDevice =(AbstractDeviceImpl) super.getRootDevice();
        l_rootDevice.setLoginProvider(new HiperfaceLoginProvider(l_rootDevice));
        return l_rootDevice;
    }

    /**
     * Open the connection and put the device into command mode.
     * The method will try to open the connection and set the device into
     * command mode using the given list of baud rates.
     *
     * @param activationBaudRates List of baud rates to try to use
     * @throws ConnectionProblemException
     */
    public void openAndActivate(UsbBaudRate... activationBaudRates) throws ConnectionProblemException {
        // The interceptor is asked before any link is opened. If it declines, nothing is opened
        // and the caller gets a ConnectionProblemException.
        if (m_connectionInterceptor != null && !m_connectionInterceptor.reportOpenAndActivateHiperfaceDevice()) {
            String l_msg = "User declined switching on the encoder.";
            LOG.log(Level.INFO, l_msg);
            throw new ConnectionProblemException(l_msg);
        }


        // Rates are tried in the given order, and the links stay open after the first success. A
        // ConnectionProblemException during one rate is logged, both links are closed and the next
        // rate is tried. With an empty array the method throws straight away.
        for (UsbBaudRate l_baudRate : activationBaudRates) {
            if (LOG.isLoggable(Level.INFO)) {
                LOG.log(Level.INFO, "Attempting to activate device at {0} baud.", l_baudRate.getBaudRate());
            }
            m_commLink.open(l_baudRate);
            try {
                // The encoder is reset through the control link before every activation attempt.
                // The control link is opened on first use.
                getControlConnection().resetEncoder();
                if (activate(l_baudRate, 0)) {
                    return;
                }
                if (l_baudRate == UsbBaudRate._115200) {
                    // at 115200 baud, reset the encoder and retry the activation a few more times
                    for (int l_timeoutPlus = 5; l_timeoutPlus <= 15; l_timeoutPlus += 5) {
                        getControlConnection().resetEncoder();
                        if (activate(l_baudRate, l_timeoutPlus)) {
                            return;
                        }
                    }
                }
            } catch (ConnectionProblemException l_ex) {
                LOG.log(Level.INFO, "Error Activating", l_ex.getMessage());
            }
            close();
            LOG.log(Level.INFO, "Activation failed.");
        }
        throw new ConnectionProblemException("No encoder found.");
    }

    private void sleep(long timeInMillis){
        try {
            Thread.sleep(timeInMillis);
        } catch (InterruptedException e) {
            // restore the interrupt flag
            Thread.currentThread().interrupt();
        }
    }

    private IControlLink getControlConnection() throws ConnectionProblemException {
        try {
            if (!m_controlLink.isOpen()) {
                m_controlLink.open();
            }
            return m_controlLink;
        } catch (IllegalStateException l_ex) {
            LOG.log(Level.WARNING, "Error opening control device", l_ex);
            throw new ConnectionProblemException(l_ex);
        }
    }

    /**
     * Activate the hiperface device, i.e. put it into explicit communication mode by sending a 'enter command mode' command
     * no error response is expected
     *
     * @param baudRate Baud rate
     * @return True if successfully activated
     * @throws ConnectionProblemException Exception
     */
    private boolean activate(UsbBaudRate baudRate, int additionalTimeout) throws ConnectionProblemException {

        Command l_activationCommand = Command.initEnterInternal(baudRate);
        if (baudRate == UsbBaudRate._115200) {
            // busy-wait 10 ms, then send the command 7 times, 5 ms apart
            long s = System.nanoTime();
            while ((System.nanoTime() - s) < 10000000) ;
            for (int j = 0; j < 7; j++) {
                long s2 = System.nanoTime();
                while ((System.nanoTime() - s2) < 5000000) ;
                // No reply is read between the seven sends. Only the single readResponse after
                // this branch collects one reply, which is why the buffers are purged afterwards.
                m_commLink.sendCommand(l_activationCommand);
            }
        } else {
            // At rates other than 115200 the command is sent twice: once after a 300 ms sleep with
            // its reply read at once, and again 5 ms later. The second reply is read after this
            // branch.
            sleep(300);
            m_commLink.sendCommand(l_activationCommand);
            m_commLink.readResponse(l_activationCommand);
            long s = System.nanoTime();
            while ((System.nanoTime() - s) < 5000000) ;
            m_commLink.sendCommand(l_activationCommand);
        }
        m_commLink.readResponse(l_activationCommand);
        // Purging here drops any extra replies to the repeated activation commands, so they are
        // not read as the reply to the status query below. The 300 ms pause afterwards gives the
        // device time before that query.
        m_commLink.purgeBuffers();
        sleep(300);
        // Activation counts as successful only if a status read works. An error reply returns
        // false so the caller can reset and retry. A ConnectionProblemException is rethrown and
        // ends the attempt at this baud rate.
        try {
            // try to read the status, if successful, the device is activated
            readStatusRegister();
            return true;
        } catch (ErrorResponseException l_e) {
            LOG.log(Level.FINE, "Error reading status register.", l_e);
            return false;
        } catch (ConnectionProblemException l_e) {
            LOG.log(Level.FINE, "Error reading status register.", l_e);
            throw l_e;
        }
    }

    /**
     * Verify if a response is a valid response to a command
     *
     * @param command  Command
     * @param response Response
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    private void verifyResponse(Command command, Response response) throws ConnectionProblemException, ErrorResponseException {
        if (response.isEmpty()) {
            throw new ConnectionProblemException("Received empty response.");
        }
        if (response.getSize() < 3) {
            throw new ErrorResponseException("Received response is too short.", ErrorCode.UNKNOWN_ERROR);
        }
        if (!response.isChecksumValid()) {
            throw new ErrorResponseException("Invalid response Checksum.", ErrorCode.UNKNOWN_ERROR);
        }
        // The checks run in this order: empty, too short, checksum, error bit, status reply,
        // command match. An empty reply is the only case treated as a connection problem; every
        // other mismatch is an error response.
        if (command.supportsErrorBit()) {
            if (response.isErrorBitSet()) {
                // read the status register if the error bit is set
                readStatusRegister();
            }
        }
        // A status reply in place of the expected reply always ends in ErrorResponseException,
        // even when the status is 0. A nonzero status is first passed to the status callback.
        if (!command.isReadStatusCommand() && response.isStatusResponseFor(command)) {
            int l_status = response.getStatusCodeFor(command);
            if (l_status != 0) {

                reportStatus(l_status);
            } else {
                LOG.log(Level.INFO, "Plausibility: Command ");
            }

            String l_msg = String.format("Received Hiperface error code 0x%02x", l_status);
            throw new ErrorResponseException(l_msg, ErrorCode.INTERNAL);
        }
        if (!command.isSameCommand(response)) {
            throw new ErrorResponseException("Got a response to a different command.", ErrorCode.UNKNOWN_ERROR);
        }
        if (command.isInternalCommand() && command.getInternalCommand() != response.getInternalCommand()) {
            throw new ErrorResponseException("Got a response to a different internal command.", ErrorCode.UNKNOWN_ERROR);
        }
    }

    /**
     * Read the status register.
     *
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    private void readStatusRegister() throws ConnectionProblemException, ErrorResponseException {
        int l_statusCount = 0;
        Response l_response;
        do {
            Command l_cmd = Command.READ_ERROR;

            l_response = m_commLink.execute(l_cmd);
            verifyResponse(l_cmd, l_response);

            int l_status = l_response.getStatusCodeFor(l_cmd);
            if (l_status != 0) {
                reportStatus(l_status);
                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, "Read Status (Command 50h): {0}.", UsbUtils.hexByte((byte) l_status));
                }
            }
            l_statusCount++;
        } while (l_response.isErrorBitSet() && l_statusCount < 5);
    }

    private void reportStatus(int status) {
        // Without a registered callback, status codes are dropped.
        if (m_statusCallback != null) {
            m_statusCallback.reportDeviceStatus(status);
        }
    }

    /**
     * Read the firmware and serial number.
     *
     * @return Firmware and serial number
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public byte[] readFirmwareAndSerial() throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.READ_SERIAL_VERSION;
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);

        if (l_response.getSize() < 20 || l_response.getSize() > 40) {
            throw new ErrorResponseException("Response has not the expected size.", ErrorCode.UNKNOWN_ERROR);
        }
        // This strips two leading bytes and one trailing byte. A 20-byte reply gives 17 bytes, and
        // the size limits of 20 to 40 give 17 to 37 bytes.
        return l_response.getSlice(2, l_response.getSize() - 3);
    }

    /**
     * Read a range from the internal EEPROM.
     *
     * @param position EEPROM position
     * @return Read bytes
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public byte[] readEEPromRange(EEPROMPosition position) throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.initReadInternalData(0xa0, position.getOffset(), position.getLength());
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);
        // verify response
        int l_icc = l_response.getUByteAt(3);
        int l_offset = l_response.getUByteAt(4);
        int l_length = l_response.getUByteAt(5);
        // Comparing the echoed code, offset and length with the request rejects a reply that
        // describes another EEPROM region.
        if (l_icc != 0xa0 || l_offset != position.getOffset() || l_length != position.getLength()) {
            throw new ErrorResponseException("Response parameters differ from command parameters.", ErrorCode.UNKNOWN_ERROR);
        }
        // Reply layout: bytes 3 to 5 echo code, offset and length, data starts at index 6, and one
        // byte follows the data. For example, a 4-byte read must give an 11-byte reply.
        if (l_response.getSize() != 7 + l_length) {
            throw new ErrorResponseException("Response has not the expected size.", ErrorCode.UNKNOWN_ERROR);
        }
        return l_response.getSlice(6, l_length);
    }

    /**
     * Read a range from an EEPROM page.
     *
     * @param pageNoEEPROM EEPROM page number
     * @param position     EEPROM position
     * @return Read bytes
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public byte[] readEEPromRangePage(byte pageNoEEPROM, EEPROMPosition position) throws ConnectionProblemException, ErrorResponseException {
        // Page numbers map to the internal code 160 + 2 * page. For example, page 0 gives 160
        // (0xa0, the code used by readEEPromRange), page 1 gives 162 and page 3 gives 166. The
        // parameter is a signed byte, so the sum is computed in int.
        int l_pageNoEEPROM = 160 + 2 * pageNoEEPROM;
        Command l_cmd = Command.initReadInternalData(l_pageNoEEPROM, position.getOffset(), position.getLength());
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);
        // verify response
        int l_icc = l_response.getUByteAt(3);
        int l_offset = l_response.getUByteAt(4);
        int l_length = l_response.getUByteAt(5);
        if (l_icc != l_pageNoEEPROM || l_offset != position.getOffset() || l_length != position.getLength()) {
            throw new ErrorResponseException("Response parameters differ from command parameters.", ErrorCode.UNKNOWN_ERROR);
        }
        if (l_response.getSize() != 7 + l_length) {
            throw new ErrorResponseException("Response has not the expected size.", ErrorCode.UNKNOWN_ERROR);
        }
        return l_response.getSlice(6, l_length);
    }

    /**
     * Write data into the EEPROM.
     *
     * @param position EEPROM position
     * @param data     Data
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void writeEEPromRange(EEPROMPosition position, byte[] data) throws ConnectionProblemException, ErrorResponseException {
        // A length mismatch is rejected before anything is sent to the device.
        if (data.length != position.getLength()) {
            throw new IllegalArgumentException("The given array has not the required size.");
        }
        Command l_cmd = Command.initWriteInternalData(0xa0, position.getOffset(), data);
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);
        // verify response
        int l_icc = l_response.getUByteAt(3);
        int l_offset = l_response.getUByteAt(4);
        int l_length = l_response.getUByteAt(5);
        if (l_icc != 0xa0 || l_offset != position.getOffset() || l_length != position.getLength()) {
            throw new ErrorResponseException("Response parameters differ from command parameters.", ErrorCode.UNKNOWN_ERROR);
        }
    }

    /**
     * Write data into an EEPROM page.
     *
     * @param pageNoEEPROM EEPROM page number
     * @param position     EEPROM position
     * @param data         Data
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void writeEEPromRangePage(byte pageNoEEPROM, EEPROMPosition position, byte[] data) throws ConnectionProblemException, ErrorResponseException {
        // A length mismatch is rejected before anything is sent to the device.
        if (data.length != position.getLength()) {
            throw new IllegalArgumentException("The given array has not the required size.");
        }
        int l_pageNoEEPROM = 160 + 2 * pageNoEEPROM;
        Command l_cmd = Command.initWriteInternalData(l_pageNoEEPROM, position.getOffset(), data);
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);
        // verify response
        int l_icc = l_response.getUByteAt(3);
        int l_offset = l_response.getUByteAt(4);
        int l_length = l_response.getUByteAt(5);
        if (l_icc != l_pageNoEEPROM || l_offset != position.getOffset() || l_length != position.getLength()) {
            throw new ErrorResponseException("Response parameters differ from command parameters.", ErrorCode.UNKNOWN_ERROR);
        }
    }

    /**
     * Read Zero Point Pulse Width of the Electrical Mechanical group.
     *
     * @return Zero Point Pulse Width
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public int readZeroPulseWidthElectricalMechanical() throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.READ_ZPW_ELECTRICAL_MECHANICAL;
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);
        // The two bytes after the two-byte header are read as one 16-bit value.
        PackedAccess l_packed = PackedAccess.init(l_response.getSlice(2, 2), false);
        int l_zeroPulseWidth = (int) l_packed.getValue(0, 16, false);
        return l_zeroPulseWidth;
    }

    /**
     * Write the electrical Zero Point Pulse Width of the Electrical Mechanical group.
     *
     * @param zeroPulseWidth Zero Point Pulse Width
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void writeElectricalZeroPulseWidth(int zeroPulseWidth) throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.initWriteElectricalZeroPulseWidth(zeroPulseWidth);
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);
    }

    /**
     * Write the mechanical Zero Point Pulse Width of the Electrical Mechanical group.
     *
     * @param zeroPulseWidth Zero Point Pulse Width
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void writeMechanicalZeroPulseWidth(int zeroPulseWidth) throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.initWriteMechanicalZeroPulseWidth(zeroPulseWidth);
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);
    }

    /**
     * Read the ICLY value.
     *
     * @return ICLY value
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public long readICLY() throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.READ_ICLY;
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);

        // Four bytes from index 2 are read as a 32-bit value and returned as a long rather than
        // narrowed to int.
        byte[] l_slice = l_response.getSlice(2, 4);
        return PackedAccess.init(l_slice, false).getValue(0, 32, false);
    }

    /**
     * Read the position.
     *
     * @return Position
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public long readPosition() throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.READ_POS;
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);

        // Four bytes from index 2 are read as a 32-bit value and returned as a long rather than
        // narrowed to int.
        byte[] l_slice = l_response.getSlice(2, 4);
        return PackedAccess.init(l_slice, false).getValue(0, 32, false);
    }

    /**
     * Interface method to send a completely initialized cmd
     *
     * @param command Command
     * @return result
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public byte[] directCommand(byte[] command) throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.init(command);
        Response l_response = m_commLink.execute(l_cmd);
        verifyResponse(l_cmd, l_response);
        // The whole reply, header included, is returned to the caller.
        return l_response.getSlice(0, l_response.getSize());
    }

    /**
     * Set the current position as 'zero' position, i.e. set position to 0.
     *
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void setZero() throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.SET_ZERO;
        Response l_response = getCommLink().execute(l_cmd);
        verifyResponse(l_cmd, l_response);
    }

    /**
     * Write the position.
     *
     * @param position New position
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void writePosition(long position) throws ConnectionProblemException, ErrorResponseException {
        // the first byte of EEPROM position CODE_0 is passed along with the position
        byte[] l_code0 = readEEPromRange(EEPROMPosition.CODE_0);

        Command l_cmd = Command.initWritePosition(position, l_code0[0]);
        Response l_response = getCommLink().execute(l_cmd);
        verifyResponse(l_cmd, l_response);
    }

    /**
     * Write the resolution.
     *
     * @param resolution Resolution
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void writeResolution(int resolution) throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.initWriteResolution(resolution);
        Response l_response = getCommLink().execute(l_cmd);
        verifyResponse(l_cmd, l_response);
    }

    /**
     * Do a factory reset.
     *
     * @param optionByte Option byte
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void doFactoryReset(byte optionByte) throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.initDoFactoryReset(optionByte);
        getCommLink().execute(l_cmd);
    }

    /**
     * Check if the device responds by reading the status register.
     * Errors are logged.
     *
     * @return True if the device responded
     */
    public boolean checkConnection() {
        try {
            // if the status can be read, the connection works
            readStatusRegister();
            return true;
        } catch (ErrorResponseException l_ex) {
            LOG.log(Level.INFO, "Error checking connection.", l_ex);
        } catch (ConnectionProblemException l_ex) {
            LOG.log(Level.INFO, "Error checking connection.", l_ex);
        }
        return false;
    }

    /**
     * Write the electrical interface.
     *
     * @param electricalInterface Electrical interface
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void writeElectricalInterface(ElectricalInterface electricalInterface) throws ConnectionProblemException, ErrorResponseException {
        // The cast keeps only the low 8 bits of the EEPROM value.
        Command l_cmd = Command.initWriteElectricalInterface((byte) electricalInterface.getEepromValue());
        Response l_response = getCommLink().execute(l_cmd);
        verifyResponse(l_cmd, l_response);
    }

    /**
     * Do a quick reset and activate the device again.
     *
     * @throws ConnectionProblemException Problematic connection
     */
    public void quickReset() throws ConnectionProblemException {
        // The reset is sent without reading a reply. Activation then runs at the rate the link is
        // currently open with.
        getCommLink().sendCommand(Command.ENCODER_RESET);
        activate(getCommLink().getBaudRate(), 0);
    }

    /**
     * Read the scaling parameters.
     *
     * @param option Option
     * @return Scaling parameters
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public byte[] readScalingParameters(byte option) throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.initReadScalingParameters(option);
        Response l_response = getCommLink().execute(l_cmd);
        verifyResponse(l_cmd, l_response);
        // The slice starts at index 4 and, with size - 4 bytes, runs to the end of the reply. For
        // example, a 10-byte reply gives 6 bytes.
        return l_response.getSlice(4, l_response.getSize() - 4);
    }

    /**
     * Write the scaling parameters
     *
     * @param option Option
     * @param data   Data
     * @return Result
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public byte[] writeScalingParameters(byte option, byte[] data) throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.initWriteScalingParameters(option, data);
        Response l_response = getCommLink().execute(l_cmd);
        verifyResponse(l_cmd, l_response);
        // The whole reply, header included, is returned to the caller.
        return l_response.getSlice(0, l_response.getSize());
    }

    @Override
    public void setListener(ICommLogListener listener) {
    }

    @Override
    public void connect() throws IOException {
        try {
            // Registered devices get their message queues and transaction pools before the link is
            // opened. A failed open leaves them set up while the state becomes OFFLINE.
            Collection<AbstractDeviceImpl> l_registeredDevices = getRegisteredDevices();
            for (AbstractDeviceImpl l_deviceImpl : l_registeredDevices) {
                connectDevice(l_deviceImpl);
            }
            setState(IConnection.State.GOING_ONLINE);
            // A configured baud rate of NONE tries the default rates. Any other value tries only
            // that rate, with the extra retries applied if it is 115200.
            if(getSettings().getBaudRate() == UsbBaudRate.NONE) {
                openAndActivate();
            }else{
                openAndActivate(getSettings().getBaudRate());
            }
            setState(IConnection.State.ONLINE);
        } catch (ConnectionProblemException l_ex) {
            setState(IConnection.State.OFFLINE);
            throw new IOException("Error opening Hiperface connection", l_ex);
        }
    }

    @Override
    public void disconnect() throws IOException {
        setState(IConnection.State.GOING_OFFLINE);
        close();
        setState(IConnection.State.OFFLINE);
    }

    @Override
    public void disconnectDevice(IDADevice device) {
        if (!(device instanceof AbstractDeviceImpl)) {
            throw new IllegalArgumentException("Can only disconnect SCL based devices.");
        }
        AbstractDeviceImpl l_deviceImpl = (AbstractDeviceImpl) device;
        // The device's transaction pool is cleared even when it has no message queue. If there is
        // a queue, it is stopped before being removed from the map.
        l_deviceImpl.getContext().setTransactionPool(null);
        MessageQueue l_queue = m_msgQueues.get(l_deviceImpl);
        if (l_queue != null) {
            l_queue.stop();
            m_msgQueues.remove(l_deviceImpl);
        }
    }

    @Override
    public void connectDevice(IDADevice device) throws IOException {
        if (!(device instanceof AbstractDeviceImpl)) {
            throw new IllegalArgumentException("Device must be a DeviceImpl");
        }
        AbstractDeviceImpl l_device = (AbstractDeviceImpl) device;
        // Each call creates a new translator and server and replaces m_napiServer, so the field
        // refers to the last device connected.
        Napi4Translator l_napi4Translator = new Napi4Translator();
        // The cast through the raw type gives the server a connection typed with
        // HiperfaceSettings. This is an unchecked conversion.
        m_napiServer = new HiperfaceNapiServer((HiperfaceConnection<HiperfaceSettings>) (HiperfaceConnection) this,
                l_napi4Translator.getClient(), createTransformer());
        l_napi4Translator.setServer(m_napiServer);
        connectDevice0(l_device, l_napi4Translator);
    }

    @Override
    protected void connectDevice0(AbstractDeviceImpl device, Napi4TranslatorBase napi4Translator) {
        // The queue is started and registered before the transaction pool that sends through it is
        // installed on the device.
        MessageQueue l_messageQueue = new MessageQueue(napi4Translator);
        l_messageQueue.start();
        m_msgQueues.put(device, l_messageQueue);
        ILockManager l_lockManager = new LockManager();
        ITransactionPool l_transactionPool = new TransactionPool(m_orderFactory, l_lockManager, l_messageQueue, device.getAccessModehelper());
        device.getContext().setTransactionPool(l_transactionPool);
        AsyncPollingWorker l_asyncPollingWorker = m_asyncPollingWorkers.get(device);
        // A polling worker is started only if one was registered for this device.
        if (l_asyncPollingWorker != null) {
            l_asyncPollingWorker.start();
        }
    }

    @Override
    protected IByteArrayTransformer createTransformer() {
        return new TransformerFactory().createColaBTransformer();
    }

    /**
     * Read the clockwise/counterclockwise direction.
     *
     * @return Direction
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public byte[] readCwCCw() throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.READ_CW_CCW;
        Response l_response = getCommLink().execute(l_cmd);
        verifyResponse(l_cmd, l_response);
        // Only the single byte after the two-byte header is returned.
        return l_response.getSlice(2, 1);
    }

    /**
     * Write the clockwise/counterclockwise direction.
     *
     * @param mode Direction
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void writeCwCCw(byte mode) throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.initSetCwCCw(mode);
        Response l_response = getCommLink().execute(l_cmd);
        verifyResponse(l_cmd, l_response);
    }

    /**
     * Set factory settings.
     *
     * @throws ConnectionProblemException Problematic connection
     * @throws ErrorResponseException     Unexpected response
     */
    public void setFactorySettings() throws ConnectionProblemException, ErrorResponseException {
        Command l_cmd = Command.SET_FACTORY_SETTINGS;
        getCommLink().execute(l_cmd);
    }
}
