/*
 * Describes a device reached over HTTP that is also a discovery result. It gives the web server
 * URL and the same network setup fields as an AutoIP result.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.sopasair.HttpSettings;
import de.galrivio.sopas.zero.api.scan.settings.HttpScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

import java.net.InetAddress;
import java.util.List;

public interface IHttpScanResult extends IDiscoveryResult, IScanResult<HttpSettings, HttpScanSettings> {
    String getWebserverUrl();
    InetAddress getIPAddress();
    int getPort();
    String getMacAddress();
    /**
     * Reuses the AutoIP status enum instead of defining its own, so both result kinds share one
     * set of states.
     */
    IAutoIPScanResult.AutoIPStatus getAutoIPStatus();
    InetAddress getNetmask();
    InetAddress getGateway();
    boolean hasDHCPClient();
    boolean isDHCPClientEnabled();
    InetAddress getHostAddress();
    int getConfigDuration();
    boolean isBeepSupported();
    boolean isIPAdressChangeable();
    @Override
    boolean isReachable();
    List<ScanSettings> createDiscoveryScanSettings();
    Type getType();

    /**
     * Names the two COLA kinds that getType can return.
     */
    enum Type {ColaAB, Cola2}
}
