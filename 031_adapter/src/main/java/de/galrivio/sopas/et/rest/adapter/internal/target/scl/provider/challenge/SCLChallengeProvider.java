package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.et.rest.adapter.api.Status;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A challenge provider which provides challenge from the device via the method execution of the
 * SCL method <code>GetChallenge</code>.
 */
class SCLChallengeProvider implements IChallengeProvider {

    private final static Logger LOG = Logger.getLogger(SCLChallengeProvider.class.getName());

    private final IDADevice m_device;
    private final GetChallengeMethod m_getChallenge;
    private final ChallengeFactory m_challengeFactory;

    public SCLChallengeProvider(IDADevice device, GetChallengeMethod method, ChallengeFactory challengeFactory) {
        this.m_device = Objects.requireNonNull(device, "device is null");
        this.m_getChallenge = Objects.requireNonNull(method, "method is null");
        this.m_challengeFactory = Objects.requireNonNull(challengeFactory, "challengeFactory is null");
    }

    /**
     * Requests a new challenge from the device, or returns an offline challenge if the device is offline.
     */
    @Override
    public IChallenge getChallenge(DAUserLevel userlevel) throws ChallengeCreationException {
        IChallenge challenge;
        if (this.m_device.isOnline()) {
            try {
                // Every call queries the device and nothing is cached, which is why both
                // invalidate methods are empty.
                GetChallengeReturnValue getChallengeReturnValue = this.m_getChallenge.invoke(userlevel);
                // A non-SUCCESS result such as TIMELOCK_ACTIVE becomes a
                // ChallengeCreationException whose message names the result.
                if (!GetChallengeResult.SUCCESS.equals(getChallengeReturnValue.getResult())) {
                    throw new ChallengeCreationException(Status.INTERAL_SERVER_ERROR, "Failed to get challenge from device: " + getChallengeReturnValue.getResult());
                }
                LOG.log(Level.FINEST, "Successfully requested a new challenge for userLevel " + userlevel + " from device.");
                challenge = getChallengeReturnValue.getChallenge();
            } catch (DAException ex) {
                LOG.log(Level.FINEST, "Failed to get challenge from device.", ex);
                // The DAException stays as the cause. SCLFallbackOnGetChallengeMethodNotFound
                // searches the cause chain for METHODIN_UNKNOWNINDEX, so dropping it would disable
                // that fallback.
                throw new ChallengeCreationException(Status.INTERAL_SERVER_ERROR, "Failed to get challenge from device.", ex);
            }
        } else {
            LOG.log(Level.FINE, "Request new challenge but device is currently offline. Returning an offline challenge.");
            // Offline: the device is not contacted. The factory builds the challenge from -1L and
            // the device.
            challenge = this.m_challengeFactory.newChallenge(-1L, m_device);
        }
        return challenge;
    }

    /**
     * Does nothing because {@link #getChallenge(DAUserLevel)} does always return a new challenge.
     * @param userlevel the user level that should be invalidated.
     */
    @Override
    public void invalidateChallenge(DAUserLevel userlevel) {
        // no challenge stored, so nothing to invalidate.
    }

    /**
     * Does nothing because {@link #getChallenge(DAUserLevel)} does always return a new challenge.
     */
    @Override
    public void invalidateChallenges() {
        // no challenges stored, so nothing to invalidate.
    }
}
