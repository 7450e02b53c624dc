package de.galrivio.iolink.tmg.v2;

/**
 * Gaps are intentional: native values 2 and 5 to 9 have no constant here.
 */
public enum Mode
{
  SM_MODE_RESET(0), // Master is in "Power Down"
  /**
   * main checks for this mode before deciding whether to call setIOLinkMode.
   */
  SM_MODE_IOLINK_PREOP(1), // Master is in IO LINKmode Preoperate
  SM_MODE_SIO_INPUT(3), // Master is in SIO	input mode
  SM_MODE_SIO_OUTPUT(4), // Master is in SIO output mode
  SM_MODE_IOLINK_PREOP_FALLBACK(10), // IO Link Device is in Fallback
  													 // Mode
  SM_MODE_IOLINK_OPER_FALLBACK(11), // IO Link Device is in Fallback Mode
  											 // with operating Mode
  SM_MODE_IOLINK_OPERATE(12), // Master is in IO LINK mode operate
  SM_MODE_IOLINK_FALLBACK(13), // Master is in IO Link mode but no
  											 // Device connected (Fallback)
  ;

  private final int m_nativeValue;

  private Mode(final int a_modeIOLINKPreoperate)
  {
    m_nativeValue = a_modeIOLINKPreoperate;
  }

  public int toNative()
  {
    return m_nativeValue;
  }

  /**
   * Linear search over the eight constants. A code without a constant, such as 2, throws
   * TmgException.
   */
  public static Mode fromNative(final int a_nativeValue) throws TmgException
  {
    for (final Mode m: values())
    {
      if (m.toNative() == a_nativeValue)
      {
        return m;
      }
    }
    final String l_msg = String.format("Unknown Value from driver: %d is not a supported Mode2.", a_nativeValue);
    throw new TmgException(l_msg);
  }
}
