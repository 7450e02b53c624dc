package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.common.resources.Resources;

/**
 * If the device returns a non-successful status for a reply telegram, this
 * exception is thrown. It contains the original int-value of the reply
 * telegram and builds its message from it.
 */
public class ErrorTelegramException extends NapiException
{

    /**
     * the original error code of the device. see {@link #getErrorCode} for more details.
     */
    private final int m_errorCode;
    
    /**
     * Constructor of class ErrorTelegramException.
     * 
     * @param errorCode the original error code of the reply telegram
     */
    public ErrorTelegramException(int errorCode)
    {
        // No message is stored here; getMessage builds it from the error code on every call.
        super();
        m_errorCode = errorCode;
    }

    /**
     * Constructor of class ErrorTelegramException.
     * 
     * @param errorCode the original error code of the reply telegram
     * @param cause     the source of this exception
     */
    public ErrorTelegramException(int errorCode, Throwable cause)
    {
        super(cause);
        m_errorCode = errorCode;
    }
    
    /**
     * Returns the original error code of the reply telegram. This is necessary
     * for determining equality for expected errors.
     * 
     * @return original status int-value of the original reply telegram
     */
    public int getErrorCode()
    {
        return m_errorCode;
    }
    
    @Override
    public String getMessage()
    {
        // The code appears in hexadecimal without a prefix. For example, 26 is shown as "1a", and
        // -1 as "ffffffff", because negative ints print as eight hex digits.
        return Resources.getMessage("NAPI_USER_DEFINED_STATUS_1", Integer.toHexString(getErrorCode()));
    }
}
