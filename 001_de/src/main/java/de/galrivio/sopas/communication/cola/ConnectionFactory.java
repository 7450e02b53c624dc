/*
 * Builds layered connection stacks from the settings in a ConnectInfo, keyed mainly by
 * COMMSERVER_VARIANT. createPacketConnection picks a transport and wraps it in a framing or
 * fragmenting layer, then an optional delaying layer, then an optional half-duplex layer.
 * createTelegramConnection and createTelegramMasterConnection then put a protocol machine on top
 * of such a packet connection, so the packet connection must be built first. The same
 * COLA_PROTOCOL, FRAMING_DIALECT, FRAGMENT_SIZE, BUSY_TIMEOUT and DUPLEX_MODE keys steer choices
 * in several methods. Slave connections are built instead on top of an existing telegram
 * connection.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.communication.cola.custom.ICustomTelegramFilter;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory for creating colaclient-internal connection instances.
 *
 * Types of connections are identified by a {@link ConnectInfo}-instance provided at construction time.
 *
 */
public final class ConnectionFactory implements IConnectionFactory {
  private static final Logger LOG = Logger.getLogger(ConnectionFactory.class.getName());

  /**
   * Identifier for a serial connection.
   */
  public static final String CONNECTION_VARIANT_RS232 = "RS232";

  /**
   * Identifier for a CoLa serial bus connection.
   */
  public static final String CONNECTION_VARIANT_CSB = "CSB";

  /**
   * Identifier for a connection over UDP.
   */
  public static final String CONNECTION_VARIANT_UDP = "UDP";

  /**
   * Identifier for a connection over TCP.
   */
  public static final String CONNECTION_VARIANT_TCP = "TCP";

    /**
   * Identifier for a USB connection.
   */
  public static final String CONNECTION_VARIANT_USB = "USB";
  
  /**
   * Identifier for an IO-Link connection.
   */
  public static final String CONNECTION_VARIANT_IOLINK = "IOLINK";
  
  /**
   * Identifier for a Hiperface connection
   */
  public static final String CONNECTION_VARIANT_HIPERFACE = "PGT08S";
  
  /**
   * Identifier for a Talrevia connection
   */
  public static final String CONNECTION_VARIANT_TALREVIA = "Talrevia";

  /**
   * Creates a new {@link ITelegramConnection} to a slave node reached through {@code masterConnection}.
   *
   * @param masterConnection
   * @param hubAddress
   *
   * @return created connection to slave node specified by hubAddress
   */
  @Override
  public ITelegramConnection createTelegramConnection(final ITelegramConnection masterConnection,
          final HubAddress hubAddress) {
    return new SlaveConnection(masterConnection, hubAddress);
  }
  
  @Override
  public ITelegramConnection createCola2TelegramConnection(final ITelegramConnection masterConnection,
          final List<RemotePath> remotePath) {
    return new SlaveConnectionCola2(masterConnection, remotePath);
  }

