/*
 * Error type carrying a native error value. The numeric constructor derives its message from the
 * matching ErrorCode name, while the text constructor records JNI_ERROR's native value.
 */
package de.galrivio.iolink.tmg.v2;

public class TmgException extends Exception
{
    private final int m_errorValue;
    private final String m_message;

    public TmgException(int errorValue)
    {
        m_errorValue = errorValue;
        m_message = this.getErrorCode().name();
    }

    public TmgException(String message)
    {
        m_errorValue = ErrorCode.JNI_ERROR.toNative();
        m_message = message;
    }

    public ErrorCode getErrorCode()
    {
        return ErrorCode.fromNative(m_errorValue);
    }
    
    public int getErrorValue()
    {
        return m_errorValue;
    }

    /**
     * Returns the stored text, because the implicit no-argument super constructor leaves
     * Exception's own message null.
     */
    @Override
    public String getMessage()
    {
        return m_message;
    }
}
