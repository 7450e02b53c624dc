/*
 * GenTL error for an expired timeout; both constructors only forward the message and the cause to
 * GenTLException.
 */
package org.talrevia.gentl;

/**
 * GC_ERR_TIMEOUT: the timeout of a wait or request expired.
 */
public class TimeoutException extends GenTLException {

  public TimeoutException(String message) {
    super(message);
  }

  public TimeoutException(String message, Throwable cause) {
    super(message, cause);
  }

}
