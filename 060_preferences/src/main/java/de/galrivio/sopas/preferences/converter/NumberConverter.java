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
		this(p_defaultValue, createNumberFormat());
	}
	
	/**
	 * Creates the standard format. It keeps all fraction digits, so that toString does not round
	 * the value to the three digits of {@link NumberFormat#getInstance()}.
	 * 
	 * @return the standard format
	 */
	private static NumberFormat createNumberFormat() {
		final NumberFormat l_numberFormat = NumberFormat.getInstance();
		l_numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
		return l_numberFormat;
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
		// Formatting uses m_numberFormat so that fromString reads the same representation back.
		return p_value == null ? String.valueOf(p_value) : m_numberFormat.format(p_value);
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
			return toType(m_numberFormat.parse(p_value));
		} catch (Exception p_ex) {
			LOG.log(Level.WARNING, new StringBuilder("Failed to parse ").append(p_value).append(" to number: ")
			    .append(p_ex.getMessage()).toString());
			// The warning carries only the message; the stack trace is logged only at FINEST.
			LOG.log(Level.FINEST, "Failed to parse number.", p_ex);
			// This is null when the converter was built without a default value.
			return m_defaultValue;
		}
	}
	
	/**
	 * Converts the parsed number to the type of the default value, if one is known.
	 * 
	 * @param p_number parsed number
	 * @return the number as {@link T}
	 */
	@SuppressWarnings("unchecked")
	private T toType(final Number p_number) {
		if (m_defaultValue == null || m_defaultValue.getClass().isInstance(p_number)) {
			return (T) p_number;
		}
		final Class<?> l_type = m_defaultValue.getClass();
		if (l_type == Integer.class) {
			return (T) Integer.valueOf(p_number.intValue());
		} else if (l_type == Long.class) {
			return (T) Long.valueOf(p_number.longValue());
		} else if (l_type == Float.class) {
			return (T) Float.valueOf(p_number.floatValue());
		} else if (l_type == Double.class) {
			return (T) Double.valueOf(p_number.doubleValue());
		} else if (l_type == Short.class) {
			return (T) Short.valueOf(p_number.shortValue());
		} else if (l_type == Byte.class) {
			return (T) Byte.valueOf(p_number.byteValue());
		}
		return (T) p_number;
	}
}
