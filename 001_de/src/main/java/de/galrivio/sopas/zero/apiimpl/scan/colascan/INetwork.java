package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.IPacketConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.util.Collection;

///@cond DETAIL
/** Interface to the network.
 *
 */
interface INetwork {

    /** Register a device for communication.
     * A packet connection is created for the given connection information.
     *
     * @param connectInfo connection information of the device to communicate with.
     * @return Registered connection.
     * @throws IOException In case of connection failure.
     */
    IColaScanConnection registerConnection(ConnectInfo connectInfo) throws IOException;

    /** Register a device for communication over an existing packet connection.
     * 
     * @param connectInfo connection information of the device to communicate with.
     * @param packetConnection Connection to the mother device.
     * @return Registered connection.
     * @throws IOException In case of connection failure.
     */
    IColaScanConnection registerConnection(ConnectInfo connectInfo, IPacketConnection packetConnection) throws IOException;

    /** Unregisters a connection from the network.
     *
     * @param connection Connection to unregister
     * @throws IOException In case of connection failure.
     */
    void unregisterConnection(IColaScanConnection connection) throws IOException;

    /** Reports if the host address has conflicts - during scan, when duplicate addresses are used - during connect.
     *
     * @param ipAddress ip address to check.
     * @return True if a conflict exist, otherwise false.
     */
    boolean hasAddressConflict(InetAddress ipAddress);

    /** Get the network hosts which can be used for scan.
     * These host addresses are derived as IPv4 addresses from physical network interface addresses on the host.
     *
     */
    Collection<InterfaceAddress> getHostAddresses() throws IOException;

    /** Get subnetwork mask for this host.
     *
     * @param hostAddress IPv4 address of the host.
     * @return IPv4 subnet mask.
     * @throws IOException
     */
    InetAddress getNetmask(InetAddress hostAddress) throws IOException;
}
///@endcond DETAIL
