package de.galrivio.hiperface.usbbox;

import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.hiperface.usbbox.connection.telegrams.Command;
import de.galrivio.hiperface.usbbox.connection.telegrams.Response;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

/**
 * Serial link for HIPERFACE command telegrams. The implementation expects the device to echo each
 * command before its reply and treats a missing echo as a flagged response rather than an error.
 * Operations other than execute do not check that the device is open.
 */
public interface ICommLink
{

    /**
     * Configure and open the underlying device.
     *
     * @param baudRate the initial value to set the baud rate to.
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if there is an error talking to device
     */
    public void open(UsbBaudRate baudRate)
        throws ConnectionProblemException;

    /**
     * Try closing the device.
     * Does nothing if the device is already closed, does not throw exceptions.
     */
    public void close();

    /**
     * Check if this CommLink currently has an open device.
     *
     * @return true if an open device is assigned, false otherwise.
     */
    public boolean isOpen();

    /**
     * Access the currently configured baud rate.
     *
     * @return the current baud rate.
     */
    public UsbBaudRate getBaudRate();

    /**
     * Write a command to the device and read back and parse the response.
     *
     * @param command the Command
     * @return the parsed Response from the device.
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if there is an error talking to device
     */
    public Response execute(Command command)
        throws ConnectionProblemException;

    /**
     * Write every byte in a {@link Command} to the underlying device
     * to send it of to the actual HIPERFACE hardware.
     *
     * @param command the command to convert to raw bytes and send to the device.
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if there is an error talking to device
     */
    public void sendCommand(Command command)
        throws ConnectionProblemException;

    /**
     * Read an echoed command from the device and as much as possible of following response.
     * Does not write anything to the device.
     *
     * @param command the Command that this CommLink just sent and that
     *  should be read back including the response.
     * @return the parsed Response read from the device.
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if there is an error reading response from device.
     */
    public Response readResponse(Command command)
        throws ConnectionProblemException;

    /**
     * Purge buffers of the underlying device.
     * (USB-to-serial FTDI chip)
     *
     * @throws de.galrivio.hiperface.usbbox.common.ConnectionProblemException if there is an error talking to device
     */
    public void purgeBuffers()
        throws ConnectionProblemException;


    /**
     * Listeners are told about the data passed through sendCommand and readResponse. In CommLink,
     * registering the same listener twice keeps it once.
     */
    public void addCommunicationListener(IHiperfaceCommunicationListener listener);

    /**
     * Returns whether the listener had been registered.
     */
    public boolean removeCommunicationListener(IHiperfaceCommunicationListener listener);

    /**
     * This is a debug method for completely bypassing any protocol layers and
     * sending plain data directly to the device.
     *
     * @param data An abitrary buffer of data to send.
     * @throws IOException if writing to the device fails
     */
    public void sendRawData(ByteBuffer data) throws IOException;

}
