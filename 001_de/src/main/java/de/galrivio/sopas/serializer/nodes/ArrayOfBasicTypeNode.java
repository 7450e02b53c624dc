/*
 * Base for arrays of basic-type values whose storage is held by a subclass, which also exposes
 * each value as an element node. Element nodes are created lazily on the first getChild(int) and
 * cached in m_elements, so repeated lookups return the same object. Resizing first resizes the
 * value storage through resizeValues and then trims or extends the cache. Cached nodes beyond the
 * new length are marked invalid, so later use of them fails. Subclasses supply resizeValues and
 * createNewElement, and the length is read from getArrayLength.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDANode;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for arrays of basic types, like integer mostly only supporting access to their
 * values using the method defined in {@link IDANode} (getNumber(), setNumber(Number)).
 */
abstract class ArrayOfBasicTypeNode extends NodeAdapter {

    /**
     * All elements are of the arrays are instances of {@link BasicTypeElementNode subclasses}.
     */
    abstract class BasicTypeElementNode extends NodeAdapter {

        /**
         * Fixed position within the array; the node's name is this index in decimal.
         */
        private final int m_idx;
        private boolean m_valid;

        BasicTypeElementNode(int idx) {
            super(ArrayOfBasicTypeNode.this, Integer.toString(idx));
            m_idx = idx;
            m_valid = true;
        }

        final void setInvalid() {
            m_valid = false;
        }

        @Override
        public final boolean isBasicType() {
            return true;
        }

        final int getIndex() {
            return m_idx;
        }

        /**
         * Throws once setInvalid has been called, so a holder of an element dropped by a shrink
         * gets IllegalStateException instead of reaching a removed index.
         */
        final void checkValid() {
            if (!m_valid) {
                throw new IllegalStateException("Node is not valid any more");
            }
        }
    }

    private final IDAArrayAttributes m_attributes;

    /**
     * Null until the first getChild(int); afterwards it has the array's length, with null slots
     * for elements not yet requested.
     */
    private BasicTypeElementNode[] m_elements;

    ArrayOfBasicTypeNode(IDAArrayAttributes attributes) {
        if (attributes == null) {
            throw new NullPointerException();
        }
        m_attributes = attributes;
    }

    /**
     * Constructor
     *
     * @param attributes the array attributes
     * @param parent the parent node
     * @param name the name of this node
     */
    ArrayOfBasicTypeNode(IDAArrayAttributes attributes, IInternalNode parent, String name) {
        super(parent, name);
        if (attributes == null) {
            throw new NullPointerException();
        }
        m_attributes = attributes;
    }

    @Override
    public final IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException {
        return m_attributes;
    }

    @Override
    public final boolean isArray() {
        return true;
    }

    @Override
    public final void setArrayLength(int newLen) throws DAInvalidValueException, DAInvalidTypeException {
        // Fixed-length arrays cannot be resized; listeners are notified only after both the values
        // and the element cache have been resized.
        if (getArrayAttributes().isFixedLength()) {
            throw new DAInvalidTypeException();
        }
        setArrayLength0(newLen);
        getListenerSupport().valueChanged(this);
    }

    /**
     * resize this array.
     * 
     * @param newLen the new length
     */
    final void setArrayLength0(int newLen) {
        // No fixed-length check or listener notification happens here, so callers using this
        // directly bypass both.
        resizeValues(newLen);
        resetElements(newLen);
    }

    /**
     * resize the internal value array.
     * 
     * @param newLen the new length
     */
    abstract void resizeValues(int newLen);

    private void resetElements(int newLen) {
        // With no cache yet there is nothing to adjust; getChild later allocates it at the current
        // length.
        if (m_elements != null) {
            BasicTypeElementNode[] newElements = new BasicTypeElementNode[newLen];
            if (m_elements != null) {
                System.arraycopy(m_elements, 0, newElements, 0, Math.min(m_elements.length, newElements.length));
                // Shrinking from 5 to 3 invalidates cached elements 3 and 4, while elements 0 to 2
                // stay the same objects.
                for (int i = newLen; i < m_elements.length; i++) {
                    if (m_elements[i] != null) {
                        m_elements[i].setInvalid();
                    }
                }
            }
            m_elements = newElements;
        }
    }

    @Override
    public final List<IDANode> getChildren() throws DAInvalidTypeException {
        try {
            // Each getChild(i) creates any missing element node, so listing the children fills the
            // whole cache.
            ArrayList<IDANode> ret = new ArrayList<IDANode>(getArrayLength());
            for (int i = 0; i < getArrayLength(); i++) {
                ret.add(getChild(i));
            }
            return ret;
        } catch (NumberFormatException e) {
            throw new IllegalStateException(e);
        } catch (DAInvalidValueException e) {
            throw new IllegalStateException(e);
        } catch (DAInvalidPathException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final IDANode getChild(String path) throws DAInvalidPathException, DAInvalidTypeException {
        try {
            // The path must be a decimal index; text such as "a" fails to parse and becomes
            // DAInvalidPathException.
            return getChild(Integer.parseInt(path));
        } catch (NumberFormatException e) {
            throw new DAInvalidPathException(e);
        } catch (DAInvalidValueException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final IDANode getChild(String[] path) throws DAInvalidPathException, DAInvalidTypeException {
        // Paths of more or fewer than one segment are handled by the inherited implementation.
        if (path.length != 1) {
            return super.getChild(path);
        } else {
            return getChild(path[0]);
        }
    }

    @Override
    public Object clone() {
        ArrayOfBasicTypeNode ret = (ArrayOfBasicTypeNode) super.clone();
        if (m_elements != null) {
            // The copy gets an empty cache of the same length, so its element nodes are created on
            // demand instead of reusing the original's, which belong to the original array.
            ret.m_elements = new BasicTypeElementNode[m_elements.length];
        }
        return ret;
    }

    final BasicTypeElementNode getChild(int index) throws DAInvalidTypeException, DAInvalidValueException, DAInvalidPathException {
        // With length 4, index 4 or -1 gives DAInvalidPathException before the cache is touched.
        if ((index < 0) || (index >= getArrayLength())) {
            throw new DAInvalidPathException();
        }
        if (m_elements == null) {
            m_elements = new BasicTypeElementNode[getArrayLength()];
        }
        if (m_elements[index] == null) {
            m_elements[index] = createNewElement(index);
        }
        return m_elements[index];
    }

    abstract BasicTypeElementNode createNewElement(int idx);


}
