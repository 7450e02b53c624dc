package de.galrivio.sopas.one.fx.controls.pwstrengthmeter;

import de.galrivio.sopas.one.fx.controls.internal.skin.PasswordStrengthMeterSkin;

import java.util.Arrays;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * Control that recomputes score, suggestions and warning from its password property on every
 * change. Rendering is done by PasswordStrengthMeterSkin.
 */
public class PasswordStrengthMeter extends Control {

    /**
     * This enum models the supported calculation strategies.
     */
    public enum CalculationStrategy {
        /**
         * Strategy based on the zxcvbn implementation
         */
        ZXCVBN,
        /**
         * Strategy that combines zxcvbn-based solution with *very basic* checks
         * for language-specific hard requirements. This strategy should be used
         * by default.
         */
        ZXCVBN_L10N_FRIENDLY
    }

    /**
     * Initialization Strategy:
     *
     * Concrete implementation of the strength score calculation can be injected
     * via Constructor. Supported strategies can be configured via
     * {@link CalculationStrategy} and the ZXCVBN_L10N_FRIENDLY-strategy is used
     * when no other Constructor argument was given.
     *
     */
    private final IPasswordStrengthCalculator m_passwordStrengthCalculator;

    /**
     * The private change listener that sets the internal state when
     * the {@link PasswordStrengthMeter#m_passwordProperty} value
     * has been changed. 
     */
    private final ChangeListener<String> m_passwordChangeListener;

// ------------------------------  Helper Classes  ----------------------------
    /**
     * Default implementation of the {@link IPasswordStrengthCalculator}
     * interface, which simply delegates all method invocations to a
     * concrete delegate.
     */
    public static class PasswordStrengthCalculatorDefaultImpl implements IPasswordStrengthCalculator {

        private final IPasswordStrengthCalculator m_delegate;

        public PasswordStrengthCalculatorDefaultImpl() {
            this(CalculationStrategy.ZXCVBN_L10N_FRIENDLY);
        }

