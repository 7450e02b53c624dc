/*
 * Unchecked root of the GenTL error types, so callers need not declare it; both constructors pass
 * the message and the optional cause straight to RuntimeException.
 */
package org.talrevia.gentl;

/**
 * Base of the errors a GenTL producer reports through this wrapper. The native code throws the
 * subclass that matches the GenTL error code, with the producer's error text as message.
 */
public class GenTLException extends RuntimeException {

  public GenTLException(String message) {
    super(message);
  }

  public GenTLException(String message, Throwable cause) {
    super(message, cause);
  }

}
