/*
 * Reports a failure of the socket or port under a connection, as a Napi4Exception subtype that
 * callers can catch apart from connection or protocol failures. Each constructor passes its
 * arguments unchanged to the Napi4Exception constructor of the same form.
 */
package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown to indicate that the underlying socket or port of a connection failed.
 */
public class SocketException extends Napi4Exception {

  /**
   * Creates a {@code SocketException} without detail message.
   */
  public SocketException() {
    super();
  }

  /**
   * Creates a {@code SocketException} with the specified detail message.
   *
   * @param message a description of the failure
   */
  public SocketException(String message) {
    super(message);
  }

  /**
   * Creates a {@code SocketException} with the specified detail message and cause.
   *
   * @param message a description of the failure
   * @param cause the cause of the exception, if any
   */
  public SocketException(String message, Throwable cause) {
    // Usually wraps the I/O exception of the socket, which keeps its stack trace.
    super(message, cause);
  }
}
