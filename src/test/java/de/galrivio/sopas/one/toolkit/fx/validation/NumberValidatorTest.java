/*
 * Checks NumberValidator.isValid on sample strings, for a range of 1 to 65535 and for a range that
 * reaches down to -1.
 */
package de.galrivio.sopas.one.toolkit.fx.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The natural-numbers filter of the connection settings pages: what text a field may take. */
public class NumberValidatorTest {

    @Test
    public void acceptsOnlyNumbersWithinTheRange() {
        NumberValidator l_port = new NumberValidator(1, 65535);
        // Empty text is accepted even though it holds no number in the range.
        assertTrue(l_port.isValid(""));
        assertTrue(l_port.isValid("1"));
        assertTrue(l_port.isValid("65535"));
        assertFalse(l_port.isValid("0"));
        assertFalse(l_port.isValid("65536"));
        assertFalse(l_port.isValid("12a"));
        // Leading blanks are refused, and so is a 20-digit number, which lies far beyond the
        // range.
        assertFalse(l_port.isValid(" 1"));
        assertFalse(l_port.isValid("99999999999999999999"));
    }

    @Test
    public void minusSignOnlyWhenTheRangeIsNegative() {
        NumberValidator l_timeout = new NumberValidator(-1, Integer.MAX_VALUE);
        // A lone minus sign is accepted only when the minimum is negative. "-2" is refused because
        // it is below the minimum of -1.
        assertTrue(l_timeout.isValid("-"));
        assertTrue(l_timeout.isValid("-1"));
        assertFalse(l_timeout.isValid("-2"));
        assertFalse(new NumberValidator(0, 10).isValid("-"));
    }
}
