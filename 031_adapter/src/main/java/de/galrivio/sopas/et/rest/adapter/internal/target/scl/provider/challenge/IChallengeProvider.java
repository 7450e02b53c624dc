package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DAUserLevel;

/**
 * A challenge provider is responsible for providing challenges for a certain user level.
 */
public interface IChallengeProvider {

    /**
     * Returns a valid challenge for the given {@code userlevel}.
     *
     * @param userlevel the userlevel for which a new challenge should be generated.
     * @return the challenge for the given user level.
     *
     * @throws ChallengeCreationException if an error occurred while creating the challenge.
     */
    IChallenge getChallenge(DAUserLevel userlevel) throws ChallengeCreationException;

    /**
     * Invalidates the challenge associated with the given {@code userLevel}.
     * @param userLevel the user level that should be invalidated.
     */
    void invalidateChallenge(DAUserLevel userLevel);

    /**
     * Invalidates all challenges that have been requested.
     */
    void invalidateChallenges();
}
