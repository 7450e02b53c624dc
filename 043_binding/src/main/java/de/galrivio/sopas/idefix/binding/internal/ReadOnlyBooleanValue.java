/*
 * Exposes one boolean member of a device item as read-only JavaFX properties: a boolean value and
 * a formatted string. The constructor first creates the boolean wrapper, the formatted-string
 * property and the converter property. It then binds the boolean so the member resolved by
 * resolveMemberPath is re-read whenever resolveValueProperty invalidates, and finally binds the
 * formatted string to that boolean and the current converter. Callers receive read-only views,
 * while subclasses reach the writable properties through the internal accessors.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXBooleanDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyBooleanValue;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.util.StringConverter;
import javafx.util.converter.BooleanStringConverter;

/**
 * Implementation for a read-only DFX property.
 */
class ReadOnlyBooleanValue extends ValueBase<Boolean>
    implements IDFXReadOnlyBooleanValue {
  
  /**
   * Shared by every instance; setStringConverter falls back to it when given null, so the
   * converter property never holds null.
   */
  private static final StringConverter<Boolean> DEFAULT_STRING_CONVERTER =
      new BooleanStringConverter();

  private final ReadOnlyBooleanWrapper m_booleanProperty;

  private final StringProperty m_formattedValueProperty;

  private final ObjectProperty<StringConverter<Boolean>> m_stringConverterProperty;

  ReadOnlyBooleanValue(IDFXBooleanDescriptor descriptor, IDFXCidItem cidItem,
      DFXCidItemType cidItemType, String... memberPath) {
    super(descriptor, cidItem, cidItemType, memberPath);
    try {
      m_booleanProperty = new ReadOnlyBooleanWrapper();
      m_formattedValueProperty = createFormattedValueProperty();
      m_stringConverterProperty =
          new SimpleObjectProperty<>(DEFAULT_STRING_CONVERTER);
      bindBooleanProperty(cidItem, m_booleanProperty);
      // Must come after the converter property is created and the boolean is bound, since both are
      // dependencies of the formatted string binding.
      bindFormattedValueProperty();
    } catch (DAException l_ex) {
      // Wrapped unchecked so the constructor declares no checked exception.
      throw new RuntimeException(l_ex);
    }
  }

  @Override
  public IDFXBooleanDescriptor getDescriptor() {
    return (IDFXBooleanDescriptor) super.getDescriptor();
  }

  /**
   * Bind the <code>Boolean</code> {@link BooleanProperty property} to the
   * {@link #resolveMemberPath() resolved property}.
   * 
   * @param anIdefixCidItem
   *          this allows to access to the cid item.
   * 
   * @param aBooleanProperty
   *          the boolean property which will be bound.
   * 
   * @throws DAException
   *           The value based on the {@link #resolveMemberPath()
   *           resolved property} cannot be retrieved.
   */
  protected void bindBooleanProperty(IDFXCidItem anIdefixCidItem,
      ReadOnlyBooleanWrapper aBooleanProperty) throws DAException {
    // JavaFX evaluates this binding lazily on the next get after resolveValueProperty changes; if
    // getBoolean throws, the created binding logs the exception and yields false instead of
    // propagating it.
    aBooleanProperty.bind(Bindings.createBooleanBinding(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return resolveMemberPath().getBoolean();
      }
    }, resolveValueProperty()));
  }
  
  protected void bindFormattedValueProperty() {
    // Re-formats whenever the boolean or the converter changes; with the default converter, true
    // becomes "true".
    internalFormattedValueProperty().bind(Bindings.createStringBinding(() -> getStringConverter().toString(getValue()), valueProperty(), stringConverterProperty()));
  }

  /**
   * Returns the writable wrapper, but it is bound, so calling set on it throws until it is
   * unbound.
   */
  protected final BooleanProperty internalBooleanProperty() {
    return m_booleanProperty;
  }
  
  protected final StringProperty internalFormattedValueProperty() {
    return m_formattedValueProperty;
  }
  
  protected StringProperty createFormattedValueProperty() {
    return new ReadOnlyStringWrapper();
  }

  // #### IDFXReadOnlyBooleanValue ####

  @Override
  public ReadOnlyBooleanProperty valueProperty() {
    return m_booleanProperty.getReadOnlyProperty();
  }

  @Override
  public final Boolean getValue() {
    return m_booleanProperty.get();
  }
  
  @Override
  public ReadOnlyStringProperty formattedValueProperty() {
    // Only a ReadOnlyStringWrapper offers a read-only view; a property supplied by an overriding
    // createFormattedValueProperty is returned as it is.
    if (m_formattedValueProperty instanceof ReadOnlyStringWrapper) {
      return ((ReadOnlyStringWrapper)m_formattedValueProperty).getReadOnlyProperty();
    }
    return m_formattedValueProperty;
  }
  
  @Override
  public String getFormattedValue() {
    return m_formattedValueProperty.get();
  }
  
  @Override
  public ObjectProperty<StringConverter<Boolean>> stringConverterProperty() {
    return m_stringConverterProperty;
  }
  
  @Override
  public void setStringConverter(StringConverter<Boolean> stringConverter) {
    // Null resets to the shared default converter; either way the change re-triggers the formatted
    // binding.
    m_stringConverterProperty.set(stringConverter != null ? stringConverter : DEFAULT_STRING_CONVERTER);
  }
  
  @Override
  public StringConverter<Boolean> getStringConverter() {
    return m_stringConverterProperty.get();
  }
}
