/*
 * A checked exception whose three constructors pass an optional message and cause straight to
 * Exception.
 */
package de.galrivio.sopas.zero.api.spc;

/**
  * This exception is thrown if a SPC file cannot be read or written
  */
public class SpcException extends Exception
{

  public SpcException()
  {
    super();
  }


  public SpcException(String message)
  {
    super(message);
  }


  public SpcException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
