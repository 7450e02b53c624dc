package de.galrivio.sopas.framework.frontend.actions.savepermanent;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Active ingredients of the save permanent legacy branch
 *
 */
final class SavePermanentLegacyPack implements ILegacyPack
{

    /**
     * This static list is shared by all instances and filled once when the class loads. Its order
     * matters, because the first entry that supports a device wins.
     */
    private static List<ISavePermanentLegacy> ms_legacyPack = new ArrayList<>();

    static
    {
        ms_legacyPack.add(new CLVSavePermanentLegacy());
    }

    /**
     * Get the adapter/processor of the save permanent legacy branch for the device. If the pack does not provide
     * one, must return null
     *
     * @param i_deviceName    device name (first part of a device ident)
     * @param e_deviceVersion device version (second part of a device ident)
     * @return processor for the device, or null
     */
    @Override
    public ISavePermanentLegacy getLegacyPackFor(final String i_deviceName, final String e_deviceVersion)
    {
        // The result is null when no entry supports the device. Callers treat that as having no
        // legacy action.
        ISavePermanentLegacy l_ret = null;
        for (ISavePermanentLegacy l_legacy : ms_legacyPack)
        {
            if (l_legacy.isDeviceSupported(i_deviceName, e_deviceVersion))
            {
                l_ret = l_legacy;
                break;
            }
        }
        return l_ret;
    }

}
