package de.galrivio.sopas.scl;

/**
 * A device description filter can be used to check if a device description
 * is of interest or not.
 */
public abstract class DeviceDescriptionFilter {

    /**
     * This method takes the one given device description and returns a flag
     * which indicates if the device description is of interest (true) or not (false).
     * 
     * @param deviceDescription The device description to be tested
     * @return True if devic description is used
     */
    public abstract boolean accept(final IDeviceIdent deviceDescription);

}
