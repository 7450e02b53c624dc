package de.galrivio.sopas.scl.iolink;

/**
 * The Enum TransparentModeParity.
 */
public enum TransparentModeParity {

  /** Odd parity. */
  ODD(2),
  /** Even parity. */
  EVEN(6),
  /** No parity. */
  NONE(0);

  private int m_transValue;

  private TransparentModeParity(final int transValue) {
    m_transValue = transValue;
  }

  /**
   * The values 2, 6 and 0 equal TRANSFLAGS_ODDPARITY, TRANSFLAGS_EVENPARITY and
   * TRANSFLAGS_NOPARITY in TransparentModeParameters.
   */
  public int getTransparentModeValue() {
    return m_transValue;
  }
}
