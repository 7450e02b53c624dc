/*
 * Signals that no answer arrived in time, as a Napi4Exception subtype that callers can catch apart
 * from connection or protocol failures. Each constructor passes its arguments unchanged to the
 * Napi4Exception constructor of the same form.
 */
package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown to indicate that the device did not answer a request in time.
 */
public class TimeoutException extends Napi4Exception {

  /**
   * Creates a {@code TimeoutException} without detail message.
   */
  public TimeoutException() {
    super();
  }

  /**
   * Creates a {@code TimeoutException} with the specified detail message.
   *
   * @param message a description of the failure
   */
  public TimeoutException(String message) {
    super(message);
  }

  /**
   * Creates a {@code TimeoutException} with the specified detail message and cause.
   *
   * @param message a description of the failure
   * @param cause the cause of the exception, if any
   */
  public TimeoutException(String message, Throwable cause) {
    // Pass the cause when a lower-level timeout triggered this one, so that its trace is kept.
    super(message, cause);
  }
}
