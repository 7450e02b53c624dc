package de.galrivio.div05.firmwaredownload.standalone;

/**
 * Exception for cryptographic errors
  */
public class CryptException extends Exception
{
  /**
   * Exception constructor
   *
   * @param message   describes error that caused exception
   */
  public CryptException(String message) 
  {
    // A checked exception, so callers must catch it or declare it. It carries only a message and
    // no cause.
    super(message);
  }
} // End of CryptException class
