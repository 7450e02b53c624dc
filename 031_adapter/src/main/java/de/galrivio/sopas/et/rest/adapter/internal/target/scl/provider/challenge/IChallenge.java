package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

/**
 * A challenge is an object that contains a challenge value, an optional salt and can expire.
 */
public interface IChallenge {

    /**
     * Return the actual challenge value.
     * @return the challenge value.
     */
    short[] getChallenge();

    /**
     * Returns the salt.
     * @return the salt or null if no salt is available.
     */
    short[] getSalt();

    /**
     * Checks whether this instance has salt information.
     * @return true, if this instance has salt information.
     */
    boolean hasSalt();

    /**
     * Checks whether this challenge has expired or not.
     * @return true, if expired.
     */
    boolean hasExpired();
}
