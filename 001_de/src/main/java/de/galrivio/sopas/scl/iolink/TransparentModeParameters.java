package de.galrivio.sopas.scl.iolink;

/**
 * Parameters for the transparent mode operation.
 * 
 */
public class TransparentModeParameters {

  /**
   * Its bytes in the platform default charset form the default return pattern. Being plain ASCII,
   * it gives 22 bytes, which is also the default return pattern length.
   */
  private static final String MAGIC_SENTENCE = "CanWeSpeakIOLinkAgain?";

  /**
   * Transmission flags to determine the different parity and data bit settings.
   */
  public static final int TRANSFLAGS_7BIT = 0;

  /** The Constant TRANSFLAGS_8BIT. */
  public static final int TRANSFLAGS_8BIT = 1;

  /** The Constant TRANSFLAGS_NOPARITY. */
  public static final int TRANSFLAGS_NOPARITY = 0;

  /** The Constant TRANSFLAGS_ODDPARITY. */
  public static final int TRANSFLAGS_ODDPARITY = 2;

  /** The Constant TRANSFLAGS_EVENPARITY. */
  public static final int TRANSFLAGS_EVENPARITY = 6;

  /** The Constant TRANSFLAGS_MSBFIRST. */
  public static final int TRANSFLAGS_MSBFIRST = 0;

  /** The Constant TRANSFLAGS_LSBFIRST. */
  public static final int TRANSFLAGS_LSBFIRST = 8;

  /**
   * Behaviour of the transmission.
   */
  public static final int TRANSFLAGS_SENDRETURN = 0; // the transmission is excecuted and a pattern in return is detected

  /** The Constant TRANSFLAGS_DONTSENDRETURN. */
  public static final int TRANSFLAGS_DONTSENDRETURN = 16; // the return is not sent to the IO-Link devices

  /** The Constant TRANSFLAGS_ECHO. */
  public static final int TRANSFLAGS_ECHO = 32;

  /**
   * At the end of the transmission, the power is not turned off.
   */
  public static final int TRANSFLAGS_NOPOWERATEND = 64;

  /** The Constant DEFAULT_POWER_DOWN_TIME. */
  private static final int DEFAULT_POWER_DOWN_TIME = 5000;
  
  /** The Constant DEFAULT_POWER_UP_RECOVERY_TIME. */
  private static final int DEFAULT_POWER_UP_RECOVERY_TIME = 2000;
  
  /** The Constant DEFAULT_INITIATE_WAKEUP. */
  private static final boolean DEFAULT_INITIATE_WAKEUP = true;
  
  /** The Constant DEFAULT_WAKEUP_REACTION_TIME. */
  private static final int DEFAULT_WAKEUP_REACTION_TIME = 4000;
  
  /** The Constant DEFAULT_TRANSMISSION_FLAGS. */
  private static final int DEFAULT_TRANSMISSION_FLAGS = TRANSFLAGS_LSBFIRST | TRANSFLAGS_8BIT;
  
  /** The Constant DEFAULT_BAUDRATE. */
  private static final TransparentModeBaudrates DEFAULT_BAUDRATE = TransparentModeBaudrates._38400BAUD;
  
  /** The Constant DEFAULT_START_PATTERN_LENGTH. */
  private static final int DEFAULT_START_PATTERN_LENGTH = 0;
  
  /** The Constant DEFAULT_START_PATTERN_WAIT_TIME. */
  private static final int DEFAULT_START_PATTERN_WAIT_TIME = 0;
  
  /** The Constant DEFAULT_RETURN_PATTERN_RECOGNITION_ACTIVATION_TIME. */
  private static final int DEFAULT_RETURN_PATTERN_RECOGNITION_ACTIVATION_TIME = 100;
  
  /** The Constant DEFAULT_RETURN_PATTERN_LENGTH. */
  private static final int DEFAULT_RETURN_PATTERN_LENGTH = MAGIC_SENTENCE.getBytes().length;
  
  /** The Constant DEFAULT_POWER_DOWN_AFTER_RETURN_TIME. */
  private static final int DEFAULT_POWER_DOWN_AFTER_RETURN_TIME = 1000;
  
  /** The Constant DEFAULT_STARTING_PATTERN. */
  private static final byte[] DEFAULT_STARTING_PATTERN = new byte[0];
  
  /** The Constant DEFAULT_RETURN_PATTERN. */
  private static final byte[] DEFAULT_RETURN_PATTERN = MAGIC_SENTENCE.getBytes();

