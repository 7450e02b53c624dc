/*
 * Serial data-bit counts 5 to 8; asString drops the leading underscore, so _7 gives "7".
 */
package de.galrivio.sopas.scl;

public enum Databits
{
  _5,
  _6,
  _7,
  _8;

  public String asString()
  {
    return name().substring(1);
  }
  
  
}
