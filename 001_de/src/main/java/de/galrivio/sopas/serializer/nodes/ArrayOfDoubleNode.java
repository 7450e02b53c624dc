package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.apiimpl.DANumberAttributes;

import java.util.Arrays;

/**
 * This implementation holds a array of doubles.
 */
final class ArrayOfDoubleNode extends ArrayOfBasicTypeNode {

    private final DoubleNode m_prototypeNode;

    private final double[] m_defaultValues;

    /** Holds the values */
    private double[] m_values;

    /**
     * Use for root node.
     *
     * @param attributes
     *            the attributes of the array
     * @param prototypeNode
     *            the prototype node of the elements
     * @param defaultValues
     *            the default values of the elements of this array
     */
    ArrayOfDoubleNode(IDAArrayAttributes attributes, DoubleNode prototypeNode,
            double[] defaultValues) {
        super(attributes);
        m_defaultValues = defaultValues;
        m_prototypeNode = prototypeNode;
        // Both fields must be assigned and checked before the length is set, because filling new
        // slots reads m_defaultValues and m_prototypeNode.
        validateMembers();
        // A fixed-length array always starts at its maximum length. Otherwise it starts with as
        // many elements as there are default values.
        setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength()
                : defaultValues.length);
    }

    /**
     * Use used to Copy of an template node or for children.
     *
     * @param attributes
     *            the attributes of the array
     * @param prototypeNode
     *            the prototype node of the elements
     * @param defaultValues
     *            the default values of the elements of this array
     * @param parent
     *            the parent node of this instance
     * @param name
     *            the name of this node
     */
    ArrayOfDoubleNode(IDAArrayAttributes attributes, DoubleNode prototypeNode,
            double[] defaultValues, IInternalNode parent, String name) {
        super(attributes, parent, name);
        m_defaultValues = defaultValues;
        m_prototypeNode = prototypeNode;
        // Same order as the root constructor: check the fields before sizing.
        validateMembers();
        setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength()
                : defaultValues.length);
    }

    /**
     * Set a value
     *
     * @param idx
     *            the index of the element of this array.
     * @param val
     *            the new value for this element.
     * @throws DAInvalidValueException
     *             if a invalid value was set.
     * @throws DAInvalidTypeException
     *             if invalid Type was set.
     */
    void setValueAt(int idx, double val) throws DAInvalidValueException,
    DAInvalidTypeException {
        // check value
        m_prototypeNode.setDouble(val);
        // all ok
        m_values[idx] = val;
        // Listeners receive the array node, not the element. If setDouble rejects the value, this
        // point is never reached and the stored value stays unchanged.
        getListenerSupport().valueChanged(this);
    }

    /**
     * Get a value
     *
     * @param idx
     *            the index of the element of this array.
     * @return the value of this element.
     */
    double getValueAt(int idx) {
        return m_values[idx];
    }

    /**
     * Returns the live array, not a copy. Writes into it skip the value check and the listener
     * notification.
     */
    double[] getValues() {
        return m_values;
    }

    @Override
    final ArrayOfBasicTypeNode.BasicTypeElementNode createNewElement(int index) {
        return new DoubleElementNode(index);
    }

    @Override
    final void resizeValues(int newLen) {
        try {
            // Old values are kept up to the smaller of the old and new lengths.
            double[] l_newValues = new double[newLen];
            if (m_values != null) {
                System.arraycopy(m_values, 0, l_newValues, 0, Math.min(m_values.length,
                        newLen));
            }
            // m_values still holds the old array here, so getArrayLength reports the old length
            // and only the new tail is filled. Example: growing from 3 to 5 fills indices 3 and 4.
            if (newLen > getArrayLength()) {
                fillWithDefaults(l_newValues, getArrayLength(), newLen);
            }
            // Assigned last so that getArrayLength above still sees the old array.
            m_values = l_newValues;
        } catch (DAInvalidTypeException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final int getArrayLength() throws DAInvalidTypeException {
        // m_values kann null sein, wenn die Länge des Arrays während
        // der Konstruktion (bevor m_values gesetzt wurde) zugegriffen wird
        return getValues() != null ? getValues().length : 0;
    }

    @Override
    public Object clone() {
        ArrayOfDoubleNode l_ret = (ArrayOfDoubleNode) super.clone();
        // The values are copied so a clone can change independently. The defaults and the
        // prototype stay shared.
        l_ret.m_values = m_values.clone();
        return l_ret;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj == this) {
                return true;
            } else if (obj == null) {
                return false;
            } else if (! (obj instanceof IDANode)) {
                return false;
            } else if (Util.resolveDelegate((IDANode) obj) instanceof ArrayOfDoubleNode) {
                // Arrays.equals compares the bit patterns of the doubles, so NaN equals NaN here
                // while 0.0 and -0.0 differ.
                return Arrays.equals(m_values, ((ArrayOfDoubleNode) Util
                        .resolveDelegate((IDANode) obj)).m_values);
            } else if (obj instanceof IDANode && ((IDANode) obj).isArray()
                    && getArrayLength() == ((IDANode) obj).getArrayLength()) {
                // Any other array of equal length matches only if every child is a Double with the
                // same value. This test uses !=, so NaN never matches and 0.0 equals -0.0.
                for (int i = 0; i < getArrayLength(); i++) {
                    IDANode l_objChild = ((IDANode) obj).getChild(Integer.toString(i));
                    if (!l_objChild.isNumber()
                            || !(l_objChild.getNumber() instanceof Double)
                            || l_objChild.getNumber().doubleValue() != m_values[i]) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (DAException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks if the Members 'm_prototypeNode' and 'm_defaultValues' are not null.
     *
     * @throws NullPointerException
     *             if 'm_prototypeNode' or 'm_defaultValues' is null.
     */
    private void validateMembers() {
        if ((m_prototypeNode == null) || m_defaultValues == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Indices past the end of m_defaultValues fall back to the prototype's default.
     */
    private double getDefaultForIndex(int index) {
        if (m_defaultValues.length > index) {
            return m_defaultValues[index];
        }
        try {
            return m_prototypeNode.getNumberAttributes().getDefaultValue().doubleValue();
        } catch (DAInvalidTypeException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Example: with 4 defaults, fromIndex 2 and toIndex 6, the middle is 4. Indices 2 and 3 are
     * copied from the defaults and indices 4 and 5 get the prototype default. If toIndex is below
     * the number of defaults, the middle equals toIndex and nothing is filled.
     */
    private void fillWithDefaults(double[] dst, int fromIndex, int toIndex) {
        // Die Werte bis zur Länge von m_defaultValues holen sich aus diesem Array
        final int l_middleIndex = Math
                .min(Math.max(m_defaultValues.length, fromIndex), toIndex);
        if (l_middleIndex - fromIndex > 0) {
            System.arraycopy(m_defaultValues, fromIndex, dst, fromIndex,
                    l_middleIndex - fromIndex);
        }
        // Rest wird mit dem Default des Prototypknotens gefüllt
        if (toIndex - l_middleIndex > 0) {
            try {
                Arrays.fill(dst, l_middleIndex, toIndex, m_prototypeNode
                        .getNumberAttributes().getDefaultValue().doubleValue());
            } catch (DAInvalidTypeException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    final class DoubleElementNode extends BasicTypeElementNode {
        /**
         * Stores the NumberAttributes of this node. Is specially needed for calculations and
         * informations not publicated at the DaTree.
         */
        private IDANumberAttributes m_attributes = null;

        /**
         * The constructor.
         *
         * @param idx ArrayElementIndex
         */
        public DoubleElementNode(int idx) {
            super(idx);
        }

        @Override
        public boolean isNumber() {
            return true;
        }

        @Override
        public Number getNumber() throws DAInvalidTypeException {
            checkValid();
            return getValueAt(getIndex());
        }

        @Override
        public Object getValue() throws DAInvalidTypeException {
            return getNumber();
        }

        @Override
        public void setNumber(Number value) throws DAInvalidTypeException,
                DAInvalidValueException {
            setValue(value);
        }

        @Override
        public void setValue(Object value) throws DAInvalidTypeException,
                DAInvalidValueException {
            checkValid();
            // The type is checked before narrowing, so only Double values are accepted.
            checkType(Double.class, value);
            ArrayOfDoubleNode.this.setValueAt(getIndex(), ((Number) value).doubleValue());
        }

        @Override
        public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
            // Built once per element and cached. Range, unit and fixed-point data come from the
            // prototype, and the default comes from this element's index.
            if (m_attributes == null) {
                m_attributes = new DANumberAttributes(m_prototypeNode
                        .getNumberAttributes().getMinValue(), m_prototypeNode
                        .getNumberAttributes().getMaxValue(), getDefaultForIndex(getIndex()),
                        m_prototypeNode.getNumberAttributes().getPhysicalUnit(),
                        m_prototypeNode.getNumberAttributes().getFixedPointBase(),
                        m_prototypeNode.getNumberAttributes().getFixedPointPosition());
            }
            return m_attributes;
        }
    }
}
