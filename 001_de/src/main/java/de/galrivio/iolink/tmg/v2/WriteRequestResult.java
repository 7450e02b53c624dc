/*
 * Holds the outcome of a write request as two raw status bytes, an error code and an additional
 * code. Both are set once in the constructor and printed by toString.
 */
package de.galrivio.iolink.tmg.v2;

public class WriteRequestResult
{
    private final byte m_errorCode;
    private final byte m_additionalCode;

    public WriteRequestResult(byte errorCode, byte additionalCode)
    {
        m_errorCode = errorCode;
        m_additionalCode = additionalCode;
    }

    public byte getErrorCode()
    {
        return m_errorCode;
    }

    public byte getAdditionalCode()
    {
        return m_additionalCode;
    }
    
    @Override
    public String toString()
    {
        // Bytes are appended as signed decimals, so 0xFF prints as -1.
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("[").append(this.getClass().getSimpleName()).append(" ");
        l_sb.append("ErrorCode=").append(m_errorCode).append(", ");
        l_sb.append("AdditionalCode=").append(m_additionalCode).append("]");
        return l_sb.toString();
    }
}
