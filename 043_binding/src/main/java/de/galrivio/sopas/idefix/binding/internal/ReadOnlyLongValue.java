/*
 * Exposes a long read from a device node as read-only JavaFX properties. The constructor binds the
 * internal long property to the member-path node, so it recomputes whenever the property returned
 * by resolveValueProperty changes. It also binds the formatted string to that long and to the
 * current string converter, then adds a number range validator. longProperty, valueProperty and
 * numberProperty all expose the same internal property. Subclasses reach the writable property
 * through internalLongProperty.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyLongValue;
import de.galrivio.sopas.idefix.binding.api.validation.DFXValidatorFactory;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ReadOnlyLongProperty;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.StringProperty;

/**
 * Implementation of {@link IDFXReadOnlyLongValue}.
 */
@SuppressWarnings("javadoc")
class ReadOnlyLongValue extends NumberValueBase<Long> implements IDFXReadOnlyLongValue {

  private final LongProperty m_longProperty;
  private ReadOnlyObjectProperty<Long> m_asReadOnlyObject;

  ReadOnlyLongValue(final IDFXNumberDescriptor<Long> descriptor, final IDFXCidItem cidItem, final DFXCidItemType cidItemType, final String... memberPath) {
    super(descriptor, cidItem, cidItemType, memberPath);
    try {
      // Starts at 0, but the binding set up next replaces that with the node's number. A
      // DAException from binding is rethrown unchecked, so construction fails instead of leaving
      // the property unbound.
      m_longProperty = createLongProperty(0L);
      bindLongProperty(cidItem, m_longProperty);
    }
    catch (DAException e) {
      throw new RuntimeException(e);
    }
    getValidators().add(DFXValidatorFactory.<Long> createNumberRangeValidator(this));
  }

  /**
   * A subclass may return some other LongProperty here; longProperty then exposes that property
   * directly instead of a read-only view.
   */
  protected LongProperty createLongProperty(final long defaultValue) {
    return new ReadOnlyLongWrapper(defaultValue);
  }

  @Override
  protected StringProperty createFormattedValueProperty() {
    return new ReadOnlyStringWrapper();
  }

  @Override
  public IDFXNumberDescriptor<Long> getDescriptor() {
    return super.getDescriptor();
  }

  protected void bindLongProperty(final IDFXCidItem cidItem, final LongProperty longProperty) throws DAException {
    // The callable narrows the node's Number with longValue, so a fractional value such as 3.7
    // reads as 3.
    longProperty.bind(Bindings.createLongBinding(new Callable<Long>() {

      @Override
      public Long call() throws Exception {
        return resolveMemberPath().getNumber().longValue();
      }
    }, resolveValueProperty()));

    // The formatted string is recomputed when either the long or the string converter changes.
    internalFormattedValueProperty().bind(Bindings.createStringBinding(() -> getStringConverter().toString(getValue()), longProperty, stringConverterProperty()));
  }

  protected final LongProperty internalLongProperty() {
    return m_longProperty;
  }

  @Override
  public ReadOnlyProperty<Long> valueProperty() {
    // The wrapper is cached, so every call returns the same object.
    if (m_asReadOnlyObject == null) {
      m_asReadOnlyObject = longProperty().asObject();
    }
    return m_asReadOnlyObject;
  }

  @Override
  public Long getValue() {
    // The value is autoboxed from a primitive property, so it is never null.
    return m_longProperty.get();
  }

  @Override
  public ReadOnlyProperty<Number> numberProperty() {
    return (ReadOnlyProperty<Number>) longProperty();
  }

  @Override
  public Number getNumber() {
    return getLong();
  }

  @Override
  public ReadOnlyLongProperty longProperty() {
    // Hands out the read-only view, so callers cannot set the value that is bound to the node.
    if (m_longProperty instanceof ReadOnlyLongWrapper) {
      return ((ReadOnlyLongWrapper) m_longProperty).getReadOnlyProperty();
    }
    return m_longProperty;
  }

  @Override
  public long getLong() {
    return getValue().longValue();
  }
}
