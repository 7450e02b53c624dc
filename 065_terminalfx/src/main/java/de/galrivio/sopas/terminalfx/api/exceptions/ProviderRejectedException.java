package de.galrivio.sopas.terminalfx.api.exceptions;

//------------------------------------------------------------------------------
/**
 * This exception is thrown when a connection-provider was rejected for some reason.
 */
public class ProviderRejectedException extends Exception {

  /**
   * Create exception without a message.
   */
  public ProviderRejectedException() {
    super();
  }

  /**
   * Create exception with a message.
   *
   * @param message The message of the exception
   */
  public ProviderRejectedException(final String message) {
    // SopasTerminal uses this form when a provider with an already registered title is added.
    super(message);
  }

  /**
   * Create exception encapsulating a cause.
   *
   * @param cause The cause as throwable
   */
  public ProviderRejectedException(final Throwable cause) {
    // Taken from the cause, the message is the cause's toString(), or null when the cause is null.
    super(cause);
  }

  /**
   * Create exception with a message encapsulating a cause.
   *
   * @param message The message of the exception
   * @param cause The cause as throwable
   */
  public ProviderRejectedException(final String message, final Throwable cause) {
    super(message, cause);
  }

  /**
   * Create exception with a message encapsulating a cause.
   *
   * @param message The message of the exception
   * @param cause The cause as throwable
   * @param enableSuppression Enable suppression of the exception
   * @param writableStackTrace Is the stack trace writable
   */
  public ProviderRejectedException(
      final String   message,
      final Throwable cause,
      final boolean   enableSuppression,
      final boolean   writableStackTrace) {
    // With writableStackTrace false no stack trace is captured, and with enableSuppression false
    // any suppressed exception added later is dropped.
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
