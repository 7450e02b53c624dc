/*
 * Filters text edits of a TextInputControl so the text can only be empty, a lone minus sign or an
 * integer within a long range. apply lets caret-only changes pass and checks every edit with
 * isValid on the text the control would hold afterwards. Returning null refuses the edit, and the
 * control keeps its old text. applyNaturalNumbersFilter creates the filter and installs it on the
 * control in a new TextFormatter.
 */
package de.galrivio.sopas.one.toolkit.fx.validation;

import java.util.function.UnaryOperator;

import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.scene.control.TextInputControl;

/**
 * NumberValidator is a {@link TextFormatter} filter for an {@link TextInputControl} that only lets the text become an
 * integer number within a range:
 * <li>the empty text (the field may be cleared while typing)</li>
 * <li>a lone minus sign, if the range allows negative numbers</li>
 * <li>digits, optionally led by a minus sign, whose value lies within [min, max]</li>
 */
public class NumberValidator implements UnaryOperator<Change> {
    /**
     * Lowest accepted value
     */
    private final long m_min;
    /**
     * Highest accepted value
     */
    private final long m_max;

    /**
     * Constructor
     *
     * @param min lowest accepted value
     * @param max highest accepted value
     */
    public NumberValidator(long min, long max) {
        this.m_min = min;
        this.m_max = max;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Change apply(Change change) {
        // Caret or selection moves keep the text, so they always pass.
        if (!change.isContentChange()) {
            return change;
        }
        // Returning null rejects the whole change; for example, with range 0 to 100, typing 5
        // after 10 gives 105, which is refused.
        return isValid(change.getControlNewText()) ? change : null;
    }

    /**
     * Checks whether the given text is accepted by this validator.
     *
     * @param text the text the control would hold after the change
     * @return <code>true</code> if the text is empty, a lone minus sign with a negative minimum, or a number within
     *         the range
     */
    boolean isValid(String text) {
        if (text.isEmpty()) {
            return true;
        }
        if (text.equals("-")) {
            // The minus sign is allowed as an intermediate state only if negative numbers can
            // follow it.
            return m_min < 0;
        }
        // Up to 18 digits fit into a long, so parsing cannot overflow.
        if (!text.matches("-?\\d{1,18}")) {
            return false;
        }
        // Example for range -5 to 100: -7 parses to -7 and is refused, 007 parses to 7 and is
        // accepted, and -0 is accepted as 0. Texts with a plus sign or spaces, and texts of 19 or
        // more digits, were already refused by the pattern above.
        long l_value = Long.parseLong(text);
        return l_value >= m_min && l_value <= m_max;
    }

    /**
     * Apply a natural numbers filter to the given JavaFX TextInputControl.
     *
     * @param inputControl the JavaFX control this filter will be applied to.
     * @param min lowest accepted value
     * @param max highest accepted value
     * @return the internal filter created
     */
    public static NumberValidator applyNaturalNumbersFilter(TextInputControl inputControl, long min, long max) {
        NumberValidator l_filter = new NumberValidator(min, max);
        // Replaces any TextFormatter the control already has.
        inputControl.setTextFormatter(new TextFormatter<>(l_filter));
        return l_filter;
    }
}
