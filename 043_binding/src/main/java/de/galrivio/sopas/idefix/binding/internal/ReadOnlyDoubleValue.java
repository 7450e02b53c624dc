/*
 * Exposes one numeric device member as a read-only double property, plus boxed object and Number
 * views of it. The constructor creates the property with 0 and binds it to the resolved member, so
 * it is re-read on each change of resolveValueProperty. It also binds the inherited
 * formatted-string property to it and the converter, and only then adds a number range validator
 * over this fully bound value. Every view handed out is derived from the one primitive property.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyDoubleValue;
import de.galrivio.sopas.idefix.binding.api.validation.DFXValidatorFactory;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.StringProperty;

/**
 * Implementation for a read-only DFX property.
 */
class ReadOnlyDoubleValue extends NumberValueBase<Double>
    implements IDFXReadOnlyDoubleValue {

  private final DoubleProperty m_doubleProperty;

  /**
   * Boxed view cached on the first valueProperty call, so every caller shares one object property
   * instead of getting a fresh one per call.
   */
  private ReadOnlyObjectProperty<Double> m_asReadOnlyObject;

  ReadOnlyDoubleValue(IDFXNumberDescriptor<Double> descriptor,
      IDFXCidItem cidItem, DFXCidItemType cidItemType,
      String... memberPath) {
    super(descriptor, cidItem, cidItemType, memberPath);
    try {
      // The initial 0 holds only until the binding made in bindDoubleProperty replaces it.
      m_doubleProperty = createDoubleProperty(0);
      bindDoubleProperty(cidItem, m_doubleProperty);
    } catch (DAException l_ex) {
      throw new RuntimeException(l_ex);
    }
    getValidators().add(DFXValidatorFactory.createNumberRangeValidator(this));
  }
  
  /**
   * Overridable, so a subclass can supply a writable DoubleProperty; doubleProperty then returns
   * it directly instead of a read-only view.
   */
  protected DoubleProperty createDoubleProperty(double initialValue) {
    return new ReadOnlyDoubleWrapper(initialValue);
  }
  
  @Override
  protected StringProperty createFormattedValueProperty() {
    return new ReadOnlyStringWrapper();
  }

  @Override
  public IDFXNumberDescriptor<Double> getDescriptor() {
    return super.getDescriptor();
  }

  /**
   * Bind the <code>Double</code> {@link DoubleProperty property} to the
   * {@link #resolveMemberPath() resolved property}.
   * 
   * @param anIdefixCidItem
   *          this allows to access to the cid item.
   * 
   * @param aDoubleProperty
   *          the double property which will be bound.
   * 
   * @throws DAException
   *           The value based on the {@link #resolveMemberPath()
   *           resolved property} cannot be retrieved.
   */
  protected void bindDoubleProperty(IDFXCidItem anIdefixCidItem,
      DoubleProperty aDoubleProperty) throws DAException {
    // Any Number the member returns is widened through doubleValue, e.g. an Integer 42 becomes
    // 42.0, while a Long above 2^53 can lose precision. If the read throws, JavaFX logs it and the
    // binding yields 0.0.
    aDoubleProperty.bind(Bindings.createDoubleBinding(new Callable<Double>() {
      @Override
      public Double call() throws Exception {
        return resolveMemberPath().getNumber().doubleValue();
      }
    }, resolveValueProperty()));
    // The formatted string binding is made here rather than in the constructor, so an override of
    // this method must also set up that binding.
    internalFormattedValueProperty().bind(Bindings.createStringBinding(() -> getStringConverter().toString(getValue()), aDoubleProperty, stringConverterProperty()));
  }

  protected final DoubleProperty internalDoubleProperty() {
    return m_doubleProperty;
  }

  // #### IDFXReadOnlyNumberValue ####

  @Override
  public ReadOnlyProperty<Double> valueProperty() {
    if (m_asReadOnlyObject == null) {
      m_asReadOnlyObject = doubleProperty().asObject();
    }
    return m_asReadOnlyObject;
  }

  @Override
  public Double getValue() {
    return m_doubleProperty.get();
  }

  // #### IDFXReadOnlyNumericValue ####

  @Override
  public ReadOnlyProperty<Number> numberProperty() {
    // In JavaFX a ReadOnlyDoubleProperty is a ReadOnlyProperty of Number, so the primitive
    // property itself is handed out.
    return (ReadOnlyProperty<Number>) doubleProperty();
  }

  @Override
  public Number getNumber() {
    return getDouble();
  }

  // #### IDFXReadOnlyDoubleValue ####

  @Override
  public ReadOnlyDoubleProperty doubleProperty() {
    if (m_doubleProperty instanceof ReadOnlyDoubleWrapper) {
      return ((ReadOnlyDoubleWrapper)m_doubleProperty).getReadOnlyProperty();
    }
    return m_doubleProperty;
  }

  @Override
  public double getDouble() {
    // Unboxes the Double from getValue, which comes from a primitive property and so is never
    // null.
    return getValue();
  }
}
