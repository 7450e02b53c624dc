/*
 * Ethernet COLA result with fixed TCP settings types, giving address, port and MAC, and letting
 * callers test for and narrow to an AutoIP result.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaEthernetScanSettings;

import java.net.InetAddress;

public interface IColaEthernetScanResult extends IColaScanResult<ColaTCPSettings, ColaEthernetScanSettings> {

    InetAddress getIPAddress();
    int getPort();

    boolean isAutoIPResult();
    String getMACAddress();
    IAutoIPScanResult toAutoIPResult();

}
