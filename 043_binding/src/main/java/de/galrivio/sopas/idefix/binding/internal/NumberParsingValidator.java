/*
 * Checks the formatted text of a number value by trying to parse it with the value's current
 * string converter. Any exception counts as an error. The parsed number is discarded, so only
 * whether the text parses is checked, not its range.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyNumberValue;
import de.galrivio.sopas.idefix.binding.api.validation.DFXValidator;
import de.galrivio.sopas.idefix.binding.api.validation.IDFXValidationResult;

class NumberParsingValidator<T extends Number & Comparable<T>> extends DFXValidator {

	/**
	 * The value to validate.
	 */
	private final IDFXReadOnlyNumberValue<T> m_numberValue;

	NumberParsingValidator(final IDFXReadOnlyNumberValue<T> numberValue) {
		super(numberValue.formattedValueProperty());
		m_numberValue = numberValue;
		invalidate();
	}

	@SuppressWarnings("unused")
	@Override
	protected IDFXValidationResult doValidate() {
		// The field can only be null if doValidate runs before the constructor assigns it, because
		// a null argument already fails in the super call.
		if (m_numberValue == null) {
			return null;
		}

		try {
			m_numberValue.getStringConverter().fromString(m_numberValue.getFormattedValue());
		} catch (final Exception err) {
			return createErrorResult();
		}
		return createOkResult();
	}
}
