/*
 * Holds an array of short values as a node. The values live in one backing short[], and each
 * element is exposed as an inner ShortElementNode that is addressed by its index. A ShortNode
 * prototype supplies the limits, unit and fallback default, while a per-index defaults array seeds
 * new elements. Writes go through setValueAt, which calls the prototype's setShort before storing
 * and then fires valueChanged for the array node. Resizing keeps the surviving values and fills
 * any new tail from the defaults.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.apiimpl.DANumberAttributes;

import java.util.Arrays;

final class ArrayOfShortNode extends ArrayOfBasicTypeNode {

  /**
   * Template for every element: setValueAt calls its setShort before each store, and its number
   * attributes supply limits, unit, fixed-point settings and the fallback default.
   */
  private final ShortNode m_prototypeNode;
  /**
   * Per-index defaults, which may be shorter than the array; indices past its end use the
   * prototype's default instead.
   */
  private final short[] m_defaultValues;
  private short[] m_values;


  /**
   * Constructor for root.
   */
  ArrayOfShortNode(IDAArrayAttributes attributes, ShortNode prototypeNode, short[] defaultValues) {
    super(attributes);
    m_defaultValues = defaultValues;
    m_prototypeNode = prototypeNode;
    // Both fields are set and checked before the initial length is applied. A fixed-length array
    // starts at its maximum length; otherwise it starts at the number of defaults.
    validateMembers();
    setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength() : defaultValues.length);
  }


  /**
   * Constructor for child.
   */
  ArrayOfShortNode(IDAArrayAttributes attributes, ShortNode prototypeNode, short[] defaultValues, IInternalNode parent, String name) {
    super(attributes, parent, name);
    m_defaultValues = defaultValues;
    m_prototypeNode = prototypeNode;
    validateMembers();
    setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength() : defaultValues.length);
  }


  /**
   * Sets the value at the given index.
   */
  void setValueAt(int idx, short val) throws DAInvalidValueException, DAInvalidTypeException {
    // The prototype's setShort runs first, so if it throws, the element keeps its old value and no
    // change event fires.
    m_prototypeNode.setShort(val);
    m_values[idx] = val;
    getListenerSupport().valueChanged(this);
  }


  /**
   * Gets the value at the given index.
   */
  short getValueAt(int idx) {
    return m_values[idx];
  }


  /**
   * Gets the elements.
   */
  short[] getValues() {
    return m_values;
  }


  /**
   * @overriden
   */
  final BasicTypeElementNode createNewElement(int index) {
    return new ShortElementNode(index);
  }


  /**
   * @overriden
   */
  final void resizeValues(int newLen) {
    try {
      short[] l_newValues = new short[newLen];
      if (m_values != null) {
        System.arraycopy(m_values, 0, l_newValues, 0, Math.min(m_values.length, newLen));
      }
      // getArrayLength still reports the old length here because m_values is replaced only
      // afterwards, so only new slots are filled. Example: old length 2, defaults {7,8,9},
      // prototype default 0 and newLen 5 give {v0, v1, 9, 0, 0}.
      if (newLen > getArrayLength()) {
        fillWithDefaults(l_newValues, getArrayLength(), newLen);
      }
      m_values = l_newValues;
    }
    catch (DAInvalidTypeException e) {
      throw new IllegalStateException(e);
    }
  }


  /**
   * @overriden
   */
  public final int getArrayLength() throws DAInvalidTypeException {
    return getValues() != null ? getValues().length : 0;
  }


  /**
   * @overriden
   */
  public Object clone() {
    ArrayOfShortNode l_ret = (ArrayOfShortNode)super.clone();
    // Copies the values so that the clone and this node do not share element storage.
    l_ret.m_values = m_values.clone();
    return l_ret;
  }


  /**
   * @overriden
   */
  public boolean equals(Object obj) {
    try {
      if(obj == this) {
        return true;

      } else if(obj == null) {
        return false;

      } else if(!(obj instanceof IDANode)) {
        return false;

      } else if(Util.resolveDelegate((IDANode)obj) instanceof ArrayOfShortNode) {
        return Arrays.equals(m_values, ((ArrayOfShortNode)Util.resolveDelegate((IDANode)obj)).m_values);

      }

      else if (obj instanceof IDANode && ((IDANode) obj).isArray() && getArrayLength() == ((IDANode) obj).getArrayLength()) {
        for(int i=0; i < getArrayLength(); i++) {
          IDANode l_objChild = ((IDANode) obj).getChild(Integer.toString(i));
          if (l_objChild.isNumber() && l_objChild.getNumber() instanceof Short && l_objChild.getNumber().shortValue() == m_values[i]) {
            continue;
          }
          else {
            return false;
          }
        }
        return true;
      }
      else {
        return false;
      }
    }
    catch (DAException e) {
      throw new IllegalStateException(e);
    }
  }


  private void validateMembers() {
    if(m_prototypeNode == null || m_defaultValues == null) {
      throw new NullPointerException();
    }
  }


  private short getDefaultForIndex(int index) {
    if(m_defaultValues.length > index) {
      return m_defaultValues[index];
    }
    else {
      try {
        return m_prototypeNode.getNumberAttributes().getDefaultValue().shortValue();
      }
      catch (DAInvalidTypeException e) {
        throw new IllegalStateException(e);
      }
    }
  }


  private void fillWithDefaults(short[] dst, int fromIndex, int toIndex) {
    // Splits [fromIndex, toIndex) at the end of m_defaultValues: entries below it are copied from
    // the defaults, and the rest get the prototype default. Example: defaults of length 3, from 2
    // to 5 gives middle 3, so index 2 is copied and 3 and 4 are filled.
    int l_middleIndex = Math.min(Math.max(m_defaultValues.length, fromIndex), toIndex);
    if(l_middleIndex - fromIndex > 0) {
      System.arraycopy(m_defaultValues, fromIndex, dst, fromIndex, l_middleIndex - fromIndex);
    }
    if(toIndex - l_middleIndex > 0) {
      try {
        Arrays.fill(dst, l_middleIndex, toIndex, m_prototypeNode.getNumberAttributes().getDefaultValue().shortValue());
      }
      catch (DAInvalidTypeException e) {
        throw new IllegalStateException(e);
      }
    }
  }



  /**
   * This class represents one element in this array.
   */
  /*default*/ final class ShortElementNode extends BasicTypeElementNode {

    private IDANumberAttributes m_attributes = null;

    public ShortElementNode(int idx) {
      super(idx);
    }


    /**
     * @overriden
     */
    public boolean isNumber() {
      return true;
    }


    /**
     * @overriden
     */
    public Number getNumber() throws DAInvalidTypeException {
      checkValid();
      return ArrayOfShortNode.this.getValueAt(getIndex());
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
    public void setNumber(Number value) throws DAInvalidTypeException, DAInvalidValueException {
      setValue(value);
    }


    /**
     * @overriden
     */
    public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException {
      checkValid();
      checkType(Short.class, value);
      ArrayOfShortNode.this.setValueAt(getIndex(), ((Number)value).shortValue());
    }


    /**
     * @overriden
     */
    public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
      // Computed on the first call and then reused. It combines the prototype's limits, unit and
      // fixed-point settings with this element's own default from getDefaultForIndex.
      if(m_attributes == null) {
        m_attributes = new DANumberAttributes(
          m_prototypeNode.getNumberAttributes().getMinValue(),
          m_prototypeNode.getNumberAttributes().getMaxValue(),
          getDefaultForIndex(getIndex()),
          m_prototypeNode.getNumberAttributes().getPhysicalUnit(),
          m_prototypeNode.getNumberAttributes().getFixedPointBase(),
          m_prototypeNode.getNumberAttributes().getFixedPointPosition()
          );
      }
      return m_attributes;
    }

  }

}