  /**
   * Creates a new {@link IPacketConnection}-(stack) according to parameters specified in {@code connectInfo}.
   *
   * @param connectInfo
   * @return IPacketConnection
   */
  @Override
  public IPacketConnection createPacketConnection(final ConnectInfo connectInfo) {
	  LOG.log(Level.FINE, new StringBuilder("Creating PacketConnection: ").append(connectInfo).toString());

	  // COMMSERVER_VARIANT is required; every branch below compares it with exact, case-sensitive
	  // equals.
	  final String l_variant = (String) connectInfo.get("COMMSERVER_VARIANT");
	  Assert.evalAssertion(l_variant != null, "Connection variant not specified");
	  IPacketConnection l_ret = null;
	  if (l_variant.equals(CONNECTION_VARIANT_UDP)) {
		  // A FRAMING_DIALECT key marks a CoLa connection, whatever its value; without it,
		  // FRAGMENT_SIZE alone selects blob fragmentation, and with neither key the bare UDP
		  // connection is returned.
		  if (isColaConnection(connectInfo)) {

			  if ( connectInfo.containsKey("FRAGMENT_SIZE") ){
				  // FRAGMENT_SIZE "512" gives a transmit fragment length of 512; a non-numeric
				  // value makes parseInt throw NumberFormatException.
				  int l_txFragmentLength = Integer.parseInt((String)connectInfo.get("FRAGMENT_SIZE"));
				  l_ret = new FragmentedColaConnection(new UDPConnection(connectInfo),l_txFragmentLength);
			  }
			  else
				  l_ret = new FragmentedColaConnection(new UDPConnection(connectInfo));
		  }
		  else if(connectInfo.containsKey("FRAGMENT_SIZE"))
			  l_ret = new FragmentedBlobConnection(new UDPConnection(connectInfo),connectInfo);

		  else {
			  l_ret = new UDPConnection(connectInfo);
		  }

	  } else if ( l_variant.equals(CONNECTION_VARIANT_TCP) ) {
		  // Every TCP connection gets this converter; determineFilterClass decides how the byte
		  // stream is cut into packets.
		  l_ret = new Cola2TCPPacket2StreamConverter(
		          new TCPConnection(connectInfo),
		          determineFilterClass(connectInfo),
		          connectInfo);
	  } else if (l_variant.equals(CONNECTION_VARIANT_RS232) || l_variant.equals("SerialLink") || l_variant.equals("ODSeries") ) {
		  final Packet2StreamConverter l_packet2StreamConverter = new Packet2StreamConverter(
				  new SerialConnection(connectInfo),
				  determineFilterClass(connectInfo),
				  connectInfo
		  );

		  // The delaying layer is added only when BUSY_TIMEOUT is set and the mode is not half
		  // duplex. In half-duplex mode the wrapper added at the end uses BUSY_TIMEOUT instead, so
		  // the two layers never stack. The converter must report its receive state to the
		  // delaying layer, so the listener is wired before the stack is returned.
		  if (hasBusyTimeout(connectInfo) && !isHalfDuplex(connectInfo)){
		    DelayingTxConnection l_delayingTxConnection = new DelayingTxConnection(l_packet2StreamConverter, connectInfo);
		    l_packet2StreamConverter.setRxStateListener(l_delayingTxConnection.getRxStateListener());
		    l_ret = l_delayingTxConnection;
		  }
		  else
		    l_ret = l_packet2StreamConverter;
	  } else if (l_variant.equals(CONNECTION_VARIANT_CSB)) {
		  Packet2StreamConverter l_packet2StreamConverter = new Packet2StreamConverter(
				  new ColaSerialBusConnection(connectInfo),
				  determineFilterClass(connectInfo),
				  connectInfo
		  );

		  // Same layering rule as the serial branch, over the CoLa serial bus transport.
		  if (hasBusyTimeout(connectInfo) && !isHalfDuplex(connectInfo)){
		    DelayingTxConnection l_delayingTxConnection = new DelayingTxConnection(l_packet2StreamConverter, connectInfo);
		    l_packet2StreamConverter.setRxStateListener(l_delayingTxConnection.getRxStateListener());
		    l_ret = l_delayingTxConnection;
		  }
		  else
		    l_ret = l_packet2StreamConverter;
	  } else if (l_variant.equals(CONNECTION_VARIANT_USB)) {
	    l_ret = new Packet2StreamConverter(
	            new USBConnection(connectInfo),
	            determineFilterClass(connectInfo),
	            connectInfo);
	  }
	  else{
		  // Any other variant ends here, including IOLINK, PGT08S and Talrevia.
		  l_ret = null;
		  Assert.evalAssertion(false, new StringBuilder("Unknown connection variant: ").append(l_variant).toString());
	  }


	  // Applies to every variant, including UDP, TCP and USB. Half-duplex mode needs BUSY_TIMEOUT:
	  // without it, parseInt(null) throws NumberFormatException.
	  if (isHalfDuplex(connectInfo)){
	    int l_duplexTimeout = Integer.parseInt((String)connectInfo.get("BUSY_TIMEOUT"));
	    return new HalfDuplexPacketConnection(l_ret, l_duplexTimeout);
	  }
	  else
	    return l_ret;
  }

  @Override
  public IScanner createScanner(){
    // Each call returns a new scanner built on a new Index0Scan.
    return new SopasScanner(new Index0Scan());
  }

