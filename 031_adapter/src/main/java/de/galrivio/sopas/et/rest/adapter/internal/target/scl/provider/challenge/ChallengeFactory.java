package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates a challenge given for specific node data.
 * 
 * This KLUDGE is required as there exist different versions of the "GetChallenge" device method resulting in different
 * parameter returns.
 */
public class ChallengeFactory {

    private static final Logger LOG = Logger.getLogger(ChallengeFactory.class.getName());

    /**
     * Creates a new instance with challenge data from the given node.
     * 
     * @param results
     *            Node results from "GetChallenge".
     * 
     * @return The newly created challenge.
     * @throws NullPointerException
     *             Results is {@code null}.
     * @throws DAInvalidTypeException
     *             If the node does not have a child "challenge" or if the child failed to get the array value.
     */
    public IChallenge newChallenge(final IDANode results) throws DAInvalidTypeException {
        // A null node fails here rather than inside the version-1 attempt.
        Objects.requireNonNull(results, "node is null");

        // Version 1 needs S_OpMode_ChallengeRequest with two arrays, so a version-0 node fails it
        // and falls through. If version 0 also fails, that DAInvalidTypeException propagates and
        // the version-1 failure is only logged.
        try {
            // KLUDGE: all requests for challenge array parameters are handled individually per method version,
            // version 1 is tried first.
            return newChallengeVersion1(results);
        } catch (final DAInvalidTypeException e) {
                LOG.log(Level.FINER,
                        new StringBuilder("Failed to resolve challenge following version1 of GetChallenge for node ")
                            .append(results.toString()).append(". Try to resolve challenge following version0.")
                            .toString());
                LOG.log(Level.FINEST, "Failed to resolve challenge following version1", e);

                // Failed to resolve challenge from node, assume v0 method...
                return newChallengeVersion0(results);
        }
    }

    /**
     * Version 0 creates a new instance of a challenge with challenge data from the given node.
     * 
     * <pre>
     * GetChallenge:
     *         out
     *             result (choice)
     *             challenge (array)
     * </pre>
     * 
     * @param results
     *            Node results from "GetChallenge".
     * @return A new instance of a challenge.
     * @throws DAInvalidTypeException
     *             Node does not contain child "challenge".
     */
    public IChallenge newChallengeVersion0(final IDANode results) throws DAInvalidTypeException {
        try {
            // Create a challenge with the given IDS
            final IDANode l_challengeNode = results.getChild("challenge");
            // The array is sized from the node, so the whole challenge array is copied. An empty
            // node gives an empty challenge.
            final short[] l_challengeRaw = new short[l_challengeNode.getArrayLength()];
            new ArrayHelper().getArrayValue(l_challengeNode, l_challengeRaw, 0, l_challengeRaw.length);

            return new Challenge(l_challengeRaw);
        } catch (final DAInvalidPathException e) {
            LOG.log(Level.FINEST, "Failed to get challenge from node.", e);
            // A missing child is rethrown as DAInvalidTypeException, the type newChallenge catches
            // to switch versions.
            throw new DAInvalidTypeException(e);
        }
    }

    /**
     * Version 1 creates a new instance of a challenge with challenge data from the given node.
     * 
     * <pre>
     * GetChallenge:
     *         out
     *             result (choice)
     *             S_OpMode_ChallengeRequest (struct)
     *                 usiChallenge (array)
     *                 usiSalt (array)
     * </pre>
     * 
     * @param results
     *            Node results from "GetChallenge".
     * @return A new instance of a challenge.
     * @throws DAInvalidTypeException
     *             Node does not contain child "usiChallenge" or "usiSalt".
     */
    public IChallenge newChallengeVersion1(final IDANode results) throws DAInvalidTypeException {

        try {
            // Both paths must resolve. A missing salt fails the whole version-1 attempt even when
            // the challenge array exists.
            IDANode l_challengeNode = results.getChild(new String[] {"S_OpMode_ChallengeRequest", "usiChallenge"});
            short[] l_challengeRaw = new short[l_challengeNode.getArrayLength()];
            new ArrayHelper().getArrayValue(l_challengeNode, l_challengeRaw, 0, l_challengeRaw.length);

            IDANode l_saltNode = results.getChild(new String[] {"S_OpMode_ChallengeRequest", "usiSalt"});
            short[] l_saltRaw = new short[l_saltNode.getArrayLength()];
            new ArrayHelper().getArrayValue(l_saltNode, l_saltRaw, 0, l_saltRaw.length);

            // A version-1 challenge always has a non-null salt, possibly empty, so hasSalt is
            // true.
            return new Challenge(l_challengeRaw, l_saltRaw);

        } catch (final DAInvalidPathException e) {
            LOG.log(Level.FINEST, "Failed to get challenge and salt from node.", e);
            throw new DAInvalidTypeException(e);
        }
    }

    /**
     * Create a new dummy challenge
     * <p>
     * Challenge and salt are filled with random data of a default length.
     * <p>
     * Use only for devices that do not support "GetChallenge" method
     * 
     * @param validTime
     *            Valid time of the challenge in ms, values &le; 0 mean infinite valid time.
     * @param withSalt
     *            Flag to indicate if a salt should be created.
     * @return A new instance of a dummy challenge
     */
    public IChallenge newChallenge(final long validTime, final boolean withSalt) {
        // The challenge is random data of DummyChallenge's default length and is never requested
        // from the device.
        return new DummyChallenge(validTime, withSalt);
    }

    /**
     * Create a new dummy challenge
     * <p>
     * Challenge and salt are filled with random data, their lengths are taken from the device if possible.
     * 
     * @param validTime
     *            Valid time of the challenge in ms, values &le; 0 mean infinite valid time.
     * @param device
     *            Device to determine the challenge format from, maybe {@code null}.
     * @return A new instance of a dummy challenge
     */
    public IChallenge newChallenge(final long validTime, final IDADevice device) {
        // Lengths follow the device's GetChallenge result layout when one is available. A null
        // device gives a fully random challenge with salt.
        return new DummyChallenge(device, validTime);
    }

}
