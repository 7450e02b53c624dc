/*
 * Accepts a sensor when its MAC address string starts with any of the match strings, ignoring
 * case. An empty collection rejects every sensor.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import java.util.ArrayList;
import java.util.Collection;

final class MacAddressFilter implements ISensorFilter {

    private final Collection<String> m_matchStrings;

    MacAddressFilter(final Collection<String> matchStrings) {

        // The collection is copied, so later changes by the caller do not alter the filter.
        this.m_matchStrings = new ArrayList<String>(matchStrings);
    }

    public boolean accept(final ISensor sensor) {

        for (final String l_matchString : m_matchStrings) {

            if (sensor.getMacAddress().getString().toLowerCase().startsWith(l_matchString.toLowerCase())) {
                return true;
            }
        }

        return false;
    }
}
