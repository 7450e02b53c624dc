package de.galrivio.sopas.one.fx.controls.pwstrengthmeter;

/**
 * Possible results of password estimation.
 *
 */
public enum PasswordStrengthScore {

    /**
     * No strength estimated, e.g. for an empty password.
     */
    UNDEFINED(-1),

    /**
     * Score 0, the weakest rating.
     */
    VERYBAD(0),

    /**
     * Score 1.
     */
    BAD(1),

    /**
     * Score 2.
     */
    RATHERBAD(2),

    /**
     * Score 3.
     */
    GOOD(3),

    /**
     * Score 4, the strongest rating.
     */
    VERYGOOD(4);

    /**
     * Numerical value of the result to rate it.
     */
    private final int m_score;

    /**
     * Constants are declared in ascending score order. compareTo uses that order, so it must stay
     * aligned with m_score.
     */
    private PasswordStrengthScore(final int score) {
        m_score = score;
    }

    /**
     * Result as an integer.
     *
     * @return    the result as an integer
     */
    public int getScore() {
        return m_score;
    }

    /**
     * Create the corresponding enumeration result for the given score.
     *
     * @param     score    The result to convert to a password score
     *
     * @return    The corresponding enum value, never null
     */
    public static PasswordStrengthScore fromInt(final int score) {
        // Out-of-range values are clamped: anything at or below -1 gives UNDEFINED, and anything
        // above 3 gives VERYGOOD. For example, -5 gives UNDEFINED and 7 gives VERYGOOD.
        if (score <= UNDEFINED.getScore()) {
            return UNDEFINED;
        } else if (score == VERYBAD.getScore()) {
            return VERYBAD;
        } else if (score == BAD.getScore()) {
            return BAD;
        } else if (score == RATHERBAD.getScore()) {
            return RATHERBAD;
        } else if (score == GOOD.getScore()) {
            return GOOD;
        } else { 
            return VERYGOOD;
        }
    }
}
