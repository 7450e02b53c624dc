/*
 * Wraps one byte bounded by the inclusive min and max from its number attributes. The primitive
 * field holds the real value. getNumber creates a boxed Byte lazily and caches it until setByte
 * clears it. setValue narrows the Number to byte, stores it through setByte's range check and
 * change event, and then caches the boxed copy it built.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * Simple byte wrapper.
 */
final class ByteNode extends NumberNode {

  private final byte m_minVal;
  private final byte m_maxVal;
  private byte m_primitiveValue;
  private Byte m_objectValue;


  /**
   * Constructor for root.
   */
  ByteNode(IDANumberAttributes attributes) {
    super(attributes);
    // The default and both limits are narrowed with byteValue, so attribute values outside the
    // byte range wrap; for example, 200 becomes -56.
    m_primitiveValue = attributes.getDefaultValue().byteValue();
    m_minVal = attributes.getMinValue().byteValue();
    m_maxVal = attributes.getMaxValue().byteValue();
    m_objectValue = null;
  }


  /**
   * Constructor for child.
   */
  ByteNode(IDANumberAttributes attributes, IInternalNode parent, String name) {
    super(parent, name, attributes);
    m_minVal = attributes.getMinValue().byteValue();
    m_maxVal = attributes.getMaxValue().byteValue();
    m_primitiveValue = attributes.getDefaultValue().byteValue();
    m_objectValue = null;
  }

 
  /**
   * @overriden
   */
  public Number getNumber() throws DAInvalidTypeException {
    if(m_objectValue == null) {
      m_objectValue = Byte.valueOf(m_primitiveValue);
    }
    return m_objectValue;
  }


  /**
   * @overriden
   */
  public void setNumber(Number value) throws DAInvalidTypeException, DAInvalidValueException {
    setValue(value);
  }


  /**
   * @overriden
   */
  public Object getValue() throws DAInvalidTypeException {
    return getNumber();
  }


  /**
   * @overriden
   */
  public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException {
    checkType(Byte.class, value);
    Byte l_byteValue = Byte.valueOf(((Number)value).byteValue());
    setByte(l_byteValue.byteValue());
    // Set after setByte has nulled the cache, so the next getNumber returns this instance instead
    // of boxing again.
    m_objectValue = l_byteValue;
  }



  /**
   * Byte value access.
   */
  byte getByte() {
    return m_primitiveValue;
  }

  void setByte(byte value) throws DAInvalidTypeException, DAInvalidValueException {
    // An out-of-range value throws before any field changes.
    checkRange(value);
    m_primitiveValue = value;
    m_objectValue = null;
    getListenerSupport().valueChanged(this);
  }


  private void checkRange(byte newValue) throws DAInvalidTypeException, DAInvalidValueException {
    if(newValue < m_minVal) {
      throw new DAInvalidValueException("Value too low");
    }
    if(newValue > m_maxVal) {
      throw new DAInvalidValueException("Value too high");
    }
  }

}
