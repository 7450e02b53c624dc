/*
 * Wraps a single boolean that starts at the default from its boolean attributes and reports itself
 * as a basic boolean type. Writes through setValue or setBoolean both end in setBoolean, which
 * stores the value and fires valueChanged.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDABooleanAttributes;

/**
 * Simple boolean wrapper.
 */
final class BooleanNode extends NodeAdapter {

  private final IDABooleanAttributes m_attributes;
  private boolean m_value;


  /**
   * Constructor for root.
   */
  BooleanNode(IDABooleanAttributes attributes) {
    m_attributes = attributes;
    m_value = attributes.getDefaultValue();
  }


  /**
   * Constructor for child.
   */
  BooleanNode(IDABooleanAttributes attributes, IInternalNode parent, String name) {
    super(parent, name);
    m_attributes = attributes;
    m_value = attributes.getDefaultValue();
  }


  /**
   * @overriden
   */
  public boolean isBoolean() {
    return true;
  }


  /**
   * @overriden
   */
  public boolean isBasicType() {
    return true;
  }


  /**
   * @overriden
   */
  public Object getValue() throws DAInvalidTypeException {
    // Returns the shared Boolean constants rather than boxing a new object on each call.
    return getBoolean() ? Boolean.TRUE : Boolean.FALSE;
  }


  /**
   * @overriden
   */
  public boolean getBoolean() throws DAInvalidTypeException {
    return m_value;
  }

  /**
   * @overriden
   */
  public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException {
    // The type check comes before the cast and before any store.
    checkType(Boolean.class, value);
    setBoolean(((Boolean)value).booleanValue());
  }


  /**
   * @overriden
   */
  public void setBoolean(boolean value) throws DAInvalidTypeException {
    // Fires valueChanged on every call, even when the new value equals the old one.
    m_value = value;
    getListenerSupport().valueChanged(this);
  }


  /**
   * @overriden
   */
  public IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException {
    return m_attributes;
  }

}
