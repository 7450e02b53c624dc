package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Caches challenges for different, consecutive login calls to the device.
 */
class ChallengeCache implements IChallengeProvider {
    
    private static final Logger LOG = Logger.getLogger(ChallengeCache.class.getName());

    /**
     * Each map call is synchronized because the online listener and request handling can reach the
     * map at the same time. containsKey, get and put in getChallenge are still separate steps.
     */
    private final Map<DAUserLevel, IChallenge> m_challengeCache = Collections.synchronizedMap(new HashMap<>());

    private final IChallengeProvider m_provider;

    /**
     * Creates an instance for caching.
     * 
     * @param device
     *            The target device instance.
     * @param provider
     *            An instance to actually request challenges from the device.
     * @param challengeFactory
     *            Cached dummy challenge user level run will be created by a ChallengeFactory.
     */
    public ChallengeCache(final IDADevice device, final IChallengeProvider provider,
            final ChallengeFactory challengeFactory) {
        m_provider = Objects.requireNonNull(provider, "provider is null");

        // create a challenge and store it for the run user level
        m_challengeCache.put(DAUserLevel.RUN, challengeFactory.newChallenge(-1L, device));

        // Attach listener to the device. If the device switches into an online state, then erase all potentially
        // outdated challenges.
        device.addDeviceListener(new DADeviceListener() {
            // Only a change to online clears challenges. Going offline leaves the cache as it is.
            public void onlineChanged(final IDADevice source, final boolean isOnline) {
                if (isOnline) {
                    LOG.log(Level.FINER, "Online state of device changed. Invalidating all challenges.");
                    invalidateChallenges();
                }
            }
        });
    }

    @Override
    public IChallenge getChallenge(final DAUserLevel userLevel) throws ChallengeCreationException {

        // check user level and firstly return a cached challenge if available
        if ((null != userLevel) && m_challengeCache.containsKey(userLevel)) {
            IChallenge l_challenge = m_challengeCache.get(userLevel);
            // check also if challenge is still valid
            if (!l_challenge.hasExpired()) {
                LOG.log(Level.FINER, new StringBuilder("Found cached challenge for ").append(userLevel).toString());
                return l_challenge;
            }

            LOG.log(Level.FINER,
                    new StringBuilder("Cached challenge for ").append(userLevel).append(" has been expired.")
                            .toString());
            // since the challenge has expired, remove it from cached values
            invalidateChallenge(userLevel);
        }

        // ask provider for a challenge
        final IChallenge l_challenge = m_provider.getChallenge(userLevel);
        
        // only put challenges for a given user level into cache
        if (null != userLevel) {
            // An exception from the provider propagates before this put, so a failed request never
            // leaves a cache entry.
            m_challengeCache.put(userLevel, l_challenge);
        }

        // and return the created reference
        return l_challenge;
    }

    @Override
    public void invalidateChallenge(final DAUserLevel userlevel) {

        // also remove challenge in wrapped provider since remaining challenges might cause transitive tries to re-use
        // the invalid challenge
        Optional.ofNullable(userlevel).ifPresent(m_challengeCache::remove);
        // The wrapped provider is informed even when userlevel is null.
        m_provider.invalidateChallenge(userlevel);
    }

    /**
     * Unlike invalidateChallenge, this does not inform the wrapped provider.
     */
    @Override
    public void invalidateChallenges() {
        // invalidate all cached challenges except the one for user level run
        m_challengeCache.entrySet().removeIf(entry -> !DAUserLevel.RUN.equals(entry.getKey()));
    }

}
