/*
 * Binds a device method that has the version 0 GetChallenge signature and turns result nodes into
 * challenges through a ChallengeFactory.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;

import java.util.Optional;

public class GetChallengeMethodV0 extends GetChallengeMethod {

    private final ChallengeFactory m_challengeFactory;

    public GetChallengeMethodV0(IDADevice device, IDAMethod method) {
        this(device, method, new ChallengeFactory());
    }

    /**
     * A null factory is replaced by a fresh one. The signature is checked only after the
     * superclass constructor has run, and a mismatch throws IllegalArgumentException.
     */
    public GetChallengeMethodV0(IDADevice device, IDAMethod method, ChallengeFactory challengeFactory) {
        super(device, method);
        this.m_challengeFactory = Optional.ofNullable(challengeFactory).orElseGet(ChallengeFactory::new);
        GetChallengeMethodUtilities.ensureIsGetChallengeMethodV0(method);
    }

    @Override
    protected IChallenge createChallengeFromNode(IDANode node) throws DAException {
        return m_challengeFactory.newChallengeVersion0(node);
    }
}
