/*
 * Holds child nodes as the elements of an array and keeps them in step with the array attributes.
 * The element array starts empty and grows or shrinks only through setArrayLength, which checks
 * the attributes, creates new trailing elements through the element creator, keeps the existing
 * prefix and notifies listeners. setChildren replaces all elements at once after checking their
 * count, parent and name. A path is resolved by reading its first segment as an index and handing
 * the remaining segments to that child, and clone copies every element and points it at the copy.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDANode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Node implementation holding other Nodes as its elements.
 */
final class ArrayNode extends NodeAdapter {

    /**
     * Shared zero-length start value; it is never written into, because m_elements is only ever
     * replaced by a newly allocated array.
     */
    private final static IInternalNode[] EMPTY_ARRAY = new IInternalNode[0];

    private final IDAArrayAttributes m_attributes;
    private IArrayElementCreator m_elementCreator;
    /**
     * Element i has this node as parent and the name Integer.toString(i), which setChildren
     * enforces; the whole array is swapped out on resize, setChildren and clone.
     */
    private IInternalNode[] m_elements;

    /**
     * Constructor for root array.
     * 
     * @param attributes
     *            array attributes (owned)
     * @param elementCreator
     *            element creator
     */
    ArrayNode(IDAArrayAttributes attributes, IArrayElementCreator elementCreator) {
        if ((attributes == null) || (elementCreator == null)) {
            throw new NullPointerException();
        }
        m_attributes = attributes;
        m_elementCreator = elementCreator;
        m_elements = EMPTY_ARRAY;
    }

    /**
     * Constructor.
     * 
     * @param attributes
     *            array attributes (owned)
     * @param elementCreator
     *            element creator
     * @param parent
     *            the parent (non-null)
     * @param name
     *            the name (non-null)
     */
    ArrayNode(IDAArrayAttributes attributes, IArrayElementCreator elementCreator, IInternalNode parent, String name) {
        super(parent, name);
        if ((attributes == null) || (elementCreator == null)) {
            throw new NullPointerException();
        }
        m_attributes = attributes;
        m_elementCreator = elementCreator;
        m_elements = EMPTY_ARRAY;
    }

    protected IInternalNode[] getInternaleChildren() {
        return m_elements;
    }

    protected IArrayElementCreator getElementCreator() {
        return m_elementCreator;
    }

    @Override
    public boolean isArray() {
        return true;
    }

    @Override
    public IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException {
        return m_attributes;
    }

    @Override
    public List<IDANode> getChildren() {
        List<IDANode> retList = new ArrayList<IDANode>();
        for (IInternalNode node : m_elements) {
            retList.add(node);
        }
        return retList;
    }

    @Override
    public IDANode getChild(String path) throws DAInvalidPathException, DAInvalidTypeException {
        // The string form is turned into segments by the inherited resolvePath and then handled by
        // the array overload.
        return getChild(resolvePath(path));
    }

    /**
     * Only get a child -- throws index out of bounds exception
     * 
     * @param index
     *            the index
     * @return the child
     */
    IDANode getChild(int index) {
        // No bounds check here; the String[] overload turns the resulting
        // ArrayIndexOutOfBoundsException into DAInvalidPathException.
        return m_elements[index];
    }

    @Override
    public IDANode getChild(String[] path) throws DAInvalidPathException, DAInvalidTypeException {
        IDANode child = null;
        try {
            // The first segment must be a decimal index; for path {"2", "x"} element 2 is picked
            // and then asked for "x".
            int idx = Integer.parseInt(path[0]);
            child = getChild(idx);
        } catch (NumberFormatException e) {
            throw new DAInvalidPathException();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new DAInvalidPathException();
        }

        if (path.length < 1) {
            throw new DAInvalidPathException();
        } else if (path.length == 1) {
            return child;
        }

        // Drops the consumed index segment so the child resolves only the remainder.
        String[] childPath = new String[path.length - 1];
        System.arraycopy(path, 1, childPath, 0, childPath.length);
        return child.getChild(childPath);
    }

