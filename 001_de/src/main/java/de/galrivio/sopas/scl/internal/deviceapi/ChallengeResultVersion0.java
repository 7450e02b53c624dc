package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.Cola2AuthException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;

/**
 * Represents the result of a Challenge/Response request.
 */
public class ChallengeResultVersion0 implements IChallengeResult {
    /**
     * Name of the result node of the getChallenge response.
     */
    protected static final String GET_CHALLENGE_RET_RESULT = "result";
    /**
     * Name of the challenge node of the getChallenge response.
     */
    protected static final String GET_CHALLENGE_RET_CHALLENGE = "challenge";

    private IDANode m_res;

    /**
     * ctor.
     * 
     * @param challengeResult The result of a Challenge/Response request.
     */
    public ChallengeResultVersion0(IDANode challengeResult) {
        m_res = challengeResult;
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.scl.internal.deviceapi.IChallengeResult#getVersion()
     */
    public ChallengeResultVersion getVersion() {
        return ChallengeResultVersion.V0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.galrivio.sopas.scl.internal.deviceapi.IChallengeResult#getResult()
     */
    public Result getResult() {
        // Always SUCCESS. In this version a rejection is detected in getChallenge, which throws
        // instead.
        return Result.SUCCESS;
    }

    /**
     * @return The challenge from the device.
     */
    public short[] getChallenge() throws DAException {
        // Both children come directly from the response root, not from a nested request node.
        IDANode l_result = m_res.getChild(GET_CHALLENGE_RET_RESULT);
        IDANode l_challengeResult = m_res.getChild(GET_CHALLENGE_RET_CHALLENGE);
        IDAChoice l_resChoice = l_result.getChoice();

        final int l_resChoiceValue = l_resChoice.getValue();

        // Value 1 is rejected as an invalid client and 2 as not accepted. Every other value,
        // including 0, goes on to read the challenge.
        if (l_resChoiceValue == 1) {
            System.out.println(l_resChoice.getLabel());
            throw new Cola2AuthException("This client is invalid for getChallenge");
        } else if (l_resChoiceValue == 2) {
            throw new Cola2AuthException("The getChallenge request was not accepted");
        }

        short[] l_challengeAsBytes = new short[l_challengeResult.getArrayLength()];
        new ArrayHelper().getArrayValue(l_challengeResult, l_challengeAsBytes, 0, l_challengeAsBytes.length);
        return l_challengeAsBytes;
    }

    /**
     * @return The salt from the device.
     */
    public short[] getSalt() throws Cola2AuthException {
        // Salt is never available in this version; callers can recognise it by getVersion()
        // returning V0.
        throw new Cola2AuthException("This version of Challenge/Response does not support SALT");
    }

}
