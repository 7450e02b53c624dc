package de.galrivio.sopas.one.toolkit.fx;

import java.util.Map;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;

/**
 * An @link{ObjectProperty} implementation that allows to additionally access the possible values of the corresponding enum through
 * boolean properties.
 * @param <T> the enum type
 */
public class EnumProperty<T extends Enum<?>> extends SimpleObjectProperty<T> {
  
  private final Class<T> m_theEnum;
  
  private final Map<T, ReadOnlyBooleanWrapper> m_enumIsProperties;
  
  /**
   * @param theEnum Class representing the enum
   */
  EnumProperty(Class<T> theEnum) {
    // Starts without a value, so every enumIs property is false until a value is set.
    super(null);
    
    this.m_theEnum = theEnum;
    
    // The enumIs bindings observe this property and recompute on every later set().
    this.m_enumIsProperties = EnumBindings.createEnumIsProperties(theEnum, this);
    
  }

  Class<T> getTheEnum() {
    return m_theEnum;
  }
  
  ReadOnlyBooleanWrapper enumIsWrapper(T value) {
    // Package access because bindEnumProperty rebinds the returned wrapper; outside code gets only
    // the read-only view.
    return m_enumIsProperties.get(value);
  }

  /**
   * @param value the enum that the property should be associated with.
   * @return a boolean property that tells whether this value is the current one.
   */
  public ReadOnlyBooleanProperty enumIsProperty(T value) {
    return m_enumIsProperties.get(value).getReadOnlyProperty();
  }
  
}
