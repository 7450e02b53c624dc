/*
 * Signals that a GenTL wait was aborted; both constructors only pass the message and the cause on
 * to GenTLException.
 */
package org.talrevia.gentl;

/**
 * GC_ERR_ABORT: a wait (for example for a new-buffer event) was aborted.
 */
public class AbortException extends GenTLException {

  public AbortException(String message) {
    super(message);
  }

  public AbortException(String message, Throwable cause) {
    super(message, cause);
  }

}
