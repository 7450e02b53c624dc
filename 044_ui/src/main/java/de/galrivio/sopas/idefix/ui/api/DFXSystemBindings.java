package de.galrivio.sopas.idefix.ui.api;

import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXBooleanValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXEnumValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXStringValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXValue;
import de.galrivio.sopas.idefix.binding.api.trigger.DFXTriggerFactory;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;

/**
 * Helper class for creating bindings between UI components and DFX values in a
 * system.
 */
public class DFXSystemBindings {

    /**
     * Creates and binds a list of
     * {@link de.galrivio.sopas.idefix.binding.api.properties.IDFXStringValue} or
     * {@link de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue}
     * instances to the TextField.
     * 
     * @param systemContext  a device context for bindings on system level
     * @param slots
     *                       list of slots to attach the binding to
     * @param textField
     *                       the text field to bind
     * @param itemType
     *                       the type of CID item that is bound
     * @param itemName
     *                       the name of the CID item that is bound
     * @param memberPath
     *                       the path to the member of the CID item that is
     *                       bound
     * 
     * @return the list of created {@link IDFXValue} instances
     */
    public static Collection<IDFXValue<?>> bindBidirectional(IDFXDeviceContext systemContext, List<IDFXSystemSlot> slots, TextField textField, DFXCidItemType itemType, String itemName, String... memberPath) {

        // only one trigger for all values
        IDFXTrigger l_trigger = DFXBindings.createOnEnterAndFocusLostTrigger(textField);

        // disabled if (some) values are not writable
        // invalid if (some) values are invalid
        // asynchron if (some) values are asynchron
        BooleanBinding l_writable = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));
        // Each flag starts as true AND true. With an empty slot list the field therefore stays
        // enabled and is marked neither invalid nor asynchron.
        BooleanBinding l_valid = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));
        BooleanBinding l_synchron = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));

        List<IDFXValue<?>> l_ret = new ArrayList<IDFXValue<?>>();
        // Every slot's value is bound to the same text property. bindBidirectional copies the
        // value's current content into the field, so after the loop the field shows the last
        // slot's value. An edit in the field then propagates to every slot's value.
        for (IDFXSystemSlot l_slot : slots) {
            IDFXDeviceContext l_context = l_slot.getSlotDeviceContext();
            IDFXCidItem l_cidItem = DFXBindings.resolveCidItem(l_context, itemType, itemName);

            // create a string or number value from the CID item
            IDFXValue<?> l_value = null;
            // String is checked before number, so a member that reports both is bound as a string.
            if (l_cidItem.isStringType(memberPath)) {
                IDFXStringValue l_stringValue = DFXBindings.createStringValue(l_context, itemType, itemName, memberPath);
                textField.textProperty().bindBidirectional(l_stringValue.valueProperty());
                l_value = l_stringValue;
            } else if (l_cidItem.isNumberType(memberPath)) {
                IDFXNumberValue<?> l_numberValue = DFXBindings.createNumberValue(l_context, itemType, itemName, l_cidItem, memberPath);
                // Number members are bound through their formatted text rather than the raw
                // number.
                textField.textProperty().bindBidirectional(l_numberValue.formattedValueProperty());
                l_value = l_numberValue;
            } else {
                // Throwing here leaves the bindings made for earlier slots in place and returns no
                // list to unbind them with.
                throw new IllegalArgumentException("The TextField cannot be bound to the specified CID item. TextField supports only String and Number types.");
            }

            // enable binding, then update all other information
            l_value.getTriggers().setAll(l_trigger);
            // setAll above replaces any existing triggers, so every value commits through the one
            // shared trigger. Each pass wraps the previous binding in a new AND. For three slots,
            // writable is true AND w1 AND w2 AND w3, so a single non-writable slot disables the
            // field for all of them.
            l_writable = l_writable.and(l_value.writableProperty());
            l_valid = l_valid.and(l_value.validProperty());
            l_synchron = l_synchron.and(l_value.synchronProperty());

            // The returned list is what the matching unbind overload expects, so keep it for
            // cleanup.
            l_ret.add(l_value);
        }

        // While bound, disable cannot be set directly. JavaFX throws on setting a bound property
        // until unbindBidirectional releases it.
        textField.disableProperty().bind(l_writable.not());
        DFXBindings.attachValidationStyles(textField, l_synchron, l_valid, "asynchron-text-field", "invalid-text-field");

        return l_ret;
    }

    /**
     * Unbinds a list of {@link IDFXValue} instances from a TextField.
     * 
     * @param textField
     *            the text field to unbind
     * @param values
     *            a list of bound {@link IDFXValue} instances
     */
    public static void unbindBidirectional(TextField textField, Collection<IDFXValue<?>> values) {
        // disable bindings
        for (IDFXValue<?> l_value : values) {
            // Values must come from the TextField overload. Any other type throws partway through,
            // so earlier values are already unbound while the disable binding is still in place.
            if (l_value instanceof IDFXStringValue) {
                textField.textProperty().unbindBidirectional(((IDFXStringValue) l_value).valueProperty());
            } else if (l_value instanceof IDFXNumberValue) {
                textField.textProperty().unbindBidirectional(((IDFXNumberValue<?>) l_value).formattedValueProperty());
            } else {
                throw new IllegalArgumentException("The TextField cannot be unbound to the specified value. TextField supports only String and Number types.");
            }

            // disable trigger from value
            l_value.getTriggers().clear();
        }

        // release the disable binding of the text field
        textField.disableProperty().unbind();
    }

    /**
     * Creates and binds a list of
     * {@link de.galrivio.sopas.idefix.binding.api.properties.IDFXBooleanValue}
     * instances to the CheckBox.
     * 
     * @param slots
     *                       list of slots to attach the binding to
     * @param checkBox
     *                       the check box to bind
     * @param itemType
     *                       the type of CID item that is bound
     * @param itemName
     *                       the name of the CID item that is bound
     * @param memberPath
     *                       the path to the member of the CID item that is
     *                       bound
     * 
     * @return the list of created {@link IDFXValue} instances
     */
    public static Collection<IDFXValue<?>> bindBidirectional(IDFXDeviceContext systemContext, List<IDFXSystemSlot> slots, CheckBox checkBox, DFXCidItemType itemType, String itemName, String... memberPath) {

        // only one trigger for all values
        IDFXTrigger l_trigger = DFXTriggerFactory.createImmediateTrigger();

        // disabled if (some) values are not writable
        // invalid if (some) values are invalid
        // asynchron if (some) values are asynchron
        BooleanBinding l_writable = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));
        // Same neutral true AND true start as above, so an empty slot list leaves the check box
        // enabled.
        BooleanBinding l_valid = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));
        BooleanBinding l_synchron = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));

        List<IDFXValue<?>> l_ret = new ArrayList<IDFXValue<?>>();
        for (IDFXSystemSlot l_slot : slots) {
            IDFXDeviceContext l_context = l_slot.getSlotDeviceContext();
            IDFXCidItem l_cidItem = DFXBindings.resolveCidItem(l_context, itemType, itemName);

            // create a boolean value from the CID item
            IDFXValue<?> l_value = null;   
            // The type is checked before any value is created. An unsupported member throws with
            // the earlier slots already bound.
            if (!l_cidItem.isBooleanType(memberPath)) {
                throw new IllegalArgumentException("The CheckBox cannot be bound to the specified CID item. CheckBox supports only Boolean types.");
            }

            IDFXBooleanValue l_booleanValue = DFXBindings.createBooleanValue(l_context, itemType, itemName, memberPath);
            // After the loop the box shows the last slot's value. A click writes through the
            // shared trigger to every slot's value.
            checkBox.selectedProperty().bindBidirectional(l_booleanValue.valueProperty());
            l_value = l_booleanValue;

            // enable binding, then update all other information
            l_value.getTriggers().setAll(l_trigger);
            l_writable = l_writable.and(l_value.writableProperty());
            l_valid = l_valid.and(l_value.validProperty());
            l_synchron = l_synchron.and(l_value.synchronProperty());

            l_ret.add(l_value);
        }

        // A single non-writable slot disables the check box for all slots.
        checkBox.disableProperty().bind(l_writable.not());
        DFXBindings.attachValidationStyles(checkBox, l_synchron, l_valid, "asynchron-check-box", "invalid-check-box");

        return l_ret;
    }

    /**
     * Unbinds a list of {@link IDFXValue} instances from a CheckBox.
     * 
     * @param checkBox
     *            the check box to unbind
     * @param values
     *            a list of bound {@link IDFXValue} instances
     */
    public static void unbindBidirectional(CheckBox checkBox, Collection<IDFXValue<?>> values) {
        // disable bindings
        for (IDFXValue<?> l_value : values) {
            // Only boolean values are accepted. Any other value throws after the earlier entries
            // have been unbound.
            if (l_value instanceof IDFXBooleanValue) {
                checkBox.selectedProperty().unbindBidirectional(((IDFXBooleanValue) l_value).valueProperty());
            } else {
                throw new IllegalArgumentException("The CheckBox cannot be unbound to the specified value. CheckBox supports only Boolean types.");
            }

            // disable trigger from value
            l_value.getTriggers().clear();
        }

        // release the disable binding of the check box
        checkBox.disableProperty().unbind();
    }

    /**
     * Creates and binds a list of
     * {@link de.galrivio.sopas.idefix.binding.api.properties.IDFXNumberValue}
     * instances to the slider.
     * 
     * @param systemContext  a device context for bindings on system level
     * @param slots
     *                       list of slots to attach the binding to
     * @param slider
     *                       the slider to bind
     * @param itemType
     *                       the type of CID item that is bound
     * @param itemName
     *                       the name of the CID item that is bound
     * @param memberPath
     *                       the path to the member of the CID item that is
     *                       bound
     * 
     * @return the list of created {@link IDFXValue} instances
     */
    public static Collection<IDFXValue<?>> bindBidirectional(IDFXDeviceContext systemContext, List<IDFXSystemSlot> slots, Slider slider, DFXCidItemType itemType, String itemName, String... memberPath) {

        // only one trigger for all values
        IDFXTrigger l_trigger = DFXTriggerFactory.createDelayedTrigger();

        // disabled if (some) values are not writable
        // invalid if (some) values are invalid
        BooleanBinding l_writable = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));
        BooleanBinding l_valid = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));

        List<IDFXValue<?>> l_ret = new ArrayList<IDFXValue<?>>();
        for (IDFXSystemSlot l_slot : slots) {
            IDFXDeviceContext l_context = l_slot.getSlotDeviceContext();
            IDFXCidItem l_cidItem = DFXBindings.resolveCidItem(l_context, itemType, itemName);

            // create a number value from the CID item
            IDFXValue<?> l_value = null;
            
            // Only number members are accepted. Anything else throws with the earlier slots still
            // bound.
            if (!l_cidItem.isNumberType(memberPath)) {
                throw new IllegalArgumentException("The CheckBox cannot be bound to the specified CID item. CheckBox supports only Boolean types.");
            }

            IDFXNumberValue<?> l_numberValue = DFXBindings.createNumberValue(l_context, itemType, itemName, l_cidItem, memberPath);
            // The slider binds the raw number, unlike the TextField overload, which binds the
            // formatted text.
            slider.valueProperty().bindBidirectional(l_numberValue.numberProperty());
            l_value = l_numberValue;
            
            // enable binding, then update all other information
            l_value.getTriggers().setAll(l_trigger);
            l_writable = l_writable.and(l_value.writableProperty());
            l_valid = l_valid.and(l_value.validProperty());

            l_ret.add(l_value);
        }

        // Only writability is reflected on the slider, and no validation styles are attached.
        slider.disableProperty().bind(l_writable.not());

        return l_ret;
    }

    /**
     * Unbinds a list of {@link IDFXValue} instances from a Slider.
     * 
     * @param slider
     *            the slider to unbind
     * @param values
     *            a list of bound {@link IDFXValue} instances
     */
    public static void unbindBidirectional(Slider slider, Collection<IDFXValue<?>> values) {
        // disable bindings
        for (IDFXValue<?> l_value : values) {
            // Values must come from the Slider overload, because it unbinds via numberProperty.
            // Any other type throws partway through.
            if (l_value instanceof IDFXNumberValue<?>) {
                slider.valueProperty().unbindBidirectional(((IDFXNumberValue<?>) l_value).numberProperty());
            } else {
                throw new IllegalArgumentException("The CheckBox cannot be unbound to the specified value. CheckBox supports only Boolean types.");
            }

            // disable trigger from value
            l_value.getTriggers().clear();
        }

        // release the disable binding of the slider
        slider.disableProperty().unbind();
    }

    /**
     * Creates and binds a list of
     * {@link de.galrivio.sopas.idefix.binding.api.properties.IDFXEnumValue}
     * instances to the ComboBox.
     * 
     * @param systemContext  a device context for bindings on system level
     * @param slots
     *                       list of slots to attach the binding to
     * @param comboBox
     *                       the combo box to bind
     * @param enumClass
     *                       enum class of member of CID item that is bound
     * @param itemType
     *                       the type of CID item that is bound
     * @param itemName
     *                       the name of the CID item that is bound
     * @param memberPath
     *                       the path to the member of the CID item that is
     *                       bound
     * 
     * @return the list of created {@link IDFXEnumValue} instances
     */
    public static <T extends Enum<T>> Collection<IDFXValue<T>> bindBidirectional(IDFXDeviceContext systemContext, List<IDFXSystemSlot> slots,
            Class<T> enumClass, ComboBox<T> comboBox, DFXCidItemType itemType, String itemName, String... memberPath) {

        // only one trigger for all values
        IDFXTrigger l_trigger = DFXTriggerFactory.createImmediateTrigger();

        // disabled if (some) values are not writable
        // invalid if (some) values are invalid
        // asynchron if (some) values are asynchron
        BooleanBinding l_writable = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));
        // Same neutral start as the other overloads, so an empty slot list leaves the combo box
        // enabled.
        BooleanBinding l_valid = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));
        BooleanBinding l_synchron = Bindings.and(new SimpleBooleanProperty(true), new SimpleBooleanProperty(true));

        // The list is typed with T so that the enum unbind overload can take it back unchanged.
        List<IDFXValue<T>> l_ret = new ArrayList<IDFXValue<T>>();
        for (IDFXSystemSlot l_slot : slots) {
            IDFXDeviceContext l_context = l_slot.getSlotDeviceContext();
            IDFXCidItem l_cidItem = DFXBindings.resolveCidItem(l_context, itemType, itemName);

            // create an enum value from the CID item
            IDFXValue<T> l_value = null;
            if (!l_cidItem.isEnumType(memberPath)) {
                throw new IllegalArgumentException("The CheckBox cannot be bound to the specified CID item. CheckBox supports only Boolean types.");
            }

            // enumClass is passed to every slot's value, so all values share the combo box's item
            // type T.
            IDFXEnumValue<T> l_enumValue = DFXBindings.createEnumValue(l_context, enumClass, itemType, itemName, memberPath);
            // After the loop the combo box shows the last slot's value, and a selection propagates
            // to every slot.
            comboBox.valueProperty().bindBidirectional(l_enumValue.valueProperty());
            l_value = l_enumValue;
            
            // enable binding, then update all other information
            l_value.getTriggers().setAll(l_trigger);
            l_writable = l_writable.and(l_value.writableProperty());
            l_valid = l_valid.and(l_value.validProperty());
            l_synchron = l_synchron.and(l_value.synchronProperty());

            l_ret.add(l_value);
        }

        comboBox.disableProperty().bind(l_writable.not());
        DFXBindings.attachValidationStyles(comboBox, l_synchron, l_valid, "asynchron-combo-box", "invalid-combo-box");

        return l_ret;
    }

    /**
     * Unbinds a list of {@link IDFXEnumValue} instances from a ComboBox.
     * 
     * @param comboBox
     *            the combo box to unbind
     * @param values
     *            a list of bound {@link IDFXEnumValue} instances
     */
    public static <T extends Enum<T>> void unbindBidirectional(ComboBox<T> comboBox, Collection<IDFXValue<T>> values) {
        // disable bindings
        for (IDFXValue<T> l_value : values) {
            // instanceof cannot check T at runtime and the cast is unchecked. Values must
            // therefore come from a bind made with the same enum class.
            if (l_value instanceof IDFXEnumValue) {
                comboBox.valueProperty().unbindBidirectional(((IDFXEnumValue<T>) l_value).valueProperty());
            } else {
                throw new IllegalArgumentException("The CheckBox cannot be unbound to the specified value. CheckBox supports only Boolean types.");
            }

            // disable trigger from value
            l_value.getTriggers().clear();
        }

        // release the disable binding of the combo box
        comboBox.disableProperty().unbind();
    }
}
