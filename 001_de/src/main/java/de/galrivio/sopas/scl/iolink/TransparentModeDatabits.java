/*
 * Maps data-bit counts to transmission flag values: 7 bits gives 0 and 8 bits gives 1, matching
 * TRANSFLAGS_7BIT and TRANSFLAGS_8BIT.
 */
package de.galrivio.sopas.scl.iolink;

/**
 * The Enum TransparentModeDatabits.
 */
public enum TransparentModeDatabits {

  /** 7 bit. */
  _7(0),
  /** 8 bit. */
  _8(1);

  private int m_transValue;

  private TransparentModeDatabits(int transValue) {
    m_transValue = transValue;
  }

  public int getTransparentModeValue() {
    return m_transValue;
  }

}
