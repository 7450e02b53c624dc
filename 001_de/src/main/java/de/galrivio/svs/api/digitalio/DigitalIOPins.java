package de.galrivio.svs.api.digitalio;

/**
 * <p>Digital IO pin enumeration.</p>
 *
 */
public enum DigitalIOPins {
  /**
   * Digital sensor-in 1, input only
   */
  SENS_IN1,
  /**
   * Digital sensor-in 2, input only
   */
  SENS_IN2,
  /**
   * Digital IO pin 1, input and output
   */
  INOUT1,
  /**
   * Digital IO pin 2, input and output
   */
  INOUT2,
  /**
   * Digital IO pin 3, input and output
   */
  INOUT3,
  /**
   * Digital IO pin 4, input and output
   */
  INOUT4
}//enum
