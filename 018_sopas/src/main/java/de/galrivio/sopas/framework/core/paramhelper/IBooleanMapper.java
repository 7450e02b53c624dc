package de.galrivio.sopas.framework.core.paramhelper;

import java.text.ParseException;

/**
 * Interface for class that handles the conversion of a <code>boolean</code> value to and from a <code>String</code>.
 * 
 * 
 */
public interface IBooleanMapper
{
  
  /**
   * Parses a String into a boolean.
   * @param p_str The String to change into boolean.
   * @return The boolean.
   * @throws ParseException if the string cannot be parsed. 
   */
  public boolean toBoolean( String p_str ) throws ParseException;
  
  /**
   * Formats a boolean into a String.
   * @param p_boolean The boolean.
   * @return The String.
   */
  public String toString( boolean p_boolean );
  
}
