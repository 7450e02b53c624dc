/*
 * Holds a writable structured value of type T that mirrors a node in a device node tree, reached
 * through the member path. The bound node property is seeded by converting the resolved node
 * through the descriptor, and is converted again whenever the resolved value property changes. The
 * formatted string is bound both ways to the value through the current string converter, and is
 * rebound when the converter changes. setValueInto and setValueFrom move the value between this
 * object and a node tree using the descriptor's converter.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNodeDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXNodeValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

/**
 * A value representing a node or similar type.
 */
final class NodeValue<T> extends ReadOnlyNodeValue<T> implements IDFXNodeValue<T> {

	private static final Logger LOG = Logger.getLogger(NodeValue.class.getName());

	/**
	 * Constructor.
	 */
	NodeValue(final IDFXNodeDescriptor<T> descriptor, final IDFXTrigger[] trigger, final IDFXCidItem cidItem,
			final DFXCidItemType cidItemType, final String... memberPath) {
		super(descriptor, cidItem, cidItemType, memberPath);
		if (trigger != null) {
			// Triggers are copied only when an array is given; a null array leaves the list
			// unchanged.
			getTriggers().setAll(trigger);
		}
	}

	@Override
	protected void bindNodeProperty(final IDFXCidItem cidItem, final ReadOnlyObjectWrapper<T> nodeProperty) throws DAException {
		// The first conversion happens before the listener exists, so the property starts with the
		// device content.
		nodeProperty.set(getDescriptor().convertFromNode(resolveMemberPath()));
		resolveValueProperty()
		.addListener((observable, oldValue, newValue) -> {
			try {
				// The path is resolved against the new root. Failures are logged and swallowed, so
				// the value keeps its last good state.
				nodeProperty.set(getDescriptor().convertFromNode(resolveMemberPath(newValue)));
			} catch (final Exception err) {
				LOG.log(Level.SEVERE, err.getMessage(), err);
			}
		});
	}

	@Override
	protected void bindFormattedValueProperty() {
		// Text edits are parsed back into T through the converter, and value changes are formatted
		// into the text.
		internalFormattedValueProperty().bindBidirectional(valueProperty(), getStringConverter());

		// Listener for changed string converter
		stringConverterProperty()
		.addListener((observable, oldConverter, newConverter) -> {
			// The old binding keeps its old converter, so the pair is unbound and bound again with
			// the new one. Rebinding reformats the current value.
			internalFormattedValueProperty().unbindBidirectional(valueProperty());
			internalFormattedValueProperty().bindBidirectional(valueProperty(), newConverter);
		});
	}

	@Override
	protected StringProperty createFormattedValueProperty() {
		return new SimpleStringProperty();
	}

	@Override
	public ObjectProperty<T> valueProperty() {
		// The internal property itself is handed out, so a value set through it is exactly what
		// setValueInto later writes.
		return internalNodeProperty();
	}

	@Override
	public void setValue(final T choice) {
		internalNodeProperty().set(choice);
	}

	@Override
	public StringProperty formattedValueProperty() {
		return internalFormattedValueProperty();
	}

	@Override
	public void setFormattedValue(final String value) {
		internalFormattedValueProperty().set(value);
	}

	@Override
	public ObservableList<IDFXTrigger> getTriggers() {
		return m_triggers;
	}

	@Override
	protected void setValueInto(final IDANode rootNode) throws DAException {
		final IDANode l_valueNode = resolveMemberPath(rootNode);
		// The descriptor's converter writes into the resolved node in place.
		getDescriptor().convertToNode(getValue(), l_valueNode);
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXValue#setValueFrom(de.galrivio.sopas.device.api.IDANode)
	 */
	@Override
	public void setValueFrom(final IDANode rootNode) throws DAException {
		final IDANode l_valueNode = resolveMemberPath(rootNode);
		// The resolved node is converted to T, then stored through setValue, so the formatted text
		// follows through its binding.
		setValue(getDescriptor().convertFromNode(l_valueNode));
	}

}
