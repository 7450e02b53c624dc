/*
 * Holds a writable long that mirrors a number inside a device node tree, reached through the
 * member path. The overridden bindLongProperty hook seeds the long from the resolved node and
 * reads it again whenever the resolved value property changes. It also ties the formatted string
 * to the number in both directions through the current string converter, and rebinds when the
 * converter changes. The property factories here return plain settable properties, so the long and
 * its text can be edited directly. setValueInto writes the long back into a node tree, converted
 * to that node's number class, and setValueFrom reads it out of one.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXLongValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

/**
 * Represents a writable long value.
 */
final class LongValue extends ReadOnlyLongValue implements IDFXLongValue {

	private static final Logger LOG = Logger.getLogger(LongValue.class.getName());

	/**
	 * The cached instance of the property representing this value as {@link Long}.
	 */
	private ObjectProperty<Long> m_asObject;

	/**
	 * Constructor.
	 */
	LongValue(final IDFXNumberDescriptor<Long> descriptor, final IDFXTrigger[] trigger, final IDFXCidItem cidItem,
			final DFXCidItemType cidItemType, final String... memberPath) {
		super(descriptor, cidItem, cidItemType, memberPath);
		// Triggers are copied into the list only when an array is given; a null array leaves the
		// trigger list untouched.
		if (trigger != null) {
			getTriggers().setAll(trigger);
		}
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.internal.ReadOnlyLongValue#getDescriptor()
	 */
	@Override
	public IDFXNumberDescriptor<Long> getDescriptor() {
		return super.getDescriptor();
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXValue#valueProperty()
	 */
	@Override
	public Property<Long> valueProperty() {
		// The Long view is built on first use and cached, so every caller shares one wrapper.
		// asObject yields a property bound both ways to the long property, so a write to either
		// one reaches the other.
		if (m_asObject == null) {
			m_asObject = internalLongProperty().asObject();
		}
		return m_asObject;
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXValue#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(final Long value) {
		// The Long is unboxed for the primitive setter, so passing null throws a
		// NullPointerException instead of clearing the value.
		internalLongProperty().set(value);
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue#numberProperty()
	 */
	@Override
	public Property<Number> numberProperty() {
		// A JavaFX LongProperty already is a Property of Number, so this cast only widens the type
		// and never fails.
		return (Property<Number>) longProperty();
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue#setNumber(java.lang.Number)
	 */
	@Override
	public void setNumber(final Number value) {
		// The narrowing follows longValue, so a Double of 2.9 is stored as 2 and a BigInteger
		// beyond the long range keeps only its low 64 bits.
		setLong(value.longValue());
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXLongValue#longProperty()
	 */
	@Override
	public LongProperty longProperty() {
		return internalLongProperty();
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXLongValue#setLong(long)
	 */
	@Override
	public void setLong(final long value) {
		internalLongProperty().set(value);
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXValue#formattedValueProperty()
	 */
	@Override
	public StringProperty formattedValueProperty() {
		return internalFormattedValueProperty();
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXValue#setFormattedValue(java.lang.String)
	 */
	@Override
	public void setFormattedValue(final String value) {
		// After bindLongProperty has run, the text goes through the bidirectional binding, which
		// parses it with the current converter and updates the long.
		internalFormattedValueProperty().set(value);
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyValue#getTriggers()
	 */
	@Override
	public ObservableList<IDFXTrigger> getTriggers() {
		return m_triggers;
	}

	@Override
	protected void bindLongProperty(final IDFXCidItem cidItem, final LongProperty longProperty) throws DAException {
		// The current node value is read before the listener is added, so the property holds the
		// device value even if the resolved value property never changes.
		longProperty.set(resolveMemberPath().getNumber().longValue());
		resolveValueProperty()
		.addListener((observable, oldValue, newValue) -> {
			try {
				// The member path is resolved again against the new root value. Any failure is
				// only logged, so the long keeps its previous value.
				longProperty.set(resolveMemberPath(newValue).getNumber().longValue());
			} catch (final Exception err) {
				LOG.log(Level.SEVERE, err.getMessage(), err);
			}
		});

		// Listener to keep formatted Value up to date
		formattedValueProperty().bindBidirectional(numberProperty(), getStringConverter());

		// Listener for changed string converter
		stringConverterProperty()
		.addListener((observable, oldConverter, newConverter) -> {
			// A bidirectional binding keeps the converter it was created with, so the old pair has
			// to be unbound and bound again. Rebinding formats the current number with the new
			// converter.
			formattedValueProperty().unbindBidirectional(numberProperty());
			formattedValueProperty().bindBidirectional(numberProperty(), newConverter);
		});

	}

	@Override
	protected LongProperty createLongProperty(final long defaultValue) {
		return new SimpleLongProperty(defaultValue);
	}

	@Override
	protected StringProperty createFormattedValueProperty() {
		return new SimpleStringProperty();
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.internal.ValueBase#setValueInto(de.galrivio.sopas.device.api.IDANode)
	 */
	@Override
	protected void setValueInto(final IDANode rootNode) throws DAException {
		// An invalid value is never written, and the node stays unchanged in that case.
		if (!isValid()) {
			throw new DAInvalidValueException("Invalid number value");
		}
		final IDANode l_valueNode = resolveMemberPath(rootNode);
		// The long is converted to the class of the target node's default value, so a node whose
		// default is an Integer receives an Integer, not a Long.
		l_valueNode.setNumber(DAUtils.convertNumber(getValue(), l_valueNode.getNumberAttributes().getDefaultValue().getClass()));
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXValue#setValueFrom(de.galrivio.sopas.device.api.IDANode)
	 */
	@Override
	public void setValueFrom(final IDANode rootNode) throws DAException {
		final IDANode l_valueNode = resolveMemberPath(rootNode);
		setValue(Long.valueOf(l_valueNode.getNumber().longValue()));
	}
}
