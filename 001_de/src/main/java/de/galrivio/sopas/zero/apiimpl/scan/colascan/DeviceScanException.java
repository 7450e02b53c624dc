/*
 * Defines a fixed set of shared IOException instances, one per scan or configuration failure, so
 * callers can throw them and compare them by identity.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import java.io.IOException;

/**
 * The constructor is private, so the constants are the only instances. Each is created once when
 * the class loads and reused on every throw.
 */
public final class DeviceScanException extends IOException {

    /** No response */
    public static final DeviceScanException NO_RESPONSE = new DeviceScanException("No response");
    /** Multiple response */
    public static final DeviceScanException MULTIPLE_RESPONSE = new DeviceScanException("Multiple Response");
    /** Config not accepted */
    public static final DeviceScanException NOT_ACCEPTED = new DeviceScanException("Not accepted");
    /** Invalid netmask */
    public static final DeviceScanException CONFIG_INVALID_NETMASK = new DeviceScanException("Invalid Netmask");
    /** Invalid gateway */
    public static final DeviceScanException CONFIG_INVALID_GATEWAY = new DeviceScanException("Invalid Gateway");
    /** Gateway not reachable */
    public static final DeviceScanException CONFIG_UNREACHABLE_GATEWAY = new DeviceScanException("Unreachable Gateway");
    /** Address not reachable */
    public static final DeviceScanException CONFIG_UNREACHABLE = new DeviceScanException("Unreachable");
    /** Address conflict */
    public static final DeviceScanException CONFIG_ADDRESSCONFLICT = new DeviceScanException("Address conflict");
    /** Host address invalid */
    public static final DeviceScanException CONFIG_INVALID_HOST_ADDRESS = new DeviceScanException("Address conflict");

    private final String m_name;

    private DeviceScanException(final String name) {
        // The name is kept only here. The superclass is built without a message, so getMessage
        // gives null and toString is the way to read the name.
        m_name = name;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return m_name;
    }

}
