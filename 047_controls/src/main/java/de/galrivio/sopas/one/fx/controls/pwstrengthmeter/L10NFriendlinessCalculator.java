/*
 * Rates a password only by whether every character lies in the printable ASCII range, space
 * through tilde. Such passwords score VERYGOOD, others VERYBAD with a suggestion and warning text
 * from a resource bundle, and null or empty ones score UNDEFINED with no feedback.
 */
package de.galrivio.sopas.one.fx.controls.pwstrengthmeter;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public final class L10NFriendlinessCalculator implements IPasswordStrengthCalculator {

    private static final String REGEX_PRINTABLE_ASCII = "[\\x20-\\x7E]*";

    private static final PasswordStrengthScore SCORE_OK = PasswordStrengthScore.VERYGOOD;
    private static final PasswordStrengthScore SCORE_NOK = PasswordStrengthScore.VERYBAD;

    private final ResourceBundle m_resourceBundle;

    public L10NFriendlinessCalculator() {
        // The bundle base name is this class's package path plus its simple name, looked up for
        // the default locale; getBundle throws MissingResourceException if none is found.
        m_resourceBundle = ResourceBundle.getBundle(this.getClass().getPackage().getName().replace(".", "/") + "/" + this.getClass().getSimpleName(), Locale.getDefault());
    }

    private boolean containsOnlyPrintableAsciiCharacters(final String password) {
        // String.matches needs the whole string to match, so one character outside the range makes
        // this false. Example: "Passwort" gives true, "Paßwort" gives false.
        return password.matches(REGEX_PRINTABLE_ASCII);
    }

    @Override
    public PasswordStrengthScore getScore(final String password) {
        if (password == null || password.isEmpty()) {
            return PasswordStrengthScore.UNDEFINED;
        }
        return (containsOnlyPrintableAsciiCharacters(password)) ? SCORE_OK : SCORE_NOK;        
    }

    @Override
    public List<String> getSuggestions(String password) {
        // Feedback is given only for a non-empty password that fails the ASCII check, mirroring
        // the VERYBAD case of getScore.
        if (password == null || password.isEmpty() || containsOnlyPrintableAsciiCharacters(password)) {
            return Collections.emptyList();
        }
        return Collections.singletonList(m_resourceBundle.getString("feedback.characterEncoding.suggestions.passwordContainsInvalidCharacters"));        
    }

    @Override
    public String getWarning(String password) {
        if (password == null || password.isEmpty() || containsOnlyPrintableAsciiCharacters(password)) {
            return "";
        }
        return m_resourceBundle.getString("feedback.characterEncoding.warning.passwordContainsInvalidCharacters");
    }
    
}
