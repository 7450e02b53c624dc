/*
 * Writable BigInteger binding built on the read-only variant: it opens the internal value, number
 * and formatted-text properties for writing and moves values between them and device nodes. Writes
 * to the generic number property are turned into BigInteger through their decimal text, so both
 * views stay in step. The formatted text is bound two-way to the number property through the
 * current string converter. bindIntProperty loads the value at the member path and reloads it
 * whenever the resolved value property changes. setValueFrom and setValueInto copy the value from
 * or to a given root node.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXBigIntegerValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

final class BigIntegerValue extends ReadOnlyBigIntegerValue implements IDFXBigIntegerValue {

  private static final Logger LOG = Logger.getLogger(BigIntegerValue.class.getName());

  /**
   * Constructor.
   *
   * @param descriptor          descriptor
   * @param trigger     trigger, may be null
   * @param cidItem             cid item
   * @param cidItemType         cid item type
   * @param memberPath member path
   */
  BigIntegerValue(final IDFXNumberDescriptor<BigInteger> descriptor,
                  final IDFXTrigger[] trigger,
                  final IDFXCidItem cidItem,
                  final DFXCidItemType cidItemType,
                  final String... memberPath) {
    // The listener below is attached only after the super constructor returns, so number changes
    // made during that setup are not mirrored.
    super(descriptor, cidItem, cidItemType, memberPath);
    // Mirrors the number property into the BigInteger property through toString. An Integer 42 or
    // a Long 42 both become BigInteger 42. A Double 42.5 gives the text "42.5", which the
    // BigInteger constructor rejects with NumberFormatException.
    m_numberWrapper.addListener((observable, oldValue, newValue) -> {
      final Number l_val = m_numberWrapper.get();
      // A null number is ignored, so the BigInteger property keeps its last value instead of being
      // cleared.
      if (l_val != null) {
        m_bigIntegerWrapper.set(new BigInteger(l_val.toString()));
      }
    });
    // Triggers are replaced only when an array was given; setAll drops any entries that were
    // already there.
    if (trigger != null) {
      getTriggers().setAll(trigger);
    }
  }

  @Override
  protected ObjectProperty<BigInteger> createBigIntegerProperty() {
    // Both properties start at zero rather than null, so the value reads 0 until it is filled from
    // a node.
    return new SimpleObjectProperty(BigInteger.ZERO);
  }

  @Override
  protected ObjectProperty<Number> createNumberProperty() {
    return new SimpleObjectProperty(BigInteger.ZERO);
  }

  @Override
  protected StringProperty createFormattedValueProperty() {
    return new SimpleStringProperty();
  }

  @Override
  public ObjectProperty<BigInteger> valueProperty() {
    return internalIntProperty();
  }

  @Override
  public void setValue(final BigInteger value) {
    internalIntProperty().set(value);
  }

  @Override
  public Property<Number> numberProperty() {
    return internalNumberProperty();
  }

  @Override
  public void setNumber(final Number value) {
    internalNumberProperty().set(value);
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
  protected void bindIntProperty(final IDFXCidItem cidItem, final ObjectProperty<BigInteger> intProperty) throws DAException {
    // Fills the property once from the current node so it holds a value before any change arrives.
    // The cast requires that the node holds a BigInteger.
    intProperty.set((BigInteger) resolveMemberPath().getNumber());

    // On each change of the resolved value, the member path is resolved again below the new value.
    // Failures are logged, and the property keeps its previous value.
    resolveValueProperty().addListener((observable, oldValue, newValue) -> {
      try {
        intProperty.set((BigInteger) resolveMemberPath(newValue).getNumber());
      } catch (Exception e) {
        LOG.log(Level.SEVERE, e.getMessage(), e);
      }
    });

    // Text and number are bound two-way through the converter. The raw Property cast lets the
    // StringProperty bind to the Number property.
    internalFormattedValueProperty().bindBidirectional((Property)numberProperty(), getStringConverter());
    // When the converter is swapped, the old binding is removed before the new one is made, so
    // text does not stay linked through the old converter as well.
    stringConverterProperty().addListener((observable, oldValue, newValue) -> {
      internalFormattedValueProperty().unbindBidirectional((Property)numberProperty());
      internalFormattedValueProperty().bindBidirectional((Property)numberProperty(), newValue);
    });
  }

  @Override
  protected void setValueInto(final IDANode rootNode) throws DAException {
    // An invalid value is refused before the node is touched, so a failed write leaves the node as
    // it was.
    if (!isValid()) {
      throw new DAInvalidValueException("Invalid number value");
    }
    final IDANode l_valueNode = resolveMemberPath(rootNode);
    // The value goes to DAUtils.convertNumber along with the class of the node's default value, so
    // the target type follows that default rather than BigInteger.
    l_valueNode.setNumber(DAUtils.convertNumber(getValue(), l_valueNode.getNumberAttributes().getDefaultValue().getClass()));
  }

  @Override
  public void setValueFrom(final IDANode rootNode) throws DAException {
    final IDANode l_valueNode = resolveMemberPath(rootNode);
    // Goes through setValue, so listeners on the value property see the change. The cast requires
    // a BigInteger node.
    setValue((BigInteger) l_valueNode.getNumber());
  }
}