        /**
         * Constructor that allows setting a strategy for calculating the strength
         * of passwords.
         *
         * @param calculationStrategy    Defines the strategy used to determine
         *                               password strength.
         *
         * @see CalculationStrategy
         */
        public PasswordStrengthCalculatorDefaultImpl(final CalculationStrategy calculationStrategy) {
            // A null strategy matches neither branch and is rejected with
            // IllegalArgumentException.
            if (CalculationStrategy.ZXCVBN == calculationStrategy) {
                m_delegate = new ZxcvbnStrengthCalculator();
            } else if (CalculationStrategy.ZXCVBN_L10N_FRIENDLY == calculationStrategy) {
                // Zxcvbn comes first, so its warning takes precedence over the character warning.
                // The score is the lower of the two.
                m_delegate = new AggregatingPasswordStrengthCalculator(Arrays.asList(new IPasswordStrengthCalculator[]{new ZxcvbnStrengthCalculator(), new L10NFriendlinessCalculator()}));
            } else {
                throw new IllegalArgumentException("Unsupported CalculationStrategy: " + calculationStrategy);
            }
            
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public PasswordStrengthScore getScore(String password) {
            return m_delegate.getScore(password);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<String> getSuggestions(String password) {
            return m_delegate.getSuggestions(password);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getWarning(String password) {
            return m_delegate.getWarning(password);
        }
    }
// ------------------------------------ END of Helper Classes -----------------------------

// -------------------------------- Properties -----------------------------
    /**
     * The password to estimate the strength from
     */
    private final StringProperty m_passwordProperty = new SimpleStringProperty("");

    /**
     * Read-only property for the actual strength score.
     * @see PasswordStrengthMeter#strengthScoreProperty() 
     */
    private final ObjectProperty<PasswordStrengthScore> m_strengthScoreProperty = new SimpleObjectProperty<>(this, "strength", PasswordStrengthScore.UNDEFINED);

    /**
     * Read-only property for the actual password strength suggestions.
     * @see PasswordStrengthMeter#strengthSuggestionsProperty() 
     */
    private final ListProperty<String> m_strengthSuggestionsProperty = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * Read-only property for the actual password strength warning.
     * @see PasswordStrengthMeter#strengthWarningProperty() 
     */
    private final StringProperty m_strengthWarningProperty = new SimpleStringProperty("");
// -------------------------------------- END OF PROPERTIES ---------------------------------------------------------
// -------------------------------- METHODS ------------------------------------------ 

    /**
     * Creates a new default password strength meter.
     */
    public PasswordStrengthMeter() {
        // No external binding and the default ZXCVBN_L10N_FRIENDLY calculator.
        this(null, null);
    }
    
    /**
     * Create a new {@link PasswordStrengthMeter} instance and bind it to the
     * given properties.
     *
     * @param passwordProperty  The password to calculate the strength for
     */
    public PasswordStrengthMeter(final StringProperty passwordProperty) {
        this(passwordProperty, null);
    }

    /**
     * Create a new password strength meter with a custom {@link IPasswordStrengthCalculator}.
     *
     * @param evaluator   the evaluation function to use
     */
    public PasswordStrengthMeter(final IPasswordStrengthCalculator evaluator) {
        this(null, evaluator);
    }
    
    /**
     * Create the instance of the {@link PasswordStrengthMeter} for a property and a custom
     * {@link IPasswordStrengthCalculator}.
     *
     * @param passwordProperty
     * @param evaluator
     */
    public PasswordStrengthMeter(final StringProperty passwordProperty, final IPasswordStrengthCalculator evaluator) {
        // Binding happens before the listener is attached, so a password already in the bound
        // property triggers no calculation. Score stays UNDEFINED and suggestions and warning stay
        // empty until the value next changes. While bound, setting passwordProperty directly
        // throws.
        if (passwordProperty != null) {
            m_passwordProperty.bind(passwordProperty);
        }
        // A null evaluator falls back to the default calculator, so m_passwordStrengthCalculator
        // is never null.
        if (evaluator == null) {
            m_passwordStrengthCalculator = new PasswordStrengthCalculatorDefaultImpl();
        } else {
            m_passwordStrengthCalculator = evaluator;
        }

        // The lambda is kept in a field because the WeakChangeListener below holds it only weakly.
        // Without the field it could be collected and updates would silently stop.
        this.m_passwordChangeListener = (observable, oldValue, newValue) -> {          
                    handlePasswordChange(observable, oldValue, newValue);                    

        };

        // Since the listener is bound to member's properties we use a WeakChangeListener to prevent
        // the properties from keeping references to this member (which might cause the garbage collector
        // to leave the member up in the air).
        m_passwordProperty.addListener(new WeakChangeListener<>(m_passwordChangeListener));
    }



    /**
     *
     * @return the {@link StringProperty} holding the related password.
     */
    public StringProperty passwordProperty() {
        // Writable unless bound through the constructor; setting a bound property throws.
        return m_passwordProperty;
    }
    
    /**
     * Note that strength property values will be updated every time the
     * password has been updated.
     *
     * @return the read-only property holding the strength score of the password.
     */
    public ReadOnlyObjectProperty<PasswordStrengthScore> strengthScoreProperty() {
        return m_strengthScoreProperty;
    }

    /**
     * Note that strength suggestions will be updated every time the
     * password has been updated.
     *
     * @return the read-only list property holding suggestions that might help to make the password stronger.
     */
    public ReadOnlyListProperty<String> strengthSuggestionsProperty() {
        return m_strengthSuggestionsProperty;
    }
    
    /**
     * Note that strength warning value will be updated every time the
     * password has been updated.
     *
     * @return the read-only property indicating warnings about the provided password.
     */
    public ReadOnlyStringProperty strengthWarningProperty() {
        return m_strengthWarningProperty;
    }
    

    /**
     * Called only when the new value differs from the old one, and on whichever thread changed the
     * password. The score is set last, so a score listener already sees matching suggestions and
     * warning.
     */
    private void handlePasswordChange(Observable observable, final String oldPassword, final String newPassword) {

            // setAll replaces the whole list in one change.
            m_strengthSuggestionsProperty.setAll(m_passwordStrengthCalculator.getSuggestions(newPassword));
            m_strengthWarningProperty.set(m_passwordStrengthCalculator.getWarning(newPassword));            
            m_strengthScoreProperty.set(m_passwordStrengthCalculator.getScore(newPassword));
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new PasswordStrengthMeterSkin(this);
    }

}
