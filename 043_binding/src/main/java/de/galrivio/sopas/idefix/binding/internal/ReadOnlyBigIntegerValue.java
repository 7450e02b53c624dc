/*
 * Holds a read-only BigInteger that follows a node in a device node tree. Its constructor creates
 * a BigInteger property and a Number mirror, both starting at zero, and copies each BigInteger
 * change into the mirror. It then binds the BigInteger property to the number of the resolved
 * node, binds the formatted text to the converter's output, and finally adds a range validator.
 * Subclasses can override the property factories. valueProperty and numberProperty hide the
 * setters only when those properties are ReadOnlyObjectWrappers.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyBigIntegerValue;
import de.galrivio.sopas.idefix.binding.api.validation.DFXValidatorFactory;

import java.math.BigInteger;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.StringProperty;

/**
 * Represents a read only big integer value.
 */
class ReadOnlyBigIntegerValue extends NumberValueBase<BigInteger> implements IDFXReadOnlyBigIntegerValue {

	/**
	 * The value represented as BigInteger.
	 */
	protected final ObjectProperty<BigInteger> m_bigIntegerWrapper;

	/**
	 * The value represented as Number.
	 */
	protected final ObjectProperty<Number> m_numberWrapper;

	/**
	 * Constructor.
	 */
	ReadOnlyBigIntegerValue(final IDFXNumberDescriptor<BigInteger> descriptor,
			final IDFXCidItem cidItem, final DFXCidItemType cidItemType, final String... memberPath) {
		super(descriptor, cidItem, cidItemType, memberPath);

		try {
			// These fields are set after super returns, so base-constructor work, including
			// createFormattedValueProperty, runs while they are still null.
			m_bigIntegerWrapper = createBigIntegerProperty();
			m_numberWrapper = createNumberProperty();
			// The listener is added before binding, so the first bound value also reaches the
			// Number mirror. If that value is zero, no change fires, but both properties already
			// hold zero.
			m_bigIntegerWrapper.addListener((observable, oldValue, newValue) -> m_numberWrapper.set(m_bigIntegerWrapper.get()));
			bindIntProperty(cidItem, m_bigIntegerWrapper);
		} catch (final DAException e) {
			// Construction fails with an unchecked exception if binding to the device node throws
			// a DAException.
			throw new RuntimeException(e);
		}

		// The range validator is added after the value is bound, following the parsing validator
		// that the base constructor registered.
		getValidators().add(DFXValidatorFactory.createNumberRangeValidator(this));
	}

	protected ObjectProperty<BigInteger> createBigIntegerProperty() {
		return new ReadOnlyObjectWrapper<>(BigInteger.ZERO);
	}

	protected ObjectProperty<Number> createNumberProperty() {
		return new ReadOnlyObjectWrapper<>(BigInteger.ZERO);
	}

	@Override
	protected StringProperty createFormattedValueProperty() {
		return new ReadOnlyStringWrapper();
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.internal.NumberValueBase#getDescriptor()
	 */
	@Override
	public IDFXNumberDescriptor<BigInteger> getDescriptor() {
		return super.getDescriptor();
	}

	/**
	 * The property is recomputed whenever the resolved value property changes. The node's number
	 * is cast to BigInteger, and any exception in the callable makes the JavaFX binding yield
	 * null. The formatted text is recomputed when either the number or the converter changes.
	 */
	protected void bindIntProperty(final IDFXCidItem cidItem, final ObjectProperty<BigInteger> intProperty) throws DAException {

		intProperty.bind(Bindings.createObjectBinding(new Callable<BigInteger>() {

			@Override
			public BigInteger call() throws Exception {
				return (BigInteger) resolveMemberPath().getNumber();
			}

		}, resolveValueProperty()));

		// Binding to keep formatted Value up to date
		internalFormattedValueProperty().bind(Bindings.createStringBinding(() -> getStringConverter().toString(getValue()),
				intProperty, stringConverterProperty()));
	}

	/**
	 * Gives access to the integer value.
	 */
	protected final ObjectProperty<BigInteger> internalIntProperty() {
		return m_bigIntegerWrapper;
	}

	/**
	 * Gives access to the number value.
	 */
	protected final ObjectProperty<Number> internalNumberProperty() {
		return m_numberWrapper;
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyBigIntegerValue#valueProperty()
	 */
	@Override
	public ReadOnlyObjectProperty<BigInteger> valueProperty() {
		// Avoid to expose the setter to an API user
		if (m_bigIntegerWrapper instanceof ReadOnlyObjectWrapper<?>) {
			// Only the read-only view of the wrapper is returned, so callers cannot set the value.
			// A subclass that supplies another property type gets it returned as it is.
			return ((ReadOnlyObjectWrapper<BigInteger>) m_bigIntegerWrapper).getReadOnlyProperty();
		}

		return m_bigIntegerWrapper;
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyBigIntegerValue#getValue()
	 */
	@Override
	public BigInteger getValue() {
		return m_bigIntegerWrapper.get();
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyNumberValue#numberProperty()
	 */
	@Override
	public ReadOnlyProperty<Number> numberProperty() {
		// Avoid to expose the setter to an API user
		if (m_numberWrapper instanceof ReadOnlyObjectWrapper<?>) {
			// The mirror is hidden behind its read-only view in the same way as the BigInteger
			// property.
			return ((ReadOnlyObjectWrapper<Number>) m_numberWrapper).getReadOnlyProperty();
		}

		return m_numberWrapper;
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyNumberValue#getNumber()
	 */
	@Override
	public Number getNumber() {
		// The Number is the BigInteger itself, so it is null whenever the binding yielded null.
		return getValue();
	}


}
