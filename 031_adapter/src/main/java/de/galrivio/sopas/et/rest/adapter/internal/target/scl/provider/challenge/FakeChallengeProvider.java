package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DAUserLevel;

import java.util.Objects;

/**
 * A fake challenge provider which always creates a new challenge and does not store anything.
 */
class FakeChallengeProvider implements IChallengeProvider {

    private final ChallengeFactory m_challengeFactory;

    /**
     * Constructor for the class FakeChallengeProvider.
     * 
     * @param challengeFactory
     *            Cannot be {@code null}.
     * @throws NullPointerException
     *             If the challenge factory is {@code null}
     */
    public FakeChallengeProvider(final ChallengeFactory challengeFactory) {
        this.m_challengeFactory = Objects.requireNonNull(challengeFactory, "challengeFactory is null");
    }

    /**
     * Every call returns a new random challenge and salt of 16 elements that never expire. The
     * user level is ignored.
     */
    @Override
    public IChallenge getChallenge(final DAUserLevel userlevel) throws ChallengeCreationException {
        // Create a challenge with random data which will always create a new, correctly formatted challenge
        return m_challengeFactory.newChallenge(-1, /* create salt */true);
    }

    @Override
    public void invalidateChallenge(final DAUserLevel userlevel) {
        // nothing to invalidate here, every challenge is new and fake
    }

    /**
     * Nothing is cached, so a later getChallenge is unaffected by invalidation.
     */
    @Override
    public void invalidateChallenges() {
        // see invalidateChallenge
    }
}
