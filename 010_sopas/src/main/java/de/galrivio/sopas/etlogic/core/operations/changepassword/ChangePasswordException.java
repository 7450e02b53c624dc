/*
 * Checked exception for failed password changes, carrying a Code that tells why, plus an optional
 * cause.
 */
package de.galrivio.sopas.etlogic.core.operations.changepassword;

public class ChangePasswordException extends Exception {
    
    public static enum Code {
        
        UNKNOWN_ERROR,    
        AUTHENTICATION_FAILED,
        INVALID_WEBSERVERSTATUS,
        INVALID_DATA,
        
        // error codes Idefix
        NOT_ACCEPTED,
        PWD_NOT_CHANGABLE,
        TIMELOCK_ACTIVE;
        
    }
    
    private Code m_code;

    public ChangePasswordException(Code code, Throwable throwable) {
        super(throwable);
        m_code = code;
    }
    
    /**
     * Passes a null cause, so getCause() returns null.
     */
    public ChangePasswordException(Code code) {
        this(code, null);
    }
    
    public Code getCode() {
        return m_code;
    }
    
}
