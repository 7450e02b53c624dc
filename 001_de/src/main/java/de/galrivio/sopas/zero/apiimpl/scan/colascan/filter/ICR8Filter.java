package de.galrivio.sopas.zero.apiimpl.scan.colascan.filter;

import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Filters out all ICR8x devices (devices whose name starts with one of the ICR8x prefixes).
 */
final class ICR8Filter implements ISensorFilter {

    private static final List<String> ICR8_PREFIXES;
    static {
        final List<String> l_tmp = new ArrayList<String>();
        l_tmp.add("ICR84");
        l_tmp.add("ICR85");
        // Wrapped as unmodifiable so the shared static prefix list cannot change after class
        // initialisation.
        ICR8_PREFIXES = Collections.unmodifiableList(l_tmp);
    }


    @Override
    public boolean accept(final IDiscoveryResult sensor) {
        final String l_deviceName = sensor.getName();
        if (l_deviceName != null) {
            for (final String l_prefix : ICR8_PREFIXES) {
                // The match is case-sensitive, so a name starting with "icr84" is still accepted.
                if (l_deviceName.startsWith(l_prefix)) {
                    return false;
                }
            }
            // A known name that matches none of the prefixes is accepted.
            return true;
        }
        // device name unknown -> default: do accept
        return true;
    }

}
