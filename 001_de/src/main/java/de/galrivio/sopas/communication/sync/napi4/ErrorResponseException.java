package de.galrivio.sopas.communication.sync.napi4;

/**
 * The class {@code ErrorResponseException} is a checked exception class
 * which indicates that an {@code ErrorResponse} message was received by 
 * the client. 
 * @see INapi4Client#errorResponse(int)
 */
public final class ErrorResponseException extends Napi4Exception {
  
  /**
   * Kept exactly as the ErrorResponse supplied it; no range check, so zero or negative offsets are
   * stored unchanged.
   */
  private final int m_errorIndex;
  
  /**
   * Creates an exception based on the offset of the original message. 
   *
   * @param errorIndex the offset of the original message which caused the exception
   */
  public ErrorResponseException(int errorIndex) {
    super();
    m_errorIndex = errorIndex;
  }
  
  /**
   * Returns the error index contained in the {@code ErrorResponse} message.
   * 
   * @return the error index
   * @see INapi4Client#errorResponse(int)
   */
  public final int getErrorIndex() {
    return m_errorIndex;
  }
  
  @Override
  public String toString() {
    // The exception is built with no message text, so this string is the only place the index
    // shows up.
    StringBuilder l_ret = new StringBuilder("ErrorResponse index = ");
    l_ret.append(getErrorIndex());
    return l_ret.toString();
  }
}
