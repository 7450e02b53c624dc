/*
 * Adapts the zxcvbn library to the calculator interface. Each public method runs its own
 * measurement through calculateStrength, so score, suggestions and warning for one password are
 * computed three times. Null or empty passwords never reach the library; they give UNDEFINED, an
 * empty list and "".
 */
package de.galrivio.sopas.one.fx.controls.pwstrengthmeter;

import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class ZxcvbnStrengthCalculator implements IPasswordStrengthCalculator {
    
    private final Zxcvbn m_zxcvbn;

    public ZxcvbnStrengthCalculator() {
        m_zxcvbn = new Zxcvbn();
    }

    /**
     * Try to access the score of the password's strength.
     *
     * @param password
     * @return the measured strength, or an empty Optional if the password
     * is null or empty
     */
    private Optional<Strength> calculateStrength(final String password) {
        // Guards the library call, so null and empty input end up in the same UNDEFINED or empty
        // result.
        if (password == null || password.isEmpty()) {
            return Optional.empty();
        }

        final Strength l_strength = m_zxcvbn.measure(password);
        return Optional.of(l_strength);
    }

    @Override
    public PasswordStrengthScore getScore(final String password) {
        final Optional<Strength> l_calculateStrength = calculateStrength(password);
        if (l_calculateStrength.isPresent()) {
            final int l_score = l_calculateStrength.get().getScore();
            // fromInt maps the library's integer: 3 gives GOOD and 0 gives VERYBAD; any value
            // above 3 gives VERYGOOD and any below 0 gives UNDEFINED.
            return PasswordStrengthScore.fromInt(l_score);            
        }
        return PasswordStrengthScore.UNDEFINED;
    }

    @Override    
    public List<String> getSuggestions(final String password) {
        final Optional<Strength> l_calculateStrength = calculateStrength(password);
        if (l_calculateStrength.isPresent()) {
            // Returns the list held by the library's feedback object.
            return l_calculateStrength.get().getFeedback().getSuggestions();            
            
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public String getWarning(final String password) {
        final Optional<Strength> l_calculateStrength = calculateStrength(password);
        if (l_calculateStrength.isPresent()) {
            // Returns the library's warning text as given.
            return l_calculateStrength.get().getFeedback().getWarning();
        } else {
            return "";
        }
    }
}
