package de.galrivio.sopas.framework.frontend.actions.savepermanent;

import de.galrivio.sopas.device.api.DAUserLevel;

/**
 * Interface of save permanent legacy branch.
 *
 */
interface ISavePermanentLegacy
{
    /**
     * Check if the device is in the list of supported device.
     *
     * @param i_deviceName    device name (first part of a device ident)
     * @param e_deviceVersion device version (second part of a device ident)
     * @return true or false following the fact that the device is in the list or not
     */
    public boolean isDeviceSupported(final String i_deviceName, final String e_deviceVersion);

    /**
     * Lookup for a user level
     *
     * @param i_deviceName    device name (first part of a device ident)
     * @param e_deviceVersion device version (second part of a device ident)
     * @return user level, or null
     */
    public DAUserLevel lookupUserLevel(final String i_deviceName, final String e_deviceVersion);

    /**
     * Returns the name of the bean
     *
     * @param i_deviceName    device name (first part of a device ident)
     * @param e_deviceVersion device version (second part of a device ident)
     * @return lookup result as a bean name or null
     */
    public String lookupActionName(final String i_deviceName, final String e_deviceVersion);
}
