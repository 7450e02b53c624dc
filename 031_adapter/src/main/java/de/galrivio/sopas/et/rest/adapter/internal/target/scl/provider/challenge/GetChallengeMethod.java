package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;

import java.util.Objects;
import java.util.Optional;

/**
 * Wrapper for the device method GetChallenge, subclasses handle the different versions of it.
 */
public abstract class GetChallengeMethod {

    /** Name of the method which gives back a challenge. */
    public static final String GET_CHALLENGE_METHODNAME = "GetChallenge";

    private final IDADevice m_device;
    private final IDAMethod m_method;
    
    /**
     * Defines the challenge method. Fails if the method does not have the name GetChallenge.
     * 
     * @param device
     *            The target device instance.
     * @param method
     *            The method to call.
     * @throws NullPointerException
     *             If any argument is {@code null}.
     */
    public GetChallengeMethod(final IDADevice device, final IDAMethod method) {
        this.m_device = Objects.requireNonNull(device, "device is null");
        // The name check runs after both null checks, so a method with another name fails
        // construction.
        this.m_method = Objects.requireNonNull(method, "method is null");
        
        // ensure that this method is a GetChallengeMethod
        GetChallengeMethodUtilities.ensureHasGetChallengeMethodName(m_method);
    }

    /**
     * Invokes the challenge method using the provided user level argument.
     * 
     * @param userlevel
     *            A user level, cannot be {@code null}.
     * @return the result.
     * @throws DAException
     *             Thrown from Device_Access if something went wrong during the method call.
     */
    public GetChallengeReturnValue invoke(final DAUserLevel userlevel) throws DAException {

        // An offline device fails as DAConnectionException before any request is sent, rather than
        // as an error result.
        if (!m_device.isOnline()) {
            throw new DAConnectionException("Device is offline");
        }

        IDANode l_result = m_method.invoke(createArgs(userlevel));
        // A missing result node is reported as the generic ERROR result, not as an exception.
        if (l_result == null) {
            return GetChallengeReturnValue.error(GetChallengeResult.ERROR);
        }
        
        // Both known signatures have a choice child named result that holds the code.
        IDAChoice l_challengeResult = l_result.getChild("result").getChoice();
        // fromCode may yield null for an unknown code. The error branch below maps that null to
        // ERROR.
        GetChallengeResult l_resultValue = GetChallengeResult.fromCode(l_challengeResult.getValue());
        
        // Return the received challenge
        if (GetChallengeResult.SUCCESS.equals(l_resultValue)) {
            // Only SUCCESS builds a challenge. Extraction failures propagate as DAException.
            return GetChallengeReturnValue.success(createChallengeFromNode(l_result));

        } else {
            // failed to perform method invocation successfully, return error
            return GetChallengeReturnValue.error(Optional.ofNullable(l_resultValue).orElse(GetChallengeResult.ERROR));
        }
    }

    /**
     * Extracts the challenge from the given node.
     * 
     * @param methodResult
     *            Method result for creating a new IChallenge.
     * @return A new instance of IChallenge.
     * @throws DAException
     *             If the challenge could not have been extracted from the node.
     */
    protected abstract IChallenge createChallengeFromNode(final IDANode methodResult)
        throws DAException;

    /**
     * Returns the arguments according to the given user level.
     * 
     * @param userlevel
     *            A user level, cannot be {@code null} in order to ensure correctness.
     * @return The arguments.
     * @throws DAException
     *             If the arguments could not be created.
     */
    protected IDANode createArgs(DAUserLevel userlevel) throws DAException {
        // The base version ignores the user level and returns the method's default arguments. A
        // subclass that needs the level has to override this.
        return m_method.createArgs();
    }
}
