/*
 * Combines filters so that a sensor is accepted if any one of them accepts it, stopping at the
 * first filter that does.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import java.util.ArrayList;
import java.util.Collection;

public final class OrFilter implements ISensorFilter {

    private final Collection<ISensorFilter> m_filters;

    public OrFilter(final Collection<ISensorFilter> filters) {
        m_filters = new ArrayList<ISensorFilter>(filters);
    }

    public boolean accept(final ISensor sensor) {

        // With no filters at all, every sensor is accepted, unlike MacAddressFilter, which rejects
        // all sensors when given no match strings.
        if (m_filters.isEmpty()) {
            return true;
        }

        for (final ISensorFilter l_filter : m_filters) {

            if (l_filter.accept(sensor)) {
                return true;
            }
        }

        return false;
    }
}
