package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Specifies all services which must be provided additionally to {@link IColaServices}
 * by a device following the rules defined by CoLa2 specification.
 *
 * @see IColaServices
 * @see Napi4Cola2Translator
 */public
interface ICola2Services extends IColaServices {
  
  /**
   * Starts a session.
   * This might be required by implementations referring to CoLa 2 specification.
   * 
   * @throws Napi4Exception
   */
  void openSession() throws Napi4Exception;
  
  /**
   * Closes a session.
   * This might be required by implementations referring to CoLa 2 specification.
   * 
   * @throws Napi4Exception
   * @see #openSession()
   */
  void closeSession() throws Napi4Exception;
  
  /**
   * Terminates a session.
   * 
   * This might be required by implementations referring to CoLa 2 specification.
   * The device shall not consider itself member of the current network anymore.
   * 
   * @see #openSession()
   * @see #closeSession()
   */
  void terminateSession();
  
  /**
   * Causes the device to disconnect from a host.
   * 
   * This might be required by implementations referring to CoLa 2 specification.
   * The implementation must cause the device to disconnect from the host from 
   * which it was previously connected.
   *
   * @param disconnectFromParent {@code true}, if it shall disconnect from the current parent
   *                             {@code false}, if it shall disconnect from any child
   */
  void disconnect(boolean disconnectFromParent);
  
  /**
   * Starts data streaming.
   * 
   * This might be required by implementations referring to CoLa 2 specification.
   * 
   * @throws Napi4Exception
   */
  void streamData() throws Napi4Exception;
  
  /**
   * Provides a topology scan on the designated neighbor.
   * 
   * This might be required by implementations referring to CoLa2 specification.
   * The device should then execute the topology scan by passing thru this request
   * to the specified neighbor and relying committed information in the bus packet.
   *
   * A device shall respond to this request by issuing a REMOTE_SCAN_ACK response. 
   * When the scan process is finished each involved device shall respond with a
   * REMOTE_SCAN_RESPONSE, to indicate the scanned device itself and its children.
   * 
   * @param params the parameters containing
   *               nodes : an array of nodes for a scan shall be started
   * @throws Napi4Exception to indicate that the message shall be dropped
   * 
   * @see INapi4Client#remoteScanAck()
   * @see INapi4Client#remoteScanResponse(ByteBuffer)
   */
  void scanRemote(final ByteBuffer params) throws Napi4Exception;

  /**
   * Provides scan on DX devices on the designated neighbor.
   * 
   * This might be required by implementations referring to CoLa2 specification.
   * The device should then execute the DX scan by passing thru this request
   * to the specified neighbor.
   * 
   * It shall respond by {@link INapi4Client#methodInvocationResponse(ItemIdentifier)}
   * on success or <code>ErrorResponse</code> otherwise.
   * Once the scan finished it shall be prepared to provide the scan result by
   * the message METHOD_RESULT_REQUEST. Its parameters shall include an
   * array of network and serial numbers of all found devices, using the data
   * type TAB_Uint32.
   * 
   * @param params the parameters containing
   *               nodes : the node for which a scan shall be started
   * @throws Napi4Exception to indicate that the message shall be dropped
   * 
   * @see INapi4Client#methodResultRequest(ItemIdentifier, ByteBuffer)
   * @see INapi4Client#methodInvocationResponse(ItemIdentifier)
   */
  void scanDX(final ByteBuffer params) throws Napi4Exception;
  
  
  /**
   * Joins the specified network.
   * 
   * This might be required by implementations referring to CoLa2 specification.
   * 
   * @param params the parameters containing
   *               networkAddress : the address a device shall try to join to
   *               serialNumber : the serial number of a device being joined to
   *                              the network
   * @throws Napi4Exception to indicate that the message shall be dropped
   * 
   * @see INapi4Client#joinNetworkResponse(ByteBuffer)
   */
  void joinNetwork(final ByteBuffer params) throws Napi4Exception;
  
  
  /**
   * Indicates a device to blink.
   * 
   * This might be required by implementations referring to CoLa2 specification.
   * The device should then signalize itself by changing its LED's status for
   * some period of time.
   * 
   * A device shall respond to this request by issuing a REMOTE_FIND_ME_ACK response.
   * When it finishes the searching process it shall respond with REMOTE_FIND_ME_RESPONSE
   * to indicate that the searching process is finished.
   * 
   * @param params the parameters containing
   *               networkAddress : the address a device shall indicate itself by its blinking
   * @throws Napi4Exception to indicate that the message shall be dropped
   * 
   * @see INapi4Client#remoteFindMeAck()
   * @see INapi4Client#remoteFindMeResponse(ByteBuffer)
   */
  void findMeRemote(final ByteBuffer params) throws Napi4Exception;
  
  /**
   * Sets the network address of the specified device.
   * 
   * This might be required by implementations referring to CoLa2 specification.
   * The specified device shall set its address to the specified network address,
   * although a facultative BUSPACKET is displayed as payload.
   * When the setting process is finished the specified device shall respond with
   * REMOTE_SET_NETWORK_ADDRESS_RESPONSE.
   * 
   * @param params the parameters containing
   *               networkAddress : the address a device (identified by its serial
   *                                number) shall set itself to
   *               serialNumber : the serial number of a device being signaled
   * @throws Napi4Exception to indicate that the message shall be dropped
   *                        
   * @see INapi4Client#remoteSetNetworkAddressAck()
   * @see INapi4Client#remoteSetNetworkAddressResponse(ByteBuffer)
   */
  void setNetworkAddresRemote(final ByteBuffer params) throws Napi4Exception;
}
