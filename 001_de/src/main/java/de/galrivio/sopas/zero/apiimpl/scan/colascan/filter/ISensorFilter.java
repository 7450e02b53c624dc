package de.galrivio.sopas.zero.apiimpl.scan.colascan.filter;

import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

/**
 * A {@link ISensorFilter} checks a {@link IDiscoveryResult} for filter criteria and
 * will return <code>false</code> if {@link ISensorFilter} dismisses the
 * {@link IDiscoveryResult}
 *
 * An example for a implementation would be: checking if a colaDiscoveryResult() delivers
 * a specific IP or MAC address.
 */
public interface ISensorFilter {

    /**
     *
     * @param sensor the discovered sensor to check
     * @return <code>true</code> if these sensor matches the filter conditions,
     *         <code>false</code> if the sensor should be filtered out.
     */
    boolean accept(IDiscoveryResult sensor);

}
