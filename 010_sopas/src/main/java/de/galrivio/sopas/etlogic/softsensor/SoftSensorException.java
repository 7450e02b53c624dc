package de.galrivio.sopas.etlogic.softsensor;

import java.io.IOException;

/**
 * An exception that can occur when using a soft sensor.
 *
 */
public class SoftSensorException extends IOException
{
  
  /**
   * The code is the only detail this exception carries, so callers branch on it rather than on the
   * message.
   */
  public enum Code
  {
    /**
     * Missing some information to access the soft sensor.
     */
    SOFTSENSOR_INFO_MISSING,
    /**
     * The fingerprint is not trusted.
     */
    SOFTSENSOR_UNTRUSTED_BYUSER,
    /**
     * The fingerprint of the soft sensor is invalid.
     */
    SOFTSENSOR_FINGERPRINT_INVALID,
    /**
     * The location is not an integer.
     */
    SOFTSENSOR_LOCATION_INVALID,
    /**
     * The starting of the soft sensor failed.
     */
    SOFTSENSOR_START_FAILED,
    /**
     * Connection to the softsensor failed.
     */
    SOFTSENSOR_CONNECT_FAILED
    ;
    
  }
  
  /**
   * The exception code
   */
  private Code m_code;
  
  /**
   * Create a new soft sensor exception.
   * 
   * @param p_code the code of this exception
   */
  public SoftSensorException(Code p_code)
  {
    // No message or cause reaches IOException, so getMessage() returns null.
    m_code = p_code;
  }
  
  /**
   * Get the soft sensor exception code.
   * @return the exception code
   */
  public Code getCode()
  {
    return m_code;
  }

  
  
}
