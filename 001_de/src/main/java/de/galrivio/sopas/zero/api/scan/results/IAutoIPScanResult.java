/*
 * Describes a device found by AutoIP discovery. It joins the COLA Ethernet result with the
 * discovery result and adds the device's network setup, DHCP state and capability flags.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

import java.net.InetAddress;

public interface IAutoIPScanResult extends IColaEthernetScanResult, IDiscoveryResult {
    /**
     * Port value -1 lies outside the valid range 0 to 65535, so it cannot be mistaken for a real
     * port.
     */
    int NO_PORT_GIVEN = -1;
    enum AutoIPStatus {
        REACHABLE, UNREACHABLE, UNAVAILABLE, REACHABLE_DUPLICATE
    }

    AutoIPStatus getAutoIPStatus();
    String getMacAddress();
    InetAddress getNetmask();
    InetAddress getGateway();
    boolean hasDHCPClient();
    boolean isDHCPClientEnabled();
    InetAddress getHostAddress();
    int getConfigDuration();
    boolean isBeepSupported();
    boolean isIPAdressChangeable();
    boolean isSystem();


    IDeviceIdent getSystemIdent();

}
