package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import java.util.stream.Stream;

/**
 * Representing the result of an execution of the SCL <code>GetChallenge</code> method.
 */
public enum GetChallengeResult {

    /** The method execution was successful. */
    SUCCESS(0),

    /** Invalid client. */
    INVALID_CLIENT(1),

    /** The execution was not allowed. */
    NOT_ACCEPTED(2),

    /**
     * The time lock is currently active.
     * In that case, no new challenge is generated.
     */
    TIMELOCK_ACTIVE(5),

    /** Unspecified error. */
    ERROR(999);


    /**
     * Codes are not contiguous (0, 1, 2, 5, 999), so a code is not an ordinal.
     */
    private final int m_resultCode;

    private GetChallengeResult(int resultCode) {
        this.m_resultCode = resultCode;
    }

    /**
     * Returns the code (number) associated with the result value.
     * @return the result code.
     */
    public int getCode() {
        return this.m_resultCode;
    }

    /**
     * Returns the {@code GetChallengeResult} associated with the given {@code resultCode}.
     * @param resultCode the result code indicating a result value.
     * @return a matching {@code GetChallengeResult} or null, if no matching value was found.
     */
    public static GetChallengeResult fromCode(int resultCode) {
        // Unlisted codes such as 3 or 4 yield null, not an exception, so callers must check for
        // null.
        return Stream.of(values())
                     .filter((r) -> r.getCode() == resultCode)
                     .findFirst()
                     .orElse(null);
    }
}
