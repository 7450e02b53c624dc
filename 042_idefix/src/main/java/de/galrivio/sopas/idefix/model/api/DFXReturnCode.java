package de.galrivio.sopas.idefix.model.api;

import javax.annotation.Nonnull;

/**
 * Container for a return code.
 * @param <T> The return code enumeration type.
 */
public class DFXReturnCode<T extends Enum<T>> {

  private final Exception m_exception;
  private final T m_returnCode;

  /**
   * Constructor for a Return code with no exception.
   *
   * @param returnCode The result enumeration value.
   */
  public DFXReturnCode(@Nonnull final T returnCode) {
    // Codes built without an exception always report null from getException().
    this(returnCode, null);
  }

  /**
   * Constructor for a return value with an exception.
   *
   * @param returnCode The result enum value.
   * @param exception The occurred exception.
   */
  public DFXReturnCode(@Nonnull final T returnCode, final Exception exception) {
    m_returnCode = returnCode;
    m_exception = exception;
  }

  /**
   * Getter for the enum value.
   *
   * @return return the enum value.
   */
  public T getReturnCode() {
    return m_returnCode;
  }

  /**
   * Getter for the Exception.
   *
   * @return The occured exception.
   */
  public Exception getException() {
    return m_exception;
  }
}
