/*
 * Checked exception for input that breaks the value syntax; both constructors hand message and
 * optional cause directly to Exception.
 */
package de.galrivio.sopas.serializer.defvalue;

/**
 * Thrown when a default value or a value string does not fit the syntax of the
 * {@link Scanner} or the type it is read for.
 */
public class ParseException extends Exception
{

  private static final long serialVersionUID = 1L;

  public ParseException(String message)
  {
    super(message);
  }

  public ParseException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
