/*
 * Checks that NumberConverter returns values of the same type as its default value, and that a
 * double survives toString and fromString under a locale that writes a comma as the decimal
 * separator.
 */
package de.galrivio.sopas.preferences.converter;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * Number settings read back through the converter.
 */
public class NumberConverterTest {

    @Test
    public void integerConverterReturnsAnInteger() {
        // The default 5 makes the converter's type Integer, so fromString must return an Integer.
        Integer l_value = new NumberConverter<>(5).fromString("7");

        assertEquals(Integer.valueOf(7), l_value);
    }

    @Test
    public void fractionalValueRoundTripsWhereTheDecimalSeparatorIsAComma() {
        Locale l_default = Locale.getDefault();
        // The JVM default locale is changed for this test and restored in finally, so that later
        // tests run with the original one.
        Locale.setDefault(Locale.GERMANY);
        try {
            NumberConverter<Double> l_converter = new NumberConverter<>(0.0);

            // A delta of 0.0 demands the exact value back, so no digits may be lost in the
            // comma-separated text.
            assertEquals(1.2345, l_converter.fromString(l_converter.toString(1.2345)), 0.0);
        } finally {
            Locale.setDefault(l_default);
        }
    }
}
