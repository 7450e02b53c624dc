/*
 * Signals a received message that does not fit the expected exchange, as a Napi4Exception subtype
 * that callers can catch apart from connection, socket or timeout failures. Each constructor
 * passes its arguments unchanged to the Napi4Exception constructor of the same form.
 */
package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown to indicate that a message was received that does not fit the protocol, e.g. an unexpected response.
 */
public class ProtocolException extends Napi4Exception {

  /**
   * Creates a {@code ProtocolException} without detail message.
   */
  public ProtocolException() {
    super();
  }

  /**
   * Creates a {@code ProtocolException} with the specified detail message.
   *
   * @param message a description of the failure
   */
  public ProtocolException(String message) {
    super(message);
  }

  /**
   * Creates a {@code ProtocolException} with the specified detail message and cause.
   *
   * @param message a description of the failure
   * @param cause the cause of the exception, if any
   */
  public ProtocolException(String message, Throwable cause) {
    // Passing the parsing error as cause keeps its stack trace.
    super(message, cause);
  }
}