  /**
   * Creates a new {@link ITelegramConnection} on top of {@code packetConnection}.
   *
   * @param packetConnection
   *            underlying packet connection to use by the new telegram connection
   *
   * @param connectInfo
   *            must not be {@code null}
   *
   * @return the telegram connection, wrapped in a custom telegram filter if one is configured
   */
  @Override
  public ITelegramConnection createTelegramConnection(final IPacketConnection packetConnection, final ConnectInfo connectInfo){
    LOG.log(Level.FINE, new StringBuilder("Creating TelegramConnection: ").append(connectInfo).toString());
    ITelegramConnection l_telegramConnection;
    final String l_variant = (String) connectInfo.get("COMMSERVER_VARIANT");
    Assert.evalAssertion(l_variant != null);
    // The protocol machine follows COLA_PROTOCOL for these transports. Any variant not listed
    // here, ODSeries included, reaches the IllegalStateException even though
    // createPacketConnection accepts it.
    if (l_variant.equals(CONNECTION_VARIANT_TCP) || l_variant.equals(CONNECTION_VARIANT_UDP)
    		|| l_variant.equals(CONNECTION_VARIANT_CSB) || l_variant.equals(CONNECTION_VARIANT_RS232)
        	|| l_variant.equals(CONNECTION_VARIANT_USB)) {
      if (connectInfo.get("COLA_PROTOCOL") != null && connectInfo.get("COLA_PROTOCOL").equals(CoLaProtocol.COLA_2.m_name)) {
        l_telegramConnection = new CokeMachineCoLa2 (packetConnection, connectInfo);
      }
      else {
        l_telegramConnection = new CokeMachine(packetConnection, connectInfo);
      }
    } else if (l_variant.equals("SerialLink")) {
    	l_telegramConnection = new SerialLinkMachine(packetConnection);
    } else {
    	throw new IllegalStateException();
    }

    // look for custom telegram filter classes from system properties
    final String l_propTelegramFilterClass = System.getProperty("Sopas.Colaclient.TelegramFilterClass");
    // When the system property names a class, the machine is wrapped in a
    // TelegramFilterConnection; if that class cannot be built, the machine is returned unwrapped.
    if (l_propTelegramFilterClass != null) {
      return createCustomTelegramFilter(l_telegramConnection, System.getProperty("Sopas.Colaclient.TelegramFilterClass"));
    }

    return l_telegramConnection;
  }

  /**
   * Only the presence of FRAMING_DIALECT counts; its value is checked later, in
   * determineFilterClass.
   */
  private static boolean isColaConnection(final ConnectInfo connectInfo){
    return connectInfo.containsKey("FRAMING_DIALECT");
  }

  private static boolean isCola2Connection(final ConnectInfo connectInfo) {
      if ( connectInfo.containsKey("COLA_PROTOCOL") && connectInfo.get("COLA_PROTOCOL").equals(CoLaProtocol.COLA_2.m_name) ) {
          return true;
      }
      return false;
  }

  /**
   * True only when DUPLEX_MODE equals the name of DuplexMode.HALF; a missing key means full
   * duplex.
   */
  private static boolean isHalfDuplex(final ConnectInfo connectInfo){
    if (connectInfo.containsKey("DUPLEX_MODE") && connectInfo.get("DUPLEX_MODE").equals(DuplexMode.HALF.getName())){
      return true;
    }
    else
      return false;
  }

  private static boolean hasBusyTimeout(final ConnectInfo connectInfo){
    return connectInfo.containsKey("BUSY_TIMEOUT");
  }

  /**
   * The class needs a public no-argument constructor and must implement ICustomTelegramFilter. Any
   * failure, including a missing class or a ClassCastException, is logged as a warning and the
   * unfiltered connection is returned, so a bad property never stops connection setup.
   */
  private static ITelegramConnection createCustomTelegramFilter(final ITelegramConnection cokeMachine,
          final String klazzName) {
    Assert.evalAssertion( cokeMachine !=null );
    Assert.evalAssertion( klazzName != null );
    try {
      final Class<?> l_klazz = Class.forName(klazzName);
      final Constructor<?> l_constructor = l_klazz.getConstructor();
      final ICustomTelegramFilter l_telegramFilter = (ICustomTelegramFilter) l_constructor.newInstance();

      return new TelegramFilterConnection(cokeMachine, l_telegramFilter);
    } catch (Exception e) {
      LOG.log(Level.WARNING, new StringBuilder("Can't create custom telegram filter [").append(e).append("]").toString());
    }
    return cokeMachine;
  }

