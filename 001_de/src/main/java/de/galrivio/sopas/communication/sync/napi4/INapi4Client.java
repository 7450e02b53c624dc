package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Defines all interfaces to be implemented by a class representing a 
 * client to which the NAPI v4 server or translator reports about
 * messages received from the device.
 * 
 * @see INapi4Server
 * @see Napi4Translator
 */
public
interface INapi4Client {
  
  /**
   * Results of a {@code ReadVariable.request} once it is read from the device.
   * @param id the {@code ItemIdentifier} of the item read
   * @param value the data read
   */
  void readVariableResponse(final ItemIdentifier id, final ByteBuffer value);
  
  /**
   * Reports that a variable was successfully written.
   * @param id the {@code ItemIdentifier} of the item being written
   */
  void writeVariableResponse(final ItemIdentifier id);
  
  /**
   * Reports that the method call was executed at the device.
   *
   * @param id the {@code ItemIdentifier} of the item being executed
   */
  void methodInvocationResponse(final ItemIdentifier id);
  
  /**
   * Receives the result of method invocation.
   * This might be caused by methods implemented on the server side as well as by an execution
   * of a "scan for devices" on the CoLa2.
   * 
   * @param id the {@code ItemIdentifier} of the method
   * @param value the result of the method invocation
   */
  void methodResultRequest(final ItemIdentifier id, ByteBuffer value);
  
  /**
   * Reports that an invocation of a method was successfully terminated.
   *
   * @param id the {@code ItemIdentifier} of the method
   */
  void terminateMethodResponse(final ItemIdentifier id);
  
  /**
   * Reports that enabling/disabling of the event was successful.
   *
   * @param id the {@code ItemIdentifier} of the item
   * @param state a boolean value represented by the byte array. Shall be {@code true} if the
   *              state of the event was changed to "enabled" or {@code false} if the state of
   *              the event was changed to "disabled".
   */
  void setEventStateResponse(ItemIdentifier id, ByteBuffer state);
  
  /**
   * This request is a response to a "poll events" request issued earlier.
   * If a server provides the data buffer, it shall contain the correspondent event.
   * 
   * The validity of data in the buffer depends on the context of event's invocation.
   * @param id the {@code ItemIdentifier} of the event
   * @param value the data of the event or {@code null}
   */
  void setEventRequest(ItemIdentifier id, ByteBuffer value);
  
  /**
   * This service provides a state of the internal queue of the server.
   * Depending on the implementation of the server a further polling may
   * be necessary. However it must be considered that such behavior might
   * result in a endless polling cycle. 
   */
  void pollAsyncNegativeResponse ();
  
  /**
   * This service provides an error notification for this client.
   * 
   * This can occur due to several causes depending on the receiver
   * implementation.
   * Typical reasons are a polling of an empty queue, a switched
   * identifier of an expected response, a missing session open, etc.
   * Depending upon implementation the client might also try to 
   * recover by sending another message.
   * 
   * In any case due to information provided no valid answer can be provided.
   * 
   * @param offset A reference to the expected response position
   *               from the point of error occurrence. It is provided by the server.
   */
  void errorResponse(final int offset);
  
  /**
   * Reports a communication error.
   * 
   * It indicates a network and/or system failure. In details: it 
   * notifies that something prevented a {@code Napi4Message} to be 
   * delivered to the target. I.e. an error occurred while sending 
   * a {@code Napi4Message} over TCP/IP a connection can't be 
   * established, etc. 
   * 
   * @param info the description of the failure
   * @param exception if the error was caused by an exception, it 
   *                  indicates the cause of the failure
   */
  void reportCommunicationError(String info, Throwable exception);
  
  /**
   * Shall be signaled whenever a device received a request for scan
   * of another field interconnect nodes.
   * 
   * In case of an success the result of the scan shall be returned as the
   * parameters of the message.
   * Instances of variants with out of range types or parameters are
   * optional and may be ignored.
   * In failure case (scan couldn't be started or other reason
   * for failure) a ErrorResponse shall be send.
   *
   * @param data a buffer with parameter TAB_Variant containing a set of
   *  networkAdress : address a device was accessible on
   *  serialnumber : serial of a device being scanned
   *  instanceType ; instance type of the device
   *  errorCode : a possible error occurred during scan
   *  errorInformation : specifies which instance caused error 
   */
  void remoteScanResponse(ByteBuffer data);
  
  /**
   * Shall be signaled when a scan for connected nodes has been started.
   */
  void remoteScanAck();
  
  /**
   * Shall be signaled when the device has been successfully joined
   * to the network.
   * 
   * @param data consisting of two (2) objects of type UInt16
   *  	      serialNumber : unique serial of device being joined to the network
   *  		    networkAdress : address the device was joined at
   */
  void joinNetworkResponse(ByteBuffer data);
  
  /**
   * Shall be signaled when a device has been acknowledged to start
   * "find me" behavior. 
   * In response to this a device should receive a REMOTE_FIND_ME_RESPONSE.
   */
  void remoteFindMeAck();
  
  /**
   * Shall be signaled when a "find me" behavior has been started.
   * 
   * @param data consisting of two (2) objects of type UInt16 and one (1) of type UInt8
   *  	      serialNumber : serial of a device being scanned
   *  		    networkAdress : address a device was accessible on
   *          result : specified whether a "find me" search was successful
   */
  void remoteFindMeResponse(ByteBuffer data);
  
  /**
   * Shall be signaled when a device has installed the required address, 
   * and therefore it knows the serial number of the device being to set.
   */
  void remoteSetNetworkAddressAck();
  
  /**
   * Shall be signaled when a device has set a new network address.
   * 
   * @param data consisting of four (4) objects of type UInt8, UInt16, UInt32 and String
   *  		    networkAdress : network address which a device was set to 
   *          dataLength : length of data package
   *  		    serialNumber : serial of a device being traversed
   *          result : result of operation
   */
  void remoteSetNetworkAddressResponse(ByteBuffer data);
  
  /**
   * Reports device information sent by a device.
   * The content is a set of data provided by the implementor of the device.
   * 
   * @param data a byte buffer containing parameters of DeviceInfo
   */
  void deviceInfoResponse(ByteBuffer data);
}
