/*
 * Describes a COLA 2 Ethernet device found through discovery, adding its reachability status and
 * the discovery result behind it.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

public interface ICola2DiscoveryScanResult extends ICola2EthernetScanResult {

    enum Cola2DiscoveryStatus {
        REACHABLE, UNREACHABLE, UNAVAILABLE, REACHABLE_DUPLICATE
    }

    Cola2DiscoveryStatus getCola2DiscoveryStatus();

    @Override
    String getMacAddress();

    IDiscoveryResult getSensor();
}
