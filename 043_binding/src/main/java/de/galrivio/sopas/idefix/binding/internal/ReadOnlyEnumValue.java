/*
 * Exposes one choice-type device member as a read-only JavaFX property holding a Java enum
 * constant, plus a formatted string. On each change of resolveValueProperty, the bound object
 * property reads the member's choice and maps it to an enum through the converter supplied by the
 * descriptor. The formatted string then follows that value and the current string converter. In
 * the constructor, the default converter and the converter property must exist before the
 * formatted binding, which depends on both the enum property and the converter. fromEnum performs
 * the reverse mapping from enum to choice.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXEnumConverter;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXEnumDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyEnumValue;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.util.StringConverter;

/**
 * Implementation for a read-only DFX property.
 */
class ReadOnlyEnumValue<T extends Enum<T>> extends ValueBase<T>
    implements IDFXReadOnlyEnumValue<T> {

  private final ReadOnlyObjectWrapper<T> m_enumProperty;

  private final StringProperty m_formattedValueProperty;
  
  /**
   * Held per instance because the default converter is generic in the enum type;
   * setStringConverter falls back to it on null.
   */
  private StringConverter<T> m_defaultStringConverter;
  
  private final ObjectProperty<StringConverter<T>> m_stringConverterProperty;
   
  ReadOnlyEnumValue(IDFXEnumDescriptor<T> descriptor, IDFXCidItem cidItem,
      DFXCidItemType cidItemType, String... memberPath) {
    super(descriptor, cidItem, cidItemType, memberPath);
    try {
      m_enumProperty = new ReadOnlyObjectWrapper<>();
      m_formattedValueProperty = createFormattedValueProperty();
      m_defaultStringConverter = new DefaultStringConverter<>();
      m_stringConverterProperty = new SimpleObjectProperty<>(m_defaultStringConverter);
      bindEnumProperty(cidItem, m_enumProperty);
      bindFormattedValueProperty();
    } catch (DAException l_ex) {
      throw new RuntimeException(l_ex);
    }
  }

  @Override
  public IDFXEnumDescriptor<T> getDescriptor() {
    return (IDFXEnumDescriptor<T>) super.getDescriptor();
  }

  protected void bindEnumProperty(IDFXCidItem anIdefixCidItem,
      ReadOnlyObjectWrapper<T> anEnumProperty) throws DAException {
   // The mapping goes through toEnum, so a descriptor without an enum converter makes every
   // evaluation throw; JavaFX then logs the exception and the binding yields null.
   ObjectBinding<T> l_enumBinding =
        Bindings.createObjectBinding(new Callable<T>() {
                              @Override
                              public T call() throws Exception {
                                IDAChoice l_choice =
                                    resolveMemberPath().getChoice();
                                return toEnum(l_choice);
                              }
                            }, resolveValueProperty());
   anEnumProperty.bind(l_enumBinding);
  }
  
  protected void bindFormattedValueProperty() {
    internalFormattedValueProperty().bind(Bindings.createStringBinding(() -> getStringConverter().toString(getValue()), valueProperty(), stringConverterProperty()));
  }

  /**
   * Returns the writable wrapper typed as ObjectProperty; it is bound, so set throws until it is
   * unbound.
   */
  protected final ObjectProperty<T> internalChoiceProperty() {
    return m_enumProperty;
  }
  
  protected final StringProperty internalFormattedValueProperty() {
    return m_formattedValueProperty;
  }
  
  protected StringProperty createFormattedValueProperty() {
    return new ReadOnlyStringWrapper();
  }

  // #### IDFXReadOnlyEnumValue ####

  @Override
  public ReadOnlyObjectProperty<T> valueProperty() {
    return m_enumProperty.getReadOnlyProperty();
  }

  @Override
  public T getValue() {
    return m_enumProperty.get();
  }
  
  @Override
  public ReadOnlyStringProperty formattedValueProperty() {
    // Only a ReadOnlyStringWrapper offers a read-only view; a property from an overriding
    // createFormattedValueProperty is returned unchanged.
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
  public ObjectProperty<StringConverter<T>> stringConverterProperty() {
    return m_stringConverterProperty;
  }
  
  @Override
  public void setStringConverter(StringConverter<T> stringConverter) {
    // Null restores this instance's default converter, keeping the property non-null.
    m_stringConverterProperty.set(stringConverter != null ? stringConverter : m_defaultStringConverter);
  }
  
  @Override
  public StringConverter<T> getStringConverter() {
    return m_stringConverterProperty.get();
  }

  // #### Protected methods ####

  protected final IDAChoice fromEnum(T anEnum) {
    // The converter is fetched from the descriptor on every call, not cached here.
    IDFXEnumConverter<T> l_enumConverter =
        getDescriptor().getEnumConverter();
    if (l_enumConverter == null) {
      // A missing converter is reported as a NullPointerException with a message, rather than as a
      // bare dereference failure inside the converter call.
      throw new NullPointerException("The enum converter must not be null!");
    }
    return l_enumConverter.fromEnum(anEnum);
  }

  protected final T toEnum(IDAChoice aChoice) {
    IDFXEnumConverter<T> l_enumConverter =
        getDescriptor().getEnumConverter();
    if (l_enumConverter == null) {
      throw new NullPointerException("The enum converter must not be null!");
    }
    return l_enumConverter.toEnum(aChoice);
  }
  
  /**
   * Display-only fallback: toString uses String.valueOf, so a null value shows as "null" and a
   * constant shows its toString, which is its name unless the enum overrides it.
   */
  private static class DefaultStringConverter<U> extends StringConverter<U> {

    @Override
    public String toString(U object) {
      return String.valueOf(object);
    }

    @Override
    public U fromString(String string) {
      // Parsing text back into an enum constant is not offered by the default converter; callers
      // needing it must install their own converter.
      throw new UnsupportedOperationException("The default string converter does not support this operation.");
    }
  }
}