    @Override
    public int getArrayLength() {
        return m_elements.length;
    }

    @Override
    public void setArrayLength(int length) throws DAInvalidValueException, DAInvalidTypeException {
        // Fixed-length arrays reject any change as a type error, before the range checks give
        // value errors.
        if (m_attributes.isFixedLength()) {
            throw new DAInvalidTypeException();
        }
        if (length < 0) {
            throw new DAInvalidValueException("Value too low");
        }
        // With a maximum length of 10, a request for 11 fails here and the array is left
        // unchanged.
        if (length > m_attributes.getMaxLength()) {
            throw new DAInvalidValueException("Value too high");
        }
        // An unchanged length returns early, so listeners are notified only on a real change.
        if (length == getArrayLength()) {
            return;
        }
        IInternalNode[] newElements = new IInternalNode[length];

        // values must be allocated when growing
        if (length > getArrayLength()) {
            // Only positions beyond the old length get new elements; growing from 3 to 5 calls the
            // creator for indices 3 and 4, while 0 to 2 are copied below.
            for (int i = getArrayLength(); i < length; i++) {
                newElements[i] = (IInternalNode) m_elementCreator.createNewElement(this, i);
            }
        }

        // Taking the smaller length covers both directions: shrinking from 5 to 2 copies elements
        // 0 and 1 and drops the rest.
        System.arraycopy(m_elements, 0, newElements, 0, Math.min(m_elements.length, newElements.length));
        m_elements = newElements;

        getListenerSupport().valueChanged(this);
    }

    /**
     * replace the list of children with the given array. The elements parent must be this array,
     * their names must be be the correct array position (0..getArrayLength()-1). The number of
     * children must not be greater than the maximum array size (attributes).
     * 
     * @param children
     *            the new children, non-null.
     */
    void setChildren(IInternalNode[] children) {
        // A fixed-length array needs exactly its default length, while a variable one accepts
        // anything up to its maximum.
        if ((m_attributes.isFixedLength() && children.length != m_attributes.getDefaultLength())
                || (!m_attributes.isFixedLength() && children.length > m_attributes.getMaxLength())) {
            throw new IllegalArgumentException("Invalid number of elements: " + children.length);
        }
        for (int i = 0; i < children.length; i++) {
            if (children[i].getParent() != this) {
                throw new IllegalArgumentException("Element's parent must be this Node");
            }
            if (!Integer.toString(i).equals(children[i].getName())) {
                throw new IllegalArgumentException("Element's name is not the expected array identifier.");
            }
        }
        // Copies into a new array, so later writes to the caller's array do not change this node.
        m_elements = new IInternalNode[children.length];
        System.arraycopy(children, 0, m_elements, 0, children.length);
        getListenerSupport().valueChanged(this);
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj instanceof ArrayNode) {
                // Two ArrayNodes are equal when their elements are pairwise equal by the elements'
                // own equals.
                return Arrays.equals(m_elements, ((ArrayNode) obj).m_elements);
            } else if (obj instanceof IDANode) {
                // Any other array node is compared through its list of children.
                if (((IDANode) obj).isArray() && getChildren().equals(((IDANode) obj).getChildren())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (DAInvalidTypeException e) {
            throw new IllegalStateException();
        }
    }

    @Override
    public Object clone() {
        // The inherited clone still shares the element array, so it is replaced before the copy is
        // returned.
        ArrayNode ret = (ArrayNode) super.clone();
        ret.m_elements = new IInternalNode[m_elements.length];
        for (int i = 0; i < ret.m_elements.length; i++) {
            IInternalNode newElement = (IInternalNode) m_elements[i].clone();
            // Each copied element is re-parented to the copy, so it no longer points at this node.
            newElement.setParent(ret);
            ret.m_elements[i] = newElement;
        }
        return ret;
    }

}
