/*
 * Ethernet form of a COLA 2 result, fixing the settings types to TCP and Ethernet scan settings
 * and adding address, port and MAC. Paired is and to methods let callers detect a hub or discovery
 * result and get that narrower view.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2EthernetScanSettings;

import java.net.InetAddress;

public interface ICola2EthernetScanResult extends ICola2ScanResult<Cola2TCPSettings, Cola2EthernetScanSettings> {

    InetAddress getIPAddress();


    String getMacAddress();

    int getPort();

    @Override
    boolean isColaScanResult();


    boolean isHubScanResult();

    ICola2EthernetHubScanResult toHubScanResult();

    /** if this device was discovered using the 'apps discovery' feature  */
    boolean isCola2DiscoveryScanResult();

    ICola2DiscoveryScanResult toCola2DiscoveryScanResult();

}
