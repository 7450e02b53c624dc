package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.DAUserLevel;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An {@link IChallengeProvider} that wraps an {@link SCLChallengeProvider} and deals with the
 * situation when the {@code GetChallenge} method is not available on the device.
 *
 * <p>When requesting a challenge fails because the device does not know the method, this
 * provider switches to a fake challenge provider and uses it for all further requests.
 */
public class SCLFallbackOnGetChallengeMethodNotFound implements IChallengeProvider {

    private final static Logger LOG = Logger.getLogger(SCLFallbackOnGetChallengeMethodNotFound.class.getName());

    /**
     * Not final: it is replaced once by the fake provider after the device reports the method
     * unknown. Every read and write happens under m_lock.
     */
    private IChallengeProvider m_challengeProvider;
    private final ChallengeProviderFactory m_challengeProviderFactory;
    private final Lock m_lock = new ReentrantLock();

    public SCLFallbackOnGetChallengeMethodNotFound(SCLChallengeProvider sclChallengeProvider) {
        this(sclChallengeProvider, null);
    }

    public SCLFallbackOnGetChallengeMethodNotFound(SCLChallengeProvider sclChallengeProvider, ChallengeProviderFactory factory) {
        this.m_challengeProvider = Objects.requireNonNull(sclChallengeProvider, "sclChallengeProvider is null");
        this.m_challengeProviderFactory = Optional.ofNullable(factory).orElseGet(ChallengeProviderFactory::new);
    }

    @Override
    public IChallenge getChallenge(DAUserLevel userlevel) throws ChallengeCreationException {
        // The lock is held across the device call, so concurrent requests run one at a time and
        // the swap happens only once. Later callers already see the fake provider.
        m_lock.lock();
        try {
            return this.m_challengeProvider.getChallenge(userlevel);
        } catch (ChallengeCreationException e) {
            if (isCausedByMethodNotFound(e)) {
                LOG.log(Level.INFO, "GetChallenge method not found. Falling back to FakeChallenge provider.");
                // The switch is permanent, and the device method is never tried again. A failure
                // from the fake provider's first call is not caught here and propagates.
                this.m_challengeProvider = this.m_challengeProviderFactory.newFakeChallengeProvider();
                return m_challengeProvider.getChallenge(userlevel);
            } else {
                // Any other failure is rethrown unchanged and the current provider is kept.
                throw e;
            }
        } finally {
            m_lock.unlock();
        }
    }

    @Override
    public void invalidateChallenge(DAUserLevel userlevel) {
        m_lock.lock();
        try {
            this.m_challengeProvider.invalidateChallenge(userlevel);
        } finally {
            m_lock.unlock();
        }
    }

    @Override
    public void invalidateChallenges() {
        m_lock.lock();
        try {
            this.m_challengeProvider.invalidateChallenges();
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * Checks whether the given exception was caused by an unknown method index on the device.
     * @param e the exception to inspect.
     * @return true, if a {@link DASRTException} with error code {@code METHODIN_UNKNOWNINDEX} is among the causes.
     */
    private boolean isCausedByMethodNotFound(ChallengeCreationException e) {
        // With maxDepth 5, the search checks e and up to five further causes (six throwables)
        // before giving up with null.
        final DASRTException.DASRTErrorCode l_errorCode = findCause(e, DASRTException.class, 5)
                .map((ex) -> ex.getErrorCode())
                .orElse(null);
        return DASRTException.DASRTErrorCode.METHODIN_UNKNOWNINDEX.equals(l_errorCode);
    }

    private <T extends Exception> Optional<T> findCause(Throwable t, Class<T> cause, int maxDepth) {
        if (maxDepth < 0 || t == null) {
            return Optional.empty();
        } else if (cause.isInstance(t)) {
            // The unchecked cast is backed by the isInstance check just above.
            return Optional.of((T) t);
        } else {
            return findCause(t.getCause(), cause, maxDepth - 1);
        }
    }
}
