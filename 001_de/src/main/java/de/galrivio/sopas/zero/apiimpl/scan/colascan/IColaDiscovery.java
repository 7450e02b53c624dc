package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.zero.api.scan.IIPConfigResult;
import de.galrivio.sopas.zero.apiimpl.scan.ScanListenerSupport;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.filter.ISensorFilter;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Scan devices and set configurations
 *
 */
public interface IColaDiscovery {

    /**
     * Scan all sensors using broadcast or active endpoints.
     *
     * @param filter
     *            the filter for result sensors
     * @param listenerSupport
     *            the scan listener support
     * @param scanType
     *            the scan type to be executed
     *
     * @return list of scan results, never empty, exception is thrown
     */
    AggregatedScanResult searchSensors(final ISensorFilter filter, final ScanListenerSupport listenerSupport,
            final ScanManager.ScanType scanType);

    /**
     * Scan all sensors reachable from the given device.
     *
     * @param filter
     *            the filter for result sensors
     * @param discoveryResult
     *            device result to be probed for connected sensors if a hub
     * @param hopCount
     *            maximum hop count
     *
     * @return list of scan results, never empty, exception is thrown
     */
    AggregatedScanResult searchSensorsRemote(final ISensorFilter filter, final IColaDiscoveryResult discoveryResult, int hopCount);

    /**
     * Sets the device to manual configuration
     *
     * @param discoveryResult
     *            the discovery result, never null
     * @param ipAddress
     *            the ip address to set, never null
     * @param netMask
     *            the network mask to set, never null
     * @param gateway
     *            the gateway to set, never null
     * @return the result from the set ip address, never null
     */
    IIPConfigResult setManualConfiguration(final IDiscoveryResult discoveryResult, final InetAddress ipAddress,
            final InetAddress netMask, final InetAddress gateway) throws IOException;

    /**
     * Scan all sensors reachable from the given device.
     *
     * @param filter
     *            the filter for result sensors
     * @param device
     *            device as seen from local host
     * @param hopCount
     *            maximum hop count
     *
     * @return list of scan results, never empty, exception is thrown
     */
    AggregatedScanResult searchSensorsRemote(final ISensorFilter filter, final IDADevice device, int hopCount);

    /**
     * Sets the device to dhcp configuration
     *
     * @param discoveryResult
     *            the discovery result, never null
     * @return the result from the set ip config, never null
     */
    IIPConfigResult setDHCPConfiguration(final IDiscoveryResult discoveryResult) throws IOException;

    /**
     * Sends a beep to the provided device
     *
     * @param discoveryResult
     *            the Device, never null
     * @return <code>true</code> if beep accepted, <code>false</code> otherwise
     */
    boolean beep(final IDiscoveryResult discoveryResult) throws IOException;

    /**
     * Set the scan interface of the given discovery result to its default
     * working interface
     * 
     * @param discoveryResult
     *            the discovery result, never null
     * @param duration
     *            interface will be set to the default interface again after this
     *            duration has expired
     * @return <code>true</code> if the request is granted
     */
    boolean findMe(final IDiscoveryResult discoveryResult, int duration) throws IOException;

    /**
     * Set the scan interface of the later discovered device to its default working interface
     *
     * @param device
     *            the device, never null
     * @param address the address of the later discovered device
     * @param port
     *            the port to be used for searching the later discovered device
     * @param duration
     *            interface will be set to the default interface again after this
     *            duration has expired
     * @return <code>true</code> if the request is granted
     */
    boolean findMeRemote(final IDADevice device, final byte[] address, int port, int duration) throws IOException;

    /**
     * Set the scan interface of the later discovered device to its default working interface
     *
     * @param discoveryResult
     *              the first discovery result in possible routing path (or the device itself)
     * @param address the address of the later discovered device
     * @param port
     *            the port to be used for searching the later discovered device
     * @param duration
     *            interface will be set to the default interface again after this
     *            duration has expired
     * @return <code>true</code> if the request is granted
     */
    boolean findMeRemote(final IColaDiscoveryResult discoveryResult, final byte[] address, int port, int duration) throws IOException;


    /**
     * Validates the given address settings using implemented logic.
     *
     * @param ipAddress
     *            the ip address to set
     * @param netMask
     *            the network mask to set
     * @param gateway
     *            the gateway to set
     * @param hostAddress
     *            the host address
     * @throws IOException
     *             if the address settings are invalid
     */
	void validateConfiguration(InetAddress ipAddress, InetAddress netMask,
			InetAddress gateway, InetAddress hostAddress) throws IOException;
	
	/**
	 * Validates the given address settings using implemented logic.
	 * 
	 * @param ipAddress
	 *            the ip address to set
	 * @param netMask
	 *            the network mask to set
	 * @param gateway
	 *            the gateway to set
	 * @param hostAddress
	 *            the host address
	 * @param checkReachable if reachable is to be checked
	 * @throws IOException
	 *             if the address settings are invalid
	 */
	void validateConfiguration(final InetAddress ipAddress, final InetAddress netMask, final InetAddress gateway,
			final InetAddress hostAddress, boolean checkReachable) throws IOException;

    /**
     * Add packet connection listeners per default to scan interface's udp sockets.
     * @param listener the listener that gets informed about udp packets incoming on the scan interface's udp sockets
     */
    void addPacketConnectionListener(PacketConnectionListener listener);

    /**
     * Remove packet connection listeners from udp sockets.
     * @param listener the listener that is to be removed
     */
    void removePacketConnectionListener(PacketConnectionListener listener);

    /**
     * Send CoLa Ethernet configuration to remote device. Given device must support routing. To be identified on any 
     * intermediate hub with mac address filter which allows an access from 00:00:00:00:00:00 as source address.
     * 
     * @param discoveryResult routable device which forwards the telegram
     * @param newAddress new ip address of CoLa device
     * @param newNetmask new netmask of CoLa device
     * @param newGateway new gateway of CoLa device
     * @param newHostAddress new host address of CoLa device
     * @param persist if persist shall be used
     * @param timeout time to wait for answer for discoveryResult in milis
     * @return reporting CoLa device ip configuration result, or <code>null</code> if result is not received
     * @throws IOException if connecting to discoveryResult fails
     */
    IIPConfigResult setNetworkAddressRemote(final IColaDiscoveryResult discoveryResult, final byte[] newAddress,
            final byte[] newNetmask, final byte[] newGateway, final byte[] newHostAddress, boolean persist, int timeout)
            throws IOException;

    /**
     * Send CoLa Ethernet configuration to remote device. Given device must support routing. To be identified on any 
     * intermediate hub with mac address filter which allows an access from 00:00:00:00:00:00 as source address.
     * 
     * @param device device from which a scanResult can be retrieved
     * @param newAddress new ip address of CoLa device
     * @param newNetmask new netmask of CoLa device
     * @param newGateway new gateway of CoLa device
     * @param newHostAddress new host address of CoLa device
     * @param persist if persist shall be used
     * @param timeout time to wait for answer for discoveryResult in milis
     * @return reporting CoLa device ip configuration result, or <code>null</code> if result is not received
     * @throws IOException if connecting to discoveryResult fails
     */
    IIPConfigResult setNetworkAddressRemote(final IDADevice device, final byte[] newAddress,
            final byte[] newNetmask, final byte[] newGateway, final byte[] newHostAddress, boolean persist, int timeout)
            throws IOException;

}
