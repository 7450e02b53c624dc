package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import java.util.Objects;

/**
 * Represents a challenge
 */
public class Challenge implements IChallenge {

    /** Copy of the challenge given at creation. */
    private final short[] m_challenge;

    /** The salt can be {@code null} */
    private final short[] m_salt;

    /** Point in time in milliseconds when the challenge expires, -1 if it never expires. */
    private final long m_expireTime;

    /**
     * Constructor
     * 
     * @param challenge
     *            A valid challenge.
     */
    public Challenge(final short[] challenge) {
        // The challenge has no salt and never expires.
        this(challenge, null);
    }

    /**
     * Constructor
     * 
     * @param challenge
     *            A valid challenge.
     * @param salt
     *            Salt or {@code null}.
     */
    public Challenge(final short[] challenge, final short[] salt) {
        this(challenge, salt, -1);
    }

    /**
     * Constructor
     * 
     * @param challenge
     *            A valid challenge.
     * @param salt
     *            Salt or {@code null}.
     * @param validTime
     *            Time until this challenge loses its validity. Values &le; 0 means infinite valid time.
     * 
     * @throws NullPointerException
     *             If challenge is {@code null}.
     */
    public Challenge(final short[] challenge, final short[] salt, long validTime) {
        Objects.requireNonNull(challenge, "challenge is null");
        
        // The arrays are copied, so later changes to the caller's arrays do not affect this
        // challenge.
        m_challenge = new short[challenge.length];
        System.arraycopy(challenge, 0, m_challenge, 0, m_challenge.length);

        if (salt != null) {
            m_salt = new short[salt.length];
            System.arraycopy(salt, 0, m_salt, 0, m_salt.length);
        } else {
            m_salt = null;
        }

        // Expiry is fixed once, as an absolute time. For example, validTime 30000 at time T
        // expires at T + 30000 ms. Zero or negative stores -1.
        this.m_expireTime = validTime > 0 ? System.currentTimeMillis() + validTime : -1;
    }

    @Override
    public short[] getChallenge() {
        return m_challenge;
    }

    @Override
    public short[] getSalt() {
        return m_salt;
    }

    @Override
    public boolean hasExpired() {
        // -1 fails the first test, so a challenge without expiry never expires. A timed one counts
        // as expired from its expiry millisecond on.
        if (m_expireTime > 0 && System.currentTimeMillis() >= m_expireTime) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasSalt() {
        if (m_salt != null) {
            return true;
        } else {
            return false;
        }
    }
}
