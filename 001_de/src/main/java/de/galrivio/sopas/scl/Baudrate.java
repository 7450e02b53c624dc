package de.galrivio.sopas.scl;

/**
 * The supported baudrate for serial communication.<BR>
 * 
 * {@scl.api.type ENUM}
 */
public enum Baudrate {
  /** 1200 Baud. */
  _1200,
  /** 2400 Baud. */
  _2400,
  /** 4800 Baud. */
  _4800,
  /** 9600 Baud. */
  _9600,
  /** 19200 Baud. */
  _19200,
  /** 38400 Baud. */
  _38400,
  /** 57600 Baud. */
  _57600,
  /** 115200 Baud. */
  _115200,
  /** 230400 Baud. */
  _230400,
  /** 250000 Baud. */
  _250000,
  /** 460800 Baud. */
  _460800,
  /** 500000 Baud. */
  _500000,
  /** 921600 Baud. */
  _921600;

  /** 
   * Returns a textual representation of the baudrate.
   * 
   * @return A textual representation of the baudrate.
   */
  public String asString() {
    // The leading underscore exists only because a name cannot start with a digit. For example,
    // _9600 gives "9600".
    return name().substring(1);
  }
}
