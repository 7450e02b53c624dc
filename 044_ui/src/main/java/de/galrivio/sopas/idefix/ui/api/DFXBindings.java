package de.galrivio.sopas.idefix.ui.api;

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
import de.galrivio.sopas.idefix.binding.api.trigger.DFXTriggerFactory;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;
import de.galrivio.sopas.one.fx.controls.ipaddress.IPAddressField;

import java.net.InetAddress;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

/**
 * The DFXBindings allows the UI developer to bind JavaFX UI controls to sensor variables
 * directly. The descriptors and properties are abstracted and not necessary for the UI developer.
 *
 * @see de.galrivio.sopas.idefix.binding.api.descriptors.IDFXDescriptor
 * @see de.galrivio.sopas.idefix.binding.api.descriptors.IDFXDescriptorFactory
 * @see de.galrivio.sopas.idefix.binding.api.properties.IDFXValue
 *
 */
@Deprecated
public final class DFXBindings {
    private static final Logger LOG = Logger.getLogger(DFXBindings.class.getName());

    /**
     * Delay handed to createDelayedTrigger for values bound to a slider.
     */
    private static final int TRIGGER_DELAY_FOR_SLIDER = 50;

    private DFXBindings() {
        // Do not use a constructor, class has only static methods
    }

    /**
     * Binds a device variable or a CID member type to a TextField.
     *
     * @param deviceContext The current device context.
     * @param textField The TextField UI control to bind.
     * @param itemType The type of the device item.
     * @param itemName The name of an device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     * @return The read-only value the text field is bound to.
     */
    public static IDFXReadOnlyValue<?> bind(IDFXDeviceContext deviceContext, TextField textField, DFXCidItemType itemType, String itemName, String... memberPath) {
        // An unknown or unavailable item throws IllegalArgumentException here, before any type
        // check.
        IDFXCidItem l_cidItem = resolveCidItem(deviceContext, itemType, itemName);

        // String is tested before number. An item reporting both is bound as plain text without
        // the number formatting.
        if (l_cidItem.isStringType(memberPath)) {
            IDFXReadOnlyStringValue l_stringValue = createReadOnlyStringValue(deviceContext, itemType, itemName, memberPath);
            bind(textField, l_stringValue);
            attachValidationStyles(textField, l_stringValue);
            return l_stringValue;
        } else if (l_cidItem.isNumberType(memberPath)) {
            IDFXReadOnlyNumberValue<?> l_numberValue = createReadOnlyNumberValue(deviceContext, itemType, itemName, l_cidItem, memberPath);
            bind(textField, l_numberValue);
            attachValidationStyles(textField, l_numberValue);
            return l_numberValue;
        } else {
            throw new IllegalArgumentException("The TextField cannot be bound to the specified CID item. TextField supports only String and Number types.");
        }
    }

    /**
     * Binds a number value to a TextField.
     *
     * @param textField The TextField UI control to bind.
     * @param value The number value to bind.
     */
    public static void bind(TextField textField, IDFXReadOnlyNumberValue<?> value) {
        textField.textProperty().bind(value.formattedValueProperty());
        // The field is made non-editable because its text is bound one way. A user edit would
        // otherwise try to set a bound property.
        textField.setEditable(false);
    }

    /**
     * Binds a string value to a TextField.
     *
     * @param textField The TextField UI control to bind.
     * @param value The string value to bind.
     */
    public static void bind(TextField textField, IDFXReadOnlyStringValue value) {
        textField.textProperty().bind(value.valueProperty());
        textField.setEditable(false);
    }

    /**
     * Binds a device variable or a CID member type to a TextField.
     *
     * @param deviceContext The current device context.
     * @param textField The TextField UI control to bind.
     * @param itemType The type of the device item.
     * @param itemName The name of an device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     * @return The value that was created by the given deviceContext.
     */
    public static IDFXValue<?> bindBidirectional(IDFXDeviceContext deviceContext, TextField textField, DFXCidItemType itemType, String itemName, String... memberPath) {
        IDFXCidItem l_cidItem = resolveCidItem(deviceContext, itemType, itemName);

        // The same string-before-number order applies as in the read-only bind.
        if (l_cidItem.isStringType(memberPath)) {
            IDFXStringValue l_stringValue = createStringValue(deviceContext, itemType, itemName, memberPath);
            bindBidirectional(textField, l_stringValue);
            return l_stringValue;
        }
         else if (l_cidItem.isNumberType(memberPath)) {
            IDFXNumberValue<?> l_numberValue = createNumberValue(deviceContext, itemType, itemName, l_cidItem, memberPath);
            bindBidirectional(textField, l_numberValue);
            return l_numberValue;
        } else {
            throw new IllegalArgumentException("The TextField cannot be bound to the specified CID item. TextField supports only String and Number types.");
        }
    }

    /**
     * Removes bidirectional binding on the given value to the given textField instance.
     *
     * @param textField The number or string field to unbind.
     * @param value The value to unbind.
     */
    public static void unbindBidirectional(TextField textField, IDFXValue<?> value) {
        // Number is checked first. A value that is neither a number nor a string is rejected.
        if (value instanceof IDFXNumberValue) {
            unbindBidirectional(textField, (IDFXNumberValue<?>)value);
        }
        else if (value instanceof IDFXStringValue) {
            unbindBidirectional(textField, (IDFXStringValue)value);
        }
        else {
            throw new IllegalArgumentException("Illegal value type");
        }
    }

