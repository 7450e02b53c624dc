package de.galrivio.sopas.communication.sync.napi4;

/**
 * The {@code Napi4Exception} class is an abstract base class for checked exceptions thrown from
 * NAPI v4 implementation. It consists of derived exceptions which indicate 
 * erroneous messages or implementation errors.
 * 
 * Some examples:
 *  1. An {@code ErrorResponseException} that indicates that an {@code ErrorResponse} message was received by 
 * the client. 
 *  2. A {@code MethodTerminatedException} that indicates that an method was terminated by itself.
 * <p>   
 * In any case an implementation should react that on standard way.
 *
 * @see ErrorResponseException
 */
public abstract class Napi4Exception extends Exception {
  
  /**
   * Creates an {@code Napi4Exception}.
   */
  public Napi4Exception() {
    // The class is abstract, so a concrete subclass must be thrown. Subclasses such as
    // AccessModeException and ErrorResponseException use this constructor, which leaves the
    // message null.
    super();
  }
  
  /**
   * Creates an {@code Napi4Exception} bound to the specified message.
   *
   * @param message a description of the failure
   */
  public Napi4Exception(String message) {
    super(message);
  }
  
  /**
   * Creates an {@code Napi4Exception} bound to the specified message and a {@code Throwable}.
   *
   * @param message a description of the failure
   * @param cause the cause of the exception, if any
   */
  public Napi4Exception(String message, Throwable cause) {
    super(message, cause);
  }
}
