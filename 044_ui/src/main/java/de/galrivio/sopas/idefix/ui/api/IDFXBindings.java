package de.galrivio.sopas.idefix.ui.api;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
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
import de.galrivio.sopas.one.fx.controls.ipaddress.IPAddressField;
import de.galrivio.sopas.one.fx.controls.macaddress.MacAddress;
import de.galrivio.sopas.one.fx.controls.macaddress.MacAddressField;
import de.galrivio.sopas.one.fx.controls.toggleswitch.ToggleSwitch;

import java.math.BigInteger;
import java.net.InetAddress;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.util.StringConverter;

/**
 * The IDFXBindings interface defines methods to create bindings between IDefix
 * Values-objects and some FX controls like TextInputControl or CheckBox.
 *
 */
public interface IDFXBindings {

  /**
   * Adds observer for matching comparison of input value and value from device. If both values are
   * not equal the style "error" will be added to the style-class list of the control object. The
   * string will be written in lowercase letters and without leading and following spaces.
   *
   * @param control TextInputControl-object which a bidirectional binding has been made.
   * @param value Value-object which the bidirectional binding has been made.
   */
  void attachValidationStyles(TextInputControl control, IDFXReadOnlyValue<?> value);

  /**
   * Adds observer for matching comparison of input value and value from device. If both values are
   * not equal the style "error" will be added to the style-class list of the control object. The
   * string will be written in lowercase letters and without leading and following spaces.
   *
   * @param control TextField-object which a bidirectional binding has been made.
   * @param value Value-object which the bidirectional binding has been made.
   */
  void attachValidationStyles(TextField control, IDFXReadOnlyValue<?> value);

  /**
   * Adds observer for matching comparison of input value and value from device. If both values are
   * not equal the style "error" will be added to the style-class list of the control object. The
   * string will be written in lowercase letters and without leading and following spaces. Compare
   * IDefix' values with Spinner values.
   *
   * @param control Spinner-object which a bidirectional binding has been made.
   * @param value Value-object which the bidirectional binding has been made.
   */
  void attachValidationStyles(Spinner<Number> control, IDFXReadOnlyValue<?> value);

  /**
   * Adds observer for matching comparison of input value and value from device. If both values are
   * not equal the style "error" will be added to the style-class list of the control object. Compare
   * IDefix' values with ComboBox value.
   *
   * @param control ComboBox-object which a bidirectional binding has been made.
   * @param value Value-object which the bidirectional binding has been made.
   */
  void attachValidationStyles(ComboBox<?> control, IDFXReadOnlyValue<?> value);

  /**
   * Adds observer for matching comparison of input value and value from device. If both values are
   * not equal the style "error" will be added to the style-class list of the control object. Compare
   * IDefix' values with CheckBox value.
   *
   * @param control CheckBox-object which a bidirectional binding has been made.
   * @param value Value-object which the bidirectional binding has been made.
   */
  void attachValidationStyles(CheckBox control, IDFXReadOnlyValue<?> value);

  /**
   * Adds observer for matching comparison of input value and value from device. If both values are
   * not equal the style "error" will be added to the style-class list of the control object. Compare
   * IDefix' values with ToggleSwitch value.
   *
   * @param control ToggleSwitch-object which a bidirectional binding has been made.
   * @param value Value-object which the bidirectional binding has been made.
   */
  void attachValidationStyles(ToggleSwitch control, IDFXReadOnlyValue<?> value);

