/*
 * Lists the bit rates offered for IO-Link transparent mode. Each constant carries its rate in
 * baud, which getBaudrate hands to the serial configuration and to the transparent-mode call.
 */
package de.galrivio.sopas.scl.iolink;

/**
 * Baud rates available for the IO-Link transparent mode.
 */
public enum TransparentModeBaudrates {

  _1200BAUD(1200),
  _2400BAUD(2400),
  _4800BAUD(4800),
  _9600BAUD(9600),
  _19200BAUD(19200),
  _38400BAUD(38400),
  _57600BAUD(57600),
  _115200BAUD(115200),
  _230400BAUD(230400);

  private int m_baudrate;

  private TransparentModeBaudrates(int baudrate) {
    m_baudrate = baudrate;
  }

  public int getBaudrate() {
    return m_baudrate;
  }

}
