/*
 * Two-state value used for XML, with static helpers that convert to and from boolean.
 */
package de.galrivio.sopas.settingseditor.model;

public enum OnOff
{
  ON,
  OFF;
  
  public static OnOff fromBoolean(boolean b)
  {
    return b ? ON : OFF;
  }
  
  /**
   * Only ON gives true; OFF and null give false.
   */
  public static boolean toBoolean(OnOff e)
  {
    if (e == ON)
    {
      return true;
    }
    return false;
  }
}
