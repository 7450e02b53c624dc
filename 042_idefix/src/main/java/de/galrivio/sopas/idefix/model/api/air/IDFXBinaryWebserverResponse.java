package de.galrivio.sopas.idefix.model.api.air;

/**
 * Binary response from the Webserver for example used for downloading the parameter set from the device.
 */
public interface IDFXBinaryWebserverResponse
{
    /**
     * INVALID here means the web server sent a code that the enum does not know.
     */
    public DFXWebserverStatus getStatus();

    public byte[] getData();
}
