package de.galrivio.sopas.one.cloudservices.api.error;

/**
 * Factory class for creating {@link ICloudError}s.
 */
public class CloudErrors
{
	private CloudErrors()
	{
	}

	/**
	 * Creates a new {@link ICloudError}.
	 * 
	 * @param code
	 *            must be non-negative
	 * @param message
	 *            the error message, <code>null</code> is mapped to an empty string
	 * @param cause
	 *            the cause of the error
	 * @return the new error
	 */
	public static ICloudError newCloudError(int code, String message, Throwable cause)
	{
		// Zero is accepted; only negative codes throw, before any error object is created.
		if (code < 0)
			throw new IllegalArgumentException("Code must not be negative!");

		return createCloudError(code, message, cause);
	}

	/**
	 * Only newCloudError calls this, after the code check.
	 */
	private static final ICloudError createCloudError(int code, String message, Throwable cause)
	{
		return new CloudErrorErrorImpl(code, message, cause);
	}

	/*
	 * Immutable implementation of ICloudError.
	 */
	@SuppressWarnings("all")
	private static class CloudErrorErrorImpl implements ICloudError
	{
		private final int m_code;
		private final String m_errorString;
		private final Throwable m_cause;

		private CloudErrorErrorImpl(int code, String error, Throwable cause)
		{
			m_code = code;
			// Normalised here so getMessage never returns null. The cause is kept as given and may
			// be null.
			m_errorString = (error == null) ? "" : error;
			m_cause = cause;
		}

		@Override
		public int getCode()
		{
			return m_code;
		}

		@Override
		public String getMessage()
		{
			return m_errorString;
		}

		@Override
		public Throwable getCause()
		{
			return m_cause;
		}
	}
}
