/*
 * Holds the outcome of a read request: how many bytes were read and two status bytes, an error
 * code and an additional code. All three are fixed at construction and printed by toString.
 */
package de.galrivio.iolink.tmg.v2;

public class ReadRequestResult
{
    private final int m_bytesRead;
    /**
     * Stored as a signed Java byte, so codes from 0x80 up come back negative from the getter; use
     * & 0xFF to get 0–255.
     */
    private final byte m_errorCode;
    private final byte m_additionalCode;

    public ReadRequestResult(int bytesRead, byte errorCode, byte additionalCode)
    {
        m_bytesRead = bytesRead;
        m_errorCode = errorCode;
        m_additionalCode = additionalCode;
    }

    public int getBytesRead()
    {
        return m_bytesRead;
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
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("[").append(this.getClass().getSimpleName()).append(" ");
        l_sb.append("BytesRead=").append(m_bytesRead).append(", ");
        l_sb.append("ErrorCode=").append(m_errorCode).append(", ");
        l_sb.append("AdditionalCode=").append(m_additionalCode).append("]");
        return l_sb.toString();
    }
}