  /**
   * Every field starts at its default, so a new instance is usable as is. The setters make no
   * range or null checks.
   */
  private int m_powerDownTime = DEFAULT_POWER_DOWN_TIME;
  private int m_powerUpRecoveryTime = DEFAULT_POWER_UP_RECOVERY_TIME;
  private boolean m_initiateWakeup = DEFAULT_INITIATE_WAKEUP;
  private int m_wakeupReactionTime = DEFAULT_WAKEUP_REACTION_TIME;
  /**
   * Default 9, being TRANSFLAGS_LSBFIRST (8) OR TRANSFLAGS_8BIT (1). That means least significant
   * bit first, 8 data bits and no parity (0).
   */
  private int m_transmissionFlags = DEFAULT_TRANSMISSION_FLAGS;
  private TransparentModeBaudrates m_baudrate = DEFAULT_BAUDRATE;
  /**
   * The start pattern length is kept apart from the pattern array. Both default to empty: 0 and a
   * zero-length array.
   */
  private int m_startPatternLenth = DEFAULT_START_PATTERN_LENGTH;
  private int m_startPatternWaitTime = DEFAULT_START_PATTERN_WAIT_TIME;
  private int m_returnPatternRecognitionActivationTime = DEFAULT_RETURN_PATTERN_RECOGNITION_ACTIVATION_TIME;
  /**
   * Defaults to the byte length of the default return pattern, 22. It does not follow
   * setReturnPattern.
   */
  private int m_returnPatternLength = DEFAULT_RETURN_PATTERN_LENGTH;
  private int m_powerDownAfterReturnTime = DEFAULT_POWER_DOWN_AFTER_RETURN_TIME;
  /**
   * The default arrays are shared by every instance and returned as is by the getters, so writing
   * into one changes the default everywhere.
   */
  private byte[] m_startingPattern = DEFAULT_STARTING_PATTERN;
  private byte[] m_returnPattern = DEFAULT_RETURN_PATTERN;

  /**
   * Gets the power down time.
   * 
   * @return Time [ms] the IO-Link pins Power 1 and Power 2 are switchen off.
   */
  public int getPowerDownTime() {
    return m_powerDownTime;
  }

  /**
   * Sets the power down time.
   * 
   * @param powerDownTime
   *          Time [ms] the IO-Link pins Power 1 and Power 2 are switchen off.
   */
  public void setPowerDownTime(final int powerDownTime) {
    // In milliseconds, default 5000.
    m_powerDownTime = powerDownTime;
  }

  /**
   * Gets the power up recovery time.
   * 
   * @return After the power supply has switched on.
   */
  public int getPowerUpRecoveryTime() {
    return m_powerUpRecoveryTime;
  }

  /**
   * Sets the power up recovery time.
   * 
   * @param powerUpRecoveryTime
   *          After the power supply has switched on.
   */
  public void setPowerUpRecoveryTime(final int powerUpRecoveryTime) {
    // In milliseconds, default 2000.
    m_powerUpRecoveryTime = powerUpRecoveryTime;
  }

  /**
   * Checks if is initiate wakeup.
   * 
   * @return if after power-up a sequence is sent to switch in the transparent
   *         mode
   */
  public boolean isInitiateWakeup() {
    return m_initiateWakeup;
  }

  /**
   * Sets the initiate wakeup.
   * 
   * @param initiateWakeup
   *          if after power-up a sequence is sent to switch in the transparent
   *          mode
   */
  public void setInitiateWakeup(final boolean initiateWakeup) {
    // When false, no wake-up sequence is sent after power-up. The default is true.
    m_initiateWakeup = initiateWakeup;
  }

  /**
   * Gets the wakeup reaction time.
   * 
   * @return the time in milliseconds to wait for the IO-Link device to switch
   *         into the transparent mode.
   */
  public int getWakeupReactionTime() {
    return m_wakeupReactionTime;
  }

  /**
   * Sets the wakeup reaction time.
   * 
   * @param wakeupReactionTime
   *          the time in milliseconds to wait for the IO-Link device to switch
   *          into the transparent mode.
   */
  public void setWakeupReactionTime(final int wakeupReactionTime) {
    // In milliseconds, default 4000.
    m_wakeupReactionTime = wakeupReactionTime;
  }

