package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

import java.net.InetAddress;
import java.util.Properties;

public interface ISensor {

    /**
     * @return the macAddress
     */
    public MacAddress getMacAddress();

    /**
     * The host address is needed to find the right host network interface when
     * sending UDP grams to the sensor.
     * 
     * @return The host address at which the UDP gram was received.
     */
    public InetAddress getHostAddress();

    /**
     * Keyed by the IAutoIPConstants property names.
     */
    public Properties getSensorProperties();

    /**
     * @return True if the specified sensor is reachable from the host, else False.
     */
    public boolean isReachable();

    public boolean isBeepSupported();
}
