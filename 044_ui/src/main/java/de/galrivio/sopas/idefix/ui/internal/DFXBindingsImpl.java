/*
 * Connects JavaFX controls to device items (variables, method parameters and results, events)
 * through value objects built by the device context's descriptor factory. Each item-based bind
 * first resolves the item with resolveCidItem and checks its type at the member path. It then
 * creates a read-only or writable value and hands it to the matching value-based overload. One-way
 * binds display the value and disable or lock the control. Bidirectional binds also install a
 * trigger on the value, tie the disable or editable state to its writable property and push an
 * undo task onto the shared cleanup stack. Validation style classes and default context menus are
 * added on top.
 */
package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.IDFXMethod;
import de.galrivio.sopas.idefix.binding.api.converter.DFXNodeConverter;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXBigIntegerDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXBooleanDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXDoubleDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXEnumDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXFloatDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXIntegerDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXLongDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXStringDescriptor;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXCallback;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXHandler;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXBooleanValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXEnumValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXNodeValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyBooleanValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyEnumValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyNodeValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyNumberValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyStringValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXStringValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;
import de.galrivio.sopas.idefix.ui.api.IDFXBindings;
import de.galrivio.sopas.idefix.ui.api.IDFXCleanupStack;
import de.galrivio.sopas.idefix.ui.api.IDFXContextMenu;
import de.galrivio.sopas.idefix.ui.api.IDFXContextMenuFactory;
import de.galrivio.sopas.idefix.ui.internal.converter.MacAddressNodeConverter;
import de.galrivio.sopas.one.fx.controls.ipaddress.IPAddressField;
import de.galrivio.sopas.one.fx.controls.macaddress.MacAddress;
import de.galrivio.sopas.one.fx.controls.macaddress.MacAddressField;
import de.galrivio.sopas.one.fx.controls.toggleswitch.ToggleSwitch;

import java.net.InetAddress;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.scene.control.TextInputControl;
import javafx.util.StringConverter;

/**
 * Keeps no per-binding state of its own. Whatever must be undone later is captured in lambdas
 * handed to m_cleanupStack, so one instance can bind any number of controls.
 */
public final class DFXBindingsImpl implements IDFXBindings {
	/**
	 * An instance logger, written to only when bind for a button replaces an existing disable
	 * binding.
	 */
	private final Logger LOG = Logger.getLogger(DFXBindingsImpl.class.getName());

	/**
	 * Style class added while the value is valid but not synchronous, and removed once it becomes
	 * synchronous or invalid.
	 */
	private static final String ASYNCHRON_STYLECLASS = "asynchron";
	/**
	 * Style class present while the value's valid property is false.
	 */
	private static final String ERROR_STYLECLASS = "error";
	/**
	 * Passed to createDelayedTrigger for spinner bindings; its unit is whatever the trigger
	 * factory uses.
	 */
	private static final int TRIGGER_DELAY_FOR_SPINNER = 50;
	/**
	 * The same kind of delay argument, used for slider bindings.
	 */
	private static final int TRIGGER_DELAY_FOR_SLIDER = 50;
	/**
	 * Supplies the device for item lookup and availability checks, the descriptor factory that
	 * builds values, and the trigger factory.
	 */
	private final IDFXDeviceContext m_deviceContext;
	/**
	 * Builds the default context menu attached to most bound controls.
	 */
	private final IDFXContextMenuFactory m_contextMenuFactory;
	/**
	 * Collects listener removals and unbind tasks from every binding made here; the owner of the
	 * stack decides when they run.
	 */
	private final IDFXCleanupStack m_cleanupStack;

	/**
	 * Stores the three collaborators as given. None is checked for null, so a null one fails on
	 * first use.
	 */
	public DFXBindingsImpl(IDFXDeviceContext deviceContext, IDFXContextMenuFactory contextMenuFactory,
			IDFXCleanupStack cleanupStack) {
		m_deviceContext = deviceContext;
		m_contextMenuFactory = contextMenuFactory;
		m_cleanupStack = cleanupStack;
	}

	/**
	 * The TextField overloads in this class only cast and delegate, so the TextInputControl
	 * versions carry all the logic.
	 */
	@Override
	public void attachValidationStyles(final TextField control, final IDFXReadOnlyValue<?> value) {
		attachValidationStyles((TextInputControl) control, value);
	}

	/**
	 * Passes the value's synchron and valid properties, together with this class's two style
	 * classes, to the shared implementation below.
	 */
	@Override
	public void attachValidationStyles(final TextInputControl textField, final IDFXReadOnlyValue<?> value) {
		attachValidationStyles(textField, value.synchronProperty(), value.validProperty(), ASYNCHRON_STYLECLASS,
				ERROR_STYLECLASS);
	}

	@Override
	public void attachValidationStyles(final Spinner<Number> spinner, final IDFXReadOnlyValue<?> value) {
		attachValidationStyles(spinner, value.synchronProperty(), value.validProperty(),
				ASYNCHRON_STYLECLASS, ERROR_STYLECLASS);
	}

	@Override
	public void attachValidationStyles(final ComboBox<?> comboBox, final IDFXReadOnlyValue<?> value) {
		attachValidationStyles(comboBox, value.synchronProperty(), value.validProperty(), ASYNCHRON_STYLECLASS,
				ERROR_STYLECLASS);
	}

	@Override
	public void attachValidationStyles(final CheckBox checkBox, final IDFXReadOnlyValue<?> value) {
		attachValidationStyles(checkBox, value.synchronProperty(), value.validProperty(), ASYNCHRON_STYLECLASS,
				ERROR_STYLECLASS);
	}

	@Override
	public void attachValidationStyles(final ToggleSwitch control, final IDFXReadOnlyValue<?> value) {
		attachValidationStyles(control, value.synchronProperty(), value.validProperty(), ASYNCHRON_STYLECLASS,
				ERROR_STYLECLASS);
	}

	/**
	 * The listeners react only to changes made after this call, so the state at attach time is not
	 * turned into style classes. A null synchron skips the asynchron handling, while valid must
	 * not be null. Example: valid goes false, so asynchron is removed and error added. When valid
	 * turns true again while synchron is still false, error is removed and asynchron comes back.
	 */
	protected void attachValidationStyles(final Control control, final ObservableBooleanValue synchron,
			final ObservableBooleanValue valid, final String asynchronStyleClass, final String invalidStyleClass) {

		final ChangeListener<Boolean> l_validChangedListener = (prop, oldValue, newValue) -> {
			// An invalid value shows only the error style, so asynchron is dropped first.
			if (!newValue) {
				control.getStyleClass().remove(asynchronStyleClass);
				control.getStyleClass().add(invalidStyleClass);
			} else {
				control.getStyleClass().remove(invalidStyleClass);

				if (synchron != null && !synchron.get()) {
					control.getStyleClass().add(asynchronStyleClass);
				}
			}
		};
		valid.addListener(l_validChangedListener);
		// Each listener is paired with a removal task, so the control stops reacting once the
		// stack is run.
		m_cleanupStack.pushRemoveListenerTask(valid, l_validChangedListener);

		if (synchron != null) {
			final ChangeListener<Boolean> l_synchronChangedListener = (property, oldValue, newValue) -> {
				// While the value is invalid, losing synchrony adds nothing because the error
				// style takes precedence. Regaining synchrony always removes asynchron.
				if (!newValue && valid.get()) {
					control.getStyleClass().add(asynchronStyleClass);
				} else if (newValue) {
					control.getStyleClass().remove(asynchronStyleClass);
				}
			};
			synchron.addListener(l_synchronChangedListener);
			m_cleanupStack.pushRemoveListenerTask(synchron, l_synchronChangedListener);
		}
	}

