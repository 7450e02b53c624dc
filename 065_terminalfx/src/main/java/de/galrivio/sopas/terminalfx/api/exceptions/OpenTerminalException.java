package de.galrivio.sopas.terminalfx.api.exceptions;

//------------------------------------------------------------------------------
/**
 * This exception is thrown when a terminal could not be opened.
 */
public class OpenTerminalException extends Exception {

  /**
   * Create terminal exception without a message.
   */
  public OpenTerminalException() {
    super();
  }

  /**
   * Create terminal exception with a message.
   *
   * @param message The message of the exception
   */
  public OpenTerminalException(final String message) {
    super(message);
  }

  /**
   * Create terminal exception encapsulating a cause.
   *
   * @param cause The cause as throwable
   */
  public OpenTerminalException(final Throwable cause) {
    // Taken from the cause, the message is the cause's toString(), or null when the cause is null.
    super(cause);
  }

  /**
   * Create terminal exception with a message encapsulating a cause.
   *
   * @param message The message of the exception
   * @param cause The cause as throwable
   */
  public OpenTerminalException(final String message, final Throwable cause) {
    super(message, cause);
  }

  /**
   * Create terminal exception with a message encapsulating a cause.
   *
   * @param message The message of the exception
   * @param cause The cause as throwable
   * @param enableSuppression Enable suppression of the exception
   * @param writableStackTrace Is the stack trace writable
   */
  public OpenTerminalException(
      String   message,
      Throwable cause,
      boolean   enableSuppression,
      boolean   writableStackTrace) {
    // With writableStackTrace false no stack trace is captured, and with enableSuppression false
    // any suppressed exception added later is dropped; the shorter constructors keep both enabled.
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
