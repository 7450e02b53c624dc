package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

/**
 * Encapsulate challenge and number of remaining attempts.
 * 
 */
public class PWRecoveryStartResult
{
    private final byte[] m_challenge;
    private final int    m_remainingAttempts;

    /**
     * The challenge array is kept and returned as the same reference, so callers share and can
     * change its contents.
     */
    public PWRecoveryStartResult(byte[] challenge, int remainingAttempts)
    {
        m_challenge = challenge;
        m_remainingAttempts = remainingAttempts;
    }

    /**
     * @return the m_challenge
     */
    public byte[] getChallenge()
    {
        return m_challenge;
    }

    /**
     * @return the m_remainingAttempts
     */
    public int getRemainingAttempts()
    {
        return m_remainingAttempts;
    }

}
