/*
 * Signals that the connection or the device cannot handle a request, as a Napi4Exception subtype
 * that callers can catch apart from connection, timeout or protocol failures. Each constructor
 * passes its arguments unchanged to the Napi4Exception constructor of the same form.
 */
package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown to indicate that a request is not supported by the connection or the device.
 */
public class NotSupportedException extends Napi4Exception {

  /**
   * Creates a {@code NotSupportedException} without detail message.
   */
  public NotSupportedException() {
    super();
  }

  /**
   * Creates a {@code NotSupportedException} with the specified detail message.
   *
   * @param message a description of the failure
   */
  public NotSupportedException(String message) {
    super(message);
  }

  /**
   * Creates a {@code NotSupportedException} with the specified detail message and cause.
   *
   * @param message a description of the failure
   * @param cause the cause of the exception, if any
   */
  public NotSupportedException(String message, Throwable cause) {
    // Pass the cause so that the underlying error stays visible in the exception chain.
    super(message, cause);
  }
}