  /**
   * Checks run in order and the first match wins: CoLa 2 beats any framing dialect. For RS232, TCP
   * and USB, FRAMING_DIALECT picks the A or B filter. SerialLink and ODSeries always use the A
   * filter. TCP with FRAGMENT_SIZE and no dialect uses the blob filter, and everything else passes
   * bytes through unfiltered. Example: variant CSB with FRAMING_DIALECT set and no COLA_PROTOCOL
   * matches none of the dialect variants, so it gets NonFilteringInputStream.
   */
  private static Class<? extends IPacketFilterInputStream> determineFilterClass(ConnectInfo connectInfo){
    Class<? extends IPacketFilterInputStream> l_ret;
    if (isCola2Connection(connectInfo)) {
      l_ret = CoLa2FilterInputStream.class;
    } else if (isColaConnection(connectInfo)
            && (CONNECTION_VARIANT_RS232.equals(connectInfo.get("COMMSERVER_VARIANT")) || CONNECTION_VARIANT_TCP.equals(connectInfo
                    .get("COMMSERVER_VARIANT")) || CONNECTION_VARIANT_USB.equals(connectInfo.get("COMMSERVER_VARIANT")))) {
      String l_framingDialect = (String)connectInfo.get("FRAMING_DIALECT");
      if (l_framingDialect.equals(CoLaDialect.COLA_A.getName())){
        l_ret = CoLaAFilterInputStream.class;
      }
      else if (l_framingDialect.equals(CoLaDialect.COLA_B.getName())){
        l_ret = CoLaBFilterInputStream.class;
      }
      else{
        l_ret = null;
        Assert.evalAssertion(false, new StringBuilder("Unknown framing dialect: ").append(l_framingDialect).toString());
      }
    } else if ("SerialLink".equals(connectInfo.get("COMMSERVER_VARIANT"))) {
		l_ret = CoLaAFilterInputStream.class;
	} else if ("ODSeries".equals(connectInfo.get("COMMSERVER_VARIANT"))) {
		l_ret = CoLaAFilterInputStream.class;
	} else if (CONNECTION_VARIANT_TCP.equals(connectInfo.get("COMMSERVER_VARIANT"))
            && connectInfo.containsKey("FRAGMENT_SIZE") ){
      l_ret = BlobFilterInputStream.class;
    } else {
      l_ret = NonFilteringInputStream.class;
    }
    return l_ret;
  }

  /**
   * Unlike createTelegramConnection, this accepts only CoLa connections that are not CoLa 2 on the
   * listed transports; CoLa 2 and SerialLink both throw IllegalStateException.
   */
  @Override
  public ITelegramMasterConnection createTelegramMasterConnection(IPacketConnection packetConnection,ConnectInfo connectInfo) {
	    LOG.log(Level.FINE, new StringBuilder("Creating TelegramConnection: ").append(connectInfo).toString());
	    ITelegramMasterConnection l_telegramConnection;
	    final String l_variant = (String) connectInfo.get("COMMSERVER_VARIANT");
	    Assert.evalAssertion(l_variant != null);
	    if (l_variant.equals(CONNECTION_VARIANT_TCP) || l_variant.equals(CONNECTION_VARIANT_UDP)
	                                || l_variant.equals(CONNECTION_VARIANT_CSB) || l_variant.equals(CONNECTION_VARIANT_RS232)
	                                || l_variant.equals(CONNECTION_VARIANT_USB)) {
	      if (connectInfo.get("COLA_PROTOCOL") != null && connectInfo.get("COLA_PROTOCOL").equals(CoLaProtocol.COLA_2.m_name)) {
	    	throw new IllegalStateException();
	      }
	      else {
	        l_telegramConnection = new CokeMachine(packetConnection, connectInfo);
	      }
	    } else {
	    	throw new IllegalStateException();
	    }
	    
	    return l_telegramConnection;
	  }
}
