/*
 * Exposes a string read from a device node as a read-only JavaFX property, with a length property
 * created on demand. The constructor starts the wrapper at null, lets bindStringProperty keep it
 * in step with the member-path node, and then adds a string length validator. Subclasses may
 * override bindStringProperty to drive the wrapper another way and reach the wrapper through
 * getStringWrapper.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXStringDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyStringValue;
import de.galrivio.sopas.idefix.binding.api.validation.DFXValidatorFactory;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

/**
 * Default implementation for {@link IDFXReadOnlyStringValue}.
 */
@SuppressWarnings("javadoc")
class ReadOnlyStringValue extends ValueBase<String> implements IDFXReadOnlyStringValue {

  private final ReadOnlyStringWrapper m_stringWrapper;
  /**
   * Stays null until lengthProperty is first called.
   */
  private ReadOnlyIntegerWrapper m_lengthProperty = null;

  ReadOnlyStringValue(final IDFXStringDescriptor descriptor, final IDFXCidItem cidItem, final DFXCidItemType cidItemType, final String... memberPath) {
    super(descriptor, cidItem, cidItemType, memberPath);
    try {
      m_stringWrapper = new ReadOnlyStringWrapper(null);
      // A DAException while binding is rethrown unchecked, so construction fails as a whole.
      bindStringProperty(cidItem, m_stringWrapper);
    }
    catch (DAException e) {
      throw new RuntimeException(e);
    }
    getValidators().add(DFXValidatorFactory.createStringLengthValidator(this));
  }

  @Override
  public final IDFXStringDescriptor getDescriptor() {
    return (IDFXStringDescriptor) super.getDescriptor();
  }

  @Override
  public ReadOnlyStringProperty valueProperty() {
    return m_stringWrapper.getReadOnlyProperty();
  }

  @Override
  public final String getValue() {
    return m_stringWrapper.get();
  }

  @Override
  public final ReadOnlyIntegerProperty lengthProperty() {
    if (m_lengthProperty == null) {
      // Bound to the wrapper's length expression, which gives 0 while the string is null; for
      // example, "abc" gives 3.
      m_lengthProperty = new ReadOnlyIntegerWrapper();
      m_lengthProperty.bind(m_stringWrapper.length());
    }
    return m_lengthProperty.getReadOnlyProperty();
  }

  @Override
  public final int getLength() {
    // Calling this creates the length property if it does not exist yet.
    return lengthProperty().get();
  }

  /**
   * Returns the internally used string wrapper.
   * 
   * @return the string wrapper which is used internally.
   */
  protected final ReadOnlyStringWrapper getStringWrapper() {
    return m_stringWrapper;
  }

  /**
   * Overwrite this method if you want to define your own way to bind the string wrapper
   * 
   * @param cidItem
   * @param stringProperty
   * @throws DAException
   */
  protected void bindStringProperty(final IDFXCidItem cidItem, final ReadOnlyStringWrapper stringProperty) throws DAException {
    // Seeds the wrapper with the node's current string. The binding then recomputes it whenever
    // the resolved value property changes.
    stringProperty.set(resolveMemberPath().getString());
    stringProperty.bind(Bindings.createStringBinding(new Callable<String>() {

      @Override
      public String call() throws Exception {
        return resolveMemberPath().getString();
      }
    }, resolveValueProperty()));
  }
}
