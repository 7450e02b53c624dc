/*
 * Declares the operations of the automatic IP configuration service: searching sensors through an
 * ISensorFilter, applying a manual or DHCP configuration to a sensor, making a sensor beep,
 * validating a proposed configuration and registering packet connection listeners. searchSensors
 * returns the sensors it finds in a map keyed by string.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.zero.api.scan.IIPConfigResult;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

public interface IAutoIP {

    public Map<String, ISensor> searchSensors(final ISensorFilter filter);

    public IIPConfigResult setManualConfiguration(final ISensor sensor, final InetAddress address, final InetAddress subnetMask, final InetAddress gateway) throws IOException;

    public void setDHCPConfiguration(final ISensor sensor) throws IOException;

    /**
     * Sends a beep command to the given sensor.
     * 
     * @param sensor The sensor that shall beep
     * @throws IOException 
     */
    void beep(ISensor sensor) throws IOException;

    void validateConfiguration(InetAddress sensorAddress, InetAddress netmask, InetAddress gateway, InetAddress hostAddress) throws IOException;

    /**
     * The extra flag asks for an additional check of whether the sensor address is already in use.
     */
    void validateConfiguration(InetAddress sensorAddress, InetAddress netmask, InetAddress gateway, InetAddress hostAddress, boolean checkForAddressConflict) throws IOException;

    void addPacketConnectionListener(final PacketConnectionListener connection);

    void removePacketConnectionListener(final PacketConnectionListener connection);
}
