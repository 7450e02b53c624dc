/*
 * Marks a GenTL function or info that the producer lacks; both constructors hand the message and
 * the cause unchanged to GenTLException.
 */
package org.talrevia.gentl;

/**
 * GC_ERR_NOT_IMPLEMENTED: the producer does not implement the requested function or info.
 */
public class NotImplementedException extends GenTLException {

  public NotImplementedException(String message) {
    super(message);
  }

  public NotImplementedException(String message, Throwable cause) {
    super(message, cause);
  }

}
