package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;

import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dummy challenge which creates a random challenge and salt. To be used instead of going to target.
 */
public class DummyChallenge extends Challenge {
    
    private static final Logger LOG = Logger.getLogger(DummyChallenge.class.getName());

    /**
     * This length is used when the device gives no usable length, and always by the boolean
     * constructor.
     */
    private static final int DEFAULT_LENGTH = 16;

    /**
     * Constructor
     * 
     * @param validTime
     *            Challenge valid time.
     * @param withSalt
     *            Flag to indicate if salt should be used or not.
     */
    public DummyChallenge(final long validTime, final boolean withSalt) {
        // Pseudo challenge with default length
        super(createRandomArray(DEFAULT_LENGTH, ThreadLocalRandom.current()),
                withSalt ? createRandomArray(DEFAULT_LENGTH, ThreadLocalRandom.current()) : null, validTime);
    }

    /**
     * Constructor creates arrays according to the needs of the device
     * 
     * @param device
     *            Device which requires to get all information about challenges. Maybe {@code null}. If set, create
     *            challenges matching device. Otherwise it will be fully randomized.
     * 
     * @param validTime
     *            Challenge valid time.
     */
    public DummyChallenge(final IDADevice device, final long validTime) {
        // Challenge and salt lengths are looked up separately, and each one queries the device's
        // GetChallenge method.
        super(createChallenge(device), createSalt(device), validTime);
    }

    /**
     * Create challenge with random data which is taking into account all information from device.
     * 
     * @param device
     *            Set to determine challenge length. Otherwise it will be fully randomized.
     * 
     * @return A fully randomized challenge which matches device requirements.
     */
    private static short[] createChallenge(final IDADevice device) {
        int l_challengeLength = DEFAULT_LENGTH;
        if (device != null) {
            // Only the result layout of GetChallenge is inspected. The method is not invoked here.
            final IDAMethod l_getChallengeMethod = device.getMethod("GetChallenge");
            if (l_getChallengeMethod != null) {
                // get method result to get maximal possible length value
                final IDANode l_resultNode = l_getChallengeMethod.createResult();

                // A result matching neither signature keeps DEFAULT_LENGTH.
                try {
                    if (GetChallengeMethodUtilities.hasGetChallengeV0MethodSignature(l_getChallengeMethod)) {
                        l_challengeLength = l_resultNode.getChild("challenge").getArrayLength();
                    } else if (GetChallengeMethodUtilities.hasGetChallengeV1MethodSignature(l_getChallengeMethod)) {
                        l_challengeLength = l_resultNode
                            .getChild(new String[] {"S_OpMode_ChallengeRequest", "usiChallenge"})
                            .getArrayLength();
                    }
                } catch (final DAInvalidTypeException | DAInvalidPathException l_exp) {
                    LOG.log(Level.FINEST,
                            "Device does neither support GetChallengeV0 nor GetChallengeV1. Continue with default length.",
                            l_exp);
                }
            }
        }

        // Lengths outside 0..1024 fall back to 16, so createRandomArray cannot throw for the
        // challenge. For example, 2048 becomes 16.
        l_challengeLength = l_challengeLength >= 0 && l_challengeLength <= 1024 ? l_challengeLength : DEFAULT_LENGTH;

        return createRandomArray(l_challengeLength, ThreadLocalRandom.current());
    }

    /**
     * Create salt with random data which is taking into account all information from device.
     * 
     * @param device
     *            Set to determine salt length. Otherwise it will be fully randomized.
     * 
     * @return A fully randomized or undefined variable for salt depending on device support.
     */
    private static short[] createSalt(final IDADevice device) {
        // The salt stays null when the device lacks GetChallenge, has only the V0 signature, or
        // the salt path cannot be read. Without a device, a 16-element salt is made.
        short[] l_salt = null;
        if (device != null) {
            final IDAMethod l_getChallengeMethod = device.getMethod("GetChallenge");
            if (l_getChallengeMethod != null) {
                try {
                    if (GetChallengeMethodUtilities.hasGetChallengeV1MethodSignature(l_getChallengeMethod)) {
                        final IDANode l_resultNode = l_getChallengeMethod.createResult();

                        int l_saltLength = l_resultNode.getChild(new String[] {"S_OpMode_ChallengeRequest", "usiSalt"})
                            .getArrayLength();
                        
                        l_salt = createRandomArray(l_saltLength, ThreadLocalRandom.current());
                    }
                } catch (final DAException l_exp){
                    // if failed to create salt, then do nothing, just return salt variable undefined
                    LOG.log(Level.FINEST, "GetChallengeMethod does not support salt.", l_exp);
                }
            }
        } else {
            l_salt = createRandomArray(DEFAULT_LENGTH, ThreadLocalRandom.current());
        }
        return l_salt;
    }

    /**
     * Filling an array with random data, one random byte per element.
     * 
     * @param length
     *            Length of the data array
     * @param random
     *            Random generator
     * @return Random data as field of short
     * @throws IllegalArgumentException
     *             The length must be in between 0 and 1024.
     */
    private static short[] createRandomArray(final int length, final ThreadLocalRandom random) {
        // The bounds 0 and 1024 are inclusive, so an empty array is allowed.
        if (length >= 0 && length <= 1024) {
            final byte[] l_dataTemp = new byte[length];
            random.nextBytes(l_dataTemp);

            final short[] l_data = new short[l_dataTemp.length];
            for (int i = 0; i < l_data.length; ++i) {
                // The cast sign-extends, so each element lies between -128 and 127.
                l_data[i] = (short) (l_dataTemp[i]);
            }

            return l_data;
        }
        throw new IllegalArgumentException("Length must be in between 0 and 1024");
    }
}
