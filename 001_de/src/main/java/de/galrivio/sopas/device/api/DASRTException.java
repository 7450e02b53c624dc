package de.galrivio.sopas.device.api;

/**
 * Thrown when a function fails cause of an error at SRT layer.
 *
 */
public class DASRTException extends DAException {


	/** Error number thrown by the server.
	 */
	private final int m_errorNumber;
	
	/**
	 * All known error codes.
	 */
	public enum DASRTErrorCode {
		OK                              (0),
		METHODIN_ACCESSDENIED           (1),
		METHODIN_UNKNOWNINDEX           (2),
		VARIABLE_UNKNOWNINDEX           (3),
		LOCAL_CONDITION_FAILED          (4),
		/**
		 * @deprecated INVALID_DATA should no longer be used.
		 */
		@Deprecated
		INVALID_DATA                    (5),
		/**
		 * @deprecated UNKNOWN_ERROR should no longer be used.
		 */
		@Deprecated
		UNKNOWN_ERROR                   (6),
		BUFFER_OVERFLOW                 (7),
		BUFFER_UNDERFLOW                (8),
		ERROR_UNKNOWN_TYPE              (9),
		VARIABLE_WRITE_ACCESSDENIED     (10),
		UNKNOWN_CMD_FOR_NAMESERVER      (11),
		UNKNOWN_COLA_COMMAND            (12),
		METHODIN_SERVER_BUSY            (13),
		FLEX_OUT_OF_BOUNDS              (14),
		EVENTREG_UNKNOWNINDEX           (15),
		COLA_A_VALUE_OVERFLOW           (16),
		COLA_A_INVALID_CHARACTER        (17),
		OSAI_NO_MESSAGE                 (18),
		OSAI_NO_ANSWER_MESSAGE          (19),
		INTERNAL                        (20),
		HUB_ADDRESS_CORRUPTED           (21),
		HUB_ADDRESS_DECODING            (22),
		HUB_ADDRESS_ADDRESS_EXCEEDED    (23),
		HUB_ADDRESS_BLANK_EXPECTED      (24),
		ASYNC_METHODS_ARE_SUPPRESSED    (25),

		/**
		 * Codes 26 to 31 have no entry, so getErrorCode maps them to UNKNOWN_ERROR_CODE.
		 */
		COMPLEX_ARRAYS_NOT_SUPPORTED    (32),

		SESSION_NORESOURCES             (33),
		SESSION_UNKNOWNID               (34),
		CANNOT_CONNECT                  (35),
		INVALID_PORT_ID                 (36),
		SCAN_ALREADY_ACTIVE             (37),
		OUT_OF_TIMERS                   (38),

		/**
		 * getErrorCode returns this for any number without its own entry, so a received -1 looks
		 * the same as an unlisted number.
		 */
		UNKNOWN_ERROR_CODE              (-1);


		/** The error code number. */
		private final int m_number;

		/** Constructor of the enum. */
		private DASRTErrorCode(int number) {
			// Numbers must stay unique across entries, or getErrorCode returns whichever entry is
			// declared first.
			m_number = number;
		}

		/** Return the error code number represented by this item.
		 * 
		 * @return The error code number.
		 */
		public int getNumber() {
			return m_number;
		}
		
		
	}
	
	/**
	 * Constructor of the exception.
	 * 
	 * @param errorNumber The error code received from the server.
	 */
	public DASRTException(int errorNumber) {
		super();
		// The raw number is kept even when no enum entry matches, so getErrorNumber still reports
		// what the server sent.
		m_errorNumber = errorNumber;
	}

	/**
	 * Constructor of the exception.
	 * 
	 * @param errorNumber The error code received from the server.
	 * @param message The error message.
	 */
	public DASRTException(int errorNumber, String message) {
		super(message);
		m_errorNumber = errorNumber;
	}

	/**
	 * Constructor of the exception.
	 * 
	 * @param errorNumber The error code received from the server.
	 * @param cause The cause for the thrown exception.
	 */
	public DASRTException(int errorNumber, Throwable cause) {
		super(cause);
		m_errorNumber = errorNumber;
	}

	/**
	 * Constructor of the exception.
	 * 
	 * @param errorNumber The error code received from the server.
	 * @param message The error message.
	 * @param cause The cause for the thrown exception.
	 */
	public DASRTException(int errorNumber, String message, Throwable cause) {
		super(message, cause);
		m_errorNumber = errorNumber;
	}
	
	/**
	 * Returns the received error code.
	 * @return the received error code.
	 */
	public int getErrorNumber() {
		return m_errorNumber;
	}
	
	/**
	 * Return the reported error as SRT {@link DASRTErrorCode}.
	 * 
	 * @return The SRT error code.
	 */
	public final DASRTErrorCode getErrorCode() {
		// Each entry has a distinct number, so at most one matches. For example, 35 gives
		// CANNOT_CONNECT and 30 falls through to UNKNOWN_ERROR_CODE.
		for (DASRTErrorCode l_errorCode : DASRTErrorCode.values()) {
			if (l_errorCode.getNumber() == getErrorNumber())
				return l_errorCode;
		}
		return DASRTErrorCode.UNKNOWN_ERROR_CODE;
	}
	
	/**
	 * Returns a value indicating whether the error is compatibility related.
	 * 
	 * Compatibility related in this context means up or downgrade realted, i.e.
	 * indices are different on both sides. Errors returning TRUE here shall
	 * not cause a termination of the communication (shutdown), as they indicate a
	 * problem only with a single feature of a device, while the majority of
	 * the rest of the functions it well to use.
	 * @return true when the error is compatibility related.
	 */
	public final boolean isCompatibilityRelated() {
		// Every code not listed here returns false, including UNKNOWN_ERROR_CODE. The deprecated
		// INVALID_DATA still counts as compatibility related.
		DASRTErrorCode c = getErrorCode();
		return 
				c == DASRTErrorCode.VARIABLE_UNKNOWNINDEX ||
				c == DASRTErrorCode.LOCAL_CONDITION_FAILED ||
				c == DASRTErrorCode.INVALID_DATA ||
				c == DASRTErrorCode.ERROR_UNKNOWN_TYPE ||
				c == DASRTErrorCode.VARIABLE_WRITE_ACCESSDENIED ||
				c == DASRTErrorCode.FLEX_OUT_OF_BOUNDS ||
				c == DASRTErrorCode.UNKNOWN_CMD_FOR_NAMESERVER ;
	}
}