	@Override
	public IDFXReadOnlyValue<?> bind(final TextField control, final DFXCidItemType variableType,
			final String variableName, final String... memberPath) {
		return bind((TextInputControl) control, variableType, variableName, memberPath);
	}

	/**
	 * Throws IllegalArgumentException when the item is unavailable, missing, or neither string nor
	 * number typed. String is tested before number, so an item for which both checks hold is bound
	 * as text.
	 */
	@Override
	public IDFXReadOnlyValue<?> bind(final TextInputControl control, final DFXCidItemType itemType,
			final String itemName, final String... memberPath) {
		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		if (l_cidItem.isStringType(memberPath)) {
			final IDFXReadOnlyStringValue l_stringValue = createReadOnlyStringValue(itemType, itemName, memberPath);
			bind(control, l_stringValue);
			// Validation styles are attached here and not in the value-based bind, so callers who
			// pass their own value get no styles.
			attachValidationStyles(control, l_stringValue);
			return l_stringValue;
		} else if (l_cidItem.isNumberType(memberPath)) {
			final IDFXReadOnlyNumberValue<?> l_numberValue = createReadOnlyNumberValue(itemType, itemName, l_cidItem,
					memberPath);
			bind(control, l_numberValue);
			attachValidationStyles(control, l_numberValue);
			return l_numberValue;
		} else {
			throw new IllegalArgumentException(
					"The TextField cannot be bound to the specified CID item. TextField supports only String and Number types.");
		}
	}

	@Override
	public void bind(final TextField control, final IDFXReadOnlyNumberValue<?> value) {

		bind((TextInputControl) control, value);
	}

	@Override
	public void bind(final TextInputControl control, final IDFXReadOnlyNumberValue<?> value) {
		// Numbers are shown through their formatted string, not the raw number.
		control.textProperty().bind(value.formattedValueProperty());
		// The text is bound one way, so the field is locked against typing.
		control.setEditable(false);

		attachDefaultContextMenu(control, value);
		// The pushed task only clears the items of the context menu the factory supplied.
		m_cleanupStack.pushTask(() -> {
			detachDefaultContextMenu(control);
		});
	}

	@Override
	public void bind(final TextField control, final IDFXReadOnlyStringValue value) {
		bind((TextInputControl) control, value);
	}

	@Override
	public void bind(final TextInputControl control, final IDFXReadOnlyStringValue value) {
		control.textProperty().bind(value.valueProperty());
		control.setEditable(false);
		attachDefaultContextMenu(control, value);
		m_cleanupStack.pushTask(() -> {
			detachDefaultContextMenu(control);
		});
	}

	@Override
	public IDFXValue<?> bindBidirectional(final TextField control, final DFXCidItemType itemType,
			final String itemName, final String... memberPath) {
		return bindBidirectional((TextInputControl) control, itemType, itemName, memberPath);
	}

	/**
	 * Uses the same lookup and the same string-before-number order as the one-way version. The
	 * chosen overload also adds validation styles and the context menu.
	 */
	@Override
	public IDFXValue<?> bindBidirectional(final TextInputControl control, final DFXCidItemType itemType,
			final String itemName, final String... memberPath) {
		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		if (l_cidItem.isStringType(memberPath)) {
			final IDFXStringValue l_stringValue = createStringValue(itemType, itemName, memberPath);
			bindBidirectional(control, l_stringValue);
			return l_stringValue;
		} else if (l_cidItem.isNumberType(memberPath)) {
			final IDFXNumberValue<?> l_numberValue = createNumberValue(itemType, itemName, l_cidItem, memberPath);
			bindBidirectional(control, l_numberValue);
			return l_numberValue;
		} else {
			throw new IllegalArgumentException(
					"The TextField cannot be bound to the specified CID item. TextField supports only String and Number types.");
		}
	}

	@Override
	public void unbindBidirectional(final TextField control, final IDFXValue<?> value) {
		unbindBidirectional((TextInputControl) control, value);
	}

	/**
	 * Dispatches on the runtime type. Any IDFXValue that is neither a number value nor a string
	 * value is rejected with IllegalArgumentException.
	 */
	@Override
	public void unbindBidirectional(final TextInputControl control, final IDFXValue<?> value) {
		if (value instanceof IDFXNumberValue<?>) {
			unbindBidirectional(control, (IDFXNumberValue<?>) value);
		} else if (value instanceof IDFXStringValue) {
			unbindBidirectional(control, (IDFXStringValue) value);
		} else {
			throw new IllegalArgumentException("Illegal value type");
		}
	}

	@Override
	public void bindBidirectional(final TextField control, final IDFXNumberValue<?> value) {
		bindBidirectional((TextInputControl) control, value);
	}

	@Override
	public void bindBidirectional(final TextInputControl control, final IDFXNumberValue<?> value) {
		// The default trigger comes from createTrigger, so a TextField reacts to Enter and focus
		// loss, and other inputs react to focus loss only.
		bindBidirectional(control, value, createTrigger(control));
	}

	@Override
	public void bindBidirectional(final TextField control, final IDFXNumberValue<?> value, final IDFXTrigger trigger) {
		bindBidirectional((TextInputControl) control, value, trigger);
	}

	@Override
	public void bindBidirectional(final TextInputControl control, final IDFXNumberValue<?> value,
			final IDFXTrigger trigger) {
		// setAll replaces whatever triggers the value had, leaving this trigger as its only one.
		value.getTriggers().setAll(trigger);
		// Text edits flow into the formatted value property; turning them into a number is left to
		// the value.
		control.textProperty().bindBidirectional(value.formattedValueProperty());
		// The field is editable exactly while the value is writable.
		control.editableProperty().bind(value.writableProperty());

		// rejects edits that do not form a (partial) number
		control.setTextFormatter(new TextFormatter<>(new UnaryOperator<Change>() {
			// Computed once per binding from the value, by the static helper on IDFXBindings.
			private final String m_inputMatchingPattern = IDFXBindings.getNumberInputMatchingPattern(value);

			@Override
			public Change apply(final Change change) {
				// Only content edits whose result is non-empty are checked. Caret moves,
				// selections and clearing the field always pass.
				if (change.isContentChange() && !change.getControlNewText().isEmpty()) {
					// Without a converter the whole new text must match the pattern. Returning
					// null discards the edit and keeps the old text.
					if (value.getStringConverter() == null) {
						return change.getControlNewText().matches(m_inputMatchingPattern) ? change : null;
					}
					try {
						// Empty text never reaches this point, so this admits only a lone minus
						// sign, before the converter is asked, so that a negative number can be
						// started.
						if (change.getControlNewText().matches("[-]?")) {
							return change;
						}
						// Called only to test that the text parses. Its result is dropped, and any
						// exception rejects the edit in the catch below.
						value.getStringConverter().fromString(change.getControlNewText());
						// Text that parses must also look like a plain decimal: an optional sign,
						// digits, at most one comma or dot, an optional exponent marker and
						// digits. Example: 1.2.3 is rejected even if the converter accepts it,
						// because the pattern allows only one separator.
						if (change.getControlNewText().matches("^[-+]?[0-9]*[\\,.]?[0-9]*(e|E|e-|E-|e+|E+)?[0-9]*$")) {
							return change;
						}
						return null;
					} catch (final Exception e) {
						return null;
					}
				}
				return change;
			}
		}));

		// The undo task captures the control and the value; the null checks return early instead
		// of failing.
		m_cleanupStack.pushTask(() -> {
			if (control == null || value == null) {
				return;
			}
			unbindBidirectional(control, value);
		});

		// attachValidationStyles pushes its own listener removals onto the stack; the context menu
		// items are cleared later by the unbind task above.
		attachValidationStyles(control, value);
		attachDefaultContextMenu(control, value);
	}

