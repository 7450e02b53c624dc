package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents the result of a Challenge/Response request.
 */
public final class ChallengeResult implements IChallengeResult {

/**
 * logger for the {@link ChallengeResult}.
 */
    private static final Logger LOG = Logger.getLogger(ChallengeResult.class.getName());

    /**
     * Value for the ordinal of the
     * {@link #m_res} field to represent
     * {@link Result#SUCCESS}.
     */
    static final int RESULT_SUCCESS = 0;
    /**
     * Value for the ordinal of the
     * {@link #m_res} field to represent
     * {@link Result#NOT_ACCEPTED}.
     */
    static final int RESULT_NOT_ACCEPTED = 2;
    /**
     * Value for the ordinal of the
     * {@link #m_res} field to represent
     * {@link Result#TIMELOCK_ACTIVE}.
     */
    static final int RESULT_TIMELOCK_ACTIVE = 5;


    /**
     * Response node of the request. getResult reads its "result" child, and getChallenge and
     * getSalt read under "S_OpMode_ChallengeRequest".
     */
    private IDANode m_res;

    /**
     * ctor.
     * 
     * @param challengeResult The result of a Challenge/Response request.
     */
    public ChallengeResult(IDANode challengeResult) {
        m_res = challengeResult;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.scl.internal.deviceapi.IChallengeResult#getVersion()
     */
    public ChallengeResultVersion getVersion() {
        // Always reports V1_0_0_0, whatever the node contains.
        return ChallengeResultVersion.V1_0_0_0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.galrivio.sopas.scl.internal.deviceapi.IChallengeResult#getResult()
     */
    public Result getResult() {
        try {
            IDANode l_child = m_res.getChild("result");
            int l_resOrdinal = l_child.getChoice().getValue();
            // Only ordinals 0, 2 and 5 map directly; any other value is reported as NOT_ACCEPTED.
            switch (l_resOrdinal) {
            case RESULT_SUCCESS:
                return Result.SUCCESS;
            case RESULT_NOT_ACCEPTED:
                return Result.NOT_ACCEPTED;
            case RESULT_TIMELOCK_ACTIVE:
                return Result.TIMELOCK_ACTIVE;
            default:
                return Result.NOT_ACCEPTED;
            }
        } catch (DAException ex) {
            // A failed read is reported as a rejection rather than thrown, so callers cannot tell
            // it apart from NOT_ACCEPTED.
            LOG.log(Level.WARNING, "Can't read challenge result (" + ex.toString() + ")");
            return Result.NOT_ACCEPTED;
        }
    }

    /**
     * @return The challenge from the device.
     */
    public short[] getChallenge() throws DAException {
        IDANode l_result = m_res.getChild("S_OpMode_ChallengeRequest");
        IDANode l_challengeResult = l_result.getChild("usiChallenge");
        // The array is sized from the node's own length, so an empty node gives an empty array.
        // The whole range is copied starting at index 0.
        short[] l_challengeAsBytes = new short[l_challengeResult.getArrayLength()];
        new ArrayHelper().getArrayValue(l_challengeResult, l_challengeAsBytes, 0, l_challengeAsBytes.length);
        return l_challengeAsBytes;
    }

    /**
     * @return The salt from the device.
     */
    public short[] getSalt() throws DAException {
        IDANode l_result = m_res.getChild("S_OpMode_ChallengeRequest");
        IDANode l_saltResult = l_result.getChild("usiSalt");
        // Same layout as the challenge, taken from the usiSalt child.
        short[] l_saltAsBytes = new short[l_saltResult.getArrayLength()];
        new ArrayHelper().getArrayValue(l_saltResult, l_saltAsBytes, 0, l_saltAsBytes.length);
        return l_saltAsBytes;
    }

}
