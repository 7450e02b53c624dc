/*
 * Drives an FTDI USB-serial device as a command/response link. open configures the port as 8 data
 * bits, 1 stop bit, even parity and no flow control, with 100 ms read and write timeouts. execute
 * writes a command through sendCommand, then readResponse collects the reply into a reused
 * 256-byte buffer. The reply is expected to begin with an echo of the command, which is stripped
 * before the Response is built. Registered listeners get the sent and received bytes, and the
 * listener set is guarded by the object's lock. m_baudRate records the configured rate and falls
 * back to NONE whenever close runs on an open device.
 */
package de.galrivio.hiperface.usbbox;

import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.FlowControl;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Port;
import com.ftdichip.ftd2xx.StopBits;

import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.hiperface.usbbox.common.UsbUtils;
import de.galrivio.hiperface.usbbox.connection.telegrams.Command;
import de.galrivio.hiperface.usbbox.connection.telegrams.Response;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommLink implements ICommLink
{

    /**
     * This is the Logger of this class
     */
    private static final Logger LOG = Logger.getLogger(CommLink.class.getName());

    /**
     * Passed to setReadTimeout in open, in milliseconds; it bounds how long each single read call
     * in readResponse waits.
     */
    private static final int DEFAULT_RX_TIMEOUT = 100;
    private static final int DEFAULT_TX_TIMEOUT = 100;
    /**
     * Caps how many bytes one readResponse call can collect: the read loop stops once 256 bytes
     * are buffered, and any further bytes are left for a later read.
     */
    private static final int BUFFER_SIZE = 256;

    /**
     * The underlying opened USB device.
     */
    private final Device m_device;

    /**
     * The read buffer.
     */
    private final byte[] m_readBuffer = new byte[BUFFER_SIZE];


    /**
     * The baud rate used for this device or NONE if the device is closed.
     */
    private UsbBaudRate m_baudRate;

    /**
     * The set of registered listeners.
     */
    private Set<IHiperfaceCommunicationListener> m_listeners;


    /**
     * The device is only stored here, not opened, so open must be called before execute will do
     * any I/O.
     */
    public CommLink(Device device)
    {
        m_device = device;
        m_baudRate = UsbBaudRate.NONE;
        m_listeners = new HashSet<IHiperfaceCommunicationListener>();
    }


    /**
     * Closes the device when this object is garbage collected; close only logs when the device is
     * already closed, so an earlier explicit close is harmless.
     */
    @Override
    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }


    @Override
    public void open(UsbBaudRate baudRate) throws ConnectionProblemException
    {
        try
        {
            m_device.open();

            // set timeouts
            m_device.setReadTimeout(DEFAULT_RX_TIMEOUT);
            m_device.setWriteTimeout(DEFAULT_TX_TIMEOUT);

            // device port settings: baud rate and data format
            Port l_port = m_device.getPort();
            // An IllegalArgumentException from any of these port setters ends in the "Error
            // setting device port parameters" branch below.
            l_port.setBaudRate(baudRate.getBaudRate());
            l_port.setDataCharacteristics(DataBits.DATA_BITS_8,
                                          StopBits.STOP_BITS_1,
                                          Parity.EVEN);
            l_port.setFlowControl(FlowControl.NONE);

            // Set only after every port setting succeeded, so a failed open leaves the previous
            // value, which is NONE for a new link.
            m_baudRate = baudRate;
            LOG.log(Level.FINE, "Communication Device opened at {0} baud.",
                                baudRate.getBaudRate());
        }
        catch (IllegalArgumentException e)
        {
            // All three failure kinds are wrapped in ConnectionProblemException with the original
            // cause, so callers handle a single exception type.
            String l_msg = "Error setting device port parameters.";
            LOG.log(Level.INFO, l_msg, e);
            throw new ConnectionProblemException(l_msg, e);
        }
        catch (FTD2xxException e)
        {
            String l_msg = "Error opening device.";
            LOG.log(Level.INFO, l_msg, e);
            throw new ConnectionProblemException(l_msg, e);
        }
        catch (IllegalStateException e)
        {
            String l_msg = "Error opening device.";
            LOG.log(Level.INFO, l_msg, e);
            throw new ConnectionProblemException(l_msg, e);
        }
    }


    @Override
    public void close()
    {
        // Closing an unopened device is a logged no-op, which lets finalize call close
        // unconditionally.
        if (!m_device.isOpen())
        {
            LOG.log(Level.INFO, "Cannot close CommLink: Device not open.");
        }
        else
        {
            LOG.log(Level.INFO, "Closing CommLink.");
            try
            {
                // The inner finally makes m_device.close() run even if purging throws, while the
                // outer catch only logs, so close never propagates an FTD2xxException.
                try
                {
                    // first, try to purge buffers before closing the device
                    m_device.purgeTransmitBuffer();
                    m_device.purgeReceiveBuffer();
                }
                finally
                {
                    m_device.close();
                }
            }
            catch (FTD2xxException e)
            {
                // otherwise, just print error message
                LOG.log(Level.INFO, "Error closing CommLink", e);
            }
            finally
            {
                // Reset whether or not the purge and close succeeded, so getBaudRate reports NONE
                // after any close attempt on an open device.
                m_baudRate = UsbBaudRate.NONE;
            }
        }
    }


    @Override
    public boolean isOpen()
    {
        return m_device.isOpen();
    }


    @Override
    public UsbBaudRate getBaudRate()
    {
        return m_baudRate;
    }


    @Override
    public Response execute(Command command) throws ConnectionProblemException
    {
        // A closed device is rejected with an exception before any write is attempted.
        if (m_device.isOpen())
        {
            // The same command is passed to readResponse because it needs the sent bytes to
            // recognise and strip the echo at the start of the reply.
            sendCommand(command);
            return readResponse(command);
        }
        else
        {
            throw new ConnectionProblemException("Connection is closed.");
        }
    }


    @Override
    public void sendCommand(Command command) throws ConnectionProblemException
    {
        try
        {
            if (LOG.isLoggable(Level.FINER))
            {
                LOG.log(Level.FINER, "sending command: {0}", command);
            }

            // Only the first getSize() bytes are written, but listeners receive the whole array
            // returned by getData().
            byte[] l_data = command.getData();
            m_device.write(l_data, 0, command.getSize());
            fireDataSent(l_data);

            LOG.log(Level.FINEST, "command sent.");
        }
        catch (FTD2xxException e)
        {
            LOG.log(Level.INFO, "Error sending command.");
            throw new ConnectionProblemException("Error sending command.");
        }
    }


    @Override
    public Response readResponse(Command command) throws ConnectionProblemException
    {
        // read as much as possible from the Device into m_readBuffer
        // no retries, just hoping to get it all on the first try
        int l_totalBytesRead = 0;

        try
        {
            // loop and read while data to read and buffer not full
            int l_bytesRead;
            long l_start = System.currentTimeMillis();
            // Each pass reads into the remaining free space and the loop ends on a read of zero or
            // fewer bytes or a full buffer; for example, reads of 10, 6 and then 0 bytes end with
            // 16 bytes total.
            do
            {
                // try to read from device
                l_bytesRead = m_device.read(m_readBuffer,
                                            l_totalBytesRead,
                                            BUFFER_SIZE - l_totalBytesRead);
                if (l_bytesRead > 0)
                {
                    // update total bytes read
                    l_totalBytesRead += l_bytesRead;
                }
                else
                {
                    if (System.currentTimeMillis() - l_start < 3 * DEFAULT_RX_TIMEOUT &&
                        l_bytesRead == 0)
                    {
                        // nothing to do; the loop ends on an empty read
                    }
                }
            }
            while (l_bytesRead > 0 && l_totalBytesRead < BUFFER_SIZE);

            if (LOG.isLoggable(Level.FINEST))
            {
                LOG.log(Level.FINEST,
                        "received(raw):\n{0}",
                        UsbUtils.toHexDump(m_readBuffer, 0, l_totalBytesRead));
            }

            // if we read enough data and it contains the command echo
            boolean l_containsEcho = false;
            // The echo check runs only when at least as many bytes arrived as the command has; it
            // compares the first getSize() bytes with the command's bytes.
            if (l_totalBytesRead >= command.getSize())
            {
                l_containsEcho = UsbUtils.arrayRangeEquals(m_readBuffer, 0,
                                               command.getData(), 0,
                                               command.getSize());
            }


            // Fire communication event.
            byte[] l_tmp = new byte[l_totalBytesRead];
            // Listeners get a trimmed copy because m_readBuffer is reused and overwritten on the
            // next readResponse call.
            System.arraycopy(m_readBuffer, 0, l_tmp, 0, l_totalBytesRead);
            fireDataReceived(l_tmp);


            // create and return the response
            Response l_response;
            if (l_containsEcho)
            {
                // For example, a 3-byte command followed by 10 bytes read gives a Response
                // starting at offset 3 with length 7 and the echo flag true.
                int l_responseLength = l_totalBytesRead - command.getSize();
                l_response = new Response(m_readBuffer,
                                          command.getSize(),
                                          l_responseLength,
                                          true);
            }
            else
            {
                LOG.log(Level.WARNING, "Response is missing the command echo.");
                // Without a matching echo, everything read, possibly nothing, goes into the
                // Response with the flag false rather than raising an error.
                l_response = new Response(m_readBuffer, 0, l_totalBytesRead, false);
            }

            if (LOG.isLoggable(Level.FINER))
            {
                LOG.log(Level.FINER, "received response:\n{0}", l_response);
            }

            return l_response;
        }
        catch (FTD2xxException e)
        {
            String l_msg = "Error reading response.";
            LOG.log(Level.INFO, l_msg, e);
            throw new ConnectionProblemException(l_msg, e);
        }
    }


    @Override
    public void purgeBuffers() throws ConnectionProblemException
    {
        try
        {
            // Discards pending data in both directions, so a following readResponse does not pick
            // up bytes left over from an earlier exchange.
            m_device.purgeTransmitBuffer();
            m_device.purgeReceiveBuffer();
        }
        catch (FTD2xxException e)
        {
            String l_msg = "Error purging buffers.";
            LOG.log(Level.INFO, l_msg, e);
            throw new ConnectionProblemException(l_msg, e);
        }
    }


    /**
     * Synchronized together with remove and copyListeners, so a snapshot never sees the set
     * halfway through a change.
     */
    @Override
    public synchronized void addCommunicationListener(IHiperfaceCommunicationListener listener)
    {
        m_listeners.add(listener);
    }


    @Override
    public synchronized boolean removeCommunicationListener(IHiperfaceCommunicationListener listener)
    {
        return m_listeners.remove(listener);
    }


    @Override
    public void sendRawData(ByteBuffer data) throws IOException
    {
        // Writes straight to the device without the open check in execute, and without notifying
        // listeners.
        byte[] l_tmp = new byte[data.getSize()];
        data.copyInto(l_tmp, 0, 0, data.getSize());
        m_device.write(l_tmp);
    }


    /**
     * Distribute the information that the given data has been received.
     *
     * @param data Raw data received from HIPERFACE device. Not necessarily a
     *  complete telegram.
     */
    private void fireDataReceived(byte[] data)
    {
        // A single ByteBuffer is built and shared by every listener in this notification.
        ByteBuffer l_data = (new ByteBuffer()).append(data);
        // Iterating over a snapshot lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException, and the lock is not held while listeners run.
        for (IHiperfaceCommunicationListener l_listener : copyListeners())
        {
            l_listener.dataReceived(l_data);
        }
    }


    /**
     * Distribute the information that the given data has been sent.
     *
     * @param data Raw data sent to the HIPERFACE device. Not necessarily a
     *  complete telegram.
     */
    private void fireDataSent(byte[] data)
    {
        ByteBuffer l_data = (new ByteBuffer()).append(data);
        for (IHiperfaceCommunicationListener l_listener : copyListeners())
        {
            l_listener.dataSent(l_data);
        }
    }


    /**
     * Returns a snapshot of the registered listeners, taken under the same lock as add/remove.
     */
    private synchronized Set<IHiperfaceCommunicationListener> copyListeners()
    {
        // The copy is made under the same lock that add and remove hold.
        return new HashSet<IHiperfaceCommunicationListener>(m_listeners);
    }

}