	@Override
	public void unbindBidirectional(final TextField control, final IDFXNumberValue<?> value) {
		unbindBidirectional((TextInputControl) control, value);
	}

	@Override
	public void unbindBidirectional(final TextInputControl control, final IDFXNumberValue<?> value) {
		// The order here undoes bindBidirectional: menu items first, then the text and editable
		// bindings, then the triggers, so no trigger stays attached to a released value.
		detachDefaultContextMenu(control);
		control.textProperty().unbindBidirectional(value.formattedValueProperty());
		control.editableProperty().unbind();
		value.getTriggers().clear();
	}

	@Override
	public void bindBidirectional(final TextField control, final IDFXStringValue value) {
		bindBidirectional((TextInputControl) control, value);
	}

	@Override
	public void bindBidirectional(final TextInputControl control, final IDFXStringValue value) {
		// The trigger is installed before the bindings, as in the number version. No text
		// formatter is set, so any text can be typed.
		value.getTriggers().setAll(createTrigger(control));
		control.editableProperty().bind(value.writableProperty());
		control.textProperty().bindBidirectional(value.valueProperty());

		m_cleanupStack.pushTask(() -> {
			if (control == null || value == null) {
				return;
			}
			unbindBidirectional(control, value);
		});
		attachValidationStyles(control, value);
		attachDefaultContextMenu(control, value);

	}

	@Override
	public void unbindBidirectional(final TextField control, final IDFXStringValue value) {
		unbindBidirectional((TextInputControl) control, value);
	}

	@Override
	public void unbindBidirectional(final TextInputControl control, final IDFXStringValue value) {
		// Mirrors the number unbind: menu items first, then the text binding, the editable binding
		// and finally the triggers.
		detachDefaultContextMenu(control);
		control.textProperty().unbindBidirectional(value.valueProperty());
		control.editableProperty().unbind();
		value.getTriggers().clear();
	}

	/**
	 * Replaces any context menu the control already had with the one the factory builds for this
	 * value.
	 */
	public void attachDefaultContextMenu(final Control control, final IDFXReadOnlyValue<?> value) {
		final IDFXContextMenu l_contextMenu = m_contextMenuFactory.createDefaultContextMenu(control, value);
		control.setContextMenu(l_contextMenu.get());
	}

	public void detachDefaultContextMenu(final Control control) {
		// Only the items are cleared; the menu object stays on the control. Expects a context menu
		// to be set, as attachDefaultContextMenu does, because otherwise getContextMenu returns
		// null.
		control.getContextMenu().getItems().clear();
	}

	/**
	 * setOnAction replaces any action handler the field already had. Neither the handler nor the
	 * focus listener is registered on the cleanup stack, so both stay on the field.
	 */
	@Override
	public IDFXTrigger createOnEnterAndFocusLostTrigger(final TextField textField) {
		final IDFXTrigger l_trigger = m_deviceContext.getTriggerFactory().createTrigger();
		textField.setOnAction(event -> {
			l_trigger.call();
		});
		textField.focusedProperty().addListener((focused, oldValue, newValue) -> {
			// Fires only on the change from focused to unfocused, not when focus is gained.
			if (oldValue && !newValue) {
				l_trigger.call();
			}
		});

		return l_trigger;
	}

	@Override
	public IDFXTrigger createTrigger(final TextInputControl control) {
		// A TextField also fires an action on Enter, so it gets the richer trigger. Other
		// TextInputControls, such as a TextArea, have no action event and use focus loss only.
		if (control instanceof TextField) {
			return createOnEnterAndFocusLostTrigger((TextField) control);
		}

		final IDFXTrigger l_trigger = m_deviceContext.getTriggerFactory().createTrigger();
		control.focusedProperty().addListener((focused, oldValue, newValue) -> {
			if (oldValue && !newValue) {
				l_trigger.call();
			}
		});

		return l_trigger;
	}

	@Override
	public IDFXReadOnlyNodeValue<InetAddress> bind(final IPAddressField ipAddressField,
			final DFXCidItemType variableType, final String variableName, final String... memberPath) {
		// The value is built from a node descriptor with the InetAddress converter from
		// DFXNodeConverter.
		final IDFXReadOnlyNodeValue<InetAddress> l_inetAddressValue = m_deviceContext.getDescriptorFactory()
				.getNode(InetAddress.class, DFXNodeConverter.createInetAddressConverter(), variableType, variableName,
						memberPath)
				.createReadOnlyValue();
		bind(ipAddressField, l_inetAddressValue);
		return l_inetAddressValue;
	}

	@Override
	public void bind(final IPAddressField ipAddressField, final IDFXReadOnlyNodeValue<InetAddress> value) {
		ipAddressField.ipAddressProperty().bind(value.valueProperty());
		// The field is disabled rather than made non-editable, and no cleanup task is pushed for
		// this one-way binding.
		ipAddressField.setDisable(true);
	}

	@Override
	public IDFXNodeValue<InetAddress> bindBidirectional(final IPAddressField ipAddressField,
			final DFXCidItemType variableType, final String variableName, final String... memberPath) {
		final IDFXNodeValue<InetAddress> l_inetAddressValue = m_deviceContext.getDescriptorFactory()
				.getNode(InetAddress.class, DFXNodeConverter.createInetAddressConverter(), variableType, variableName,
						memberPath)
				.createValue(null);
		bindBidirectional(ipAddressField, l_inetAddressValue);
		return l_inetAddressValue;
	}

	@Override
	public void bindBidirectional(final IPAddressField ipAddressField, final IDFXNodeValue<InetAddress> value) {
		// Node, boolean and enum controls use the factory's immediate trigger instead of the Enter
		// and focus-loss trigger used for text fields.
		value.getTriggers().setAll(m_deviceContext.getTriggerFactory().createImmediateTrigger());
		ipAddressField.ipAddressProperty().bindBidirectional(value.valueProperty());
		// Disable is the inverse of writable, so the field accepts input exactly while the value
		// can be written.
		ipAddressField.disableProperty().bind(value.writableProperty().not());

		m_cleanupStack.pushTask(() -> {
			if (ipAddressField == null || value == null) {
				return;
			}
			unbindBidirectional(ipAddressField, value);
		});
	}

	@Override
	public void unbindBidirectional(final IPAddressField ipAddressField, final IDFXNodeValue<InetAddress> value) {
		ipAddressField.ipAddressProperty().unbindBidirectional(value.valueProperty());
		ipAddressField.disableProperty().unbind();
		value.getTriggers().clear();
	}

	/**
	 * Built like the TextField variant. bindBidirectional for this field does not use it and
	 * installs an immediate trigger instead.
	 */
	@Override
	public IDFXTrigger createOnEnterAndFocusLostTrigger(final IPAddressField ipAddressField) {
		final IDFXTrigger l_trigger = m_deviceContext.getTriggerFactory().createTrigger();
		ipAddressField.setOnAction(event -> {
			l_trigger.call();
		});
		ipAddressField.focusedProperty().addListener((focused, oldValue, newValue) -> {
			if (oldValue && !newValue) {
				l_trigger.call();
			}
		});

		return l_trigger;
	}

