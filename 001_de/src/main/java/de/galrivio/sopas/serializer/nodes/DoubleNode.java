/*
 * Wraps one double bounded by the min and max from its number attributes. The primitive is the
 * real value and a lazily boxed Double serves as a cache. setDouble passes each value through
 * checkRange. That check accepts a value that misses a bound by exactly one unit in the last place
 * and snaps it onto that bound.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

final class DoubleNode extends NumberNode {

  private final double m_minVal;
  private final double m_maxVal;
  private double m_primitiveValue;
  private Double m_objectValue;


  /**
   * Constructor for root.
   */
  DoubleNode(IDANumberAttributes attributes) {
    super(attributes);
    m_primitiveValue = attributes.getDefaultValue().doubleValue();
    m_minVal = attributes.getMinValue().doubleValue();
    m_maxVal = attributes.getMaxValue().doubleValue();
    m_objectValue = null;
  }


  /**
   * Constructor for child.
   */
  DoubleNode(IDANumberAttributes attributes, IInternalNode parent, String name) {
    super(parent, name, attributes);
    m_minVal = attributes.getMinValue().doubleValue();
    m_maxVal = attributes.getMaxValue().doubleValue();
    m_primitiveValue = attributes.getDefaultValue().doubleValue();
    m_objectValue = null;
  }


  /*
   * @overriden
   */
  public Number getNumber() throws DAInvalidTypeException {
    if (m_objectValue == null) {
      m_objectValue = Double.valueOf(m_primitiveValue);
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
    checkType(Double.class, value);
    setDouble(((Double)value).doubleValue());
    m_objectValue = (Double)value;
  }



  /**
   * Double value access.
   */
  double getDouble() {
    return m_primitiveValue;
  }
  
  void setDouble(double value) throws DAInvalidTypeException, DAInvalidValueException {
    value = checkRange(value);
    m_primitiveValue = value;
    m_objectValue = null;
    getListenerSupport().valueChanged(this);
  }

  
  private double addULPs(double val, long ulps) {
    // For nonzero val, moves it the given number of representable steps toward positive infinity
    // by shifting its raw bits. For negatives the bits are decremented, because a larger magnitude
    // has larger bits.
    return Double.longBitsToDouble(Double.doubleToRawLongBits(val) 
            + ((val < 0) ? -ulps : ulps));
  }

  private double checkRange(double newValue) throws DAInvalidTypeException, DAInvalidValueException {
    if(newValue < m_minVal) { 
      // One step up from a value just below the minimum lands exactly on it; for example,
      // Math.nextDown(m_minVal) is returned as m_minVal. Anything further below throws.
      if (addULPs(newValue, 1) == m_minVal) {
        return m_minVal;
      }
      else {
        throw new DAInvalidValueException("Value too low");
      }
    }
    if(newValue > m_maxVal) {
      // The same tolerance applies at the top: a value one step above m_maxVal is snapped down to
      // it.
      if (addULPs(newValue, -1) == m_maxVal) {
        return m_maxVal;
      }
      else {
        throw new DAInvalidValueException("Value too high");
      }
    }
    return newValue;
  }

}