    /**
     * Binds a number value to a TextField. Since the value is implementing {@link IDFXValue} the TextField will be
     * updated as soon as the value is changed (by console, or by network). The Value will be synchronized with the
     * device as soon as the user presses the enter button of the keyboard, or if the user changes the focus on the
     * component. Furthermore the input is checked by an internal matcher and checked against the range of the number.
     *
     * @param textField The TextField UI control to bind.
     * @param value The number value to bind.
     */
    public static void bindBidirectional(TextField textField, IDFXNumberValue<?> value) {
        bindBidirectional(textField, value, createOnEnterAndFocusLostTrigger(textField));
    }

    /**
     * Binds a number value to a TextField, synchronized with the device by the given trigger.
     *
     * @param textField The TextField UI control to bind.
     * @param value The number value to bind.
     * @param trigger The trigger that will activate syncUpdateValue and syncVerifyValue.
     */
    public static void bindBidirectional(TextField textField, IDFXNumberValue<?> value, IDFXTrigger trigger) {
        // setAll replaces every trigger on the value. If the same value is bound to a second
        // control, only the last trigger stays in effect.
        value.getTriggers().setAll(trigger);
        // bindBidirectional first copies the value's formatted text into the field, overwriting
        // whatever the field held.
        textField.textProperty().bindBidirectional(value.formattedValueProperty());
        // Editability now follows writability. Calling setEditable on this field throws while the
        // binding exists.
        textField.editableProperty().bind(value.writableProperty());
        // Returning null from the operator vetoes the edit and leaves the text as it was. Edits
        // that empty the field are always let through so the user can clear it before typing.
        // Caret and selection changes are passed through unchecked.
        textField.setTextFormatter(new TextFormatter<>(new UnaryOperator<TextFormatter.Change>() {
            // The pattern is fetched once, when the formatter is created, not on each keystroke.
            private final String m_inputMatchingPattern = IDFXBindings.getNumberInputMatchingPattern(value);

            @Override
            public TextFormatter.Change apply(TextFormatter.Change t) {
                if (t.isContentChange() && !t.getControlNewText().isEmpty() ) {
                    // matches() tests the whole new text, not a prefix. The pattern must therefore
                    // accept every partial input met while typing, e.g. "-" on the way to "-5", or
                    // that keystroke is refused.
                    return t.getControlNewText().matches(m_inputMatchingPattern) ? t : null;
                }
                return t;
            }
        }));
        attachValidationStyles(textField, value);
    }

    /**
     * Removes bidirectional binding on the given value to the given textField instance.
     *
     * @param textField The number or string field to unbind.
     * @param value The value to unbind.
     */
    public static void unbindBidirectional(TextField textField, IDFXNumberValue<?> value) {
        textField.textProperty().unbindBidirectional(value.formattedValueProperty());
        textField.editableProperty().unbind();
        // Clearing the triggers detaches the value from the field's enter and focus-lost trigger.
        value.getTriggers().clear();
    }

    /**
     * Binds a string value to a TextField. Since the value is implementing {@link IDFXValue} the TextField will be
     * updated as soon as the value is changed (by console, or by network). The Value will be synchronized with the
     * device as soon as the user presses the enter button of the keyboard, or if the user changes the focus on the
     * component.
     *
     * @param textField The TextField UI control to bind.
     * @param value The string value to bind.
     */
    public static void bindBidirectional(TextField textField, IDFXStringValue value) {
        value.getTriggers().setAll(createOnEnterAndFocusLostTrigger(textField));
        textField.editableProperty().bind(value.writableProperty());
        // No TextFormatter is installed for strings, so any text is accepted and sent on enter or
        // focus loss.
        textField.textProperty().bindBidirectional(value.valueProperty());
        attachValidationStyles(textField, value);
    }

    /**
     * Removes bidirectional binding on the given value to the given textField instance.
     *
     * @param textField The number or string field to unbind.
     * @param value The value to unbind.
     */
    public static void unbindBidirectional(TextField textField, IDFXStringValue value) {
        textField.textProperty().unbindBidirectional(value.valueProperty());
        textField.editableProperty().unbind();
        value.getTriggers().clear();
    }

    /**
     * Attaches listeners to the given value and sets CSS classes on success and on failure of synchronizing the value to
     * the device.
     *
     * @param textField The number or string field to attach validation styles on.
     * @param value The value to validate before applying (or overwriting) styles.
     */
    public static void attachValidationStyles(TextField textField, IDFXReadOnlyValue<?> value) {
        attachValidationStyles(textField, value.synchronProperty(), value.validProperty(), "asynchron-text-field", "invalid-text-field");
    }

    /**
     * Attaches listeners to the given value and sets CSS classes on success and on failure of synchronizing the value to
     * the device.
     *
     * @param comboBox The combo box to attach validation styles on.
     * @param value The value to validate before applying (or overwriting) styles.
     */
    public static void attachValidationStyles(ComboBox<?> comboBox, IDFXReadOnlyValue<?> value) {
        attachValidationStyles(comboBox, value.synchronProperty(), value.validProperty(), "asynchron-combo-box", "invalid-combo-box");
    }

    /**
     * Attaches listeners to the given value and sets CSS classes on success and on failure of synchronizing the value to
     * the device.
     *
     * @param checkBox The check box to attach validation styles on.
     * @param value The value to validate before applying (or overwriting) styles.
     */
    public static void attachValidationStyles(CheckBox checkBox, IDFXReadOnlyValue<?> value) {
        attachValidationStyles(checkBox, value.synchronProperty(), value.validProperty(), "asynchron-check-box", "invalid-check-box");
    }

