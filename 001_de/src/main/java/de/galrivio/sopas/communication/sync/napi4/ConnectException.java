/*
 * Reports a failed or lost connection, or a request that could not reach the device, as its own
 * Napi4Exception subtype, so callers can catch it apart from timeouts or protocol errors. Each
 * constructor passes its arguments unchanged to the Napi4Exception constructor of the same form.
 */
package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown to indicate that the connection to the device failed or was lost, or that a request could not be passed to it.
 */
public class ConnectException extends Napi4Exception {

  /**
   * Creates a {@code ConnectException} without detail message.
   */
  public ConnectException() {
    super();
  }

  /**
   * Creates a {@code ConnectException} with the specified detail message.
   *
   * @param message a description of the failure
   */
  public ConnectException(String message) {
    super(message);
  }

  /**
   * Creates a {@code ConnectException} with the specified detail message and cause.
   *
   * @param message a description of the failure
   * @param cause the cause of the exception, if any
   */
  public ConnectException(String message, Throwable cause) {
    // Keep the lower-level exception as cause so the original failure appears in the stack trace.
    super(message, cause);
  }
}
