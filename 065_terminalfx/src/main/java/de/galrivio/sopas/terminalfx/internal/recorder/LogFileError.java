/*
 * Describes one malformed line found while reading a log file: a category whose description is
 * looked up in the localized resources on each call, the line number, which stays -1 until set,
 * and an optional cause.
 */
package de.galrivio.sopas.terminalfx.internal.recorder;

import de.galrivio.sopas.resources.ResourceDriver;

public class LogFileError {

  public enum LogFileErrorType {

    INVALID_DATEFORMAT("errors.invaliddateformat"),
    INVALID_LENGTH("errors.invalidlength"),
    INVALID_SEQUENCE_NUMBER("errors.invalidsequencenumber"),
    INVALID_COMTYPE("errors.invalidcomtype");

    private final String m_errorKey;

    LogFileErrorType(final String key) {
      this.m_errorKey = key;
    }

    public String getDescription() {
      return RES.getString(m_errorKey);
    }
  }

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LogFileError.class);

  /**
   * This field is not final because the reader creates the error before it knows the line and
   * fills in the number afterwards through setLineNumber.
   */
  private int m_lineNumber;
  private final LogFileErrorType m_errorType;
  private final Throwable m_throwable;

  public LogFileError(final LogFileErrorType type) {
    this(type, null);
  }

  public LogFileError(final LogFileErrorType type, final Throwable t) {
    this(-1, type, t);
  }

  public LogFileError(final int lineNumber, final LogFileErrorType type, final Throwable t) {
    m_lineNumber = lineNumber;
    m_errorType = type;
    m_throwable = t;
  }

  public void setLineNumber(final int line) {
    m_lineNumber = line;
  }

  public int getLineNumber() {
    return m_lineNumber;
  }

  public LogFileErrorType getType() {
    return m_errorType;
  }

  public Throwable getError() {
    return m_throwable;
  }

}
