package de.galrivio.sopas.communication.sync.napi4;

/**
 * Let us to send messages via wire (or other types of connections)
 * and to receive messages from wire (or other types of connections)
 * 
 */public
interface INapi4Connection {
  
  /**
   * Registers a listener for received messages.
   *
   * @param listener the listener to add
   */
  void addMessageListener(IMessageListener listener);
  
  /**
   * Unregisters a listener for received messages.
   *
   * @param listener the listener to remove
   */
  void removeMessageListener(IMessageListener listener);
  
  /**
   * Registers a listener for communication errors.
   *
   * @param listener the listener to add
   */
  void addErrorListener(IErrorListener listener);
   
  /**
   * Unregisters a listener for communication errors.
   *
   * @param listener the listener to remove
   */
  void removeErrorListener(IErrorListener listener);
  
  /**
   * Sends a message over the connection.
   *
   * @param msg the message to send
   * @throws Napi4Exception 
   */
  void send(final Napi4Message msg) throws Napi4Exception;
}
