/*
 * Stores an array of longs as a primitive array, with child element nodes serving as views of
 * single slots. Values written through an element are checked by the scalar prototype node before
 * the slot changes and listeners are notified. Resizing keeps the common prefix, then fills new
 * slots from per-index defaults and, past those, from the prototype's default. Equality uses a raw
 * array comparison with another long array node, or an element-wise Long comparison with any array
 * node of the same length.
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

final class ArrayOfLongNode extends ArrayOfBasicTypeNode {
  
  /**
   * Checks each stored value and provides the shared range, unit and fallback default.
   */
  private final LongNode m_prototypeNode;
  /**
   * Default per index; any index at or after its length uses the prototype's default.
   */
  private final long[] m_defaultValues;
  
  /**
   * Null until the first resize; its length is the array length reported to callers.
   */
  private long[] m_values;
  
  ArrayOfLongNode(IDAArrayAttributes attributes, LongNode prototypeNode, long[] defaultValues) {
    super(attributes);
    this.m_defaultValues = defaultValues;
    this.m_prototypeNode = prototypeNode;
    // Throws a NullPointerException if either the prototype or the defaults are missing.
    validateMembers();
    // Fixed-length arrays get their maximum length; variable-length ones get the number of
    // defaults.
    setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength() : defaultValues.length);
  }
  
  ArrayOfLongNode(IDAArrayAttributes attributes, LongNode prototypeNode, long[] defaultValues, IInternalNode parent, String name) {
    super(attributes, parent, name);
    this.m_defaultValues = defaultValues;
    this.m_prototypeNode = prototypeNode;
    validateMembers();
    setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength() : defaultValues.length);
  }
  
  void setValueAt(int idx, long val)
    throws DAInvalidValueException
         , DAInvalidTypeException 
  {
    // Checking comes first, so an exception leaves the stored value unchanged and no event is
    // fired.
    m_prototypeNode.setLong(val);
    m_values[idx] = val;
    getListenerSupport().valueChanged(this);
  }
  
  long getValueAt(int idx) {
    return m_values[idx];
  }
  
  long[] getValues() {
    return m_values;
  }
  
  final ArrayOfBasicTypeNode.BasicTypeElementNode createNewElement(int index) {
    return new LongElementNode(index);
  }
  
  /**
   * Example: old length 3, one default and newLen 5 keep slots 0 to 2 and give slots 3 to 4 the
   * prototype default, because no default covers them.
   */
  final void resizeValues(int newLen /*>=0*/) {
    try {
      long[] l_newValues = new long[newLen];
      if (m_values != null) {
        System.arraycopy(m_values, 0, l_newValues, 0, Math.min(m_values.length, newLen));
      }
      // getArrayLength still reports the old length here, since the new array is only assigned on
      // the next line.
      if (newLen > getArrayLength()) {
        fillWithDefaults(l_newValues, getArrayLength(), newLen);
      }
      m_values = l_newValues;
    } catch (DAInvalidTypeException e) {
      throw new IllegalStateException(e);
    }
  }
  
  public final int getArrayLength() 
    throws DAInvalidTypeException 
  {
    // Returns 0 while no array has been allocated.
    return getValues() != null ? getValues().length : 0;
  }
  
  public Object clone() {
    ArrayOfLongNode l_ret = (ArrayOfLongNode)super.clone();
    // Copies the values so the clone and this node can be changed on their own.
    l_ret.m_values = m_values.clone();
    return l_ret;
  }
  
  public boolean equals(Object obj) {
    try {
      if (obj == this ) {
        return true;
      } else if (obj == null) {
        return false;
      } else if (obj instanceof IDANode == false ) {
        return false;
      } else if (Util.resolveDelegate((IDANode)obj) instanceof ArrayOfLongNode) {
        return Arrays.equals(m_values, ((ArrayOfLongNode)Util.resolveDelegate((IDANode)obj)).m_values);
      } else if (obj instanceof IDANode && ((IDANode) obj).isArray() 
                 && getArrayLength() == ((IDANode) obj).getArrayLength()) {
        for (int i = 0; i < getArrayLength(); i++) {
          IDANode l_objChild = ((IDANode) obj).getChild(Integer.toString(i));
          // The boxed value must be a Long; an Integer child with the same numeric value counts as
          // unequal.
          if (!l_objChild.isNumber() || !(l_objChild.getNumber() instanceof Long) || l_objChild.getNumber().longValue() != m_values[i]) {
            return false;
          }
        }
        return true;
      } else  {
        return false;
      }
    } catch (DAException e) {
      throw new IllegalStateException(e);
    }
  }
  
  private void validateMembers() {
    if (m_prototypeNode == null || m_defaultValues == null) {
      throw new NullPointerException(); 
    } else {
      return; // nothing to do - as expected
    }
  }
  
  /**
   * Per-index default when one exists, otherwise the prototype's default, matching what a resize
   * stores in that slot.
   */
  private long getDefaultForIndex(int index) {
    if (m_defaultValues.length > index) {
      return m_defaultValues[index];
    }
    try {
      return m_prototypeNode.getNumberAttributes().getDefaultValue().longValue();
    } catch (DAInvalidTypeException e) {
      throw new IllegalStateException(e);
    }
  }
  
  private void fillWithDefaults(long[] dst, int fromIndex, int toIndex) {
    // 1st step: copy defaults
    int l_middleIndex = Math.min(Math.max(m_defaultValues.length, fromIndex), toIndex);
    if (l_middleIndex - fromIndex > 0) {
      System.arraycopy(m_defaultValues, fromIndex, dst, fromIndex, l_middleIndex-fromIndex);
    }      
    // 2nd step: fill remaining with prototypes default value...
    if (toIndex - l_middleIndex > 0){
      try {
        Arrays.fill(dst, l_middleIndex, toIndex, m_prototypeNode.getNumberAttributes().getDefaultValue().longValue());
      } catch (DAInvalidTypeException e) {
        throw new IllegalStateException(e);
      }
    }
  }
  
  final class LongElementNode 
    extends ArrayOfBasicTypeNode.BasicTypeElementNode
  {
    
    /**
     * Computed on first request and cached for this element.
     */
    private IDANumberAttributes m_attributes = null;
    
    public LongElementNode(int idx) {
      super(idx);
    }
    
    public boolean isNumber() {
      return true;
    }
    
    public Number getNumber()
      throws DAInvalidTypeException {
      checkValid();
      // Boxes the live value of this element's slot in the enclosing array.
      return (Long)ArrayOfLongNode.this.getValueAt(getIndex());
    }
    
    public Object getValue()
      throws DAInvalidTypeException {
      return getNumber();
    }
    
    public void setNumber(Number value)
      throws  DAInvalidTypeException
            , DAInvalidValueException {
      setValue(value); 
    }
    
    public void setValue(Object value)
      throws  DAInvalidTypeException
            , DAInvalidValueException {
      checkValid();
      // The value must pass the Long type check before longValue is stored through the outer node.
      checkType(Long.class, value);
      ArrayOfLongNode.this.setValueAt(getIndex(), ((Number)value).longValue());
    }
    
    public IDANumberAttributes getNumberAttributes()
      throws DAInvalidTypeException {
      if (m_attributes == null) {
        // Uses the prototype's limits, unit and fixed-point settings with the default for this
        // element's index.
        m_attributes = new DANumberAttributes(m_prototypeNode.getNumberAttributes().getMinValue()
                                            , m_prototypeNode.getNumberAttributes().getMaxValue()
                                            , getDefaultForIndex(getIndex())
                                            , m_prototypeNode.getNumberAttributes().getPhysicalUnit()
                                            , m_prototypeNode.getNumberAttributes().getFixedPointBase()
                                            , m_prototypeNode.getNumberAttributes().getFixedPointPosition());
      }
      return m_attributes;
    }
  }
}
