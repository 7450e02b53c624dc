package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.scl.internal.communication.ColaProtocol;

import java.net.InetAddress;

///@cond SPI
/** Interface for specialized discovery results via Ethernet.
 *
 */
public interface IEthernetColaDiscoveryResult extends IColaDiscoveryResult {

    /** Get the IP address of the found device.
     * 
     * @return IP address of the device or null if currently no address is configured.
     */
    InetAddress getIPAddress();

    /** Get the IP network mask of the found device.
     * 
     * @return Network mask of the device or null if currently no network mask is configured.
     */
    InetAddress getNetmask();

    /** Get the IP address of the default gateway.
     * 
     * @return IP address of the default gateway or null if currently no default gateway is configured.
     */
    InetAddress getDefaultGateway();

    /** Gets the dhcp status of a device.
     *
     * Will be <code>true</code> when the device is configured to use DHCP or <code>false</code> if not.
     * A <code>null</code> will be returned, when the device does not support DHCP at all.
     *
     * @return dhcp status of a device.
     */
    Boolean isUsingDHCP();

    /** Supplies information about how long an IP configuration will last - <code>0</code> means forever.
     * 
     * @return time till an IP config will change/stay in seconds.
     */
    short getIPConfigDuration();

    /** Determines if Zeroconf is supported by this device or not.
     *
     * @return <code>true</code> iff Zeroconf is supported.
     */
    boolean isZeroconfSupported();

    /** Get MAC address of the device.
     * 
     * @return MAC address of the device.
     */
    MacAddress getMacAddress();

    /** Get the network of detection.
     * @return Network of detection.
     */
    INetwork getNetwork();
    
    /** Reports if the device is reachable via unicast.
     * 
     * @return true, if the device is reachable via unicast.
     */
    boolean isUnicastAble();

    /** Get the host address where the device was found.
     * 
     * @return host address where the device was found.
     */
    InetAddress getHostAddress();
    
    /* (non-Javadoc)
     * @see IDiscoveryResult#isReachable() */
    boolean isReachable();

    /** Tells if this result is a result from a hub.
     *
     * @return <code>true</code> if so, else <code>false</code>
     */
    boolean isHubResult();

    /** Get a hub result as hub result.
     *
     * @return result as hub result
     * @throws ClassCastException in case this is not a hub result.
     */
    IEthernetHubColaDiscoveryResult toHubResult();

    /** Report, when a NetScan telegram returns the host (sender) address of the device that has been detected on net.
     * @param hostAddress Host (sender) address.
     * @param port Port number.
     */
    void reportHostAddressAssignment(InetAddress hostAddress, int port);
    
    ///@cond DETAIL
    /** Gets the highest known Cola version this sensor declared to have support of **/
    ColaProtocol getHighestCola2Version();
    ///@endcond DETAIL
    
    /** Determines if the client is able to configure an IP address automatically. DHCP is only one method which provides IP configuration, but does not exclude others.
     *
     * @return <code>true</code> iff the device client supports DHCP.
     */
    boolean supportsDHCP();
}
