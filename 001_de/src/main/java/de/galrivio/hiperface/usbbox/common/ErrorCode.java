/*
 * Enumerates the error codes reported by the USB Box. Each constant holds a fixed integer code,
 * and the codes run from 0x00 to 0x14 in declaration order.
 */
package de.galrivio.hiperface.usbbox.common;

/**
 * <p>
 * Error codes as returned by the USB Box and mapped to NAPI where applicable.
 * </p>
 * 
 */
public enum ErrorCode {
	
	OK(0x00),

	METHODIN_ACCESSDENIED(0x01),

	METHODIN_UNKNOWNINDEX(0x02),

	VARIABLE_UNKNOWNINDEX(0x03),

	LOCALCONDITIONFAILED(0x04),

	INVALID_DATA(0x05),

	UNKNOWN_ERROR(0x06),

	BUFFER_OVERFLOW(0x07),

	BUFFER_UNDERFLOW(0x08),

	ERROR_UNKNOWN_TYPE(0x09),

	VARIABLE_WRITE_ACCESSDENIED(0x0A),

	UNKNOWN_CMD_FOR_NAMESERVER(0x0B),

	UNKNOWN_COLA_COMMAND(0x0C),

	METHODIN_SERVER_BUSY(0x0D),

	FLEX_OUT_OF_BOUNDS(0x0E),

	EVENTREG_UNKNOWNINDEX(0x0F),

	COLA_A_VALUE_OVERFLOW(0x10),

	COLA_A_INVALID_CHARACTER(0x11),

	OSAI_NO_MESSAGE(0x12),

	OSAI_NO_ANSWER_MESSAGE(0x13),

	INTERNAL(0x14);

	private final int m_errorCode;

	private ErrorCode(int errorCode) {
	    m_errorCode = errorCode;
    }

	/**
	 * This returns the stored code rather than the ordinal. The two match here only because the
	 * codes rise by one from 0x00 in declaration order.
	 */
	public int getErrorCode() {
	    return m_errorCode;
    }	
}
