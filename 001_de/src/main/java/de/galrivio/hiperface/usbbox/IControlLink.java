package de.galrivio.hiperface.usbbox;

import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;

/**
 * Power control for the encoder, kept apart from the command link. resetEncoder blocks for the
 * whole off-wait-on sequence.
 */
public interface IControlLink
{

    /**
     * Configure, initialize and open the underlying USB device.
     */
    public void open()
        throws ConnectionProblemException;


    /**
     * Close the underlying USB device.
     * Does nothing if the device is already closed, does not throw exceptions.
     */
    public void close();


    /**
     * Check if this ControlLink currently has an open device.
     *
     * @return true if an open device is assigned, false otherwise.
     */
    public boolean isOpen();


    /**
     * Switch on the encoder.
     */
    public void switchOn()
        throws ConnectionProblemException;


    /**
     * Switch off the encoder.
     */
    public void switchOff()
        throws ConnectionProblemException;


    /**
     * 1. Switch off the encoder.
     * 2. Wait a little.
     * 3. Switch on the encoder.
     * While this operation takes place these methods block.
     */
    public void resetEncoder()
        throws ConnectionProblemException;

}
