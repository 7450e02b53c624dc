package de.galrivio.sopas.driver;

/**
 * A device driver. This interface offers access to static device and/or firmware information.
 */
public interface IDeviceDriver extends IDriver {

    /**
     * Get object.
     * 
     * @param key the key
     * @return the object
     */
    String getLibraryObject(final String key);

}
