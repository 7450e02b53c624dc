/*
 * Makes the string value writable: valueProperty returns the internal wrapper itself, and setValue
 * writes into it. Instead of a binding, which would refuse set calls, a listener copies the node's
 * string into the wrapper each time the root node changes, so local edits last until then.
 * Triggers commit the value through setValueInto, which refuses invalid strings, and restore it
 * through setValueFrom.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXStringDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXStringValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;

/**
 * Default implementation for {@link IDFXStringValue}.
 */
@SuppressWarnings("javadoc")
final class StringValue extends ReadOnlyStringValue implements IDFXStringValue {

  private static final Logger LOG = Logger.getLogger(StringValue.class.getName());

  StringValue(final IDFXStringDescriptor descriptor, final IDFXTrigger[] trigger, final IDFXCidItem cidItem, final DFXCidItemType cidItemType, final String... memberPath) {
    super(descriptor, cidItem, cidItemType, memberPath);
    // A null trigger array leaves the trigger list untouched.
    if (trigger != null) {
      getTriggers().setAll(trigger);
    }
  }

  @Override
  public StringProperty valueProperty() {
    // Returns the writable wrapper rather than its read-only view, so callers can bind or set it.
    return getStringWrapper();
  }

  @Override
  public void setValue(final String value) {
    getStringWrapper().set(value);
  }

  @Override
  public ObservableList<IDFXTrigger> getTriggers() {
    return m_triggers;
  }

  @Override
  protected void bindStringProperty(final IDFXCidItem cidItem, final ReadOnlyStringWrapper stringProperty) throws DAException {
    stringProperty.set(resolveMemberPath().getString());
    // Resolves the member path against the new root node. On failure the error is logged, and the
    // wrapper keeps its previous string.
    resolveValueProperty().addListener((ChangeListener<IDANode>) (observable, oldValue, newValue) -> {
      try {
        stringProperty.set(resolveMemberPath(newValue).getString());
      }
      catch (Exception e) {
        LOG.log(Level.SEVERE, e.getMessage(), e);
      }
    });
  }

  @Override
  protected void setValueInto(final IDANode rootNode) throws DAException {
    if (!isValid()) {
      // Example: a string that the length validator rejects throws here and is not written into
      // the node.
      throw new DAInvalidValueException("Invalid string length");
    }
    resolveMemberPath(rootNode).setString(getValue());
  }

  @Override
  public void setValueFrom(final IDANode rootNode) throws DAException {
    IDANode l_valueNode = resolveMemberPath(rootNode);
    // Overwrites any local edit with the string currently held by the node.
    setValue(l_valueNode.getString());
  }
}
