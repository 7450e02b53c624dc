/*
 * Pairs a GetChallenge outcome with its challenge and can be built only through the two factories.
 * A challenge is therefore present exactly when the result is SUCCESS.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import java.util.Objects;

public class GetChallengeReturnValue {

    private final GetChallengeResult m_result;
    private final IChallenge m_challenge;

    private GetChallengeReturnValue(GetChallengeResult result, IChallenge challenge) {
        this.m_result = result;
        this.m_challenge = challenge;
    }

    public GetChallengeResult getResult() {
        return m_result;
    }

    public IChallenge getChallenge() {
        return m_challenge;
    }

    public static GetChallengeReturnValue success(IChallenge challenge) {
        Objects.requireNonNull(challenge, "challenge is null");
        return new GetChallengeReturnValue(GetChallengeResult.SUCCESS, challenge);
    }

    /**
     * Rejects SUCCESS because a successful value must carry a challenge. Any other result, such as
     * TIMELOCK_ACTIVE, gets a null challenge.
     */
    public static GetChallengeReturnValue error(GetChallengeResult result) {
        Objects.requireNonNull(result, "result is null");
        if (GetChallengeResult.SUCCESS.equals(result)) {
            throw new IllegalArgumentException("Cannot create error from result SUCCESS.");
        }
        return new GetChallengeReturnValue(result, null);
    }
}
