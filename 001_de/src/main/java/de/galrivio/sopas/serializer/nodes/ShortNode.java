package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * A node that contains a short basic type.
 */
final class ShortNode extends NumberNode {

    /**
     * Inclusive bounds taken from the attributes and narrowed to short. checkRange compares every
     * new value against them.
     */
    private final short m_minVal;
    private final short m_maxVal;

    private short m_primitiveValue;

    /**
     * A cached value when requested as Object.
     */
    private Short m_objectValue;

    /**
     * Constructs a new node with no parent and not name.
     * The new object contains the default value.
     * 
     * @param attributes DA Node attributes.
     */
	ShortNode(IDANumberAttributes attributes) {
        super(attributes);
        
        m_primitiveValue = attributes.getDefaultValue().shortValue();
        m_minVal = attributes.getMinValue().shortValue();
        m_maxVal = attributes.getMaxValue().shortValue();
        m_objectValue = null;
    }

	/**
	 * Initializes the basic object with name and parent 
	 * and sets the default value.
	 *  
	 * @param attributes Node attributes.
	 * @param parent The parent node.
	 * @param name Name within the parent node.
	 */
    ShortNode(IDANumberAttributes attributes, IInternalNode parent, String name) {
        super(parent, name, attributes);
        
        m_minVal = attributes.getMinValue().shortValue();
        m_maxVal = attributes.getMaxValue().shortValue();
        
        m_primitiveValue = attributes.getDefaultValue().shortValue();
        m_objectValue = null;
    }

    /**
     * {@inheritDoc}
     */
    public Number getNumber() throws DAInvalidTypeException {
         // The boxed value is cached lazily. setShort resets it to null, so the next call reboxes
         // the current primitive.
         if(m_objectValue == null) {
            m_objectValue = m_primitiveValue;
        }
        return m_objectValue;
    }

    /**
     * {@inheritDoc}
     */
	public void setNumber(Number number) throws DAInvalidTypeException,
			DAInvalidValueException {
        setValue(number);
	}

    /**
     * {@inheritDoc}
     */
    public Object getValue() throws DAInvalidTypeException {
        return getNumber();
    }

    /**
     * {@inheritDoc}
     */
    public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException {
        // The cast to Number relies on checkType having accepted the value.
        checkType(Short.class, value);
        short l_shortValue = ((Number) value).shortValue();
        setShort(l_shortValue);
        // This has to follow setShort, because setShort clears the cache. Assigning earlier would
        // leave m_objectValue null.
        m_objectValue = l_shortValue;
    }

	/**
	 * Returns the primitive value of this node.
	 */
	short getShort() {
		return m_primitiveValue;
	}

	/**
	 * Sets the primitive value of this node after checking its range.
	 */
	void setShort(short value) throws DAInvalidTypeException, DAInvalidValueException {
        // The check comes before the assignment. An out-of-range value then leaves the node
        // unchanged and notifies no listener.
        checkRange(value);
        m_primitiveValue = value; 
        m_objectValue = null;
        getListenerSupport().valueChanged(this);
    }

    /**
     * Checks the range of a new value.
     * 
     * @param newValue The new value.
     * @throws DAInvalidValueException If the new value is out of range.
     */
    private void checkRange(short newValue) throws DAInvalidTypeException, DAInvalidValueException {
        // Both bounds are inclusive. With min -10 and max 10, the values -10 and 10 pass and 11
        // throws "Value too high".
        if (newValue < m_minVal) {
            throw new DAInvalidValueException("Value too low");
        } else if (newValue > m_maxVal) {
            throw new DAInvalidValueException("Value too high");
        }
    }
}
