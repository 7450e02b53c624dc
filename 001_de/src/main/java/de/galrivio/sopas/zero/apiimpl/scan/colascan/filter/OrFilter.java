/*
 * Groups several sensor filters so that a sensor passes when at least one member accepts it.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan.filter;

import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

import java.util.ArrayList;
import java.util.Collection;

/**
 * or logical grouping operation on sensor filters.
 */
public final class OrFilter implements ISensorFilter {

    private final Collection<ISensorFilter> m_filters;

    public OrFilter(final Collection<ISensorFilter> filters) {
        m_filters = new ArrayList<ISensorFilter>(filters);
    }

    @Override
    public boolean accept(final IDiscoveryResult sensor) {
        // Without this check, an empty group would fall through the loop and reject every sensor;
        // here it accepts them all instead.
        if(m_filters.isEmpty()){
            return true;
        }
        for (final ISensorFilter l_filter : m_filters) {
            // Returns on the first accepting filter, so the remaining filters are skipped.
            if (l_filter.accept(sensor)) {
                return true;
            }
        }
        return false;
    }

}
