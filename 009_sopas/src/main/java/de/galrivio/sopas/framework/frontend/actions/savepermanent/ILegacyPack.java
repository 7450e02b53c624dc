package de.galrivio.sopas.framework.frontend.actions.savepermanent;

/**
 *
 * Interface for the save permanent legacy pack
 *
 */
interface ILegacyPack
{
    /**
     * Get the adapter/processor of the save permanent legacy branch for the device. If the pack does not provide
     * one, must return null
     * @param i_deviceName    device name (first part of a device ident)
     * @param e_deviceVersion device version (second part of a device ident)
     * @return processor for the device, or null
     */
    public ISavePermanentLegacy getLegacyPackFor(final String i_deviceName, final String e_deviceVersion);
}