	@Override
	public IDFXReadOnlyNodeValue<MacAddress> bind(final MacAddressField macAddressField,
			final DFXCidItemType variableType, final String variableName, final String... memberPath) {
		// Uses MacAddressNodeConverter from this module to turn the node into a MacAddress.
		final IDFXNodeValue<MacAddress> l_macAddressValue = m_deviceContext.getDescriptorFactory()
				.getNode(MacAddress.class, new MacAddressNodeConverter(), variableType, variableName, memberPath)
				.createValue(null);
		bind(macAddressField, l_macAddressValue);
		return l_macAddressValue;
	}

	@Override
	public void bind(final MacAddressField macAddressField, final IDFXReadOnlyNodeValue<MacAddress> value) {
		macAddressField.macAddressProperty().bind(value.valueProperty());
		// Disabled, as with the IP address field, and no cleanup task is pushed.
		macAddressField.setDisable(true);
	}

	@Override
	public IDFXNodeValue<MacAddress> bindBidirectional(final MacAddressField macAddressField,
			final DFXCidItemType variableType, final String variableName, final String... memberPath) {
		final IDFXNodeValue<MacAddress> l_macAddressValue = m_deviceContext.getDescriptorFactory()
				.getNode(MacAddress.class, new MacAddressNodeConverter(), variableType, variableName, memberPath)
				.createValue(null);
		bindBidirectional(macAddressField, l_macAddressValue);
		return l_macAddressValue;
	}

	@Override
	public void bindBidirectional(final MacAddressField macAddressField, final IDFXNodeValue<MacAddress> value) {
		// Follows the same order as the IP address field: trigger, value binding, disable binding,
		// then the undo task.
		value.getTriggers().setAll(m_deviceContext.getTriggerFactory().createImmediateTrigger());
		macAddressField.macAddressProperty().bindBidirectional(value.valueProperty());
		macAddressField.disableProperty().bind(value.writableProperty().not());
		m_cleanupStack.pushTask(() -> {
			if (macAddressField == null || value == null) {
				return;
			}
			unbindBidirectional(macAddressField, value);
		});

	}

	@Override
	public void unbindBidirectional(final MacAddressField macAddressField, final IDFXNodeValue<MacAddress> value) {
		macAddressField.macAddressProperty().unbindBidirectional(value.valueProperty());
		macAddressField.disableProperty().unbind();
		value.getTriggers().clear();
	}

	@Override
	public IDFXReadOnlyBooleanValue bind(final CheckBox checkBox, final DFXCidItemType itemType, final String itemName,
			final String... memberPath) {
		// Throws IllegalArgumentException unless the resolved item is boolean typed at the member
		// path.
		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		if (l_cidItem.isBooleanType(memberPath)) {
			final IDFXReadOnlyBooleanValue l_booleanValue = createReadOnlyBooleanValue(itemType, itemName, memberPath);
			bind(checkBox, l_booleanValue);
			return l_booleanValue;
		} else {
			throw new IllegalArgumentException(
					"The CheckBox cannot be bound to the specified CID item. CheckBox supports only Boolean types.");
		}
	}

	@Override
	public void bind(final CheckBox checkBox, final IDFXReadOnlyBooleanValue value) {
		checkBox.selectedProperty().bind(value.valueProperty());
		// Disabled because the selection is bound one way; validation styles and the context menu
		// are still attached.
		checkBox.setDisable(true);

		attachValidationStyles(checkBox, value);
		attachDefaultContextMenu(checkBox, value);
		m_cleanupStack.pushTask(() -> {
			detachDefaultContextMenu(checkBox);
		});
	}

	@Override
	public IDFXBooleanValue bindBidirectional(final CheckBox checkBox, final DFXCidItemType itemType,
			final String itemName, final String... memberPath) {
		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		if (l_cidItem.isBooleanType(memberPath)) {
			final IDFXBooleanValue l_booleanValue = createBooleanValue(itemType, itemName, memberPath);
			bindBidirectional(checkBox, l_booleanValue);
			return l_booleanValue;
		} else {
			throw new IllegalArgumentException(
					"The CheckBox cannot be bound to the specified CID item. CheckBox supports only Boolean types.");
		}
	}

	@Override
	public void bindBidirectional(final CheckBox checkBox, final IDFXBooleanValue value) {
		// The trigger is set and the disable state is bound before the selection is bound to the
		// value.
		value.getTriggers().setAll(m_deviceContext.getTriggerFactory().createImmediateTrigger());
		checkBox.disableProperty().bind(value.writableProperty().not());
		checkBox.selectedProperty().bindBidirectional(value.valueProperty());
		m_cleanupStack.pushTask(() -> {
			if (checkBox == null || value == null) {
				return;
			}
			unbindBidirectional(checkBox, value);
		});

		attachValidationStyles(checkBox, value);
		attachDefaultContextMenu(checkBox, value);
	}

	@Override
	public void unbindBidirectional(final CheckBox checkBox, final IDFXBooleanValue value) {
		// Undoes the binding in the reverse of the order it was built, except that the context
		// menu goes first.
		detachDefaultContextMenu(checkBox);
		checkBox.selectedProperty().unbindBidirectional(value.valueProperty());
		checkBox.disableProperty().unbind();
		value.getTriggers().clear();
	}

	@Override
	public IDFXReadOnlyBooleanValue bind(final ToggleSwitch control, final DFXCidItemType itemType,
			final String itemName, final String... memberPath) {
		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		// Follows the same rules as the CheckBox variant: only boolean items are accepted, and
		// anything else throws IllegalArgumentException.
		if (l_cidItem.isBooleanType(memberPath)) {
			final IDFXReadOnlyBooleanValue l_booleanValue = createReadOnlyBooleanValue(itemType, itemName, memberPath);
			bind(control, l_booleanValue);
			return l_booleanValue;
		} else {
			throw new IllegalArgumentException(
					"The ToggleSwitch cannot be bound to the specified CID item. ToggleSwitch supports only Boolean types.");
		}
	}

	@Override
	public void bind(final ToggleSwitch control, final IDFXReadOnlyBooleanValue value) {
		control.selectedProperty().bind(value.valueProperty());
		control.setDisable(true);

		attachValidationStyles(control, value);
		attachDefaultContextMenu(control, value);
		m_cleanupStack.pushTask(() -> {
			detachDefaultContextMenu(control);
		});
	}

	@Override
	public IDFXBooleanValue bindBidirectional(final ToggleSwitch control, final DFXCidItemType itemType,
			final String itemName, final String... memberPath) {
		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		if (l_cidItem.isBooleanType(memberPath)) {
			final IDFXBooleanValue l_booleanValue = createBooleanValue(itemType, itemName, memberPath);
			bindBidirectional(control, l_booleanValue);
			return l_booleanValue;
		} else {
			throw new IllegalArgumentException(
					"The ToggleSwitch cannot be bound to the specified CID item. ToggleSwitch supports only Boolean types.");
		}
	}

	@Override
	public void bindBidirectional(final ToggleSwitch control, final IDFXBooleanValue value) {
		// Same shape as the CheckBox binding; only the control type differs.
		value.getTriggers().setAll(m_deviceContext.getTriggerFactory().createImmediateTrigger());
		control.disableProperty().bind(value.writableProperty().not());
		control.selectedProperty().bindBidirectional(value.valueProperty());
		m_cleanupStack.pushTask(() -> {
			if (control == null || value == null) {
				return;
			}
			unbindBidirectional(control, value);
		});

		attachValidationStyles(control, value);
		attachDefaultContextMenu(control, value);
	}

