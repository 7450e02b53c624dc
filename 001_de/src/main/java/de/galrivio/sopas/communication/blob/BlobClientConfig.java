package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Variant info and TCP port for the BLOB transfer protocol. 
 * 
 * <h3>Multi-thread support:</h3>
 * 
 * This class doesn't manage concurrent access from different threads itself,
 * so that all calls of the public interface of the object must be synchronized
 * with user threads from the outside if needed.
 * 
 */
public final class BlobClientConfig {
   
   /**
    * SOPAS-ET session path that is required in config file specifying the transport protocol to be used,
    * i.e. UDP multicast, UDP unicast or TCP.
    */
   public static final String PATH_TRANSPORT_PROTOCOL = "TransportProtocol"; //$NON-NLS-1$

   /**
    * SOPAS-ET session path that is required in config file specifying the IP
    * address of the device.
    */
   public static final String PATH_DEVICE_IP_ADDRESS = "DeviceIpAddress"; //$NON-NLS-1$

   /**
    * SOPAS-ET session path that is required in config file specifying the
    * (target) UDP address to send to, which can be an IP_ADDRESS as well as
    * multicast mask.
    */
   public static final String PATH_MULTICAST_IP_ADDRESS = "MulticastIpAddress"; //$NON-NLS-1$

   /** SOPAS-ET session path that is required in config file specifying the TCP port. */
   public static final String PATH_TCP_PORT = "TcpPort"; //$NON-NLS-1$

   /** SOPAS-ET session path that is required in config file defining a
    * default UDP peer port for receiving UDP packets from the device.
    */
   public static final String PATH_UDP_PEER_PORT = "UdpPeerPort"; //$NON-NLS-1$

   /** SOPAS-ET session path that is required in config file defining a
    * default UDP local port for receiving UDP packets from the device.
    */
   public static final String PATH_UDP_LOCAL_PORT = "UdpLocalPort"; //$NON-NLS-1$

   /** SOPAS-ET session path that is required in config file defining the default
    * packet size for BLOB fragmentation.
    */
   public static final String PATH_FRAGMENT_SIZE = "FragmentSize"; //$NON-NLS-1$

   /** BLOB connection via UDP in multicast. */
   public static final String COMMSERVER_VARIANT_UDP_MULTICAST = "UDP_MULTICAST"; //$NON-NLS-1$

   /** BLOB communication via UDP in unicast. */
   public static final String COMMSERVER_VARIANT_UDP_UNICAST = "UDP_UNICAST"; //$NON-NLS-1$

   /** BLOB communication via TCP. */
   public static final String COMMSERVER_VARIANT_TCP = "TCP"; //$NON-NLS-1$
   
   /** List of possible communication variants. */
   private static final List<String> VARIANTS;
   static {
      // Backs the check in the public constructor. It is unmodifiable so the allowed variants
      // cannot change at run time.
      ArrayList<String> l_tmp = new ArrayList<String>();
      l_tmp.add(COMMSERVER_VARIANT_TCP);
      l_tmp.add(COMMSERVER_VARIANT_UDP_MULTICAST);
      l_tmp.add(COMMSERVER_VARIANT_UDP_UNICAST);
      VARIANTS = Collections.unmodifiableList(l_tmp);
   }

   /**
    * All values are final, so a config never changes after construction and a BlobClient built
    * from it keeps them.
    */
   private final int m_fragmentSize;

   private final String m_deviceIPAddress;

   private final int m_localPort;

   private final int m_peerPort;

   private final String m_commServerVariant;

   private final int m_tcpPort;
   
   /**
    * Default constructor; sets some default values.<br>
    * These are: <br>
    * <ul>
    * <li>Multicast mode</li>
    * <li>IP-Address 224.1.2.3</li>
    * <li>Local Port 2021 (Receiving)</li>
    * <li>Target Port 2022 (Sending)</li>
    * <li>Fragment Size 1024 Byte</li>
    * <li>TCP Port 2130</li>
    * </ul>
    */
   BlobClientConfig() {
      // Package-private. Outside this package a config must name its variant through the public
      // constructor.
      m_commServerVariant = COMMSERVER_VARIANT_UDP_MULTICAST;
      m_deviceIPAddress = "224.1.2.3"; //$NON-NLS-1$
      m_localPort = 2021;
      m_peerPort = 2022;
      // Passed to the connection as FRAGMENT_SIZE.
      m_fragmentSize = 1024;
      // Kept in every mode, but BlobClient only uses it for the TCP variant.
      m_tcpPort = 2130;
   }
   
   /**
    * Constructor of the class.
    * @param commServerVariant Type of connection that will be used by the {@link BlobClient}. Allowed types of connections (SOPAS-ET):
    * <ul>
    * <li>COMMSERVER_VARIANT_UDP_MULTICAST</li>
    * <li>COMMSERVER_VARIANT_UDP_UNICAST</li>
    * <li>COMMSERVER_VARIANT_TCP</li>
    * </ul>
    * @param deviceIPAddress IP address of the device. (SOPAS: <i>IP_ADDRESS</i>).
    * @param localPort Default UDP local port for receiving UDP packets from the device. (SOPAS: <i>UDP_LOCALPORT</i>). 
    * @param peerPort the UDP port of the peer (device) to send packets to. (SOPAS: <i>UDP_PEERPORT</i>).
    * @param fragmentSize size for BLOB fragmentation. (SOPAS: <i>FRAGMENT_SIZE</i>).
    * @param tcpPort Used TCP port. (SOPAS: <i>TCP_PORT</i>).
    * @throws AssertionError if parameter <i>commServerVariant</i> is from an unknown type.
    */
   public BlobClientConfig(String commServerVariant, String deviceIPAddress, int localPort, int peerPort, int fragmentSize, int tcpPort) {
      // contains() compares with equals, so any string equal to one of the three constants passes,
      // not only the constants themselves. Address, ports and fragment size are not checked here.
      Assert.evalAssertion(VARIANTS.contains(commServerVariant),
              new StringBuilder("Specified commserver variant unknown: ").append(commServerVariant).toString()); //$NON-NLS-1$
      m_commServerVariant = commServerVariant;
      m_deviceIPAddress = deviceIPAddress;
      m_localPort = localPort;
      m_peerPort = peerPort;
      m_fragmentSize = fragmentSize;
      m_tcpPort = tcpPort;
   }
   
   /** @return the currently used fragment size. */
   public int getFragmentSize() {
      return m_fragmentSize;
   }

   /** @return the currently used local port number for receiving packets from the device. */
   public int getLocalPort() {
      return m_localPort;
   }

   /** @return  the currently used peer port number for sending packets to the device. */
   public int getPeerPort() {
      return m_peerPort;
   }
   
   /** @return Variant currently used for BLOB transfer. */
   public String getCommServerVariant() {
      return m_commServerVariant;
   }

   /** @return IP address of device. */
   public String getDeviceIPAddress() {
      return m_deviceIPAddress;
   }

   /** @return TCP port used to transmit BLOBs. */
   public int getTcpPort() {
      return m_tcpPort;
   }
}
