/*
 * Exposes one numeric device member as a read-only int property, plus boxed object and Number
 * views. The constructor creates the property starting at 0 and binds it to the resolved member,
 * so it is re-read lazily whenever resolveValueProperty changes. It then binds the inherited
 * formatted string to it and the converter, and registers a number range validator over this
 * value. Subclasses can swap the property or formatted-string types through the create methods.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyIntegerValue;
import de.galrivio.sopas.idefix.binding.api.validation.DFXValidatorFactory;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.StringProperty;

/**
 * Implementation for a read-only DFX property.
 */
class ReadOnlyIntegerValue extends NumberValueBase<Integer>
    implements IDFXReadOnlyIntegerValue {

  private final IntegerProperty m_integerProperty;

  private ReadOnlyObjectProperty<Integer> m_asReadOnlyObject;

  ReadOnlyIntegerValue(IDFXNumberDescriptor<Integer> descriptor,
      IDFXCidItem cidItem, DFXCidItemType cidItemType, String... memberPath) {
    super(descriptor, cidItem, cidItemType, memberPath);
    try {
      m_integerProperty = createIntegerProperty();
      bindIntProperty(cidItem, m_integerProperty);
    } catch (DAException l_ex) {
      throw new RuntimeException(l_ex);
    }
    getValidators().add(DFXValidatorFactory.createNumberRangeValidator(this));
  }
  
  /**
   * Overridable factory; a subclass returning a plain writable IntegerProperty gets it exposed
   * directly by intProperty.
   */
  protected IntegerProperty createIntegerProperty() {
    return new ReadOnlyIntegerWrapper(0);
  }

  @Override
  protected StringProperty createFormattedValueProperty() {
    return new ReadOnlyStringWrapper();
  }

  @Override
  public IDFXNumberDescriptor<Integer> getDescriptor() {
    return super.getDescriptor();
  }

  /**
   * Bind the <code>Integer</code> {@link IntegerProperty property} to the
   * {@link #resolveMemberPath() resolved property}.
   * 
   * @param anIdefixCidItem
   *          this allows to access to the cid item.
   * 
   * @param aIntegerProperty
   *          the int property which will be bound.
   * 
   * @throws DAException
   *           The value based on the {@link #resolveMemberPath()
   *           resolved property} cannot be retrieved.
   */
  protected void bindIntProperty(IDFXCidItem anIdefixCidItem,
      IntegerProperty aIntegerProperty) throws DAException {
    // Narrowing through intValue truncates toward zero, e.g. 3.7 becomes 3 and -3.7 becomes -3,
    // while a Long keeps only its low 32 bits. A failed read is logged by JavaFX and the binding
    // yields 0.
    aIntegerProperty.bind(Bindings.createIntegerBinding(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        return resolveMemberPath().getNumber().intValue();
      }
    }, resolveValueProperty()));
    
    // Re-formats on each change of the int or the converter.
    internalFormattedValueProperty().bind(Bindings.createStringBinding(() -> getStringConverter().toString(getValue()), aIntegerProperty, stringConverterProperty()));
  }

  /**
   * The returned property is bound, so set throws until it is unbound.
   */
  protected final IntegerProperty internalIntProperty() {
    return m_integerProperty;
  }

  // #### IDFXReadOnlyIntegerValue ####

  @Override
  public ReadOnlyProperty<Integer> valueProperty() {
    // Lazily created boxed view, cached so listeners attached through different calls share one
    // property.
    if (m_asReadOnlyObject == null) {
      m_asReadOnlyObject = intProperty().asObject();
    }
    return m_asReadOnlyObject;
  }

  @Override
  public Integer getValue() {
    return m_integerProperty.get();
  }

  // #### IDFXReadOnlyNumericValue ####

  @Override
  public ReadOnlyProperty<Number> numberProperty() {
    return (ReadOnlyProperty<Number>) intProperty();
  }

  @Override
  public Number getNumber() {
    return getInt();
  }

  // #### IDFXReadOnlyIntegerValue ####

  @Override
  public ReadOnlyIntegerProperty intProperty() {
    if (m_integerProperty instanceof ReadOnlyIntegerWrapper) {
      return ((ReadOnlyIntegerWrapper)m_integerProperty).getReadOnlyProperty();
    }
    return m_integerProperty;
  }

  @Override
  public int getInt() {
    // Unboxes getValue, which comes from a primitive property and is never null.
    return getValue();
  }
}
