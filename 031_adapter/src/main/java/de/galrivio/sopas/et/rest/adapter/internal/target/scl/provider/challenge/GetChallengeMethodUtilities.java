/*
 * Tests whether a device method matches one of two known GetChallenge layouts by building its
 * argument and result nodes and checking their shapes, and offers ensure variants that turn a
 * failed check into IllegalArgumentException. Both signature checks first require the name
 * GetChallenge. They treat any type or path error while probing the nodes as a mismatch, so an
 * unfamiliar layout gives false instead of an exception.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;

import java.util.Objects;

public class GetChallengeMethodUtilities {

    private GetChallengeMethodUtilities() {
        // no instances allowed.
    }

    /**
     * Version 0 layout: the arguments node must not be a struct, and the result needs a choice
     * child named result and an array child named challenge.
     */
    public static boolean hasGetChallengeV0MethodSignature(IDAMethod method) {
        Objects.requireNonNull(method, "method is null");
        if (!hasGetChallengeMethodName(method)) {
            return false;
        }
        try {
            final IDANode l_methodArguments = method.createArgs();
            if (l_methodArguments.isStruct()) {
                return false;
            }
            final IDANode l_methodResult = method.createResult();
            final IDANode l_resultNode = l_methodResult.getChild("result");
            final IDANode l_challengeNode = l_methodResult.getChild("challenge");

            if (!l_resultNode.isChoice() || !l_challengeNode.isArray()) {
                return false;
            }
        } catch (DAInvalidTypeException | DAInvalidPathException e) {
            return false;
        }
        return true;
    }

    /**
     * Version 1 layout: the arguments must be a struct with a choice child userLevel, and the
     * result must hold the arrays usiChallenge and usiSalt beneath S_OpMode_ChallengeRequest.
     */
    public static boolean hasGetChallengeV1MethodSignature(IDAMethod method) {
        Objects.requireNonNull(method, "method is null");
        if (!hasGetChallengeMethodName(method)) {
            return false;
        }
        try {
            final IDANode l_methodArguments = method.createArgs();
            if (!l_methodArguments.isStruct() || !l_methodArguments.getChild("userLevel").isChoice()) {
                return false;
            }
            final IDANode l_methodResult = method.createResult();
            if (!l_methodResult.getChild(new String[]{"S_OpMode_ChallengeRequest", "usiChallenge"}).isArray()
                    || !l_methodResult.getChild(new String[]{"S_OpMode_ChallengeRequest", "usiSalt"}).isArray()) {
                return false;
            }
        } catch (DAInvalidPathException | DAInvalidTypeException e) {
            return false;
        }
        return true;
    }

    /**
     * Only the exact, case-sensitive name counts, and unlike the signature checks this method does
     * no null check of its own.
     */
    public static boolean hasGetChallengeMethodName(IDAMethod method) {
        return "GetChallenge".equals(method.getName());
    }

    /**
     * A null method fails inside the signature check with NullPointerException before the message
     * is built.
     */
    public static void ensureIsGetChallengeMethodV0(IDAMethod method) {
        if (!hasGetChallengeV0MethodSignature(method)) {
            throw new IllegalArgumentException("Method "+method.getName()+" does not have the GetChallenge method signature version0.");
        }
    }

    public static void ensureIsGetChallengeMethodV1(IDAMethod method) {
        if (!hasGetChallengeV1MethodSignature(method)) {
            throw new IllegalArgumentException("Method "+method.getName()+" does not have the GetChallenge method signature version1.");
        }
    }

    public static void ensureHasGetChallengeMethodName(IDAMethod method) {
        if (!hasGetChallengeMethodName(method)) {
            throw new IllegalArgumentException("Method does not have the expected name.");
        }
    }
}
