/*
 * Switches an encoder on and off by putting an FTDI device into asynchronous bit-bang mode and
 * writing single bytes that set its output pins. open must run first, because the bit-bang mode
 * configured there is what makes the one-byte writes in switchOn and switchOff drive pins.
 * resetEncoder chains switchOff, a 500 ms wait and switchOn. Device failures are wrapped in
 * ConnectionProblemException, except in close, which only logs them.
 */
package de.galrivio.hiperface.usbbox;

import com.ftdichip.ftd2xx.BitBangMode;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;

import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ControlLink implements IControlLink
{

    /**
     * Time in milliseconds that resetEncoder keeps the encoder off before switching it back on.
     */
    private static final int SWITCH_OFF_ON_DELAY = 500; //milliseconds

    /**
     * This is the Logger of this class
     */
    private static final Logger LOG = Logger.getLogger(ControlLink.class.getName());

    /**
     * In bit-bang mode each written byte drives the pins selected by the mask set in open, so
     * these one-byte arrays are pin states, not text.
     */
    private static final byte[] SWITCH_ON = new byte[] { ' ' };
    private static final byte[] SWITCH_OFF = new byte[] { '0' };


    /**
     * The underlying opened USB device.
     */
    private final Device m_device;


    public ControlLink(Device device)
    {
        m_device = device;
    }


    /**
     * If the bit-bang setup fails after the device has opened, the device stays open and the
     * exception still propagates.
     */
    @Override
    public void open() throws ConnectionProblemException
    {
        LOG.log(Level.INFO, "Opening ControlLink.");
        try
        {
            m_device.open();

            // bit mask 0xF0 = 1111 0000
            m_device.setBitBangMode(0xF0, BitBangMode.ASYNCHRONOUS);
        }
        catch (FTD2xxException e)
        {
            LOG.log(Level.FINE, "Error opening ControlLink", e);
            throw new ConnectionProblemException("Error opening control device.", e);
        }
    }


    @Override
    public void close()
    {
        // Closing an unopened device only logs, matching the interface contract that close never
        // throws.
        if (!m_device.isOpen())
        {
            LOG.log(Level.FINE, "Cannot close ControlLink, device not open.");
        }
        else
        {
            try
            {
                LOG.log(Level.INFO, "Closing ControlLink.");
                m_device.close();
            }
            catch (FTD2xxException e)
            {
                LOG.log(Level.INFO, "Error closing ControlLink.", e);
            }
        }
    }


    @Override
    public boolean isOpen()
    {
        return m_device.isOpen();
    }


    @Override
    public void switchOn() throws ConnectionProblemException
    {
        try
        {
            LOG.log(Level.INFO, "Switching encoder on.");
            m_device.write(SWITCH_ON);
        }
        catch (FTD2xxException e)
        {
            String l_msg = "Error switching the encoder on.";
            LOG.log(Level.INFO, l_msg, e);
            throw new ConnectionProblemException(l_msg, e);
        }
    }


    @Override
    public void switchOff() throws ConnectionProblemException
    {
        try
        {
            LOG.log(Level.INFO, "Switching encoder off.");
            m_device.write(SWITCH_OFF);
        }
        catch (FTD2xxException e)
        {
            String l_msg = "Error switching the encoder off.";
            LOG.log(Level.INFO, l_msg, e);
            throw new ConnectionProblemException(l_msg, e);
        }
    }


    /**
     * If the sleep is interrupted, the interrupt flag is restored and switchOn still runs right
     * away, so the encoder is not left switched off.
     */
    @Override
    public void resetEncoder() throws ConnectionProblemException
    {
        switchOff();
        try
        {
            Thread.sleep(SWITCH_OFF_ON_DELAY);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        switchOn();
    }

}
