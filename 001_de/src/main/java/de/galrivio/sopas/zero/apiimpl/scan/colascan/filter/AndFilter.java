/*
 * Groups several sensor filters so that a sensor passes only when every member accepts it. An
 * empty group accepts everything.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan.filter;

import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

import java.util.ArrayList;
import java.util.Collection;

/**
 * logical And group operation on sensor filters.
 */
public final class AndFilter implements ISensorFilter {

    private final Collection<ISensorFilter> m_filters;

    public AndFilter(final Collection<ISensorFilter> filters) {
        // The caller's collection is copied, so later changes to it do not alter this filter.
        m_filters = new ArrayList<ISensorFilter>(filters);
    }

    @Override
    public boolean accept(final IDiscoveryResult sensor) {
        for (final ISensorFilter l_filter : m_filters) {
            // Stops at the first rejecting filter, so the filters after it are not consulted.
            if (!l_filter.accept(sensor)) {
                return false;
            }
        }

        return true;
    }

}
