/*
 * Carries an IO-Link failure in one of two forms. It is either a raw error/additional code pair,
 * which is also folded into a NapiError, or a ready NapiError, in which case both raw codes stay
 * zero.
 */
package de.galrivio.iolink.communication;

public class IoLinkError extends Exception {
    private final byte m_errorCode;
    private final byte m_additionalCode;
    private final NapiError m_error;

    // The codes are kept as bytes and shown as unsigned values.
    public IoLinkError(String msg, byte errorCode, byte additionalCode) {
        // Masking with 0xFF prints a byte such as -128 as 0x80 rather than a sign-extended value.
        super(String.format("%s\nIO-Link ErrorCode 0x%x, AdditionalCode 0x%x", msg, 0xFF & errorCode, 0xFF & additionalCode));
        this.m_errorCode = errorCode;
        this.m_additionalCode = additionalCode;
        this.m_error = NapiError.createIOLErrorCode(this.m_errorCode, additionalCode);
    }

    public IoLinkError(NapiError error) {
        super(error.getName());
        this.m_errorCode = 0;
        this.m_additionalCode = 0;
        this.m_error = error;
    }

    public NapiError getError () {
        return this.m_error;
    }

    /**
     * Returns the code as an unsigned value from 0 to 255.
     */
    public int getErrorCode() {
        return 0xFF & this.m_errorCode;
    }

    public int getAdditionalCode() {
        return 0xFF & this.m_additionalCode;
    }
}
