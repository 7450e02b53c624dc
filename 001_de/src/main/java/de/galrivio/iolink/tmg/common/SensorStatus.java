/*
 * Translates the driver's integer sensor states: -1 is unknown, 0 not connected, 255 connected.
 */
package de.galrivio.iolink.tmg.common;

import de.galrivio.iolink.tmg.v2.TmgException;

public enum SensorStatus
{
  UNKNOWN(-1),
  SENSOR_NOT_CONNECTED(0),
  SENSOR_CONNECTED(+255);

  private final int m_nativeValue;

  private SensorStatus(int a_nativeValue)
  {
    m_nativeValue = a_nativeValue;
  }

  public int toNative()
  {
    return m_nativeValue;
  }

  /**
   * Scans the constants in order; any other code, such as 1, raises TmgException instead of
   * mapping to UNKNOWN.
   */
  public static SensorStatus fromNative(int a_value) throws TmgException
  {
    for (final SensorStatus s: values())
    {
      if (s.toNative() == a_value)
      {
        return s;
      }
    }
    final String l_msg = String.format("Unknown Value from driver: %d is not a supported SensorStatus.", a_value);
    throw new TmgException(l_msg);
  }
}