  /**
   * Create a new TextInputBinding for the input control and device node by the specified key. This
   * binding enables the synchronization of the text value of the input (read only).
   *
   * @param control TextInputControl-object which a bidirectional binding has been made.
   * @param dataType The type of the value.
   * @param rootLookupName The name of the value, as it is described in the device.
   * @param lookupPath The path below the root value.
   * @return The value-interface or null if there was no property read in the device by the given
   *         key.
   */
  IDFXReadOnlyValue<?> bind(TextInputControl control, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  /**
   * Create a new TextInputBinding of input control and the source value. This binding enable the
   * synchronization of the text value of input (read only).
   *
   * @param control TextInputControl-object which a bidirectional binding has been made.
   * @param value The numerical input value which is to be bound to the input control.
   */
  void bind(TextInputControl control, IDFXReadOnlyNumberValue<?> value);

  /**
   * Create a new TextInputBinding of input control and the source value. This binding enable the
   * synchronization of the text value of input (read only).
   *
   * @param control TextInputControl-object which a bidirectional binding has been made.
   * @param value The string input value which is to be bound to the input control.
   */
  void bind(TextInputControl control, IDFXReadOnlyStringValue value);

  /**
   * Creates a bidirectional TextBinding between the specified input and the IObjectMap of the
   * device.
   *
   * @param control The input control which shall be bound to the device.
   * @param dataType The type of the value.
   * @param rootLookupName The name of the value, as it is described in the device.
   * @param lookupPath The path below the root value.
   * @return The value-interface or null if there was no property read in the device / hold property
   *         of the node by the given key.
   */
  IDFXValue<?> bindBidirectional(TextInputControl control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  /**
   * Removes the listeners.
   *
   * @param control TextInputControl-object which a bidirectional binding has been made.
   * @param value Value-object which the bidirectional binding has been made.
   */
  void unbindBidirectional(TextInputControl control, IDFXValue<?> value);

  /**
   * Creates a bidirectional binding to the given input control (using the {OnDonePredicate} to
   * decide when the value is confirmed for synchronization with the {ISettable} input value
   * previous bound to the input control.
   *
   * The listener removes the used filters and remove the created handler of the OnDone-property of
   * the input field.
   *
   * @param control The input control which shall be bound to the device.
   * @param value The value which shall be bound to the input control.
   */
  void bindBidirectional(TextInputControl control, IDFXNumberValue<?> value);

  /**
   * Creates a bidirectional binding to the given input control (using the {OnDonePredicate} to
   * decide when the value is confirmed for synchronization with the {ISettable} input value
   * previous bound to the input control.
   *
   * The listener removes the used filters and remove the created handler of the OnDone-property of
   * the input field.
   *
   * @param control The input control which shall be bound to the device.
   * @param value The value which shall be bound to the input control.
   * @param trigger The trigger that enable the synchronization between visualization and
   *        device.
   */
  void bindBidirectional(TextInputControl control, IDFXNumberValue<?> value,
      IDFXTrigger trigger);

  /**
   * Removes the listeners.
   *
   * @param control TextInputControl-object which a bidirectional binding has been made.
   * @param value Value-object which the bidirectional binding has been made.
   */
  void unbindBidirectional(TextInputControl control, IDFXNumberValue<?> value);

  /**
   * Creates a bidirectional TextBinding between the specified input and the device. This is a 1:1
   * binding without using a donePredicate. The input value will be checked for validity.
   *
   * @param control The input control which shall be bound to the device.
   * @param value The object to bind.
   */
  void bindBidirectional(TextInputControl control, IDFXStringValue value);

  /**
   * Removes the listeners.
   *
   * @param control TextInputControl-object which a bidirectional binding has been made.
   * @param value Value-object which the bidirectional binding has been made.
   */
  void unbindBidirectional(TextInputControl control, IDFXStringValue value);

  /**
   * Creates a Trigger that could be used in the bindings to the device values. The
   * {OnDonePredicate} triggers on focus lost.
   * 
   * @param control the input control that triggers the onDone_predicate
   * @return the new trigger
   */
  IDFXTrigger createTrigger(TextInputControl control);

  /**
   * TextField is a TextInputControl, so a TextField argument selects these more specific overloads
   * at compile time. A TextField held in a TextInputControl variable still reaches the
   * TextInputControl variants above. The signatures mirror those variants.
   */
  IDFXReadOnlyValue<?> bind(TextField control, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  void bind(TextField control, IDFXReadOnlyNumberValue<?> value);

  void bind(TextField control, IDFXReadOnlyStringValue value);

  IDFXValue<?> bindBidirectional(TextField control, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  /**
   * The unbind overloads are chosen by the static type of the value argument. Pass the value with
   * the same static type that was used in the matching bindBidirectional call.
   */
  void unbindBidirectional(TextField control, IDFXValue<?> value);

  void bindBidirectional(TextField control, IDFXNumberValue<?> value);

  /**
   * The trigger decides when edits are synchronized with the device. createTrigger and
   * createOnEnterAndFocusLostTrigger each return one.
   */
  void bindBidirectional(TextField control, IDFXNumberValue<?> value, IDFXTrigger trigger);

  void unbindBidirectional(TextField control, IDFXNumberValue<?> value);

  void bindBidirectional(TextField control, IDFXStringValue value);

  void unbindBidirectional(TextField control, IDFXStringValue value);

  /**
   * Creates a Trigger that could be used in the bindings to the device values. The
   * {OnDonePredicate} triggers on focus lost and on key ENTER pressed.
   * 
   * @param control the input control that triggers the onDone_predicate
   * @return the new trigger
   */
  IDFXTrigger createOnEnterAndFocusLostTrigger(TextField control);

  /**
   * IP field bindings are typed to InetAddress, so the node value carries an address object rather
   * than text.
   */
  IDFXReadOnlyNodeValue<InetAddress> bind(IPAddressField control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  void bind(IPAddressField control, IDFXReadOnlyNodeValue<InetAddress> value);

  IDFXNodeValue<InetAddress> bindBidirectional(IPAddressField control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  void bindBidirectional(IPAddressField control, IDFXNodeValue<InetAddress> value);

  void unbindBidirectional(IPAddressField control, IDFXNodeValue<InetAddress> value);

  /**
   * Creates a Trigger that could be used in the bindings to the device values. The
   * {OnDonePredicate} triggers on focus lost and on key ENTER pressed.
   * 
   * @param control the input control that triggers the onDone_predicate
   * @return the new trigger
   */
  IDFXTrigger createOnEnterAndFocusLostTrigger(IPAddressField control);

  /**
   * MAC field bindings are typed to MacAddress in the same way that IP fields use InetAddress.
   */
  IDFXReadOnlyNodeValue<MacAddress> bind(MacAddressField control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  void bind(MacAddressField control, IDFXReadOnlyNodeValue<MacAddress> value);

  IDFXNodeValue<MacAddress> bindBidirectional(MacAddressField control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  void bindBidirectional(MacAddressField control, IDFXNodeValue<MacAddress> value);

  void unbindBidirectional(MacAddressField control, IDFXNodeValue<MacAddress> value);

  /**
   * The return type is a boolean value whatever dataType is passed.
   */
  IDFXReadOnlyBooleanValue bind(CheckBox control, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  void bind(CheckBox control, IDFXReadOnlyBooleanValue value);

  IDFXBooleanValue bindBidirectional(CheckBox control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  void bindBidirectional(CheckBox control, IDFXBooleanValue value);

  void unbindBidirectional(CheckBox control, IDFXBooleanValue value);

  IDFXReadOnlyBooleanValue bind(ToggleSwitch control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  void bind(ToggleSwitch control, IDFXReadOnlyBooleanValue value);

  IDFXBooleanValue bindBidirectional(ToggleSwitch control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  void bindBidirectional(ToggleSwitch control, IDFXBooleanValue value);

  void unbindBidirectional(ToggleSwitch control, IDFXBooleanValue value);

  void bind(ButtonBase control, String key);

  /**
   * Going by their type arguments, successHandler receives an IDANode and errorHandler receives an
   * Exception.
   */
  void bind(ButtonBase control, String key, IDFXCallback<String, IDANode> callback,
      IDFXHandler<IDANode> successHandler, IDFXHandler<Exception> errorHandler);

  /**
   * Takes only the control, so neither the key nor the handlers have to be kept to release a
   * button binding.
   */
  void unbind(ButtonBase control);

  /**
   * The control must be exactly Spinner<Number>. Java generics are invariant, so a
   * Spinner<Integer> or Spinner<Double> does not match this overload.
   */
  IDFXReadOnlyNumberValue<?> bind(Spinner<Number> control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  void bind(Spinner<Number> control, IDFXReadOnlyNumberValue<?> value);

  IDFXNumberValue<?> bindBidirectional(Spinner<Number> control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  void bindBidirectional(Spinner<Number> control, IDFXNumberValue<?> value);

  void unbindBidirectional(Spinner<Number> control, IDFXNumberValue<?> value);

  IDFXReadOnlyNumberValue<?> bind(Slider control, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  void bind(Slider control, IDFXReadOnlyNumberValue<?> value);

  IDFXNumberValue<?> bindBidirectional(Slider control, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  void bindBidirectional(Slider control, IDFXNumberValue<?> value);

  void unbindBidirectional(Slider control, IDFXNumberValue<?> value);

  <T extends Enum<T>> IDFXReadOnlyEnumValue<T> bind(Class<T> enumType, ComboBox<T> control,
      StringConverter<T> enumConverter, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  <T extends Enum<T>> void bind(ComboBox<T> control, StringConverter<T> converter,
      IDFXReadOnlyEnumValue<T> value);

  <T extends Enum<T>> IDFXEnumValue<T> bindBidirectional(Class<T> enumType, ComboBox<T> control,
      StringConverter<T> enumConverter, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  <T extends Enum<T>> void bindBidirectional(ComboBox<T> control, StringConverter<T> converter,
      IDFXEnumValue<T> value);

  <T extends Enum<T>> void unbindBidirectional(ComboBox<T> control, IDFXEnumValue<T> value);

  /**
   * Label extends Labeled, so a Label argument picks the Label overloads below. Other Labeled
   * controls, such as a Button, use these.
   */
  void bind(Labeled control, IDFXReadOnlyStringValue value);

  void bind(Labeled control, IDFXReadOnlyNumberValue<?> value);

  <T extends Enum<T>> void bind(Labeled control, StringConverter<T> converter,
      IDFXReadOnlyEnumValue<T> value);

  IDFXReadOnlyValue<?> bind(Labeled control, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  <T extends Enum<T>> IDFXReadOnlyValue<T> bind(Class<T> enumType, Labeled control,
      StringConverter<T> enumConverter, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  /**
   * These are more specific than the Labeled overloads and win for any argument whose static type
   * is Label.
   */
  void bind(Label control, IDFXReadOnlyStringValue value);

  void bind(Label control, IDFXReadOnlyNumberValue<?> value);

  <T extends Enum<T>> void bind(Label control, StringConverter<T> converter,
      IDFXReadOnlyEnumValue<T> value);

  IDFXReadOnlyValue<?> bind(Label control, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  <T extends Enum<T>> IDFXReadOnlyValue<T> bind(Class<T> enumType, Label control,
      StringConverter<T> enumConverter, DFXCidItemType dataType, String rootLookupName,
      String ... lookupPath);

  /**
   * Unlike the string, boolean and enum factories, this one also takes an IDFXCidItem. These
   * factories create values without a control. The result can be passed to the bind overloads that
   * take a value.
   */
  IDFXNumberValue<?> createNumberValue(DFXCidItemType dataType, String rootLookupName, IDFXCidItem cidItem,
      String ... lookupPath);

  IDFXStringValue createStringValue(DFXCidItemType dataType, String rootLookupName, String ... lookupPath);

  IDFXBooleanValue createBooleanValue(DFXCidItemType dataType, String rootLookupName, String ... lookupPath);

  <T extends Enum<T>> IDFXEnumValue<T> createEnumValue(Class<T> enumType, DFXCidItemType dataType,
      String rootLookupName, String ... lookupPath);

  /**
   * Adds an input pattern matcher (unary operator for text input) to the specified input control to
   * reject not matching inputs.
   * 
   * If the clipboard contains a not matching string the pasting operation will be rejected (a
   * pasting of the string is forbidden)
   * 
   * If the written string containing not matching characters the entry of this characters will be
   * rejected.
   * 
   * If the written string not containing a not matching character but the whole string is not
   * matching the pattern a error style will be applied too the input control.
   * 
   * @param control The input control to filter
   * @param pattern The pattern that the input must match to be accepted
   */
  void attachInputPatternMatcher(TextInputControl control, String pattern);

  /**
   * Builds the regular expression used with attachInputPatternMatcher from the class in the
   * value's descriptor. Every part of each pattern is optional, so the empty string and partial
   * entries such as "-" or "+" still match. Characters can therefore be typed one at a time
   * without being rejected before the number is complete. Float and Double get a pattern that
   * allows ',' or '.' as the decimal separator and an optional exponent. For example, "1,5", "-.5"
   * and "2.5E-3" all match. Any other class, such as Short or Byte, falls back to the integer
   * pattern.
   */
  static <T extends Number & Comparable<T>> String getNumberInputMatchingPattern(IDFXNumberValue<T> numberValue) {
    // The bound on T only constrains the compile-time type. The checks below use the runtime class
    // from the descriptor.
    final Class<T> valueClass = numberValue.getDescriptor().getValueClass();

    // Integer classes are tested first. isAssignableFrom is true for the class itself and for
    // every supertype, so a value class of Number or Object takes this integer branch and never
    // reaches the Float/Double check. With the integer pattern, "", "-", "+42" and "0017" match,
    // but "4.2" and "1e3" do not.
    if (valueClass.isAssignableFrom(BigInteger.class) || valueClass.isAssignableFrom(Long.class) || valueClass.isAssignableFrom(Integer.class))
      return "^[+-]?[0-9]*$";
    else if (valueClass.isAssignableFrom(Float.class) || valueClass.isAssignableFrom(Double.class))
      return "^[-+]?[0-9]*[\\,.]?[0-9]*(e|E|e-|E-|e+|E+)?[0-9]*$";
    else
      return "^[+-]?[0-9]*$";
  }

}
