/*
 * Merges several password calculators into one answer: the weakest score any delegate gives, every
 * delegate's suggestions joined in list order, and the first non-empty warning. The delegates are
 * fixed at construction.
 */
package de.galrivio.sopas.one.fx.controls.pwstrengthmeter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AggregatingPasswordStrengthCalculator implements IPasswordStrengthCalculator {

    private static final Logger LOG = Logger.getLogger(AggregatingPasswordStrengthCalculator.class.getName());    

    private final List<IPasswordStrengthCalculator> m_delegates;

    public AggregatingPasswordStrengthCalculator(final List<IPasswordStrengthCalculator> delegates) {
        if (delegates == null || delegates.isEmpty()) {
            throw new IllegalArgumentException("Constructor args must contain at least one delegate");
        }
        // Copying means later changes to the caller's list do not change the delegates.
        m_delegates = new ArrayList<>(delegates);
    }
    
    @Override
    public PasswordStrengthScore getScore(String password) {
        // Enum compareTo follows declaration order, so starting at VERYGOOD and keeping anything
        // lower yields the minimum. Example: GOOD and VERYBAD give VERYBAD. UNDEFINED is declared
        // first and so beats any rating.
        PasswordStrengthScore l_ret = PasswordStrengthScore.VERYGOOD;
        for(IPasswordStrengthCalculator l_pwsc : m_delegates) {
            if(l_pwsc.getScore(password).compareTo(l_ret) < 0) {
                // Asks the delegate for its score a second time instead of reusing the first
                // result.
                l_ret = l_pwsc.getScore(password);
            }
        }
        LOG.log(Level.FINE, "getScore() -> " + l_ret);
        return l_ret;
    }

    @Override
    public List<String> getSuggestions(String password) {
        final ArrayList<String> l_ret = new ArrayList<>();
        for (final IPasswordStrengthCalculator l_pwsc : m_delegates) {
            // Duplicate suggestions from different delegates are kept.
            l_ret.addAll(l_pwsc.getSuggestions(password));
            
        }
        LOG.log(Level.FINE, "getSuggestions() -> " + l_ret);
        return l_ret;
    }

    @Override
    public String getWarning(String password) {
        String l_ret = "";
        for (final IPasswordStrengthCalculator l_pwsc : m_delegates) {
            final String l_warning = l_pwsc.getWarning(password);
            // Null and empty warnings are skipped; the earliest delegate in list order wins,
            // otherwise the result is "".
            if (l_warning != null && !l_warning.isEmpty()) {
                l_ret = l_warning;
                break;
            } 
        }
        LOG.log(Level.FINE, "getWarning() -> " + l_ret);
        return l_ret;
    }
}
