/*
 * Number node holding a signed 64-bit value limited to the inclusive minimum and maximum from its
 * attributes. It starts at the attribute default. The value is kept as a primitive. getNumber
 * boxes it on demand and caches the Long until setLong clears the cache. setNumber and setValue
 * both go through the type check and then setLong, which checks the range, stores the value and
 * notifies listeners.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * Node for 64bit signed numbers
 */
final class LongNode extends NumberNode {

    private final long m_minVal;
    private final long m_maxVal;

    private long m_primitiveValue;
    private Long m_objectValue;

    LongNode(IDANumberAttributes attributes) {
        super(attributes);
        // The default value is not checked against the range.
        m_primitiveValue = attributes.getDefaultValue().longValue();
        m_minVal = attributes.getMinValue().longValue();
        m_maxVal = attributes.getMaxValue().longValue();
        m_objectValue = null;
    }

    LongNode(IDANumberAttributes attributes, IInternalNode parent, String name) {
        super(parent, name, attributes);
        m_minVal = attributes.getMinValue().longValue();
        m_maxVal = attributes.getMaxValue().longValue();
        m_primitiveValue = attributes.getDefaultValue().longValue();
        m_objectValue = null;
    }

    @Override
    public Number getNumber() throws DAInvalidTypeException {
        if (m_objectValue == null) {
            m_objectValue = Long.valueOf(m_primitiveValue);
        }
        return m_objectValue;
    }

    @Override
    public void setNumber(Number number) throws DAInvalidTypeException, DAInvalidValueException {
        setValue(number);
    }

    @Override
    public Object getValue() throws DAInvalidTypeException {
        return getNumber();
    }

    @Override
    public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException {
        checkType(Long.class, value);
        long l_longValue = ((Number) value).longValue();
        setLong(l_longValue);
        // setLong has just cleared the cache; refilling it here lets the next getNumber reuse this
        // Long. Listeners were already notified before this line.
        m_objectValue = Long.valueOf(l_longValue);
    }

    long getLong() {
        return m_primitiveValue;
    }

    void setLong(long value) throws DAInvalidTypeException, DAInvalidValueException {
        // The range is checked before storing, so a rejected value leaves the old value in place
        // and sends no notification. For example, with min 0 and max 100, setLong(101) throws
        // "Value too high".
        checkRange(value);
        this.m_primitiveValue = value;
        this.m_objectValue = null;
        this.getListenerSupport().valueChanged(this);

    }

    private void checkRange(long newValue) throws DAInvalidTypeException, DAInvalidValueException {
        // Both bounds are inclusive: with min 0, a value of 0 passes and -1 throws "Value too
        // low".
        if (newValue < m_minVal) {
            throw new DAInvalidValueException("Value too low");
        }
        if (newValue > m_maxVal) {
            throw new DAInvalidValueException("Value too high");
        }
    }
}
