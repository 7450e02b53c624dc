/*
 * Round-trips integers through text without losing precision. Null and blank text map to each
 * other, as a JavaFX StringConverter expects.
 */
package de.galrivio.sopas.idefix.binding.internal;

import java.math.BigInteger;

import javafx.util.StringConverter;

/**
 * Converter for integers of any size, which a NumberFormat would round: toString writes every
 * digit, fromString reads a BigInteger. As with NumberStringConverter, null gives "" and empty
 * text gives null; other text that is no integer throws NumberFormatException.
 */
class GeneralNumberStringConverter extends StringConverter<Number> {

	@Override
	public String toString(final Number value) {
		return value == null ? "" : value.toString();
	}

	@Override
	public Number fromString(final String value) {
		// Blank text such as "  " counts as empty and gives null instead of an exception.
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		// Surrounding blanks are trimmed; decimals such as "1.5" are rejected by BigInteger.
		return new BigInteger(value.trim());
	}
}