	@Override
	public void unbindBidirectional(final ToggleSwitch control, final IDFXBooleanValue value) {
		detachDefaultContextMenu(control);
		control.selectedProperty().unbindBidirectional(value.valueProperty());
		control.disableProperty().unbind();
		value.getTriggers().clear();
	}

	@Override
	public void bind(final ButtonBase buttonBase, final String methodName) {
		// Passes null for the argument provider and both handlers; what invoke does with them is
		// up to the method.
		bind(buttonBase, methodName, null, null, null);
	}

	@Override
	public void bind(final ButtonBase buttonBase, final String methodName,
			final IDFXCallback<String, IDANode> argumentProvider, final IDFXHandler<IDANode> resultHandler,
			final IDFXHandler<Exception> errorHandler) {
		// Looked up directly, without the availability check that resolveCidItem performs. A null
		// result is the only failure handled here.
		final IDFXMethod l_method = m_deviceContext.getDevice().getMethod(methodName);
		if (l_method == null) {
			throw new IllegalArgumentException(new StringBuilder().append("No device method with name ")
					.append(methodName).append(" found.").toString());
		}

		// Each click invokes the method with the given provider and handlers; setOnAction replaces
		// any earlier handler.
		buttonBase.setOnAction(event -> {
			l_method.invoke(argumentProvider, resultHandler, errorHandler);
		});

		// An existing disable binding is released with a warning, so the button's enablement comes
		// only from the method's state.
		if (buttonBase.disableProperty().isBound()) {
			LOG.log(Level.WARNING,
					"The disable property of the button is already bound. We unbind it to apply the default behavior!");
			buttonBase.disableProperty().unbind();
		}
		// Recomputed whenever running or writable changes. Example: writable true and running true
		// gives disabled. Once running turns false, the button is enabled. Writable false keeps it
		// disabled either way.
		buttonBase.disableProperty().bind(Bindings.createBooleanBinding(() -> {
			if (l_method.isWritable() && !l_method.isRunning()) {
				return false;
			} else {
				return true;
			}
		}, l_method.runningProperty(), l_method.writableProperty()));
	}

	/**
	 * Clears the action handler and releases the disable binding; the disable flag keeps its last
	 * computed value.
	 */
	@Override
	public void unbind(final ButtonBase buttonBase) {
		buttonBase.setOnAction(null);
		buttonBase.disableProperty().unbind();
	}

	@Override
	public IDFXReadOnlyNumberValue<?> bind(final Spinner<Number> spinner, final DFXCidItemType itemType,
			final String itemName, final String... memberPath) {

		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		// Only number items are accepted; anything else throws IllegalArgumentException.
		if (l_cidItem.isNumberType(memberPath)) {
			final IDFXReadOnlyNumberValue<?> l_numbervalue = createReadOnlyNumberValue(itemType, itemName, l_cidItem,
					memberPath);
			bind(spinner, l_numbervalue);
			return l_numbervalue;
		} else {
			throw new IllegalArgumentException(
					"The Spinner cannot be bound to the specified CID item. Spinner supports only Number types.");
		}
	}

	@Override
	public void bind(final Spinner<Number> spinner, final IDFXReadOnlyNumberValue<?> value) {
		// A fresh value factory is made on every bind. It uses the value's descriptor for the
		// range and its converter for the editor text.
		spinner.setValueFactory(new IDFXSpinnerValueFactory(value.getDescriptor(), value.getStringConverter()));
		// The factory's value follows the number property, and with the spinner disabled its
		// buttons cannot change it.
		spinner.getValueFactory().valueProperty().bind(value.numberProperty());
		spinner.setDisable(true);
		attachDefaultContextMenu(spinner, value);
		m_cleanupStack.pushTask(() -> {
			detachDefaultContextMenu(spinner);
		});
	}

	@Override
	public IDFXNumberValue<?> bindBidirectional(final Spinner<Number> spinner, final DFXCidItemType itemType,
			final String itemName, final String... memberPath) {
		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		if (l_cidItem.isNumberType(memberPath)) {
			final IDFXNumberValue<?> l_numberValue = createNumberValue(itemType, itemName, l_cidItem, memberPath);
			bindBidirectional(spinner, l_numberValue);
			return l_numberValue;
		} else {
			throw new IllegalArgumentException(
					"The Spinner cannot be bound to the specified CID item. Spinner supports only Number types.");
		}
	}

	@Override
	public void bindBidirectional(final Spinner<Number> spinner, final IDFXNumberValue<?> value) {
		// A delayed trigger using TRIGGER_DELAY_FOR_SPINNER is installed, replacing any triggers
		// the value had.
		value.getTriggers()
				.setAll(m_deviceContext.getTriggerFactory().createDelayedTrigger(TRIGGER_DELAY_FOR_SPINNER));

		// The factory is created before the bidirectional binding, so its range listener is
		// already in place when the binding copies the first number in.
		spinner.setValueFactory(new IDFXSpinnerValueFactory(value.getDescriptor(), value.getStringConverter()));
		spinner.getValueFactory().valueProperty().bindBidirectional(value.numberProperty());
		spinner.disableProperty().bind(value.writableProperty().not());
		// Both disable and editable follow writable, so a read-only value locks the buttons and
		// the editor alike.
		spinner.editableProperty().bind(value.writableProperty());
		// The editor gets the same filter rules as bindBidirectional for text inputs: a lone minus
		// sign passes, and otherwise the text must match the pattern, or both parse and look like
		// a plain decimal.
		spinner.getEditor().setTextFormatter(new TextFormatter<>(new UnaryOperator<Change>() {
			private final String m_inputPatternMatcher = IDFXBindings.getNumberInputMatchingPattern(value);

			@Override
			public Change apply(final Change change) {
				if (change.isContentChange() && !change.getControlNewText().isEmpty()) {
					if (value.getStringConverter() == null) {
						return change.getControlNewText().matches(m_inputPatternMatcher) ? change : null;
					}
					try {
						if (change.getControlNewText().matches("[-]?")) {
							return change;
						}
						value.getStringConverter().fromString(change.getControlNewText());
						if (change.getControlNewText().matches("^[-+]?[0-9]*[\\,.]?[0-9]*(e|E|e-|E-|e+|E+)?[0-9]*$")) {
							return change;
						}
						return null;
					} catch (final Exception e) {
						return null;
					}
				}
				return change;
			}
		}));

		// The undo task returns early on null captures and otherwise calls the unbind overload
		// below.
		m_cleanupStack.pushTask(() -> {
			if (spinner == null || value == null) {
				return;
			}
			unbindBidirectional(spinner, value);
		});
		attachValidationStyles(spinner, value);
		attachDefaultContextMenu(spinner, value);
	}

	@Override
	public void unbindBidirectional(final Spinner<Number> spinner, final IDFXNumberValue<?> value) {
		detachDefaultContextMenu(spinner);
		spinner.disableProperty().unbind();
		spinner.editableProperty().unbind();

		// The factory may already be gone, for example after an earlier unbind set it to null, so
		// the value binding is released only when a factory exists.
		if (spinner.getValueFactory() != null) {
			spinner.getValueFactory().valueProperty().unbindBidirectional(value.numberProperty());
			// The spinner is left without a value factory after unbinding.
			spinner.setValueFactory(null);
		}

		// Triggers are cleared last, as in the other unbind methods.
		value.getTriggers().clear();
	}

