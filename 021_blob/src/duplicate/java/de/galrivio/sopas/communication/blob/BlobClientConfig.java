package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bundles the configuration of the blob client.
 */
public final class BlobClientConfig {

	/** Path to the transport protocol. */
	public static final String PATH_TRANSPORT_PROTOCOL = "TransportProtocol";

	/** Path to the device ip address. */
	public static final String PATH_DEVICE_IP_ADDRESS = "DeviceIpAddress";

	/** Path to the multicast ip address. */
	public static final String PATH_MULTICAST_IP_ADDRESS = "MulticastIpAddress";

	/** Path to the TCP port. */
	public static final String PATH_TCP_PORT = "TcpPort";

	/** Path to the UDP peer port. */
	public static final String PATH_UDP_PEER_PORT = "UdpPeerPort";

	/** Path to the UDP local port. */
	public static final String PATH_UDP_LOCAL_PORT = "UdpLocalPort";

	/** Path to the fragmentation size. */
	public static final String PATH_FRAGMENT_SIZE = "FragmentSize";

	/** CommServer variant for UDP - multicast */
	public static final String COMMSERVER_VARIANT_UDP_MULTICAST = "UDP_MULTICAST";

	/** CommServer variant for UDP - unicast */
	public static final String COMMSERVER_VARIANT_UDP_UNICAST = "UDP_UNICAST";

	/** CommServer variant for TCP */
	public static final String COMMSERVER_VARIANT_TCP = "TCP";

	//	CommServer variants
	private static final List<String> VARIANTS;

	static {
		// The order carries no meaning. The list only serves the membership check in the public
		// constructor.
		final List<String> l_tmp = new ArrayList<String>();
		l_tmp.add(COMMSERVER_VARIANT_TCP);
		l_tmp.add(COMMSERVER_VARIANT_UDP_MULTICAST);
		l_tmp.add(COMMSERVER_VARIANT_UDP_UNICAST);
		VARIANTS = Collections.unmodifiableList(l_tmp);
	}

	private final int m_fragmentSize;
	private final String m_deviceIPAddress;
	private final int m_localPort;
	private final int m_peerPort;
	private final String m_commServerVariant;
	private final int m_tcpPort;

	BlobClientConfig() {
		m_commServerVariant = COMMSERVER_VARIANT_UDP_MULTICAST;
		m_deviceIPAddress = "224.1.2.3";
		m_localPort = 2021;
		m_peerPort = 2022;
		m_fragmentSize = 1024;
		m_tcpPort = 2130;
	}

    /**
     * Create a BlobClientConfig with given parameters.
     *
     * @param commServerVariant The CommServer variant.
     * @param deviceIPAddress The ip address of the device to connect to.
     * @param localPort The local port to connect from.
     * @param peerPort The peer port to connect to.
     * @param fragmentSize The fragment size to use when fragmenting commands.
     * @param tcpPort The TCP port to connect to.
     */
    public BlobClientConfig(
            final String commServerVariant,
            final String deviceIPAddress,
            final int localPort,
            final int peerPort,
            final int fragmentSize,
            final int tcpPort) {
        // Only the variant is checked. Address, ports and fragment size are taken as given, with
        // no range check. A null variant fails the check, since the list holds no null.
        Assert.evalAssertion(
                VARIANTS.contains(commServerVariant),
                "Specified commserver variant unknown: " + commServerVariant);
        m_commServerVariant = commServerVariant;
        m_deviceIPAddress = deviceIPAddress;
        m_localPort = localPort;
        m_peerPort = peerPort;
        m_fragmentSize = fragmentSize;
        m_tcpPort = tcpPort;
    }

	/**
	 * @return Returns the fragment size
	 */
	public int getFragmentSize() { return m_fragmentSize; }
	/**
	 * @return Returns the local port to bind to
	 */
	public int getLocalPort() { return m_localPort; }
	/**
	 * @return Returns the peer port to connect to
	 */
	public int getPeerPort() { return m_peerPort; }
	/**
	 * @return Returns the CommServer variant.
	 */
	public String getCommServerVariant() { return m_commServerVariant; }
	/**
	 * @return Returns the ip address of the device to connect to
	 */
	public String getDeviceIPAddress() { return m_deviceIPAddress; }
	/**
	 * @return Returns the tcpPort.
	 */
	public int getTcpPort() {return m_tcpPort; }
}