  /**
   * Gets the transmission flags.
   * 
   * Used to determine the different parity and data bit settings TRANSFLAGS_ODDPARITY TRANSFLAGS_EVENPARITY
   * TRANSFLAGS_NOPARITY TRANSFLAGS_7BIT TRANSFLAGS_8BIT TRANSFLAGS_MSBFIRST --> Order of the bits in the byte at the
   * transmission and reception TRANSFLAGS_LSBFIRST --> Order of the bits in the byte at the transmission and reception.
   * 
   * @return the transmission flags
   */
  public int getTransmissionFlags() {
    return m_transmissionFlags;
  }

  /**
   * Sets the transmission flags.
   * 
   * @param transmissionFlags
   *          to set
   */
  public void setTransmissionFlags(final int transmissionFlags) {
    // Combine at most one value from each group with bitwise OR. For example,
    // TRANSFLAGS_EVENPARITY | TRANSFLAGS_8BIT | TRANSFLAGS_LSBFIRST = 6 | 1 | 8 = 15.
    m_transmissionFlags = transmissionFlags;
  }

  /**
   * Gets the baudrate.
   * 
   * @return the baudrate
   */
  public TransparentModeBaudrates getBaudrate() {
    return m_baudrate;
  }

  /**
   * Sets the baudrate.
   * 
   * @param baudrate
   *          to set
   */
  public void setBaudrate(final TransparentModeBaudrates baudrate) {
    // The master receives getBaudrate().getBaudrate(). disableTransparentMode opens the serial
    // port at the same rate, so both calls rely on this one setting.
    m_baudrate = baudrate;
  }

  /**
   * Gets the start pattern lenth.
   * 
   * @return the start pattern lenth
   */
  public int getStartPatternLenth() {
    return m_startPatternLenth;
  }

  /**
   * Sets the start pattern lenth.
   * 
   * @param startPatternLenth
   *          the new start pattern lenth
   */
  public void setStartPatternLenth(final int startPatternLenth) {
    // Keep this in step with the starting pattern array; setStartingPattern does not update it.
    m_startPatternLenth = startPatternLenth;
  }

  /**
   * Gets the start pattern wait time.
   * 
   * @return Time [ms] to be waited after the sending of the start pattern
   */
  public int getStartPatternWaitTime() {
    return m_startPatternWaitTime;
  }

  /**
   * Sets the start pattern wait time.
   * 
   * @param startPatternWaitTime
   *          Time [ms] to be waited after the sending of the start pattern
   */
  public void setStartPatternWaitTime(final int startPatternWaitTime) {
    m_startPatternWaitTime = startPatternWaitTime;
  }

  /**
   * Gets the return pattern recognition activation time.
   * 
   * @return Time [ms] after which the activation of pattern recognition is
   *         activated.
   */
  public int getReturnPatternRecognitionActivationTime() {
    return m_returnPatternRecognitionActivationTime;
  }

  /**
   * Sets the return pattern recognition activation time.
   * 
   * @param returnPatternRecognitionActivationTime
   *          Time [ms] after which the activation of pattern recognition is
   *          activated.
   */
  public void setReturnPatternRecognitionActivationTime(final int returnPatternRecognitionActivationTime) {
    // In milliseconds, default 100.
    m_returnPatternRecognitionActivationTime = returnPatternRecognitionActivationTime;
  }

  /**
   * Gets the return pattern length.
   * 
   * @return the return pattern length
   */
  public int getReturnPatternLength() {
    return m_returnPatternLength;
  }

  /**
   * Sets the return pattern length.
   * 
   * @param returnPatternLength
   *          the new return pattern length
   */
  public void setReturnPatternLength(final int returnPatternLength) {
    // Keep this in step with the return pattern. With the default pattern it is 22.
    m_returnPatternLength = returnPatternLength;
  }

  /**
   * Gets the power down after return time.
   * 
   * @return the time [ms] in which the power of the IO-Link master is turned
   *         off for a short time, after the reception of the return pattern.
   */
  public int getPowerDownAfterReturnTime() {
    return m_powerDownAfterReturnTime;
  }

  /**
   * Sets the power down after return time.
   * 
   * @param powerDownAfterReturnTime
   *          the time [ms] in which the power of the IO-Link master is turned
   *          off for a short time, after the reception of the return pattern.
   */
  public void setPowerDownAfterReturnTime(final int powerDownAfterReturnTime) {
    // disableTransparentMode also sleeps three times this value once the bridge is found again,
    // e.g. 3000 ms for the default 1000.
    m_powerDownAfterReturnTime = powerDownAfterReturnTime;
  }