    /**
     * Attaches listeners to the given synchron value and valid value and sets CSS classes on success and on failure of
     * synchronizing the value to the device.
     * 
     * @param control The control to attach validation styles on.
     * @param synchron The synchron observable value to validate before applying (or overwriting) styles.
     * @param valid The valid observable value to validate before applying (or overwriting) styles.
     * @param asynchronStyleClass The asynchronStyleClass that is applied in case of an asynchron value.
     * @param invalidStyleClass The invalidStyleClass that is applied in case of an invalid value.
     */
    protected static void
    attachValidationStyles(Control control, ObservableBooleanValue synchron, ObservableBooleanValue valid, String asynchronStyleClass, String invalidStyleClass) {
        // Invalid takes priority over asynchron. When validity is lost, the asynchron class is
        // swapped for the invalid one. When validity returns, the asynchron class is restored only
        // if the value is still out of sync. Both listeners act only on changes, so the state at
        // the moment of attaching is not reflected until the first transition.
        valid.addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                control.getStyleClass().remove(asynchronStyleClass);
                control.getStyleClass().add(invalidStyleClass);
            } else {
                control.getStyleClass().remove(invalidStyleClass);
                if (synchron != null && !synchron.get()) {
                    control.getStyleClass().add(asynchronStyleClass);
                }
            }
        });
        // synchron may be null, in which case only the invalid class is managed.
        if (synchron != null) {
            synchron.addListener((property, oldValue, newValue) -> {
                // The asynchron class is added only while the value is valid, so the two classes
                // are not added together. Regaining sync removes it whatever the validity.
                if (!newValue && valid.get()) {
                    control.getStyleClass().add(asynchronStyleClass);
                } else if (newValue) {
                    control.getStyleClass().remove(asynchronStyleClass);
                }
            });
        }
    }

    /**
     * @param textField The input field in which the user presses the enter key or the focus is set to another component.
     * @return A trigger that will call the associated {@link IDFXValue} instance when the enter button
     *         was pressed or the focus of the textField is changed to another component.
     */
    public static IDFXTrigger createOnEnterAndFocusLostTrigger(TextField textField) {
        IDFXTrigger l_trigger = DFXTriggerFactory.createTrigger();
        // setOnAction replaces any action handler the field already had.
        textField.setOnAction(event -> l_trigger.call());
        textField.focusedProperty().addListener((focusProperty, oldValue, newValue) -> {
            // Only the change from focused to unfocused fires the trigger; gaining focus does not.
            if (oldValue && !newValue) {
                l_trigger.call();
            }
        });
        return l_trigger;
    }

    /**
     * Binds a device variable or a CID member type to a IPAddressField.
     *
     * @param deviceContext The current device context.
     * @param ipAddressField The IPAddressField UI control to bind.
     * @param itemType The type of the device item.
     * @param itemName The name of an device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     * @return The read-only value the ip address field is bound to.
     */
    public static IDFXReadOnlyNodeValue<InetAddress> bind(IDFXDeviceContext deviceContext, IPAddressField ipAddressField, DFXCidItemType itemType, String itemName, String... memberPath) {
        IDFXReadOnlyNodeValue<InetAddress> l_inetAddressValue = deviceContext.getDescriptorFactory().getNode(InetAddress.class, DFXNodeConverter.createInetAddressConverter(), itemType, itemName, memberPath).createReadOnlyValue();
        bind(ipAddressField, l_inetAddressValue);
        return l_inetAddressValue;
    }

    /**
     * Binds a read-only node value to a IPAddressField.
     *
     * @param ipAddressField The IPAddressField UI control to bind.
     * @param value The node value to bind.
     */
    public static void bind(IPAddressField ipAddressField, IDFXReadOnlyNodeValue<InetAddress> value) {
        ipAddressField.ipAddressProperty().bind(value.valueProperty());
        // The field is disabled because the address is bound one way and cannot be taken from user
        // input.
        ipAddressField.setDisable(true);
    }

    /**
     * Binds a IP-ADDRESS device node to a IPAddressField, which is sensor writable.
     * <p>
     * Example XML snippet for the probeAddress node:
     * <pre>{@code
     * <node type="IP-ADDRESS" basetype="BYTELIST" addr="$pcicAddress" length="4(size)" encoding="raw" display="decadot" name="probeAddress" label="IP-Address"/>
     * }</pre>
     *
     * @param deviceContext The current device context.
     * @param ipAddressField The IPAddressField UI control to bind.
     * @param itemType The type of the device item.
     * @param itemName The name of an device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     * @return The value that was created by the given deviceContext.
     */
    public static IDFXNodeValue<InetAddress> bindBidirectional(IDFXDeviceContext deviceContext, IPAddressField ipAddressField, DFXCidItemType itemType, String itemName, String... memberPath) {
        IDFXNodeValue<InetAddress> l_inetAddressValue = deviceContext.getDescriptorFactory().getNode(InetAddress.class, DFXNodeConverter.createInetAddressConverter(), itemType, itemName, memberPath).createValue(null);
        bindBidirectional(ipAddressField, l_inetAddressValue);
        return l_inetAddressValue;
    }

    /**
     * Binds a node value to a IPAddressField.
     *
     * @param ipAddressField The IPAddressField UI control to bind.
     * @param value The node value to bind.
     */
    public static void bindBidirectional(IPAddressField ipAddressField, IDFXNodeValue<InetAddress> value) {
        // An immediate trigger syncs every change of the address at once, unlike text fields,
        // which wait for enter or focus loss.
        value.getTriggers().setAll(DFXTriggerFactory.createImmediateTrigger());
        ipAddressField.ipAddressProperty().bindBidirectional(value.valueProperty());
        // The field is disabled whenever the value is not writable.
        ipAddressField.disableProperty().bind(value.writableProperty().not());
    }

    /**
     * Removes bidirectional binding on the given node value to the given ipAddressField instance.
     *
     * @param ipAddressField The ip address field to unbind.
     * @param value The node value to unbind.
     */
    public static void unbindBidirectional(IPAddressField ipAddressField, IDFXNodeValue<InetAddress> value) {
        ipAddressField.ipAddressProperty().unbindBidirectional(value.valueProperty());
        ipAddressField.disableProperty().unbind();
        value.getTriggers().clear();
    }

    /**
     * Binds a device variable or CID member type to a CheckBox.
     *
     * @param deviceContext The current device context.
     * @param checkBox The CheckBox UI control to bind.
     * @param itemType The type of the device item.
     * @param itemName The name of an device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     * @return The read-only value the boolean field it is bound to.
     */
    public static IDFXReadOnlyBooleanValue bind(IDFXDeviceContext deviceContext, CheckBox checkBox, DFXCidItemType itemType, String itemName, String... memberPath) {
        IDFXCidItem l_cidItem = resolveCidItem(deviceContext, itemType, itemName);

        if (l_cidItem.isBooleanType(memberPath)) {
            IDFXReadOnlyBooleanValue l_booleanValue = createReadOnlyBooleanValue(deviceContext, itemType, itemName, memberPath);
            bind(checkBox, l_booleanValue);
            return l_booleanValue;
        } else {
            throw new IllegalArgumentException("The CheckBox cannot be bound to the specified CID item. CheckBox supports only Boolean types.");
        }
    }

    /**
     * Binds a boolean value to a CheckBox.
     *
     * @param checkBox The CheckBox UI control to bind.
     * @param value The boolean value to bind.
     */
    public static void bind(CheckBox checkBox, IDFXReadOnlyBooleanValue value) {
        checkBox.selectedProperty().bind(value.valueProperty());
        // The check box is disabled since its selection is bound one way. A click would otherwise
        // try to set a bound property.
        checkBox.setDisable(true);
        attachValidationStyles(checkBox, value);
    }

    /**
     * Binds a CID member with type boolean writably to a CheckBox.
     *
     * @param deviceContext The current device context.
     * @param checkBox The CheckBox UI control to bind.
     * @param itemType The type of the device item.
     * @param itemName The name of an device variable or method.
     * @param memberPath The optional array of names for nested cid members.
     * @return The value that was created by the given deviceContext.
     */
    public static IDFXBooleanValue bindBidirectional(IDFXDeviceContext deviceContext, CheckBox checkBox, DFXCidItemType itemType, String itemName, String... memberPath) {
        IDFXCidItem l_cidItem = resolveCidItem(deviceContext, itemType, itemName);

        if (l_cidItem.isBooleanType(memberPath)) {
            IDFXBooleanValue l_booleanValue = createBooleanValue(deviceContext, itemType, itemName, memberPath);
            bindBidirectional(checkBox, l_booleanValue);
            return l_booleanValue;
        } else {
            throw new IllegalArgumentException("The CheckBox cannot be bound to the specified CID item. CheckBox supports only Boolean types.");
        }
    }

    /**
     * Binds a boolean value to a CheckBox.
     *
     * @param checkBox The CheckBox UI control to bind.
     * @param value The boolean value to bind.
     */
    public static void bindBidirectional(CheckBox checkBox, IDFXBooleanValue value) {
        // Each click is synced at once through the immediate trigger.
        value.getTriggers().setAll(DFXTriggerFactory.createImmediateTrigger());
        checkBox.disableProperty().bind(value.writableProperty().not());
        // The check box first takes the value's current state.
        checkBox.selectedProperty().bindBidirectional(value.valueProperty());
        attachValidationStyles(checkBox, value);
    }

    /**
     * Removes bidirectional binding on the given boolean value to the given CheckBox instance.
     *
     * @param checkBox The CheckBox field to unbind.
     * @param value The boolean value to unbind.
     */
    public static void unbindBidirectional(CheckBox checkBox, IDFXBooleanValue value) {
        checkBox.selectedProperty().unbindBidirectional(value.valueProperty());
        checkBox.disableProperty().unbind();
        value.getTriggers().clear();
    }

    /**
     * Binds a method to a button's action property. If the method is executed the disable property of the button
     * is updated by listening to the running and writable flag of the method.
     *
     * @param deviceContext The current device context.
     * @param buttonBase The button the method will be bound to.
     * @param methodName The name of the method.
     */
    public static void bind(IDFXDeviceContext deviceContext, ButtonBase buttonBase, String methodName) {
        bind(deviceContext, buttonBase, methodName, null, null, null);
    }

    /**
     * @see DFXBindings#bind(IDFXDeviceContext, ButtonBase, String)
     */
    public static void bind(IDFXDeviceContext deviceContext, ButtonBase buttonBase, String methodName, IDFXCallback<String, IDANode> argumentProvider, IDFXHandler<IDANode> resultHandler, IDFXHandler<Exception> errorHandler) {
        // An unknown method name fails here, before any handler is installed on the button.
        IDFXMethod l_method = deviceContext.getDevice().getMethod(methodName);
        if (l_method == null) {
            throw new IllegalArgumentException("No device method with name " + methodName + " found.");
        }

        // The argument provider and both handlers go straight to invoke on every click. The short
        // overload passes null for all three.
        buttonBase.setOnAction((event) -> l_method.invoke(argumentProvider, resultHandler, errorHandler));
        // An existing disable binding is dropped and logged, so the button follows only the
        // method's running and writable flags.
        if (buttonBase.disableProperty().isBound()) {
            LOG.log(Level.WARNING, "The disable property of the button is already bound. We unbind it to apply the default behavior!");
            buttonBase.disableProperty().unbind();
        }
        // The button is disabled while the method is not writable or is running, so it cannot be
        // fired again until the running flag drops.
        buttonBase.disableProperty().bind(
                    Bindings.createBooleanBinding(() -> {
                        if (!l_method.isWritable() || l_method.isRunning()) {
                            return true;
                        }

                        return false;
                    }
                        , l_method.runningProperty()
                        , l_method.writableProperty()
                    )
            );
    }

    /**
     * Unbinds this button to a method call.
     *
     * @param buttonBase The button the method was bound to.
     */
    public static void unbind(ButtonBase buttonBase) {
        // After unbinding, the disable flag keeps its last computed value. A button unbound while
        // its method runs stays disabled.
        buttonBase.setOnAction(null);
        buttonBase.disableProperty().unbind();
    }

    /**
     * Binds a device variable or CID member type to a Slider.
     *
     * @param deviceContext The current device context.
     * @param slider The Slider UI control to bind.
     * @param itemType The type of the device item.
     * @param itemName The name of an device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     * @return The read-only value the slider is bound to.
     */
    public static IDFXReadOnlyNumberValue<?> bind(IDFXDeviceContext deviceContext, Slider slider, DFXCidItemType itemType, String itemName, String... memberPath) {
        IDFXCidItem l_cidItem = resolveCidItem(deviceContext, itemType, itemName);

        if (l_cidItem.isNumberType(memberPath)) {
            IDFXReadOnlyNumberValue<?> l_numberValue = createReadOnlyNumberValue(deviceContext, itemType, itemName, l_cidItem, memberPath);
            bind(slider, l_numberValue);
            return l_numberValue;
        } else {
            throw new IllegalArgumentException("The Slider cannot be bound to the specified CID item. Slider supports only Number types.");
        }
    }

    /**
     * Binds a number value to a Slider.
     *
     * @param slider The Slider UI control to bind.
     * @param value The number value to bind.
     */
    public static void bind(Slider slider, IDFXReadOnlyNumberValue<?> value) {
        // The range is set before the value binding, since a Slider clamps its value into min and max.
        slider.setMin(value.getDescriptor().getRange().getMin().doubleValue());
        slider.setMax(value.getDescriptor().getRange().getMax().doubleValue());
        slider.valueProperty().bind(value.numberProperty());
        // The slider is disabled because its value is bound one way.
        slider.setDisable(true);
    }

    /**
     * Binds a device variable or CID member type to a Slider.
     *
     * @param deviceContext The current device context.
     * @param slider The Slider UI control to bind.
     * @param itemType The type of the device item.
     * @param itemName The name of the device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     * @return The value that was created by the given deviceContext.
     */
    public static IDFXNumberValue<?> bindBidirectional(IDFXDeviceContext deviceContext, Slider slider, DFXCidItemType itemType, String itemName, String... memberPath) {
        IDFXCidItem l_cidItem = resolveCidItem(deviceContext, itemType, itemName);

        if (l_cidItem.isNumberType(memberPath)) {
            IDFXNumberValue<?> l_numberValue = createNumberValue(deviceContext, itemType, itemName, l_cidItem, memberPath);
            bindBidirectional(slider, l_numberValue);
            return l_numberValue;
        } else {
            throw new IllegalArgumentException("The Slider cannot be bound to the specified CID item. Slider supports only Number types.");
        }
    }

    /**
     * Binds a number value to a Slider.
     *
     * @param slider The Slider UI control to bind.
     * @param value The number value to bind.
     */
    public static void bindBidirectional(Slider slider, IDFXNumberValue<?> value) {
        // Slider values are synced through a delayed trigger, not an immediate one as for check
        // boxes and combo boxes.
        value.getTriggers().setAll(DFXTriggerFactory.createDelayedTrigger(TRIGGER_DELAY_FOR_SLIDER));
        // The range is set before the value binding because a Slider clamps its value into min and
        // max. In the other order, a device value outside the default 0 to 100 range would be
        // clamped and written back through the binding. Both bounds pass through doubleValue(), so
        // long or BigInteger limits above 2^53 lose precision; for example, 9007199254740993
        // becomes 9007199254740992.
        slider.setMin(value.getDescriptor().getRange().getMin().doubleValue());
        slider.setMax(value.getDescriptor().getRange().getMax().doubleValue());
        // The slider first takes the value's current number.
        slider.valueProperty().bindBidirectional(value.numberProperty());
        slider.disableProperty().bind(value.writableProperty().not());
    }

    /**
     * Removes bidirectional binding on the given value to the given slider instance.
     *
     * @param slider The number field to unbind.
     * @param value The value to unbind.
     */
    public static void unbindBidirectional(Slider slider, IDFXNumberValue<?> value) {
        // After unbinding, min and max keep the range taken from the descriptor.
        slider.valueProperty().unbindBidirectional(value.numberProperty());
        slider.disableProperty().unbind();
        value.getTriggers().clear();
    }

    /**
     * Binds a device variable or CID member type to a ComboBox.
     * <p><strong>Please note</strong> The current implementation only allows to bind enums to a ComboBox that have a descriptive
     * label at old SOPAS case labels. Furthermore every enum constant must be described at the CID and a property value must
     * be set sufficiently to support basic needs of the ComboBox.</p>
     *
     * @param <T> The enum constants that should be displayed at the ComboBox.
     * @param deviceContext The current device context.
     * @param enumClass The enum class.
     * @param comboBox The comboBox UI control to bind.
     * @param converter The converter to map between enums and strings.
     * @param itemType The type of the device item.
     * @param itemName The name of the device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     *
     * @return The read only value the combobox is bound to.
     */
    public static <T extends Enum<T>> IDFXReadOnlyEnumValue<T> bind(IDFXDeviceContext deviceContext, Class<T> enumClass, ComboBox<T> comboBox, StringConverter<T> converter, DFXCidItemType itemType, String itemName, String ... memberPath) {
        IDFXCidItem l_cidItem = resolveCidItem(deviceContext, itemType, itemName);

        if (l_cidItem.isEnumType(memberPath)) {
            IDFXReadOnlyEnumValue<T> l_readOnlyEnumValue = createReadOnlyEnumValue(deviceContext, enumClass, itemType, itemName, memberPath);
            bind(comboBox, converter, l_readOnlyEnumValue);
            attachValidationStyles(comboBox, l_readOnlyEnumValue);
            return l_readOnlyEnumValue;
        } else {
            throw new IllegalArgumentException("The ComboBox cannot be bound to the specified CID item. ComboBox supports only Enum types.");
        }
    }

    /**
     * Binds a enum value to a ComboBox. The value is readonly and so the content of the ComboBox.
     * @param <T> The enum constants that should be displayed at the ComboBox.
     * @param comboBox The ComboBox UI control to bind.
     * @param converter The converter to map between enums and strings.
     * @param enumValue The enum value to bind.
     */
    public static  <T extends Enum<T>> void bind(ComboBox<T> comboBox, StringConverter<T> converter, IDFXReadOnlyEnumValue<T> enumValue) {
        comboBox.setConverter(converter);
        // The combo box is disabled since its value is bound one way.
        comboBox.setDisable(true);
        // The items are rebuilt from the descriptor's values on every call, replacing any list the
        // combo box had.
        comboBox.setItems(FXCollections.observableArrayList(enumValue.getDescriptor().values()));
        comboBox.valueProperty().bind(enumValue.valueProperty());
    }

    /**
     * Binds a device variable or CID member type to a ComboBox, which is sensor writable.
     * <p><strong>Please note</strong> The current implementation only allows to bind enums to a ComboBox that have a descriptive
     * label at old SOPAS case labels. Furthermore every enum constant must be described at the CID and a property value must
     * be set sufficiently to support basic needs of the ComboBox.</p>
     *
     * @param <T> The enum constants that should be displayed at the ComboBox.
     * @param deviceContext The current device context.
     * @param enumClass The enum class.
     * @param comboBox The comboBox UI control to bind.
     * @param converter The converter to map between enums and strings.
     * @param itemType The type of the device item.
     * @param itemName The name of the device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     * @return The value that was created by the given deviceContext.
     */
    public static <T extends Enum<T>> IDFXEnumValue<T> bindBidirectional(IDFXDeviceContext deviceContext, Class<T> enumClass, ComboBox<T> comboBox, StringConverter<T> converter, DFXCidItemType itemType, String itemName, String ... memberPath) {
        IDFXCidItem l_cidItem = resolveCidItem(deviceContext, itemType, itemName);

        if (l_cidItem.isEnumType(memberPath)) {
            IDFXEnumValue<T> l_renumValue = createEnumValue(deviceContext, enumClass, itemType, itemName, memberPath);
            bindBidirectional(comboBox, converter, l_renumValue);
            attachValidationStyles(comboBox, l_renumValue);
            return l_renumValue;
        } else {
            throw new IllegalArgumentException("The ComboBox cannot be bound to the specified CID item. ComboBox supports only Enum types.");
        }
    }


    /**
     * Binds a writeable enum value to a ComboBox. The content of the ComboBox is always immutable.
     * @param comboBox The ComboBox UI control to bind.
     * @param converter The converter to map between enums and strings.
     * @param enumValue The enum value to bind.
     */
    public static  <T extends Enum<T>> void bindBidirectional(ComboBox<T> comboBox, StringConverter<T> converter, IDFXEnumValue<T> enumValue) {
        // A selection in the combo box is synced at once through the immediate trigger.
        enumValue.getTriggers().setAll(DFXTriggerFactory.createImmediateTrigger());
        comboBox.setConverter(converter);
        comboBox.disableProperty().bind(enumValue.writableProperty().not());
        // The items come from the descriptor, so only constants known to it can be chosen.
        comboBox.setItems(FXCollections.observableArrayList(enumValue.getDescriptor().values()));
        // The combo box first takes the value's current constant.
        comboBox.valueProperty().bindBidirectional(enumValue.valueProperty());
    }

    /**
     * Removes bidirectional binding on the given value to the given comboBox instance.
     *
     * @param comboBox The comboBox field to unbind.
     * @param value The value to unbind.
     */
    public static <T extends Enum<T>> void unbindBidirectional(ComboBox<T> comboBox, IDFXEnumValue<T> value) {
        comboBox.setConverter(null);
        comboBox.disableProperty().unbind();
        comboBox.valueProperty().unbindBidirectional(value.valueProperty());
        value.getTriggers().clear();
    }

    /**
     * Binds a device variable or a CID member type to a Label.
     *
     * @param deviceContext The current device context.
     * @param label The Label UI control to bind.
     * @param itemType An enum which dictates the type of the item.
     * @param itemName The name of an device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     * @return The read-only value the label is bound to.
     */
    public static IDFXReadOnlyValue<?> bind(IDFXDeviceContext deviceContext, Label label, DFXCidItemType itemType, String itemName, String ... memberPath) {
        IDFXCidItem l_cidItem = resolveCidItem(deviceContext, itemType, itemName);

        if (l_cidItem.isStringType(memberPath)) {
            IDFXReadOnlyStringValue l_stringValue = createReadOnlyStringValue(deviceContext, itemType, itemName, memberPath);
            bind(label, l_stringValue);
            return l_stringValue;
        } else if (l_cidItem.isNumberType(memberPath)) {
            IDFXReadOnlyNumberValue<?> l_numberValue = createReadOnlyNumberValue(deviceContext, itemType, itemName, l_cidItem, memberPath);
            bind(label, l_numberValue);
            return l_numberValue;
        } else {
            throw new IllegalArgumentException("The Label cannot be bound to the specified CID item. This bind method supports only Enum types.");
        }
    }

    /**
     * Binds a device variable or a CID member type to a Label.
     * The Label is bound via an IDFXReadOnlyEnumValue, which is a special DFXDescriptor returned by the
     * {@link de.galrivio.sopas.idefix.binding.api.descriptors.IDFXDescriptorFactory#getEnum(Class, DFXCidItemType, String, String...)}
     * method.
     *
     * @param <T> The enum class.
     * @param deviceContext The current device context.
     * @param enumClass The enum class.
     * @param label The Label UI control to bind.
     * @param converter The converter to map between enum constant and string.
     * @param itemType An enum which dictates the type of the item.
     * @param itemName The name of an device variable or method.
     * @param memberPath The optional array of names for nested CID members.
     * @return The read-only value the label is bound to.
     */
    public static <T extends Enum<T>> IDFXReadOnlyValue<T> bind(IDFXDeviceContext deviceContext, Class<T> enumClass, Label label, StringConverter<T> converter, DFXCidItemType itemType, String itemName, String ... memberPath) {
        IDFXCidItem l_cidItem = resolveCidItem(deviceContext, itemType, itemName);

        if (l_cidItem.isEnumType(memberPath)) {
            IDFXReadOnlyEnumValue<T> l_readOnlyEnumValue = createReadOnlyEnumValue(deviceContext, enumClass, itemType, itemName, memberPath);
            bind(label, converter, l_readOnlyEnumValue);
            return l_readOnlyEnumValue;
        } else {
            throw new IllegalArgumentException("The Label cannot be bound to the specified CID item. This bind method supports only Enum types.");
        }
    }

    /**
     * Binds a string value to a Label.
     *
     * @param label The Label UI control to bind.
     * @param value The string value to bind.
     */
    public static void bind(Label label, IDFXReadOnlyStringValue value) {
        label.textProperty().bind(value.valueProperty());
    }

    /**
     * Binds a number value to a Label.
     *
     * @param label The Label UI control to bind.
     * @param value The number value to bind.
     */
    public static void bind(Label label, IDFXReadOnlyNumberValue<?> value) {
        label.textProperty().bind(value.formattedValueProperty());
    }

    /**
     * Binds an Enum value to a Label.
     * 
     * @param <T> The enum class.
     * @param label The Label UI control to bind.
     * @param converter The converter to map between enum constant and string.
     * @param value The enum value to bind.
     */
    public static <T extends Enum<T>> void bind(Label label, StringConverter<T> converter, IDFXReadOnlyEnumValue<T> value) {
        // The text is recomputed through the converter whenever the enum value changes.
        label.textProperty().bind(Bindings.createStringBinding(() -> converter.toString(value.getValue()), value.valueProperty()));
    }

    /**
     * Tries to resolve the CID item from the passed in arguments.
     *
     * @param deviceContext The context of the current device.
     * @param itemType The type of the cid item.
     * @param itemName The name of the cid item.
     * @return The fully initialized IDFXCidItem.
     */
    static IDFXCidItem resolveCidItem(IDFXDeviceContext deviceContext, DFXCidItemType itemType, String itemName) {
        Object item = null;
        // A null itemType makes the switch throw NullPointerException before any lookup.
        switch (itemType) {
            case VARIABLE:
                if (!deviceContext.getDevice().isVariableAvailable(itemName)) {
                    throw new IllegalArgumentException("The variable " + itemName + " is not available.");
                } else {
                    item = deviceContext.getDevice().getVariable(itemName);
                }
                break;
            // Method parameters and method results both resolve to the method item itself.
            case METHOD_PARAMETER:
            case METHOD_RESULT:
                if (!deviceContext.getDevice().isMethodAvailable(itemName)) {
                    throw new IllegalArgumentException("The method " + itemName + " is not available.");
                } else {
                    item = deviceContext.getDevice().getMethod(itemName);
                }
                break;
            case EVENT:
                if (!deviceContext.getDevice().isEventAvailable(itemName)) {
                    throw new IllegalArgumentException("The event " + itemName + " is not available.");
                } else {
                    item = deviceContext.getDevice().getEvent(itemName);
                }
                break;
            // Any other item type leaves item null and ends in the generic error below.
            default:
                break;
        }

        // This is also reached when the device reports the item available but returns null for it.
        if (item == null) {
            throw new IllegalArgumentException("No CID element with name " + itemName + " found.");
        }

        // The looked-up object is cast. A result that is not an IDFXCidItem fails here with
        // ClassCastException.
        return (IDFXCidItem)item;
    }

    /**
     * Callers test isNumberType first; this method itself never rejects an item.
     */
    private static IDFXReadOnlyNumberValue<?>
    createReadOnlyNumberValue(IDFXDeviceContext deviceContext, DFXCidItemType itemType, String itemName, IDFXCidItem l_cidItem, String ... memberPath) {
        Object result;
        // Checks run in the order long, float, double, BigInteger. Anything else that passed the
        // caller's isNumberType test gets an integer descriptor. An item answering true to more
        // than one check takes the first match.
        if (l_cidItem.isLongType(memberPath)) {
            IDFXLongDescriptor l_longDescriptor = deviceContext.getDescriptorFactory().getLong(itemType, itemName, memberPath);
            result = l_longDescriptor.createReadOnlyValue();
        } else if (l_cidItem.isFloatType(memberPath)) {
            IDFXFloatDescriptor l_floatDescriptor = deviceContext.getDescriptorFactory().getFloat(itemType, itemName, memberPath);
            result = l_floatDescriptor.createReadOnlyValue();
        } else if (l_cidItem.isDoubleType(memberPath)) {
            IDFXDoubleDescriptor l_doubleDescriptor = deviceContext.getDescriptorFactory().getDouble(itemType, itemName, memberPath);
            result = l_doubleDescriptor.createReadOnlyValue();
        } else if (l_cidItem.isBigIntegerType(memberPath)) {
            IDFXBigIntegerDescriptor l_bigIntegerDescriptor = deviceContext.getDescriptorFactory().getBigInteger(itemType, itemName, memberPath);
            result = l_bigIntegerDescriptor.createReadOnlyValue();
        } else {
            IDFXIntegerDescriptor l_integerDescriptor = deviceContext.getDescriptorFactory().getInteger(itemType, itemName, memberPath);
            result = l_integerDescriptor.createReadOnlyValue();
        }

        return (IDFXReadOnlyNumberValue<?>)result;
    }

    /**
     * Public so callers can create a writable number value and bind it with their own trigger.
     */
    public static IDFXNumberValue<?>
    createNumberValue(IDFXDeviceContext deviceContext, DFXCidItemType itemType, String itemName, IDFXCidItem l_cidItem, String ... memberPath) {
        Object result;
        // The type order matches the read-only variant, so the read-only and writable values for
        // one item get the same descriptor kind.
        if (l_cidItem.isLongType(memberPath)) {
            IDFXLongDescriptor l_longDescriptor = deviceContext.getDescriptorFactory().getLong(itemType, itemName, memberPath);
            result = l_longDescriptor.createValue(null);
        } else if (l_cidItem.isFloatType(memberPath)) {
            IDFXFloatDescriptor l_floatDescriptor = deviceContext.getDescriptorFactory().getFloat(itemType, itemName, memberPath);
            result = l_floatDescriptor.createValue(null);
        } else if (l_cidItem.isDoubleType(memberPath)) {
            IDFXDoubleDescriptor l_doubleDescriptor = deviceContext.getDescriptorFactory().getDouble(itemType, itemName, memberPath);
            result = l_doubleDescriptor.createValue(null);
        } else if (l_cidItem.isBigIntegerType(memberPath)) {
            IDFXBigIntegerDescriptor l_bigIntegerDescriptor = deviceContext.getDescriptorFactory().getBigInteger(itemType, itemName, memberPath);
            result = l_bigIntegerDescriptor.createValue(null);
        } else {
            IDFXIntegerDescriptor l_integerDescriptor = deviceContext.getDescriptorFactory().getInteger(itemType, itemName, memberPath);
            result = l_integerDescriptor.createValue(null);
        }

        return (IDFXNumberValue<?>)result;
    }

    private static IDFXReadOnlyStringValue
    createReadOnlyStringValue(IDFXDeviceContext deviceContext, DFXCidItemType itemType, String itemName, String ... memberPath) {

        IDFXStringDescriptor l_stringDescriptor = deviceContext.getDescriptorFactory().getString(itemType, itemName, memberPath);
        return l_stringDescriptor.createReadOnlyValue();
    }

    public static IDFXStringValue
    createStringValue(IDFXDeviceContext deviceContext, DFXCidItemType itemType, String itemName, String ... memberPath) {

        IDFXStringDescriptor l_stringDescriptor = deviceContext.getDescriptorFactory().getString(itemType, itemName, memberPath);
        return l_stringDescriptor.createValue(null);
    }

    private static IDFXReadOnlyBooleanValue
    createReadOnlyBooleanValue(IDFXDeviceContext deviceContext, DFXCidItemType itemType, String itemName, String ... memberPath) {
        IDFXBooleanDescriptor l_booleanDescriptor = deviceContext.getDescriptorFactory().getBoolean(itemType, itemName, memberPath);
        return l_booleanDescriptor.createReadOnlyValue();
    }

    public static IDFXBooleanValue
    createBooleanValue(IDFXDeviceContext deviceContext, DFXCidItemType itemType, String itemName, String ... memberPath) {
        IDFXBooleanDescriptor l_booleanDescriptor = deviceContext.getDescriptorFactory().getBoolean(itemType, itemName, memberPath);
        return l_booleanDescriptor.createValue(null);
    }

    private static <T extends Enum<T>> IDFXReadOnlyEnumValue<T>
    createReadOnlyEnumValue(IDFXDeviceContext deviceContext, Class<T> enumClass, DFXCidItemType itemType, String itemName, String ... memberPath) {
        IDFXEnumDescriptor<T> l_enumDescriptor = deviceContext.getDescriptorFactory().getEnum(enumClass, itemType, itemName, memberPath);
        return l_enumDescriptor.createReadOnlyValue();
    }

    public static <T extends Enum<T>> IDFXEnumValue<T>
    createEnumValue(IDFXDeviceContext deviceContext, Class<T> enumClass, DFXCidItemType itemType, String itemName, String ... memberPath) {
        IDFXEnumDescriptor<T> l_enumDescriptor = deviceContext.getDescriptorFactory().getEnum(enumClass, itemType, itemName, memberPath);
        return l_enumDescriptor.createValue(null);
    }

    /**
     * Convenience method for attaching an input validation in order to ensure that the user typed a
     * value within the defined range.
     *
     * @param textField The textfield where the pattern should be attached.
     * @param regexPattern The regex matching pattern.
     */
    public static void attachInputPatternMatcher(TextField textField, String regexPattern) {
        // Unlike the TextFormatter used for number fields, this listener lets the change happen
        // and then restores the previous text. Other listeners on the text see both the rejected
        // and the restored text. Null and empty text are never reverted. Only the regex is
        // checked, so any range limit must be built into the pattern itself.
        textField.textProperty().addListener((prop, oldValue, newValue) -> {
            if (newValue != null && !newValue.isEmpty()) {
                if (!newValue.matches(regexPattern)) {
                    textField.setText(oldValue);
                }
            }
        });
    }
}
