/*
 * Provides a writable double value bound to one device item, extending the read-only variant and
 * supplying settable JavaFX properties. When bound, the double property is filled from the node at
 * the member path and is updated on every change of the underlying node property. A formatted
 * string property is kept in two-way sync with it through the current string converter.
 * setValueFrom and setValueInto move the value between the property and a device node tree;
 * setValueInto refuses to write when isValid() reports false.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXDoubleValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;

final class DoubleValue extends ReadOnlyDoubleValue implements IDFXDoubleValue {

	// region Construction and destruction

	DoubleValue(IDFXNumberDescriptor<Double> descriptor, IDFXTrigger[] trigger, IDFXCidItem cidItem, DFXCidItemType cidItemType, String... memberPath) {
		super(descriptor, cidItem, cidItemType, memberPath);

		// A null trigger array leaves the trigger list unchanged.
		if (trigger != null) {
			this.getTriggers().setAll(trigger);
		}
	}

	// endregion

	// region Methods

	@Override
	public IDFXNumberDescriptor<Double> getDescriptor() {
		return super.getDescriptor();
	}

	// endregion

	// region Property handling

	@Override
	public Property<Double> valueProperty() {
		if (m_asObject == null) {
			// The object view is created once and cached. asObject returns a wrapper
			// bidirectionally bound to the double property, so repeated calls share one instance.
			m_asObject = internalDoubleProperty().asObject();
		}
		return m_asObject;
	}

	@Override
	public void setValue(Double value) {
		// Unboxing means a null value throws NullPointerException.
		internalDoubleProperty().set(value);
	}

	@Override
	public Property<Number> numberProperty() {
		// DoubleProperty already implements Property<Number>, so the cast does not change the
		// object.
		return (Property<Number>) doubleProperty();
	}

	@Override
	public void setNumber(Number value) {
		// Any Number is narrowed through doubleValue(); a null argument throws
		// NullPointerException.
		setDouble(value.doubleValue());
	}

	@Override
	public DoubleProperty doubleProperty() {
		return internalDoubleProperty();
	}

	@Override
	public void setDouble(double value) {
		internalDoubleProperty().set(value);
	}

	@Override
	public StringProperty formattedValueProperty() {
		return internalFormattedValueProperty();
	}

	@Override
	public void setFormattedValue(String value) {
		internalFormattedValueProperty().set(value);
	}

	@Override
	public ObservableList<IDFXTrigger> getTriggers() {
		return m_triggers;
	}

	// endregion

	// region Protected methods

	@Override
	protected DoubleProperty createDoubleProperty(double defaultValue) {
		return new SimpleDoubleProperty(defaultValue);
	}

	@Override
	protected StringProperty createFormattedValueProperty() {
		return new SimpleStringProperty();
	}

	@Override
	protected void bindDoubleProperty(IDFXCidItem cidItem, DoubleProperty doubleProperty) throws DAException {
		// The initial read happens before the listener is added. A DAException here propagates to
		// the caller, unlike errors during later updates.
		doubleProperty.set(resolveMemberPath().getNumber().doubleValue());
		// Errors while reading the new value are logged, not propagated
		resolveValueProperty().addListener((ChangeListener<IDANode>) (observable, oldValue, newValue) -> {
			try {
				// newValue is the replacement root node, so the member path is resolved again
				// against it rather than against the old node.
				doubleProperty.set(resolveMemberPath(newValue).getNumber().doubleValue());
			} catch (Exception e) {
				LOG.log(Level.SEVERE, e.getMessage(), e);
			}
		});

		// Setup formatted value and string converter
		internalFormattedValueProperty().bindBidirectional(numberProperty(), getStringConverter());
		stringConverterProperty().addListener((converterProperty, oldConverter, newConverter) -> {
			// When the converter changes, the old two-way binding is removed and rebuilt with the
			// new converter, so text and number stay converted by the current one.
			internalFormattedValueProperty().unbindBidirectional(numberProperty());
			internalFormattedValueProperty().bindBidirectional(numberProperty(), newConverter);
		});
	}

	@Override
	protected void setValueInto(IDANode rootNode) throws DAException {
		if (!isValid()) {
			throw new DAInvalidValueException("Invalid number value");
		}

		IDANode l_valueNode = resolveMemberPath(rootNode);
		// The double is converted to the same Number class as the node's default value; for
		// example, with an Integer default the value is written as an Integer, not as a Double.
		l_valueNode.setNumber(DAUtils.convertNumber(getValue(), l_valueNode.getNumberAttributes().getDefaultValue().getClass()));
	}

	@Override
	public void setValueFrom(IDANode rootNode) throws DAException {
		IDANode l_valueNode = resolveMemberPath(rootNode);
		setValue(l_valueNode.getNumber().doubleValue());
	}

	// endregion

	// region Fields

	private static final Logger LOG = Logger.getLogger(DoubleValue.class.getName());

	private ObjectProperty<Double> m_asObject;

	// endregion

}
