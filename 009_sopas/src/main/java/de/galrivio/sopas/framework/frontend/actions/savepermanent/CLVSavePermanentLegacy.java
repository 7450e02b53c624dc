package de.galrivio.sopas.framework.frontend.actions.savepermanent;

import de.galrivio.sopas.device.api.DAUserLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CLV save permanent legacy branch
 *
 */
final class CLVSavePermanentLegacy implements ISavePermanentLegacy
{
    /**
     * Prefixes are matched case-sensitively with startsWith. For example, "TiM3xx" matches but
     * "TIM3xx" does not.
     */
    private static final List<String> PREFIXES;

    static
    {
        List<String> l_tmp = new ArrayList<>();
        l_tmp.add("CLV6");
        l_tmp.add("ICR8");
        l_tmp.add("MSC8");
        l_tmp.add("LECTOR6");
        l_tmp.add("LMS1");
        l_tmp.add("LMS5");
        l_tmp.add("RFH6");
        l_tmp.add("RFU6");
        l_tmp.add("TiM3");
        l_tmp.add("VMC8");
        PREFIXES = Collections.unmodifiableList(l_tmp);
    }

    /**
     * Check if the device as arguments in a class of devices affected by the legacy
     * branch.
     *
     * @param e_deviceName device name (first part of a device ident)
     * @param e_deviceVersion device version (second part of a device ident)
     * @return true or false following the fact that the device is in the list or not
     */
    @Override
    public boolean isDeviceSupported(final String e_deviceName, final String e_deviceVersion)
    {
        boolean supported = false;
        // The loop does not stop at the first match, and the result is true if any prefix matches.
        // The device version is ignored, and a null device name throws a NullPointerException.
        for (String l_prefix : PREFIXES)
        {
            supported |= e_deviceName.startsWith(l_prefix);
        }
        return supported;
    }

    /**
     * Returns the name of the bean
     *
     * @param i_deviceName device name (first part of a device ident)
     * @param e_deviceVersion device version (second part of a device ident)
     * @return lookup result as a bean name or null
     */
    @Override
    public String lookupActionName(final String i_deviceName, final String e_deviceVersion)
    {
        // Both lookups give null for unsupported devices. For every supported device they give the
        // same bean name and AUTHORIZEDCLIENT.
        if (!isDeviceSupported(i_deviceName, e_deviceVersion))
        {
            return null;
        }
        else
        {
            return "SavePermanentBean";
        }
    }

    /**
     *
     * @param e_deviceName device name (first part of a device ident)
     * @param e_deviceVersion device version (second part of a device ident)
     * @return the specified user level or null
     */
    @Override
    public DAUserLevel lookupUserLevel(final String e_deviceName, final String e_deviceVersion)
    {
        if (!isDeviceSupported(e_deviceName, e_deviceVersion))
        {
            return null;
        }
        else
        {
            return DAUserLevel.AUTHORIZEDCLIENT;
        }
    }

}
