/*
 * Binds a device method that has the version 1 GetChallenge signature. It fills the userLevel
 * argument from the requested level and turns result nodes into challenges through a
 * ChallengeFactory.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;

import java.util.Optional;

public class GetChallengeMethodV1 extends GetChallengeMethod {

    private final ChallengeFactory m_challengeFactory;

    public GetChallengeMethodV1(IDADevice device, IDAMethod method) {
        this(device, method, null);
    }

    /**
     * A null factory, as the two-argument constructor passes, becomes a fresh ChallengeFactory. A
     * method that fails the version 1 check throws IllegalArgumentException.
     */
    public GetChallengeMethodV1(IDADevice device, IDAMethod method, ChallengeFactory challengeFactory) {
        super(device, method);
        this.m_challengeFactory = Optional.ofNullable(challengeFactory).orElseGet(ChallengeFactory::new);
        GetChallengeMethodUtilities.ensureIsGetChallengeMethodV1(method);
    }

    @Override
    protected IDANode createArgs(DAUserLevel userlevel) throws DAException {
        final IDANode l_methodArgs = super.createArgs(userlevel);
        IDANode l_userLevelParameter = l_methodArgs.getChild("userLevel");
        // The choice is looked up in the argument's enum by the level's intValue. A level whose
        // number has no entry gives null, which the next line turns into DAInvalidValueException,
        // so the argument is never left unset.
        final IDAChoice l_userLevelChoice = l_userLevelParameter.getChoiceAttributes().getEnum().getChoice(userlevel.intValue());
        l_userLevelParameter.setChoice(Optional.ofNullable(l_userLevelChoice).orElseThrow(() -> new DAInvalidValueException("Invalid userLevel "+userlevel)));
        return l_methodArgs;
    }

    @Override
    protected IChallenge createChallengeFromNode(IDANode node) throws DAException {
        return m_challengeFactory.newChallengeVersion1(node);
    }
}
