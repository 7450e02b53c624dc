/*
 * Defines named NAPI error constants and builds extra errors from an IO-Link error/additional code
 * pair. Instances compare equal only when both name and number match. Every built error is named
 * IOL_UNKNOWN_ERROR, so it never equals one of the constants, even when its number is the same.
 */
package de.galrivio.iolink.communication;

/**
 * List of supported NAPI errors.
 */
public class NapiError {

    public static final NapiError OK = new NapiError("OK", 0x0);
    public static final NapiError METHODIN_ACCESSDENIED = new NapiError("METHODIN_ACCESSDENIED", 0x1);
    public static final NapiError METHODIN_UNKNOWNINDEX = new NapiError("METHODIN_UNKNOWNINDEX", 0x2);
    public static final NapiError VARIABLE_UNKNOWNINDEX = new NapiError("VARIABLE_UNKNOWNINDEX", 0x3);
    public static final NapiError EVENTREG_UNKNOWNINDEX = new NapiError("EVENTREG_UNKNOWNINDEX", 0xF);
    
    /**
     * These numbers lie above 0xFFFF, so they never clash with a number that createIOLErrorCode
     * builds.
     */
    public static final NapiError IOL_READ_FAILED = new NapiError("IOL_READ_FAILED", 0x10020);
    public static final NapiError IOL_WRITE_FAILED = new NapiError("IOL_WRITE_FAILED", 0x10021);
    public static final NapiError IOL_READ_INVALID_SERVICE_RESPONSE = new NapiError("IOL_READ_INVALID_SERVICE_RESPONSE", 0x10022);
	public static final NapiError IOL_WRITE_INVALID_SERVICE_RESPONSE = new NapiError("IOL_WRITE_INVALID_SERVICE_RESPONSE", 0x10023);
    
    public static NapiError createIOLErrorCode (byte errorCode, byte additionalCode) {
        // calculate the napi error -> ErrorCode in MSB, AdditionalCode in LSB
        int l_napiError = ((errorCode << 8) & 0xFF00) | (additionalCode & 0xFF);
        // The masks keep sign extension out. For example, errorCode byte 0x80 and additionalCode
        // 0x11 give 0x8000 | 0x11 = 0x8011, and every result lies in 0..0xFFFF.
        return new NapiError("IOL_UNKNOWN_ERROR", l_napiError);
    }

    private final String m_name;
    private final int m_errorCode;

    /**
     * Because the constructor is private, the only instances are the constants above and the
     * errors from createIOLErrorCode.
     */
    private NapiError(String name, int errorCode) {
        this.m_name = name;
        this.m_errorCode = errorCode;
    }
    
    public String getName() {
        return this.m_name;
    }
    
    public int getErrorCode() {
        return this.m_errorCode;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Both name and number feed the hash, which keeps it consistent with equals.
		result = prime * result + m_errorCode;
		result = prime * result + ((m_name == null) ? 0 : m_name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final NapiError l_other = (NapiError) obj;
		if (m_errorCode != l_other.m_errorCode)
			return false;
		if (m_name == null) {
			if (l_other.m_name != null)
				return false;
		} else if (!m_name.equals(l_other.m_name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return this.m_name;
	}
}
