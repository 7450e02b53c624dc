/*
 * Checked exception for a failed type-text conversion; both constructors pass message and optional
 * cause unchanged to Exception.
 */
package de.galrivio.sopas.typesystem.serialization;

/**
 * Thrown when a type element cannot be converted to its text form or back.
 */
public class ConverterException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConverterException(final String p_message) {
    super(p_message);
  }

  public ConverterException(final String p_message, final Throwable p_cause) {
    super(p_message, p_cause);
  }
}
