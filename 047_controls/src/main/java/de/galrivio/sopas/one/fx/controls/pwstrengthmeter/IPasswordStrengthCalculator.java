package de.galrivio.sopas.one.fx.controls.pwstrengthmeter;

import java.util.List;

/**
 * Every method must accept null or empty input and never return null. The aggregating calculator
 * and the meter pass results on without null checks.
 */
public interface IPasswordStrengthCalculator {

    /**
     * Calculates the {@link PasswordStrengthScore} for the given password
     *
     * @param password    the password to analyze, may be null or empty
     *
     * @return  The {@link PasswordStrengthScore} of the given password, never
     *          null.
     */
    PasswordStrengthScore getScore(String password);

    /**
     * Gives suggestions how the given password candidate might be improved when
     * considering the defined strengthening policies.
     *
     * @param password    the password to analyze, may be null or empty
     *
     * @return  A list of 0 or more suggestions, never null.
     */
    List<String> getSuggestions(String password);

    /**
     * Issues a warning for the given password candidate.
     *
     * @param password    the password to analyze, may be null or empty
     *
     * @return  A warning message or an empty string, never null.
     */
    String getWarning(String password);
}
