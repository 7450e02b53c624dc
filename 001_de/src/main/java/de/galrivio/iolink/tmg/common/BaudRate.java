/*
 * Maps the driver's baud-rate codes 0, 1 and 2 to the three rates; fromNative throws TmgException
 * for any other code, such as 3.
 */
package de.galrivio.iolink.tmg.common;

import de.galrivio.iolink.tmg.v2.TmgException;

public enum BaudRate
{
  _19200,
  _38400,
  _230400;

  public static BaudRate fromNative(int a_value) throws TmgException
  {
    switch (a_value)
    {
      case 0 : return _19200;
      case 1 : return _38400;
      case 2 : return _230400;

      default:
      {
        final String l_msg = String.format("Unknown Value from driver: %d is not a supported BaudRate.", a_value);
        throw new TmgException(l_msg);
      }
    }
  }
}
