package de.galrivio.sopas.zero.apiimpl.scan.colascan.filter;

import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IEthernetColaDiscoveryResult;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A filter for MAC addresses. Only ethernet sensors with a MAC address that starts with
 * one of the given strings (case-insensitive) are accepted. Non-ethernet sensors are
 * always accepted.
 */
public final class MacAddressFilter implements ISensorFilter {

    private final Collection<String> m_matchStrings;


    public MacAddressFilter(final Collection<String> matchStrings) {
        // Copied so later changes to the caller's collection do not alter this filter.
        m_matchStrings = new ArrayList<String>(matchStrings);
    }

    @Override
    public boolean accept(final IDiscoveryResult sensor) {
        // Only ethernet results are checked; other results carry no MAC address here and pass
        // unchecked.
        if (sensor instanceof IEthernetColaDiscoveryResult) {
            final IEthernetColaDiscoveryResult l_ethernetSensor = (IEthernetColaDiscoveryResult)sensor;
            for (final String l_matchString : m_matchStrings) {
                // Both sides are lowercased, so "AB:CD" and "ab:cd" select the same sensors.
                if (l_ethernetSensor.getMacAddress().getString().toLowerCase().startsWith(l_matchString.toLowerCase())) {
                    return true;
                }
            }
            // An ethernet sensor with no matching prefix is rejected, and so is every ethernet
            // sensor when the list is empty.
            return false;
        }
        return true;
    }

}