  /**
   * Gets the starting pattern.
   * 
   * @return the string used as start sentence in the transparent mode
   */
  public byte[] getStartingPattern() {
    return m_startingPattern;
  }

  /**
   * Sets the starting pattern.
   * 
   * @param startingPattern
   *          the string used as start sentence in the transparent mode
   */
  public void setStartingPattern(final byte[] startingPattern) {
    // Stored by reference, so later changes to the caller's array are seen here.
    m_startingPattern = startingPattern;
  }

  /**
   * Gets the return pattern.
   * 
   * @return the string used as a return sentence to terminate the transparent
   *         mode
   */
  public byte[] getReturnPattern() {
    return m_returnPattern;
  }

  /**
   * Sets the return pattern.
   * 
   * @param returnPattern
   *          the string used as a return sentence to terminate the transparent
   *          mode
   */
  public void setReturnPattern(final byte[] returnPattern) {
    // Stored by reference. enableTransparentMode passes this array to the master and
    // disableTransparentMode sends it over the serial port, so both use the same pattern. The
    // length field is not updated here.
    m_returnPattern = returnPattern;
  }

  /**
   * Gets the default power down time.
   * 
   * @return the default power down time
   */
  public static int getDefaultPowerDownTime() {
    return DEFAULT_POWER_DOWN_TIME;
  }

  /**
   * Gets the default power up recovery time.
   * 
   * @return the default power up recovery time
   */
  public static int getDefaultPowerUpRecoveryTime() {
    return DEFAULT_POWER_UP_RECOVERY_TIME;
  }

  /**
   * Checks if is default initiate wakeup.
   * 
   * @return true, if is default initiate wakeup
   */
  public static boolean isDefaultInitiateWakeup() {
    return DEFAULT_INITIATE_WAKEUP;
  }

  /**
   * Gets the default wakeup reaction time.
   * 
   * @return the default wakeup reaction time
   */
  public static int getDefaultWakeupReactionTime() {
    return DEFAULT_WAKEUP_REACTION_TIME;
  }

  /**
   * Gets the default transmission flags.
   * 
   * @return the default transmission flags
   */
  public static int getDefaultTransmissionFlags() {
    return DEFAULT_TRANSMISSION_FLAGS;
  }

  /**
   * Gets the default baudrate.
   * 
   * @return the default baudrate
   */
  public static TransparentModeBaudrates getDefaultBaudrate() {
    return DEFAULT_BAUDRATE;
  }

  /**
   * Gets the default start pattern length.
   * 
   * @return the default start pattern length
   */
  public static int getDefaultStartPatternLength() {
    return DEFAULT_START_PATTERN_LENGTH;
  }

  /**
   * Gets the default start pattern wait time.
   * 
   * @return the default start pattern wait time
   */
  public static int getDefaultStartPatternWaitTime() {
    return DEFAULT_START_PATTERN_WAIT_TIME;
  }

  /**
   * Gets the default return pattern recognition activation time.
   * 
   * @return the default return pattern recognition activation time
   */
  public static int getDefaultReturnPatternRecognitionActivationTime() {
    return DEFAULT_RETURN_PATTERN_RECOGNITION_ACTIVATION_TIME;
  }

  /**
   * Gets the default return pattern length.
   * 
   * @return the default return pattern length
   */
  public static int getDefaultReturnPatternLength() {
    return DEFAULT_RETURN_PATTERN_LENGTH;
  }

  /**
   * Gets the default power down after return time.
   * 
   * @return the default power down after return time
   */
  public static int getDefaultPowerDownAfterReturnTime() {
    return DEFAULT_POWER_DOWN_AFTER_RETURN_TIME;
  }

  /**
   * Gets the default starting pattern.
   * 
   * @return the default starting pattern
   */
  public static byte[] getDefaultStartingPattern() {
    // Returns the shared array itself, which new instances also use; writing into it changes their
    // starting pattern.
    return DEFAULT_STARTING_PATTERN;
  }

  /**
   * Gets the default return pattern.
   * 
   * @return the default return pattern
   */
  public static byte[] getDefaultReturnPattern() {
    // Returns the same shared array that new instances use; writing into it changes their return
    // pattern.
    return DEFAULT_RETURN_PATTERN;
  }


}
