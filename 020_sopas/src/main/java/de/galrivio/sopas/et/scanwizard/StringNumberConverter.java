/*
 * Converts between text fields and numeric properties, reading the text as an integer.
 */
package de.galrivio.sopas.et.scanwizard;

import javafx.util.StringConverter;

/**
 * Simple converter between numbers and strings.
 */
class StringNumberConverter extends StringConverter<Number> {
    @Override
    public Number fromString(String s) {
        // Null or empty text gives 0 and "15" gives 15; non-integer text throws
        // NumberFormatException.
        return s != null && !s.isEmpty() ? Integer.valueOf(s) : 0;
    }

    @Override
    public String toString(Number i) {
        return String.valueOf(i);
    }
}
