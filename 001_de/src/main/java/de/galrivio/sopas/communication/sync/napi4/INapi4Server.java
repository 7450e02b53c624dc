package de.galrivio.sopas.communication.sync.napi4;

/**
 * Specifies all services which must be provided by a server following the rules defined 
 * by either CoLa or CoLa 2 specification. 
 * As all messages defined by the NAPI v4 are sent to the "servers" only these can send 
 * a message back using {@code INapi4Client}.
 */
public
interface INapi4Server extends IColaServices {
  
  /**
   * Terminates execution of the method specified by the name.
   * 
   * If service is required by implementations referring to CoLa specification.
   * The implementation must cause the internal queue/method to stop its processing 
   * and to reinitialize itself thereafter.
   * 
   * This might be required by implementations referring to CoLa 2 specification.
   * The  implementation must cause the internal queue/method to stop its processing
   * and remove the message from the queue.
   * 
   * It must execute session.end() on COLA_2 before
   * terminating to ensure stability
   * In any case terminating method has immediate execution because of delays which might occur
   * at processing for some reasons. 
   * Because of this it gives its best to prevent a further method call.
   * 
   * @param id the {@code ItemIdentifier} of the data being processed
   * @throws Napi4Exception 
   */
  void terminateMethodRequest(final ItemIdentifier id) throws Napi4Exception;
  
  /**
   * Polls next message from asynchronous messages queue.
   * 
   * Using this services a client can retrieve messages which are
   * sent asynchronously.
   * The maximal time for a delivery of asynchronous message to the client is implementation
   * dependent and shall be non-blocking.
   * In the worst case such message shall be send on the next polling cycle of
   * the client.
   * 
   * The sending service provides an internal queue from which messages must be read in a
   * first in, first out order. On implementations following CoLa v2 specification no polling is
   * needed, however it might be performed on troubleshooting and testing purposes.
   * 
   * A possibility of an empty queue is announced by a POLL_ASYNC_NOTHING_RESPONSE answer.
   * 
   * @throws Napi4Exception 
   */
  void pollAsyncRequest() throws Napi4Exception;
}