	@Override
	public IDFXReadOnlyNumberValue<?> bind(final Slider slider, final DFXCidItemType itemType, final String itemName,
			final String... memberPath) {

		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		if (l_cidItem.isNumberType(memberPath)) {
			final IDFXReadOnlyNumberValue<?> l_numberValue = createReadOnlyNumberValue(itemType, itemName, l_cidItem,
					memberPath);
			bind(slider, l_numberValue);
			return l_numberValue;
		} else {
			throw new IllegalArgumentException(
					"The Slider cannot be bound to the specified CID item. Slider supports only Number types.");
		}
	}

	@Override
	public void bind(final Slider slider, final IDFXReadOnlyNumberValue<?> value) {
		// The range is set before the value binding, since a Slider clamps its value into min and max.
		slider.setMin(value.getDescriptor().getRange().getMin().doubleValue());
		slider.setMax(value.getDescriptor().getRange().getMax().doubleValue());
		slider.valueProperty().bind(value.numberProperty());
		// No cleanup task undoes the value binding; only the menu items are cleared.
		slider.setDisable(true);
		attachDefaultContextMenu(slider, value);
		m_cleanupStack.pushTask(() -> {
			detachDefaultContextMenu(slider);
		});
	}

	@Override
	public IDFXNumberValue<?> bindBidirectional(final Slider slider, final DFXCidItemType itemType,
			final String itemName, final String... memberPath) {
		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		if (l_cidItem.isNumberType(memberPath)) {
			final IDFXNumberValue<?> l_numberValue = createNumberValue(itemType, itemName, l_cidItem, memberPath);
			bindBidirectional(slider, l_numberValue);
			return l_numberValue;
		} else {
			throw new IllegalArgumentException(
					"The Slider cannot be bound to the specified CID item. Slider supports only Number types.");
		}
	}

	@Override
	public void bindBidirectional(final Slider slider, final IDFXNumberValue<?> value) {
		// Uses TRIGGER_DELAY_FOR_SLIDER; setAll replaces earlier triggers.
		value.getTriggers().setAll(m_deviceContext.getTriggerFactory().createDelayedTrigger(TRIGGER_DELAY_FOR_SLIDER));

		// The range is set from the descriptor before binding, for the same clamping reason noted
		// in the one-way bind.
		slider.setMin(value.getDescriptor().getRange().getMin().doubleValue());
		slider.setMax(value.getDescriptor().getRange().getMax().doubleValue());
		slider.valueProperty().bindBidirectional(value.numberProperty());
		slider.disableProperty().bind(value.writableProperty().not());
		m_cleanupStack.pushTask(() -> {
			if (slider == null || value == null) {
				return;
			}
			unbindBidirectional(slider, value);
		});
		// No validation styles are attached to sliders, unlike the text, spinner, check box and
		// toggle switch bindings.
		attachDefaultContextMenu(slider, value);
	}

	@Override
	public void unbindBidirectional(final Slider slider, final IDFXNumberValue<?> value) {
		// Releases disable before the value binding, then clears the triggers. Min and max stay as
		// they were set.
		detachDefaultContextMenu(slider);
		slider.disableProperty().unbind();
		slider.valueProperty().unbindBidirectional(value.numberProperty());
		value.getTriggers().clear();
	}

	@Override
	public <T extends Enum<T>> IDFXReadOnlyEnumValue<T> bind(final Class<T> enumClass, final ComboBox<T> comboBox,
			final StringConverter<T> converter, final DFXCidItemType variableType, final String variableName,
			final String... memberPath) {
		final IDFXCidItem l_cidItem = resolveCidItem(variableType, variableName);
		// Only enum items at the member path are accepted.
		if (l_cidItem.isEnumType(memberPath)) {
			final IDFXReadOnlyEnumValue<T> l_readOnlyEnumValue = createReadOnlyEnumValue(enumClass, variableType,
					variableName, memberPath);
			bind(comboBox, converter, l_readOnlyEnumValue);
			// Validation styles are added by this item-based overload, not by the value-based bind
			// below.
			attachValidationStyles(comboBox, l_readOnlyEnumValue);
			return l_readOnlyEnumValue;
		} else {
			throw new IllegalArgumentException(
					"The ComboBox cannot be bound to the specified CID item. ComboBox supports only Enum types.");
		}
	}

	@Override
	public <T extends Enum<T>> void bind(final ComboBox<T> comboBox, final StringConverter<T> converter,
			final IDFXReadOnlyEnumValue<T> enumValue) {
		comboBox.setConverter(converter);
		// Disabled because the value is bound one way, so a choice made by the user could not be
		// stored.
		comboBox.setDisable(true);
		// The items are every constant the descriptor reports, copied into a new observable list.
		comboBox.setItems(FXCollections.observableArrayList(enumValue.getDescriptor().values()));
		comboBox.valueProperty().bind(enumValue.valueProperty());
		attachDefaultContextMenu(comboBox, enumValue);
		m_cleanupStack.pushTask(() -> {
			detachDefaultContextMenu(comboBox);
		});
	}

	@Override
	public <T extends Enum<T>> IDFXEnumValue<T> bindBidirectional(final Class<T> enumClass, final ComboBox<T> comboBox,
			final StringConverter<T> converter, final DFXCidItemType itemType, final String itemName,
			final String... memberPath) {
		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		if (l_cidItem.isEnumType(memberPath)) {
			final IDFXEnumValue<T> l_renumValue = createEnumValue(enumClass, itemType, itemName, memberPath);
			bindBidirectional(comboBox, converter, l_renumValue);
			attachValidationStyles(comboBox, l_renumValue);
			return l_renumValue;
		} else {
			throw new IllegalArgumentException(
					"The ComboBox cannot be bound to the specified CID item. ComboBox supports only Enum types.");
		}
	}

	@Override
	public <T extends Enum<T>> void bindBidirectional(final ComboBox<T> comboBox,
			final StringConverter<T> converter, final IDFXEnumValue<T> enumValue) {
		// An immediate trigger replaces any earlier triggers on the value.
		enumValue.getTriggers().setAll(m_deviceContext.getTriggerFactory().createImmediateTrigger());
		comboBox.setConverter(converter);
		comboBox.disableProperty().bind(enumValue.writableProperty().not());
		// The items are rebuilt from the descriptor on each bind.
		comboBox.setItems(FXCollections.observableArrayList(enumValue.getDescriptor().values()));
		comboBox.valueProperty().bindBidirectional(enumValue.valueProperty());

		// Pushes the unbind overload below as the undo task.
		m_cleanupStack.pushTask(() -> {
			if (comboBox == null || comboBox == null) {
				return;
			}
			unbindBidirectional(comboBox, enumValue);
		});
		attachDefaultContextMenu(comboBox, enumValue);
	}

	@Override
	public <T extends Enum<T>> void unbindBidirectional(final ComboBox<T> comboBox,
			final IDFXEnumValue<T> value) {
		detachDefaultContextMenu(comboBox);
		// The converter is reset, but the items list stays on the combo box.
		comboBox.setConverter(null);
		comboBox.disableProperty().unbind();
		comboBox.valueProperty().unbindBidirectional(value.valueProperty());
		value.getTriggers().clear();
	}

	@Override
	public IDFXReadOnlyValue<?> bind(final Label label, final DFXCidItemType itemType, final String itemName,
			final String... memberPath) {
		// Delegates to the Labeled overload, which also covers buttons and other labeled controls.
		return bind((Labeled) label, itemType, itemName, memberPath);
	}

