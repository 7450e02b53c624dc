/*
 * Lists the port commands for setCommand, each with the integer code toNative passes to the
 * driver.
 */
package de.galrivio.iolink.tmg.v2;

public enum Command
{
  FALLBACK(5),
  PD_OUT_VALID(6),
  PD_OUT_INVALID(7),
  OPERATE(8),
  RESTART(9);

  private final int m_nativeValue;

  private Command(int a_nativeValue)
  {
    m_nativeValue = a_nativeValue;
  }

  public int toNative()
  {
    return m_nativeValue;
  }
}
