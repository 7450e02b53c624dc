/*
 * Declares the operations for changing a discovered device's network setup: a static address,
 * DHCP, a beep signal, and a pre-check of a planned address that reports its outcome as a
 * ValidationResult.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.zero.api.scan.IIPConfigResult;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Interface to perform operations, which are related to Ip-address/DHCP.
 *
 * The following implementation have to be thread safe, to avoid potential improper configurations.
 */
public interface IIPManager {

    /**
     * Sets the Ip-address and the netmask.
     */
    IIPConfigResult setIPAddress(IDiscoveryResult scanResult, InetAddress ipAddress, InetAddress netmask, InetAddress gateway) throws IOException;


    /**
     * Starts DHCP.
     */
    IIPConfigResult setDHCPEnabled(IDiscoveryResult scanResult) throws IOException;


    /**
     * Signals the device to beep.
     */
    boolean beep(IAutoIPScanResult scanResult) throws IOException;

    /**
     * Checks a planned address, netmask and gateway against the host address and answers with one
     * ValidationResult.
     */
    ValidationResult validateConfiguration(InetAddress ipAddress, InetAddress netmask, InetAddress gateway, InetAddress hostAddress, boolean checkReachability) throws IOException;

    /**
     * Each constant carries a severity: 0 for VALID, 1 (warning) for unreachable or conflicting
     * addresses, 2 (error) for an invalid host address, netmask or gateway.
     */
    public enum ValidationResult {
        VALID(0),
        INVALID_HOST_ADDRESS(2),
        UNREACHABLE_HOST_ADDRESS(1),
        ADDRESSCONFLICT(1),
        INVALID_NETMASK(2),
        INVALID_GATEWAY(2),
        UNREACHABLE_GATEWAY(1);

        private static final int OK = 0;
        private static final int WARNING = 1;
        private static final int ERROR = 2;

        private final int m_type;

        private ValidationResult(int type) {
            m_type = type;
        }


        /**
         * True only for constants built with severity 2, e.g. INVALID_NETMASK; ADDRESSCONFLICT is
         * a warning, not an error.
         */
        public final boolean isError() {
            if (m_type == ERROR) {
                return true;
            } else {
                return false;
            }
        }


        public final boolean isWarning() {
            if (m_type == WARNING) {
                return true;
            } else {
                return false;
            }
        }
    }

}
