/*
 * Exposes one numeric device member as a read-only float property, plus boxed object and Number
 * views of it. Unlike a binding, the float is set right away from the resolved member and then
 * updated by a listener on resolveValueProperty. The first read therefore happens during
 * construction and can throw there. The inherited formatted string is bound to the float and the
 * converter, and a number range validator is added last, once the value is in place.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyFloatValue;
import de.galrivio.sopas.idefix.binding.api.validation.DFXValidatorFactory;

import javafx.beans.binding.Bindings;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ReadOnlyFloatProperty;
import javafx.beans.property.ReadOnlyFloatWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.StringProperty;

/**
 * Implementation for a read-only DFX property.
 */
class ReadOnlyFloatValue extends NumberValueBase<Float>
    implements IDFXReadOnlyFloatValue {

  private final FloatProperty m_floatProperty;

  private ReadOnlyObjectProperty<Float> m_asReadOnlyObject;

  ReadOnlyFloatValue(IDFXNumberDescriptor<Float> descriptor,
      IDFXCidItem cidItem, DFXCidItemType cidItemType, String... memberPath) {
    super(descriptor, cidItem, cidItemType, memberPath);
    try {
      // The 0 is replaced at once by the eager read in bindFloatProperty.
      m_floatProperty = createFloatProperty(0);
      bindFloatProperty(cidItem, m_floatProperty);
    } catch (DAException l_ex) {
      // A failed first read surfaces here as an unchecked exception, so the object is never
      // constructed.
      throw new RuntimeException(l_ex);
    }
    getValidators().add(DFXValidatorFactory.createNumberRangeValidator(this));
  }
  
  protected FloatProperty createFloatProperty(float initialValue) {
    return new ReadOnlyFloatWrapper(initialValue);
  }
  
  @Override
  protected StringProperty createFormattedValueProperty() {
    return new ReadOnlyStringWrapper();
  }

  @Override
  public IDFXNumberDescriptor<Float> getDescriptor() {
    return super.getDescriptor();
  }

  /**
   * Bind the <code>Float</code> {@link FloatProperty property} to the
   * {@link #resolveMemberPath() resolved property}.
   * 
   * @param anIdefixCidItem
   *          this allows to access to the cid item.
   * 
   * @param aFloatProperty
   *          the float property which will be bound.
   * 
   * @throws DAException
   *           The value based on the {@link #resolveMemberPath()
   *           resolved property} cannot be retrieved.
   */
  protected void bindFloatProperty(IDFXCidItem anIdefixCidItem,
      FloatProperty aFloatProperty) throws DAException {

    // Eager read; a DAException here propagates to the constructor. Values are narrowed through
    // floatValue, so a Double 0.1 becomes the nearest float and a Double 1e40 becomes infinity.
    aFloatProperty.set(resolveMemberPath().getNumber().floatValue());
    // A listener, not a binding: the property stays unbound, so internalFloatProperty can be set
    // directly, though the next change of resolveValueProperty overwrites it.
    resolveValueProperty().addListener(
        (observable, oldValue, newValue) -> {
          try {
            aFloatProperty.set(resolveMemberPath().getNumber().floatValue());
          } catch (DAException ex) {
            // A failed re-read is printed to standard error and the property keeps its previous
            // value.
            System.err.println(ex);
          }
        });
    internalFormattedValueProperty().bind(Bindings.createStringBinding(() -> getStringConverter().toString(getValue()), aFloatProperty, stringConverterProperty()));
  }

  protected final FloatProperty internalFloatProperty() {
    return m_floatProperty;
  }

  // #### IDFXReadOnlyNumberValue ####

  @Override
  public ReadOnlyProperty<Float> valueProperty() {
    // Created once and reused, so every caller observes the same boxed property.
    if (m_asReadOnlyObject == null) {
      m_asReadOnlyObject = floatProperty().asObject();
    }
    return m_asReadOnlyObject;
  }

  @Override
  public Float getValue() {
    return m_floatProperty.get();
  }

  // #### IDFXReadOnlyNumericValue ####

  @Override
  public ReadOnlyProperty<Number> numberProperty() {
    return (ReadOnlyProperty<Number>) floatProperty();
  }

  @Override
  public Number getNumber() {
    return getFloat();
  }

  // #### IDFXReadOnlyFloatValue ####

  @Override
  public ReadOnlyFloatProperty floatProperty() {
    // A writable property returned by an overriding createFloatProperty is exposed as is; the
    // default wrapper is exposed through its read-only view.
    if (m_floatProperty instanceof ReadOnlyFloatWrapper) {
      return ((ReadOnlyFloatWrapper)m_floatProperty).getReadOnlyProperty();
    }
    return m_floatProperty;
  }

  @Override
  public float getFloat() {
    return getValue();
  }
}
