package de.galrivio.sopas.et.rest.adapter.api.exceptions;

/**
 * Exception class fired when creating a device adapter fails due to
 * an unsupported device.
 */
public class UnsupportedTargetException extends Exception
{
	/** Defines the error code. */
	public enum ErrorCode
	{
		/** The device API version is lower than this RestAdapter version expects. */
		REST_API_TOO_LOW,

		/** The device provided no valid API information. */
		INVALID_API_INFORMATION
	}

	private static final long serialVersionUID = -2832543130844103709L;

	/**
	 * Fixed at construction so callers can tell a too-low API version from missing API
	 * information.
	 */
	private final ErrorCode m_code;

	/**
	 * Creates a new instance.
	 * @param code The error code. Must not be null.
	 */
	public UnsupportedTargetException(ErrorCode code)
	{
		// Stored unchecked, so a null passed here is what getErrorCode returns.
		m_code = code;
	}

	/**
	 * Gets the error code.
	 * @return The error code.
	 */
	public ErrorCode getErrorCode()
	{
		return m_code;
	}
}
