/*
 * Rejects sensors whose DeviceType property starts with ICR84 or ICR85, and accepts every other
 * sensor, including one with no DeviceType property.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ICR8Filter implements ISensorFilter {

    private static final List<String> ICR8_PREFIXES;

    static {

        final ArrayList<String> l_tmp = new ArrayList<String>();

        l_tmp.add("ICR84");
        l_tmp.add("ICR85");

        ICR8_PREFIXES = Collections.unmodifiableList(l_tmp);
    };

    public boolean accept(ISensor sensor) {

        // The cast assumes the property value is a String; a value of any other type raises
        // ClassCastException.
        final String l_deviceName = (String) sensor.getSensorProperties().get(IAutoIPConstants.DEVICETYPEKEY);

        if (l_deviceName != null) {

            for (final String l_prefix : ICR8_PREFIXES) {

                if (l_deviceName.startsWith(l_prefix)) {
                    return false;
                }
            }
        }

        return true;
    }
}
