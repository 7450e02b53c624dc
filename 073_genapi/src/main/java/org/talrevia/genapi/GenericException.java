/*
 * Unchecked exception for native errors, with an optional Java cause; as a RuntimeException it
 * needs no throws clause on the wrapper methods.
 */
package org.talrevia.genapi;

/**
 * Base of the errors the native GenApi reports (missing node, access denied, out of range, ...).
 * The native code throws it with the message of the GenApi exception.
 */
public class GenericException extends RuntimeException {

  public GenericException(String message) {
    super(message);
  }

  public GenericException(String message, Throwable cause) {
    super(message, cause);
  }

}
