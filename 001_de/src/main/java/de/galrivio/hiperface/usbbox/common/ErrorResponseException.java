package de.galrivio.hiperface.usbbox.common;

/**
 * <p>
 * This exception is thrown when either the USB Box or the connected  device reported an error. 
 * </p>
 * 
 * 
 */
public class ErrorResponseException extends Exception {
	
	/**
	 * The code is kept as passed in, so callers can react to the specific error instead of parsing
	 * the message text.
	 */
	private final ErrorCode m_errorCode;
	
	public ErrorResponseException(String message, ErrorCode errorCode) {
	    super(message);
	    m_errorCode = errorCode;
    }

	public ErrorCode getNapiErrorCode() {
	    return m_errorCode;
    }

}
