package de.galrivio.sopas.framework.core.paramhelper;

import de.galrivio.sopas.framework.common.TypeCheckException;

import java.text.ParseException;

/**
 * Interface for parameters containing text.
 * 
 * 
 */
public interface IStringParameterHelper extends IParameterHelper {
  
  /**
   * Gets the value of this scalar parameter.
   * @return The current value, represented as a String.
   * @throws TypeCheckException When this is not a String data type.
   */
  String getStringValue() throws TypeCheckException;
  
  /**
   * Takes a String and writes it to the given parameter.
   * @param p_string The text to write.
   * @return <code>true</code> if the parameter could be written successfully to the device, <code>false</code> if not.
   * @throws ParseException If the String cannot be converted for this parameter.
   */
  boolean setStringValue(String p_string) throws ParseException;
  
}