	@Override
	public IDFXReadOnlyValue<?> bind(final Labeled label, final DFXCidItemType itemType, final String itemName,
			final String... memberPath) {

		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		// String is checked before number, and anything else throws IllegalArgumentException.
		// Enums are bound through the overload that takes an enum class.
		if (l_cidItem.isStringType(memberPath)) {
			final IDFXReadOnlyStringValue l_stringValue = createReadOnlyStringValue(itemType, itemName, memberPath);
			bind(label, l_stringValue);
			return l_stringValue;
		} else if (l_cidItem.isNumberType(memberPath)) {
			final IDFXReadOnlyNumberValue<?> l_numberValue = createReadOnlyNumberValue(itemType, itemName, l_cidItem,
					memberPath);
			bind(label, l_numberValue);
			return l_numberValue;
		} else {
			throw new IllegalArgumentException(
					"The Label cannot be bound to the specified CID item. This bind method supports only Enum types.");
		}
	}

	@Override
	public <T extends Enum<T>> IDFXReadOnlyValue<T> bind(final Class<T> enumClass, final Label label,
			final StringConverter<T> converter, final DFXCidItemType itemType, final String itemName,
			final String... memberPath) {
		return bind(enumClass, (Labeled) label, converter, itemType, itemName, memberPath);
	}

	@Override
	public <T extends Enum<T>> IDFXReadOnlyValue<T> bind(final Class<T> enumClass, final Labeled label,
			final StringConverter<T> converter, final DFXCidItemType itemType, final String itemName,
			final String... memberPath) {

		final IDFXCidItem l_cidItem = resolveCidItem(itemType, itemName);
		// Accepts enum items only; the converter decides the label text.
		if (l_cidItem.isEnumType(memberPath)) {
			final IDFXReadOnlyEnumValue<T> l_readOnlyEnumValue = createReadOnlyEnumValue(enumClass, itemType, itemName,
					memberPath);
			bind(label, converter, l_readOnlyEnumValue);
			return l_readOnlyEnumValue;
		} else {
			throw new IllegalArgumentException(
					"The Label cannot be bound to the specified CID item. This bind method supports only Enum types.");
		}
	}

	@Override
	public void bind(final Label label, final IDFXReadOnlyStringValue value) {
		bind((Labeled) label, value);
	}

	@Override
	public void bind(final Labeled label, final IDFXReadOnlyStringValue value) {
		// Label bindings push no cleanup task and attach no context menu or validation styles, so
		// the text stays bound until the caller unbinds it.
		label.textProperty().bind(value.valueProperty());
	}

	@Override
	public void bind(final Label label, final IDFXReadOnlyNumberValue<?> value) {
		bind((Labeled) label, value);
	}

	@Override
	public void bind(final Labeled label, final IDFXReadOnlyNumberValue<?> value) {
		// Shows the formatted text, as the text field bind does.
		label.textProperty().bind(value.formattedValueProperty());
	}

	@Override
	public <T extends Enum<T>> void bind(final Label label, final StringConverter<T> converter,
			final IDFXReadOnlyEnumValue<T> value) {
		bind((Labeled) label, converter, value);
	}

	@Override
	public <T extends Enum<T>> void bind(final Labeled label, final StringConverter<T> converter,
			final IDFXReadOnlyEnumValue<T> value) {
		// The label text is recomputed through the converter each time the value property changes.
		label.textProperty().bind(Bindings.createStringBinding(() -> converter.toString(value.getValue()),
				value.valueProperty()));
	}

	/**
	 * Package-private lookup shared by all item-based binds. VARIABLE, METHOD_PARAMETER,
	 * METHOD_RESULT and EVENT are each checked for availability with their own message, and both
	 * method kinds resolve to the method itself. Any other type falls through to default and
	 * leaves the item null. It then ends in the generic not-found exception, as does a getter that
	 * returns null after the availability check passed.
	 */
	IDFXCidItem resolveCidItem(final DFXCidItemType itemType, final String itemName) {
		IDFXCidItem l_cidItem = null;
		// A null itemType makes the switch throw NullPointerException before any check runs.
		switch (itemType) {
		case VARIABLE:
			if (!m_deviceContext.getDevice().isVariableAvailable(itemName)) {
				throw new IllegalArgumentException(new StringBuilder().append("The variable ").append(itemName)
						.append(" is not available.").toString());
			}
			l_cidItem = m_deviceContext.getDevice().getVariable(itemName);
			break;
		case METHOD_PARAMETER:
		case METHOD_RESULT:
			if (!m_deviceContext.getDevice().isMethodAvailable(itemName)) {
				throw new IllegalArgumentException(new StringBuilder().append("The method ").append(itemName)
						.append(" is not available.").toString());
			}
			l_cidItem = m_deviceContext.getDevice().getMethod(itemName);
			break;
		case EVENT:
			if (!m_deviceContext.getDevice().isEventAvailable(itemName)) {
				throw new IllegalArgumentException(new StringBuilder().append("The event ").append(itemName)
						.append(" is not available.").toString());
			}
			l_cidItem = m_deviceContext.getDevice().getEvent(itemName);
			break;
		default:
			break;
		}
		if (l_cidItem == null) {
			throw new IllegalArgumentException(new StringBuilder().append("No CID element with name ")
					.append(itemName).append(" found.").toString());
		}
		return l_cidItem;
	}

	/**
	 * Checks long, float, double and BigInteger in that order and uses the first that holds.
	 * Anything else, including a member for which all four checks fail, is read as an integer.
	 * Example: a member for which isLongType is true gets a long descriptor, even if a later check
	 * would also hold.
	 */
	private IDFXReadOnlyNumberValue<?> createReadOnlyNumberValue(final DFXCidItemType itemType,
			final String variableName, final IDFXCidItem l_cidItem, final String... memberPath) {
		IDFXReadOnlyNumberValue<?> l_numberValue;
		if (l_cidItem.isLongType(memberPath)) {
			final IDFXLongDescriptor l_longDescriptor = m_deviceContext.getDescriptorFactory().getLong(itemType,
					variableName, memberPath);
			l_numberValue = l_longDescriptor.createReadOnlyValue();
		} else if (l_cidItem.isFloatType(memberPath)) {
			final IDFXFloatDescriptor l_floatDescriptor = m_deviceContext.getDescriptorFactory().getFloat(itemType,
					variableName, memberPath);
			l_numberValue = l_floatDescriptor.createReadOnlyValue();
		} else if (l_cidItem.isDoubleType(memberPath)) {
			final IDFXDoubleDescriptor l_doubleDescriptor = m_deviceContext.getDescriptorFactory().getDouble(itemType,
					variableName, memberPath);
			l_numberValue = l_doubleDescriptor.createReadOnlyValue();
		} else if (l_cidItem.isBigIntegerType(memberPath)) {
			final IDFXBigIntegerDescriptor l_bigIntegerDescriptor = m_deviceContext.getDescriptorFactory()
					.getBigInteger(itemType, variableName, memberPath);
			l_numberValue = l_bigIntegerDescriptor.createReadOnlyValue();
		} else {
			final IDFXIntegerDescriptor l_integerDescriptor = m_deviceContext.getDescriptorFactory().getInteger(itemType,
					variableName, memberPath);
			l_numberValue = l_integerDescriptor.createReadOnlyValue();
		}
		return l_numberValue;
	}

