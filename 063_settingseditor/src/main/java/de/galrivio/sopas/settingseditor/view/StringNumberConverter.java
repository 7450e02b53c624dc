/*
 * Converts text fields to Long values and maps empty text to a fixed default.
 */
package de.galrivio.sopas.settingseditor.view;

import javafx.util.StringConverter;

/**
 * Simple converter between numbers and strings. An empty text stands for the default value given to the constructor.
 */
class StringNumberConverter extends StringConverter<Number> {
    /**
     * Returned, boxed as a Long, for null or empty text.
     */
    private final long m_defaultValue;

    /**
     * @param defaultValue the number an empty text is converted to
     */
    StringNumberConverter(long defaultValue) {
        m_defaultValue = defaultValue;
    }

    @Override
    public Number fromString(String s) {
        // Null or "" gives the default and "12" gives 12. " 12" or "1.5" make Long.valueOf throw
        // NumberFormatException.
        return s != null && !s.isEmpty() ? Long.valueOf(s) : m_defaultValue;
    }

    @Override
    public String toString(Number i) {
        // A null number becomes the text "null".
        return String.valueOf(i);
    }
}
