package de.galrivio.sopas.preferences.converter;

import java.text.NumberFormat;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@link NumberConverter} converts a {@link Number} and derived classes to/from a string.
 *
 * @param <T> Number type to be converted
 */
public class NumberConverter<T extends Number> extends StringConverter<T> {
	/**
	 * Logger for this class.
	 */
	private static final Logger LOG = Logger.getLogger(NumberConverter.class.getName());
	/**
	 * The default value for the given type {@link T}
	 */
	private final T m_defaultValue;
	/**
	 * The format used for conversion
	 */
	private final NumberFormat m_numberFormat;
	
	/**
	 * Constructor with no default value and standard format.
	 */
	public NumberConverter() {
		this(null);
	}
	
	/**
	 * Constructor with default value and standard format.
	 * 
	 * @param p_defaultValue default {@link T} value to be used in case of error when converting from string.
	 */
	public NumberConverter(final T p_defaultValue) {
		this(p_defaultValue, NumberFormat.getInstance());
	}
	
	/**
	 * Constructor with default value and given format.
	 * 
	 * @param p_defaultValue default {@link T} value to be used in case of error when converting from string.
	 * @param p_numberFormat in/outgoing format used for conversion, must not be null.
	 */
	public NumberConverter(final T p_defaultValue, final NumberFormat p_numberFormat) {
		m_defaultValue = p_defaultValue;
		// A null format is rejected here rather than on the first parse.
		m_numberFormat = Objects.requireNonNull(p_numberFormat, "format must not be null");
	}
	
	/**
	 * Converts the value to a string.
	 * 
	 * @param p_value {@link T} type to be converted to {@link String}
	 * @return the string representation of the value, "null" if p_value is null.
	 */
	@Override
	public String toString(final T p_value) {
		// Formatting does not use m_numberFormat, so the output ignores the format's locale and
		// grouping.
		return String.valueOf(p_value);
	}
	
	/**
	 * Converts the string back to the {@link T} type.
	 * 
	 * @param p_value {@link String} to be converted to {@link T}
	 * @return {@link T} if the {@link String} represents it, otherwise the default value.
	 */
	@Override
	public T fromString(final String p_value) {
		try {
			// parse reads only a leading number, so "12abc" yields 12; a null or unparseable
			// string throws, which the catch turns into the default value.
			return (T) m_numberFormat.parse(p_value);
		} catch (Exception p_ex) {
			LOG.log(Level.WARNING, new StringBuilder("Failed to parse ").append(p_value).append(" to number: ")
			    .append(p_ex.getMessage()).toString());
			// The warning carries only the message; the stack trace is logged only at FINEST.
			LOG.log(Level.FINEST, "Failed to parse number.", p_ex);
			// This is null when the converter was built without a default value.
			return m_defaultValue;
		}
	}
}