	/**
	 * Uses the same type order as the read-only variant but builds writable values with
	 * createValue(null). It is part of the interface, so callers can create values without binding
	 * them.
	 */
	@Override
	public IDFXNumberValue<?> createNumberValue(final DFXCidItemType itemType,
			final String variableName, final IDFXCidItem l_cidItem, final String... memberPath) {
		IDFXNumberValue<?> l_numberValue;
		if (l_cidItem.isLongType(memberPath)) {
			final IDFXLongDescriptor l_longDescriptor = m_deviceContext.getDescriptorFactory().getLong(itemType,
					variableName, memberPath);
			l_numberValue = l_longDescriptor.createValue(null);
		} else if (l_cidItem.isFloatType(memberPath)) {
			final IDFXFloatDescriptor l_floatDescriptor = m_deviceContext.getDescriptorFactory().getFloat(itemType,
					variableName, memberPath);
			l_numberValue = l_floatDescriptor.createValue(null);
		} else if (l_cidItem.isDoubleType(memberPath)) {
			final IDFXDoubleDescriptor l_doubleDescriptor = m_deviceContext.getDescriptorFactory().getDouble(itemType,
					variableName, memberPath);
			l_numberValue = l_doubleDescriptor.createValue(null);
		} else if (l_cidItem.isBigIntegerType(memberPath)) {
			final IDFXBigIntegerDescriptor l_bigIntegerDescriptor = m_deviceContext.getDescriptorFactory()
					.getBigInteger(itemType, variableName, memberPath);
			l_numberValue = l_bigIntegerDescriptor.createValue(null);
		} else {
			final IDFXIntegerDescriptor l_integerDescriptor = m_deviceContext.getDescriptorFactory().getInteger(itemType,
					variableName, memberPath);
			l_numberValue = l_integerDescriptor.createValue(null);
		}
		return l_numberValue;
	}

	/**
	 * The string, boolean and enum helpers all fetch a descriptor from the factory and create a
	 * value. The public ones create writable values and the private ones create read-only values.
	 */
	private IDFXReadOnlyStringValue createReadOnlyStringValue(final DFXCidItemType itemType,
			final String variableName, final String... memberPath) {
		final IDFXStringDescriptor l_stringDescriptor = m_deviceContext.getDescriptorFactory()
				.getString(itemType, variableName, memberPath);
		return l_stringDescriptor.createReadOnlyValue();
	}

	@Override
	public IDFXStringValue createStringValue(final DFXCidItemType itemType,
			final String variableName, final String... memberPath) {
		final IDFXStringDescriptor l_stringDescriptor = m_deviceContext.getDescriptorFactory()
				.getString(itemType, variableName, memberPath);
		return l_stringDescriptor.createValue(null);
	}

	private IDFXReadOnlyBooleanValue createReadOnlyBooleanValue(final DFXCidItemType variableType,
			final String variableName, final String... memberPath) {
		final IDFXBooleanDescriptor l_booleanDescriptor = m_deviceContext.getDescriptorFactory()
				.getBoolean(variableType, variableName, memberPath);
		return l_booleanDescriptor.createReadOnlyValue();
	}

	@Override
	public IDFXBooleanValue createBooleanValue(final DFXCidItemType itemType,
			final String variableName, final String... memberPath) {
		final IDFXBooleanDescriptor l_booleanDescriptor = m_deviceContext.getDescriptorFactory()
				.getBoolean(itemType, variableName, memberPath);
		return l_booleanDescriptor.createValue(null);
	}

	/**
	 * The enum class is passed through to the factory's getEnum together with the item
	 * coordinates.
	 */
	private <T extends Enum<T>> IDFXReadOnlyEnumValue<T> createReadOnlyEnumValue(final Class<T> enumClass,
			final DFXCidItemType itemType, final String variableName, final String... memberPath) {
		final IDFXEnumDescriptor<T> l_enumDescriptor = m_deviceContext.getDescriptorFactory()
				.getEnum(enumClass, itemType, variableName, memberPath);
		return l_enumDescriptor.createReadOnlyValue();
	}

	@Override
	public <T extends Enum<T>> IDFXEnumValue<T> createEnumValue(final Class<T> enumClass,
			final DFXCidItemType itemType, final String variableName, final String... memberPath) {
		final IDFXEnumDescriptor<T> l_enumDescriptor = m_deviceContext.getDescriptorFactory()
				.getEnum(enumClass, itemType, variableName, memberPath);
		return l_enumDescriptor.createValue(null);
	}

	/**
	 * Reverts any non-empty text that does not match the regex back to the previous text. The
	 * listener is not put on the cleanup stack, so it stays attached for the life of the control.
	 * Example with the pattern [0-9]*: typing a into 12 gives 12a, which fails and is set back to
	 * 12.
	 */
	@Override
	public void attachInputPatternMatcher(final TextInputControl textField, final String regexPattern) {

		textField.textProperty().addListener((prop, oldValue, newValue) -> {
			if (newValue != null && !newValue.isEmpty()) {
				if (!newValue.matches(regexPattern)) {
					// setText re-enters this listener with the old text as the new value. That
					// text passes if it matched or was empty, so the revert ends after one round.
					textField.setText(oldValue);
				}
			}
		});
	}

	/**
	 * Spinner value factory bounded by the descriptor's range. As an inner class, it also holds a
	 * reference to the enclosing bindings instance.
	 */
	private class IDFXSpinnerValueFactory extends SpinnerValueFactory<Number> {
		/**
		 * Step size applied by increment and decrement. Each call moves by this amount, whatever
		 * count the spinner passes in.
		 */
		private Double steps = 1.0d;
		private IDFXNumberDescriptor<?> descriptor;

		public IDFXSpinnerValueFactory(final IDFXNumberDescriptor<?> descriptor,
				final StringConverter<Number> converter) {
			// Defaults to a step of 1.
			this(descriptor, converter, 1d);
		}

		public IDFXSpinnerValueFactory(final IDFXNumberDescriptor<?> descriptor,
				final StringConverter<Number> converter, final Double steps) {
			this.descriptor = descriptor;
			this.steps = steps;
			// The converter renders and parses the spinner editor's text.
			setConverter(converter);

			// clamps values set from outside to the descriptor's range
			this.valueProperty().addListener((obs, oldValue, newValue) -> {
				final double l_newValue = newValue.doubleValue();
				if (l_newValue < descriptor.getRange().getMin().doubleValue()) {
					// Setting the bound inside the listener fires it again with an in-range value,
					// so it stops after one correction. Example: with a range of 0 to 100, setting
					// 150 is replaced by 100.
					this.setValue(descriptor.getRange().getMin());
				} else if (l_newValue > descriptor.getRange().getMax().doubleValue()) {
					this.setValue(descriptor.getRange().getMax());
				}
			});
		}

		@Override
		public void decrement(final int steps) {
			final Number l_value = getValue();
			// Example: a value of 0.5, a min of 0 and a step of 1 give -0.5, which is raised to 0.
			double l_newValue = l_value.doubleValue() - this.steps;
			if (l_newValue < descriptor.getRange().getMin().doubleValue()) {
				l_newValue = descriptor.getRange().getMin().doubleValue();
			}

			// The stored value is a Double, whatever number type the descriptor uses.
			setValue(l_newValue);
		}

		@Override
		public void increment(final int steps) {
			final Number l_value = getValue();
			// Example: a value of 99.5, a max of 100 and a step of 1 give 100.5, which is cut to
			// 100.
			double l_newValue = l_value.doubleValue() + this.steps;
			if (l_newValue > descriptor.getRange().getMax().doubleValue()) {
				l_newValue = descriptor.getRange().getMax().doubleValue();
			}

			setValue(l_newValue);
		}
	}

}
