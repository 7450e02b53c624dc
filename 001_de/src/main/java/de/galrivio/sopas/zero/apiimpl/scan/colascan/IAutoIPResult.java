package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import java.net.InetAddress;
import java.util.Properties;

/**
 * Scan result described by a MAC address and a property set rather than by typed CoLa fields.
 */
public interface IAutoIPResult extends IDiscoveryResult {

    /**
     *
     * @return the properties.
     */
    Properties getSensorProperties();

    /**
     *
     * @return <code>true</code> if the sensor supports beep.
     */
    boolean isBeepSupported();

    /**
     *
     * @return the mac address of the host.
     */
    MacAddress getMacAddress();

    /**
     * @return the computed host address.
     */
    InetAddress getHostAddress();

}
