package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DAUserLevel;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides access to a delegate challenge provider and allows to replace it.
 */
public class ChallengeProviderDelegate implements IChallengeProvider {

    /**
     * The delegate is never null: both the constructor and set reject null.
     */
    private final AtomicReference<IChallengeProvider> m_challengeProvider;

    /**
     * Constructor for the class ChallengeProviderDelegate.
     * 
     * @param delegate
     *            A delegate cannot be {@code null}. Otherwise a {@link NullPointerException} is thrown.
     */
    public ChallengeProviderDelegate(final IChallengeProvider delegate) {
        this.m_challengeProvider =
                new AtomicReference<>(Objects.requireNonNull(delegate, "delegate is null"));
    }

    /**
     * Sets the challenge provider delegate to use.
     * 
     * @param delegate A delegate cannot be {@code null}. Otherwise a {@link NullPointerException} is thrown.
     * @throws NullPointerException If parameter delegate is {@code null}.
     */
    public synchronized void set(final IChallengeProvider delegate) {
        // set waits for a running delegated call to finish, so a replacement never lands in the
        // middle of one.
        this.m_challengeProvider.set(Objects.requireNonNull(delegate, "delegate is null"));
    }

    @Override
    public synchronized IChallenge getChallenge(final DAUserLevel userlevel) throws ChallengeCreationException {
        // Calls are serialized on this instance, so a slow device request blocks the other methods
        // and set until it returns.
        return this.m_challengeProvider.get().getChallenge(userlevel);
    }

    @Override
    public synchronized void invalidateChallenge(final DAUserLevel userlevel) {
        this.m_challengeProvider.get().invalidateChallenge(userlevel);
    }

    @Override
    public synchronized void invalidateChallenges() {
        this.m_challengeProvider.get().invalidateChallenges();
    }
}
