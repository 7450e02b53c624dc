/*
 * Holds a static helper that reads a signed Java byte as unsigned, so -56 becomes 200.
 */
package de.galrivio.iolink.tmg.common;

public final class TmgUtils
{
  /**
   * Default ctor.
   */
  private TmgUtils()
  {
    super();
  }

  public static int asUInt(byte a_value)
  {
    return 0xFF & a_value;
  }
}
