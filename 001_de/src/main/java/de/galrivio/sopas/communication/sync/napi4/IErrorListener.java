package de.galrivio.sopas.communication.sync.napi4;

/**
 * Let us to listen for internal errors. This could be used
 * to terminate a server which interacts with a transport
 * whenever the transport has troubles.
 *
 */
public
interface IErrorListener {

  /**
   * 
   * Reports a communication error.
   * It indicates a system and/or network failure that may terminate further 
   * connections. 
   * In details: it notifies that something prevented a {@code Napi4Message} 
   * to be delivered to the target.
   * I.e. an error occurred while sending a {@code Napi4Message} over TCP/IP 
   * a connection can't be established, etc.
   * 
   *
   * @param info a string describing the problem
   * @param exception in case the error was caused by an exception
   */
  public void reportError(String info, Throwable exception);
}
