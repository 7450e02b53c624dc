/*
 * Shared base for number values. It keeps a formatted string property made by the subclass, an
 * observable string converter chosen from the descriptor's value class, and an optional unit
 * selector. The constructor creates the formatted property and the converter, then registers the
 * parsing validator, which reads both. Once a unit selector is set, the converter property follows
 * the current unit's converter and can no longer be set directly. Subclasses keep the formatted
 * text in step with the number through stringConverterProperty.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXValueDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyNumberValue;
import de.galrivio.sopas.idefix.binding.api.units.IDFXUnitSelector;
import de.galrivio.sopas.utils.numberformats.AdjustableBaseFormat;

import java.math.BigInteger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.util.StringConverter;
import javafx.util.converter.NumberStringConverter;

/**
 * Base class for all number values.
 */
abstract class NumberValueBase<T extends Number & Comparable<T>> extends ValueBase<T> implements IDFXReadOnlyNumberValue<T> {

	/**
	 * Sets three decimal places for the Float and Double formats.
	 */
	private static final int DEFAULT_NUMBER_OF_DECIMAL_DIGITS = 3;

	/**
	 * One shared default, used for value classes that match no case and as a fallback when
	 * setStringConverter gets null.
	 */
	private static final StringConverter<Number> DEFAULT_STRING_CONVERTER = new NumberStringConverter();

	/**
	 * The string represenation of the current value.
	 */
	private final StringProperty m_formattedValueProperty;

	private final ObjectProperty<StringConverter<Number>> m_stringConverterProperty;

	/**
	 * The unit selector of this value.
	 */
	private IDFXUnitSelector m_unitSelector = null;

	/**
	 * Constructor.
	 */
	protected NumberValueBase(final IDFXValueDescriptor<T> descriptor, final IDFXCidItem cidItem,
			final DFXCidItemType cidItemType, final String[] memberPath) {
		super(descriptor, cidItem, cidItemType, memberPath);
		// This subclass hook runs from the base constructor, before the subclass's own field
		// initializers, so implementations must not rely on subclass fields. The validator is
		// added last because it reads the formatted property and the converter.
		m_formattedValueProperty = createFormattedValueProperty();
		m_stringConverterProperty = new SimpleObjectProperty<>(getStringConverter(descriptor));
		// Add parsing validator
		getValidators().add(new NumberParsingValidator<>(this));
	}

	private StringConverter<Number> getStringConverter(final IDFXValueDescriptor<T> valueDescriptor) {
		// Non-number descriptors are rejected with an IllegalArgumentException before the
		// unchecked cast below.
		if (!Number.class.isAssignableFrom(valueDescriptor.getValueClass())) {
			throw new IllegalArgumentException("Not a number");
		}

		@SuppressWarnings("unchecked") // After above check
		final Class<Number> l_valueClass = (Class<Number>) (Class<?>) valueDescriptor.getValueClass();
		// The first match wins, and each test asks whether the value class is a supertype of the
		// candidate. For example, a descriptor whose class is Number matches Float here, so it
		// gets the float format.
		if (l_valueClass.isAssignableFrom(Float.class)) {
			return new NumberStringConverter(AdjustableBaseFormat.getFloatFormat(l_valueClass, DEFAULT_NUMBER_OF_DECIMAL_DIGITS));
		} else if (l_valueClass.isAssignableFrom(Double.class)) {
			return new NumberStringConverter(AdjustableBaseFormat.getFloatFormat(l_valueClass, DEFAULT_NUMBER_OF_DECIMAL_DIGITS));
		} else if (l_valueClass.isAssignableFrom(Integer.class) || l_valueClass.isAssignableFrom(Long.class)) {
			// Integer and Long share one base-10 integer format.
			return new NumberStringConverter(AdjustableBaseFormat.getIntegerFormat(Integer.valueOf(10), l_valueClass));
		} else if (l_valueClass.isAssignableFrom(BigInteger.class)) {
			// BigInteger uses its own converter, not a NumberFormat-based one.
			return new GeneralNumberStringConverter();
		} else {
			// Classes such as Short, Byte or BigDecimal fail every test above and fall through to
			// the shared default.
			return DEFAULT_STRING_CONVERTER;
		}
	}

	/**
	 * Creates a String type property for the formatted value.
	 */
	protected abstract StringProperty createFormattedValueProperty();

	/**
	 * @see de.galrivio.sopas.idefix.binding.internal.ValueBase#getDescriptor()
	 */
	@Override
	@SuppressWarnings("unchecked") // Cast of IDFXNumberDescriptor<T> descriptor must be done because Java Compiler could not perform the check but the Types matches
	public IDFXNumberDescriptor<T> getDescriptor() {
		return (IDFXNumberDescriptor<T>) super.getDescriptor();
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyValue#formattedValueProperty()
	 */
	@Override
	public ReadOnlyStringProperty formattedValueProperty() {
		// A ReadOnlyStringWrapper is exposed only through its read-only view. Any other property
		// type, such as a SimpleStringProperty, is returned as it is and stays settable by
		// callers.
		if (m_formattedValueProperty instanceof ReadOnlyStringWrapper) {
			return ((ReadOnlyStringWrapper) m_formattedValueProperty).getReadOnlyProperty();
		}

		return m_formattedValueProperty;
	}

	/**
	 * Returns the formatted value property.
	 */
	protected final StringProperty internalFormattedValueProperty() {
		return m_formattedValueProperty;
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyValue#getFormattedValue()
	 */
	@Override
	public final String getFormattedValue() {
		return m_formattedValueProperty.get();
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue#setUnitSelector(de.galrivio.sopas.idefix.binding.api.units.IDFXUnitSelector)
	 */
	@Override
	public final void setUnitSelector(final IDFXUnitSelector unitSelector) {
		// The selector can be set only once. A null selector throws a NullPointerException, and a
		// second call throws an IllegalStateException.
		if (unitSelector == null) {
			throw new NullPointerException("The unit selector must not be null!");
		}
		if (m_unitSelector != null) {
			throw new IllegalStateException("The unit selector is already set!");
		}
		m_unitSelector = unitSelector;
		// The converter follows the current unit's stringConverter property by name, and becomes
		// null while there is no current unit. Because the property is now bound, later
		// setStringConverter calls fail with JavaFX's bound-value exception.
		m_stringConverterProperty.bind(Bindings.select(m_unitSelector.currentUnitProperty(), "stringConverter"));
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue#getUnitSelector()
	 */
	@Override
	public final IDFXUnitSelector getUnitSelector() {
		return m_unitSelector;
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue#stringConverterProperty()
	 */
	@Override
	public final ObjectProperty<StringConverter<Number>> stringConverterProperty() {
		return m_stringConverterProperty;
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue#setStringConverter(javafx.util.StringConverter)
	 */
	@Override
	public final void setStringConverter(final StringConverter<Number> stringConverter) {
		// Null is replaced by the shared default, so this setter never stores null. The
		// unit-selector binding can still produce null.
		m_stringConverterProperty.set(stringConverter != null ? stringConverter : DEFAULT_STRING_CONVERTER );
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue#getStringConverter()
	 */
	@Override
	public final StringConverter<Number> getStringConverter() {
		return m_stringConverterProperty.get();
	}

}
