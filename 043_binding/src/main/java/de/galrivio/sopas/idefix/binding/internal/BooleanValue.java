/*
 * Writable Boolean binding on top of the read-only variant: it opens the internal boolean and
 * formatted-text properties for writing and copies the value between them and device nodes.
 * bindBooleanProperty loads the boolean at the member path and reloads it whenever the resolved
 * value property changes. bindFormattedValueProperty keeps the text bound two-way to the boolean
 * through the current string converter and rebinds when the converter is swapped. setValueFrom and
 * setValueInto read from or write to a given root node.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXBooleanDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXBooleanValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

final class BooleanValue extends ReadOnlyBooleanValue implements IDFXBooleanValue {

  private static final Logger LOG = Logger.getLogger(BooleanValue.class.getName());

  /**
   * Constructor.
   *
   * @param descriptor          descriptor
   * @param trigger             trigger, may be null
   * @param cidItem             cid item
   * @param cidItemType         cid item type
   * @param memberPath          member path
   */
  BooleanValue(final IDFXBooleanDescriptor descriptor,
               final IDFXTrigger[] trigger,
               final IDFXCidItem cidItem,
               final DFXCidItemType cidItemType,
               final String... memberPath) {
    super(descriptor, cidItem, cidItemType, memberPath);
    // Only a given array replaces the trigger list; setAll discards earlier entries.
    if (trigger != null) {
      getTriggers().setAll(trigger);
    }
  }

  @Override
  protected void bindBooleanProperty(final IDFXCidItem cidItem, final ReadOnlyBooleanWrapper booleanProperty) throws DAException {
    // An initial read fills the property before any change notification arrives.
    booleanProperty.set(resolveMemberPath().getBoolean());
    // Each new resolved value is resolved again at the member path. Exceptions are logged and the
    // property keeps its old state.
    resolveValueProperty().addListener((observable, oldValue, newValue) -> {
      try {
        booleanProperty.set(resolveMemberPath(newValue).getBoolean());
      } catch (Exception e) {
        LOG.log(Level.SEVERE, e.getMessage(), e);
      }
    });
  }

  @Override
  protected void bindFormattedValueProperty() {
    // The raw Property cast lets the string property bind two-way to the boolean property through
    // the converter.
    internalFormattedValueProperty().bindBidirectional((Property)this.valueProperty(), getStringConverter());
    // A new converter triggers an unbind before the rebind, so only one binding, with the current
    // converter, stays active.
    stringConverterProperty().addListener((observable, oldValue, newValue) -> {
      internalFormattedValueProperty().unbindBidirectional((Property)valueProperty());
      internalFormattedValueProperty().bindBidirectional((Property)valueProperty(), newValue);
    });
  }

  @Override
  protected StringProperty createFormattedValueProperty() {
    return new SimpleStringProperty();
  }

  @Override
  public final BooleanProperty valueProperty() {
    return internalBooleanProperty();
  }

  @Override
  public void setValue(final Boolean value) {
    internalBooleanProperty().set(value);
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
  public final ObservableList<IDFXTrigger> getTriggers() {
    return m_triggers;
  }

  @Override
  protected void setValueInto(final IDANode rootNode) throws DAException {
    // Writes the current value into the node at the member path below the given root.
    resolveMemberPath(rootNode).setBoolean(getValue());
  }

  @Override
  public void setValueFrom(final IDANode rootNode) throws DAException {
    final IDANode l_valueNode = resolveMemberPath(rootNode);
    // Goes through setValue on the internal boolean property, so its listeners and the bound text
    // are notified.
    setValue(l_valueNode.getBoolean());
  }
}
