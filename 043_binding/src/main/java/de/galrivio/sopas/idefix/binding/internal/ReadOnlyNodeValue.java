/*
 * Exposes an arbitrary object converted from a device node as read-only JavaFX properties. The
 * node property is bound to the member-path node under the property returned by
 * resolveValueProperty, and the descriptor's convertFromNode turns that node into a T. A formatted
 * string is bound to that value and to a replaceable string converter. Setting a null converter
 * falls back to a default one that renders through String.valueOf and cannot parse text.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNodeDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyNodeValue;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.util.StringConverter;

/**
 * Default implementation of {@link IDFXReadOnlyNodeValue}.
 * 
 * @param <T>
 *          Any kind of Object
 */
@SuppressWarnings("javadoc")
class ReadOnlyNodeValue<T> extends ValueBase<T> implements IDFXReadOnlyNodeValue<T> {

  /**
   * Holds the converted value; valueProperty hands out its read-only view.
   */
  private final ReadOnlyObjectWrapper<T> m_nodeProperty;
  private final StringProperty m_formattedValueProperty;
  /**
   * Kept so that setStringConverter can restore it when given null.
   */
  private StringConverter<T> m_defaultStringConverter;
  private final ObjectProperty<StringConverter<T>> m_stringConverterProperty;

  /**
   * Node-based value.
   * 
   * @param descriptor
   * @param cidItem
   * @param cidItemType
   * @param memberPath
   */
  ReadOnlyNodeValue(final IDFXNodeDescriptor<T> descriptor, final IDFXCidItem cidItem, final DFXCidItemType cidItemType, final String... memberPath) {
    super(descriptor, cidItem, cidItemType, memberPath);
    try {
      // Every property must exist before any binding is made, because the formatted-value binding
      // reads valueProperty and stringConverterProperty.
      m_nodeProperty = new ReadOnlyObjectWrapper<T>();
      m_formattedValueProperty = createFormattedValueProperty();
      m_defaultStringConverter = new DefaultStringConverter<T>();
      m_stringConverterProperty = new SimpleObjectProperty<StringConverter<T>>(m_defaultStringConverter);
      // The node property must be bound before bindFormattedValueProperty, which observes it
      // through valueProperty.
      bindNodeProperty(cidItem, m_nodeProperty);
      bindFormattedValueProperty();
    }
    catch (DAException e) {
      // A DAException while binding is rethrown unchecked, so no half-bound object is returned.
      throw new RuntimeException(e);
    }
  }

  @Override
  public IDFXNodeDescriptor<T> getDescriptor() {
    return (IDFXNodeDescriptor<T>) super.getDescriptor();
  }

  protected void bindNodeProperty(final IDFXCidItem cidItem, final ReadOnlyObjectWrapper<T> nodeProperty) throws DAException {
    // Re-evaluated each time the resolved value property changes: the member-path node is looked
    // up again and converted by the descriptor.
    nodeProperty.bind(Bindings.createObjectBinding(() -> {
      IDANode l_node = resolveMemberPath();
      return getDescriptor().convertFromNode(l_node);
    }, resolveValueProperty()));
  }

  protected void bindFormattedValueProperty() {
    // The formatted text follows both the value and the converter, so swapping the converter
    // re-renders the current value.
    internalFormattedValueProperty().bind(Bindings.createStringBinding(() -> getStringConverter().toString(getValue()), valueProperty(), stringConverterProperty()));
  }

  protected final ObjectProperty<T> internalNodeProperty() {
    return m_nodeProperty;
  }

  protected final StringProperty internalFormattedValueProperty() {
    return m_formattedValueProperty;
  }

  /**
   * A subclass may return another StringProperty; formattedValueProperty then exposes it as is
   * instead of a read-only view.
   */
  protected StringProperty createFormattedValueProperty() {
    return new ReadOnlyStringWrapper();
  }

  @Override
  public ReadOnlyObjectProperty<T> valueProperty() {
    // since its wrapper is used we always have a read-only object
    return m_nodeProperty.getReadOnlyProperty();
  }

  @Override
  public T getValue() {
    return m_nodeProperty.get();
  }

  @Override
  public ReadOnlyStringProperty formattedValueProperty() {
    // Hands out the read-only view when the property is a wrapper, so callers cannot overwrite the
    // bound text.
    if (m_formattedValueProperty instanceof ReadOnlyStringWrapper) {
      return ((ReadOnlyStringWrapper) m_formattedValueProperty).getReadOnlyProperty();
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
  public void setStringConverter(final StringConverter<T> stringConverter) {
    // Example: passing null after a custom converter has been set puts the default converter back,
    // so the formatted value becomes String.valueOf of the value again.
    m_stringConverterProperty.set(stringConverter != null ? stringConverter : m_defaultStringConverter);
  }

  @Override
  public StringConverter<T> getStringConverter() {
    return m_stringConverterProperty.get();
  }

  private static class DefaultStringConverter<U> extends StringConverter<U> {

    @Override
    public String toString(final U object) {
      // A null value renders as the text "null".
      return String.valueOf(object);
    }

    /**
     * Parsing is refused, so the default converter only serves for display.
     */
    @Override
    public U fromString(final String string) {
      // This action is not supported.
      throw new UnsupportedOperationException("The default string converter does not support this operation.");
    }
  }
}
