/*
 * Lets callers grow, shrink and reorder a variable-length array node within its maximum length.
 * The constructor unwraps a LazyNode to its delegate and picks one inner helper by node class: one
 * for ArrayNode, which holds child nodes, and one each for byte, int, short and long value arrays.
 * The outer methods check capacity and index bounds, then forward to that helper. The ArrayNode
 * helper edits a list copy of the children and writes it back with setChildren; the primitive
 * helpers resize the value array with setArrayLength and shift values by copying. Each insert
 * fills its slot from the element's default, and with overwriteLast a full array loses its last
 * element to make room.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDAFlexArrayHelper;
import de.galrivio.sopas.device.api.IDANode;

import java.util.LinkedList;

/**
 * This class is for easy modification of flex arrays
 *
 */
public final class FlexArrayHelper implements IDAFlexArrayHelper {

    /**
     * Kind-specific helper chosen once in the constructor; every count, limit and edit below is
     * read from or applied through it, so the outer class keeps no state of its own.
     */
    private final IDAFlexArrayHelper m_delegate;

    /**
     * Checks run in this order: null, not an array, then fixed length, each raising
     * DAInvalidTypeException. isArray and getArrayAttributes are asked of the node as passed,
     * before any LazyNode is unwrapped, so a lazy wrapper must answer them itself.
     */
    public FlexArrayHelper(IDANode arrayNode) throws DAInvalidTypeException {
        if (arrayNode == null) {
            throw new DAInvalidTypeException("The node must not be null");
        }
        if (!arrayNode.isArray()) {
            throw new DAInvalidTypeException("The given node is not of type array");
        }
        // Only arrays whose attributes are not fixed-length get a helper; a fixed-length array
        // falls to the final else and is rejected, since its length must not change.
        if (!arrayNode.getArrayAttributes().isFixedLength()) {
            // A LazyNode is replaced by its delegate so the instanceof tests below see the
            // concrete node class; the helper is then built on the delegate, which is also what
            // getIDANode returns later.
            if (arrayNode instanceof LazyNode) {
                arrayNode = ((LazyNode) arrayNode).getDelegate();
            }
            if (arrayNode instanceof ArrayNode) {
                m_delegate = new ArrayNodeFlexArrayHelper((ArrayNode) arrayNode);
            } else if (arrayNode instanceof ArrayOfByteNode) {
                m_delegate = new ByteArrayNodeFlexArrayHelper((ArrayOfByteNode) arrayNode);
            } else if (arrayNode instanceof ArrayOfIntegerNode) {
                m_delegate = new IntArrayNodeFlexArrayHelper((ArrayOfIntegerNode) arrayNode);
            } else if (arrayNode instanceof ArrayOfShortNode) {
                m_delegate = new ShortArrayNodeFlexArrayHelper((ArrayOfShortNode) arrayNode);
            } else if (arrayNode instanceof ArrayOfLongNode) {
                m_delegate = new LongArrayNodeFlexArrayHelper((ArrayOfLongNode) arrayNode);
            } else {
                // An array node of any class other than the five handled above is rejected, with
                // its class name in the message.
                throw new DAInvalidTypeException("The given node type is not supportyed. Type: " + arrayNode.getClass().getCanonicalName());
            }
        } else {
            throw new DAInvalidTypeException("The given node is not of flex type array");
        }
    }

    /**
     * Returns true whenever overwriting is allowed, because the helper then makes room by dropping
     * the last element; otherwise true only while the count is below the maximum. Example: max 4,
     * count 4, overWriteLast false gives 4 < 4, so false and the caller throws "array is full";
     * with count 3 it gives true.
     */
    private boolean checkInsert(boolean overWriteLast) throws DAException {
        if (!overWriteLast) {
            return getNumberOfChildren() < getMaxNumberOfChildren();
        } else {
            return true;
        }
    }

    @Override
    public IDANode createFirst(boolean overwriteLast) throws DAException {
        if(! checkInsert(overwriteLast)) {
            throw new DAException("Could not insert new node, array is full");
        }
        return m_delegate.createFirst(overwriteLast);
    }

    @Override
    public IDANode createLast(boolean overwriteLast) throws DAException {
        if(! checkInsert(overwriteLast)) {
            throw new DAException("Could not insert new node, array is full");
        }
        return m_delegate.createLast(overwriteLast);
    }

    @Override
    public IDANode createAtIndex(int index, boolean overwriteLast) throws DAException {
        if(! checkInsert(overwriteLast)) {
            throw new DAException("Could not insert new node, array is full");
        }
        if(index >= getMaxNumberOfChildren()) {
            throw new DAException("Index out of bounds, maximum index: " + (getMaxNumberOfChildren() - 1));
        }
        if(index < 0) {
            throw new DAException("No negative index allowed");
        }
        return m_delegate.createAtIndex(index, overwriteLast);
    }

    @Override
    public IDANode removeLast() throws DAException {
        if(getNumberOfChildren() > 0) {
            return m_delegate.removeLast();
        } else {
            return null;
        }
    }

    @Override
    public IDANode removeFirst() throws DAException {
        if(getNumberOfChildren() > 0) {
            return m_delegate.removeFirst();
        } else {
            return null;
        }
    }

    @Override
    public IDANode removeIndex(int index) throws DAException {
        if(index < 0) {
            throw new DAException("A negative value for index is not allowed");
        }
        if(index > getNumberOfChildren() - 1) {
            throw new DAException("No node found on index " + index);
        }
        return m_delegate.removeIndex(index);
    }

    @Override
    public void removeAll() throws DAException {
        m_delegate.removeAll();
    }

    @Override
    public void swap(int firstElement, int secondElement) throws DAException {
        m_delegate.swap(firstElement, secondElement);
    }

    @Override
    public int getNumberOfChildren() throws DAException {
        return m_delegate.getNumberOfChildren();
    }

    @Override
    public int getMaxNumberOfChildren() throws DAException {
        return m_delegate.getMaxNumberOfChildren();
    }

    @Override
    public IDANode getIDANode() {
        return m_delegate.getIDANode();
    }

    /**
     * Keeps a LinkedList of the array's internal child nodes, edits that list, then writes the
     * whole list back to the node with setChildren after every change. Because each child is
     * created for a specific index, any element whose position changes is rebuilt by
     * reassignIndices.
     */
    private class ArrayNodeFlexArrayHelper implements IDAFlexArrayHelper {

        /**
         * The unwrapped array node whose children are replaced after each edit.
         */
        private final ArrayNode m_arrayNode;

        /**
         * Filled once from the node's children at construction and then changed only by this
         * helper; its size is the current element count.
         */
        private final LinkedList<IInternalNode> m_internalNodes;

        /**
         * Taken from the node once; builds a fresh child for a given array node and index, used
         * both for inserts and for rebuilding moved elements.
         */
        private final IArrayElementCreator m_elementCreator;

        public ArrayNodeFlexArrayHelper(ArrayNode node) {
            m_arrayNode = node;
            m_internalNodes = new LinkedList<IInternalNode>();
            m_elementCreator = node.getElementCreator();
            // Copies the existing children into the list in their current order, so list position
            // equals element index from the start.
            IInternalNode[] l_internalNodes = node.getInternaleChildren();
            for (int i = 0; i < l_internalNodes.length; i++) {
                m_internalNodes.add(l_internalNodes[i]);
            }
        }

        /**
         * Recreates all nodes from the specified index on, so that they carry
         * their new indices; the old contents are deep-copied into the new nodes.
         */
        private void reassignIndices(int index) throws DAException {
            // Walks from the given index to the end of the list; for each position it builds a new
            // element at that index, deep-copies the old element's contents into it, and puts it
            // in the old one's place. Example: inserting n at 1 into [a,b,c] gives [a,n,b,c];
            // reassignIndices(2) rebuilds b at 2 and c at 3 with their old contents.
            for (; index < m_internalNodes.size(); index++) {
                IInternalNode l_newNode = (IInternalNode) m_elementCreator.createNewElement(m_arrayNode, index);
                DAUtils.deepCopy(m_internalNodes.get(index), l_newNode);
                // Remove then add at the same index keeps every other position unchanged, so the
                // loop index still points at the next element to rebuild.
                m_internalNodes.remove(index);
                m_internalNodes.add(index, l_newNode);
            }
        }

        @Override
        public IDANode createFirst(boolean overwriteLast) throws DAException {
            IInternalNode l_newNode = (IInternalNode) m_elementCreator.createNewElement(m_arrayNode, 0);
            // When full with overwrite allowed, the last element is dropped before prepending so
            // the size stays at the maximum. Example: max 3 with [a,b,c] becomes [a,b], then
            // [n,a,b].
            if (overwriteLast && getNumberOfChildren() == getMaxNumberOfChildren()) {
                m_internalNodes.removeLast();
            } else if (!overwriteLast && getNumberOfChildren() == getMaxNumberOfChildren()) {
                throw new DAException("Maximum number of allowed children reached");
            }
            m_internalNodes.addFirst(l_newNode);
            // Every old element moved up by one, so all of them from index 1 on are rebuilt for
            // their new positions; index 0 is the new element, already created for 0.
            reassignIndices(1);
            // The list is only a working copy; the node sees the change only through this
            // write-back.
            m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
            return l_newNode;
        }

        @Override
        public IDANode createLast(boolean overwriteLast) throws DAException {
            if (overwriteLast && getNumberOfChildren() == getMaxNumberOfChildren()) {
                m_internalNodes.removeLast();
            } else if (!overwriteLast && getNumberOfChildren() == getMaxNumberOfChildren()) {
                throw new DAException("Maximum number of allowed children reached");
            }
            // The new element's index is the count after any overwrite removal; both branches of
            // the conditional yield the count. Example: count 3 gives index 3; a full max-4 array
            // with overwrite first drops to 3, so the new element again gets 3. No rebuild is
            // needed because no existing element moves.
            Integer l_index = getNumberOfChildren() == 0 ? 0 : getNumberOfChildren();
            IInternalNode l_newNode = (IInternalNode) m_elementCreator.createNewElement(m_arrayNode, l_index);
            m_internalNodes.addLast(l_newNode);
            m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
            return l_newNode;
        }

        @Override
        public IDANode createAtIndex(int index, boolean overwriteLast) throws DAException {
            // Negative indices raise DAInvalidValueException here, unlike the plain DAException
            // used for the other bounds errors.
            if (index >= getMaxNumberOfChildren()) {
                throw new DAException("index out of bounds");
            }
            if (index < 0) {
                throw new DAInvalidValueException("Negative index not allowed");
            }
            // Same overwrite rule as createFirst. Example: max 3 with [a,b,c] at index 1 drops c,
            // inserts n to give [a,n,b], and then b is rebuilt at index 2.
            if (overwriteLast && getNumberOfChildren() == getMaxNumberOfChildren()) {
                m_internalNodes.removeLast();
            } else if (!overwriteLast && getNumberOfChildren() == getMaxNumberOfChildren()) {
                throw new DAException("Maximum number of allowed children reached");
            }
            IInternalNode l_newNode = (IInternalNode) m_elementCreator.createNewElement(m_arrayNode, index);
            m_internalNodes.add(index, l_newNode);
            // Only elements after the new one have shifted, so rebuilding starts at index + 1.
            reassignIndices(index + 1);
            m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
            return l_newNode;
        }

        @Override
        public IDANode removeLast() throws DAException {
            // Removing the tail moves no other element, so nothing is rebuilt. The outer
            // removeLast returns null on an empty array before reaching this.
            IInternalNode l_node = m_internalNodes.removeLast();
            m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
            return l_node;
        }

        @Override
        public IDANode removeFirst() throws DAException {
            IInternalNode l_node = m_internalNodes.removeFirst();
            // Every remaining element moved down by one, so all are rebuilt starting at 0.
            // Example: [a,b,c] becomes [b,c], with b rebuilt at 0 and c at 1.
            reassignIndices(0);
            m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
            return l_node;
        }

        @Override
        public IDANode removeIndex(int index) throws DAException {
            // Only the upper bound is tested here; the outer class rejects negative indices first.
            if (index >= getNumberOfChildren()) {
                throw new DAException("Index out of bounds");
            }
            IInternalNode l_node = m_internalNodes.remove(index);
            // Elements after the removed one move down, so rebuilding starts at the removed index
            // itself, which now holds the former next element.
            reassignIndices(index);
            m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
            return l_node;
        }

        @Override
        public void removeAll() throws DAException {
            m_internalNodes.clear();
            // Writes an empty child array directly instead of converting the cleared list; both
            // describe zero elements.
            m_arrayNode.setChildren(new IInternalNode[0]);
        }

        @Override
        public void swap(int firstElementIndex, int secondElementIndex) throws DAException {
            // Both indices are tested against the maximum length, not the current count.
            if (firstElementIndex < 0 || firstElementIndex >= getMaxNumberOfChildren() || secondElementIndex < 0 || secondElementIndex >= getMaxNumberOfChildren()) {
                throw new DAException("index out of Bounds");
            }
            // Orders the two indices so renumbering starts at the lower one. Example: swap(4, 1)
            // gives lowest 1 and highest 4, and every element from index 1 to the end is rebuilt.
            Integer l_highestIndex = firstElementIndex <= secondElementIndex ? secondElementIndex : firstElementIndex;
            Integer l_lowestIndex = firstElementIndex <= secondElementIndex ? firstElementIndex : secondElementIndex;
            // set returns the element it replaced, so l_temp holds the old lower element, which
            // the next line stores at the higher index.
            IInternalNode l_temp = m_internalNodes.set(l_lowestIndex, m_internalNodes.get(l_highestIndex));
            m_internalNodes.set(l_highestIndex, l_temp);
            reassignIndices(l_lowestIndex);
            m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
        }

        @Override
        public int getNumberOfChildren() throws DAException {
            return m_internalNodes.size();
        }

        @Override
        public int getMaxNumberOfChildren() throws DAException {
            return m_arrayNode.getArrayAttributes().getMaxLength();
        }

        @Override
        public IDANode getIDANode() {
            return m_arrayNode;
        }

    }

    /**
     * Works on a node whose elements are stored as a byte array returned by getValues, with child
     * nodes fetched by index through getChild. Each edit copies the old values, changes the length
     * with setArrayLength, reads getValues again, and copies the old values back shifted. Slots
     * for new elements get the default value of an element created at that index.
     */
    private class ByteArrayNodeFlexArrayHelper implements IDAFlexArrayHelper {

        private final ArrayOfByteNode m_basicArrayNode;

        public ByteArrayNodeFlexArrayHelper(ArrayOfByteNode node) {
            m_basicArrayNode = node;
        }

        @Override
        public IDANode createFirst(boolean overwriteLast) throws DAException {
            // Full without overwrite is refused; a full array with overwrite continues and loses
            // its last value below.
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            byte[] l_values = m_basicArrayNode.getValues();
            // A separate copy of the old values is needed because setArrayLength changes the
            // array, and because the shift would otherwise overlap its own source.
            byte[] l_oldValuesCopy = new byte[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            // With room, the array grows by one and every old value moves right by one. Example:
            // [5,6,7] with max 4 becomes [_,5,6,7], and slot 0 is filled next.
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
                // Values are read again after the resize so the copy goes into the array the node
                // holds at its new length.
                l_values = m_basicArrayNode.getValues();
                System.arraycopy(l_oldValuesCopy, 0, l_values, 1, l_oldValuesCopy.length);
            } else {
                // Reached only when full with overwrite: the length stays and the values shift
                // right in place, so the last old value falls off. Example: [5,6,7,8] with max 4
                // becomes [_,5,6,7].
                System.arraycopy(l_oldValuesCopy, 0, l_values, 1, l_oldValuesCopy.length - 1);
            }
            // An element created at index 0 supplies the number attributes whose default value
            // fills the new slot; the cast requires that default to be a Byte.
            IDANode l_created = m_basicArrayNode.createNewElement(0);
            byte l_defaultValue = (Byte) l_created.getNumberAttributes().getDefaultValue();
            l_values[0] = l_defaultValue;
            // The returned node is read back through getChild at index 0.
            return m_basicArrayNode.getChild(0);
        }

        @Override
        public IDANode createLast(boolean overwriteLast) throws DAException {
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            byte[] l_values = m_basicArrayNode.getValues();
            byte[] l_oldValuesCopy = new byte[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            // With room the length grows by one; when full with overwrite the length stays and the
            // last slot is overwritten. Example: full [5,6,7,8] with max 4 becomes [5,6,7,d],
            // where d is the default value.
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
            }
            l_values = m_basicArrayNode.getValues();
            // The old values fit whether or not the array grew, because the new length is at least
            // the old one; the last slot is then set to the default.
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, l_oldValuesCopy.length);
            IDANode l_created = m_basicArrayNode.createNewElement(l_values.length - 1);
            byte l_defaultValue = (Byte) l_created.getNumberAttributes().getDefaultValue();
            l_values[l_values.length - 1] = l_defaultValue;
            return m_basicArrayNode.getChild(l_values.length - 1);
        }

        @Override
        public IDANode createAtIndex(int index, boolean overwriteLast) throws DAException {
            // Index bounds are not checked here; the outer createAtIndex limits the index to 0
            // through max minus one.
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            byte[] l_values = m_basicArrayNode.getValues();
            byte[] l_oldValuesCopy = new byte[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
                l_values = m_basicArrayNode.getValues();
            }
            // Values before the insert position keep their places.
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, index);
            IDANode l_created = m_basicArrayNode.createNewElement(index);
            byte l_defaultValue = (Byte) l_created.getNumberAttributes().getDefaultValue();
            l_values[index] = l_defaultValue;
            // An old length equal to the maximum means the array was full and did not grow, so one
            // fewer tail value is copied and the last old value drops off. Example with room:
            // [1,2,3], max 5, index 1 gives [1,d,2,3]. Full: [1,2,3,4], max 4, index 1 gives
            // [1,d,2,3].
            if (l_oldValuesCopy.length == getMaxNumberOfChildren()) {
                System.arraycopy(l_oldValuesCopy, index, l_values, index + 1, l_oldValuesCopy.length - index - 1);
            } else {
                System.arraycopy(l_oldValuesCopy, index, l_values, index + 1, l_oldValuesCopy.length - index);
            }
            return m_basicArrayNode.getChild(index);
        }

        @Override
        public IDANode removeLast() throws DAException {
            // Unlike the ArrayNode helper, an empty array gives null here rather than an
            // exception.
            byte[] l_values = m_basicArrayNode.getValues();
            if (l_values.length == 0) {
                return null;
            }
            // The child is fetched before shrinking, while index length - 1 still exists.
            IDANode l_node = m_basicArrayNode.getChild(l_values.length - 1);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            return l_node;
        }

        @Override
        public IDANode removeFirst() throws DAException {
            byte[] l_values = m_basicArrayNode.getValues();
            if (l_values.length == 0) {
                return null;
            }
            IDANode l_node = m_basicArrayNode.getChild(0);
            byte[] l_oldValuesCopy = new byte[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            l_values = m_basicArrayNode.getValues();
            // Copies old values from index 1 into the shorter array, shifting everything down by
            // one. Example: [5,6,7] becomes [6,7].
            System.arraycopy(l_oldValuesCopy, 1, l_values, 0, l_values.length);
            return l_node;
        }

        @Override
        public IDANode removeIndex(int index) throws DAException {
            byte[] l_values = m_basicArrayNode.getValues();
            // Both bounds are checked against the current length, so the error comes from here
            // instead of from the copies below.
            if (index >= l_values.length || index < 0) {
                throw new DAException("index out of bounds");
            }
            IDANode l_node = m_basicArrayNode.getChild(index);
            byte[] l_oldValuesCopy = new byte[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            l_values = m_basicArrayNode.getValues();
            // The prefix before the index is copied unchanged, then the tail after it moves down
            // by one. Example: [5,6,7,8] removing index 1 gives [5] and then [5,7,8].
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, index);
            System.arraycopy(l_oldValuesCopy, index + 1, l_values, index, l_oldValuesCopy.length - index - 1);
            return l_node;
        }

        @Override
        public void removeAll() throws DAException {
            // Setting the length to zero empties the array; no nodes are returned.
            m_basicArrayNode.setArrayLength(0);
        }

        @Override
        public void swap(int firstElement, int secondElement) throws DAException {
            // Indices are checked against the maximum length, not the current count.
            if (firstElement < 0 || firstElement >= getMaxNumberOfChildren() || secondElement < 0 || secondElement >= getMaxNumberOfChildren()) {
                throw new DAException("Index out of Bounds");
            }
            // The swap writes straight into the array returned by getValues, with no resize and no
            // write-back call.
            byte[] l_values = m_basicArrayNode.getValues();
            byte l_temp = l_values[firstElement];
            l_values[firstElement] = l_values[secondElement];
            l_values[secondElement] = l_temp;
        }

        @Override
        public int getNumberOfChildren() throws DAException {
            // The element count is the length of the current value array.
            return m_basicArrayNode.getValues().length;
        }

        @Override
        public int getMaxNumberOfChildren() throws DAException {
            return m_basicArrayNode.getArrayAttributes().getMaxLength();
        }

        @Override
        public IDANode getIDANode() {
            return m_basicArrayNode;
        }

    }

    /**
     * Follows the same steps as the byte helper over an int value array; default values are cast
     * through Integer.
     */
    private class IntArrayNodeFlexArrayHelper implements IDAFlexArrayHelper {

        private final ArrayOfIntegerNode m_basicArrayNode;

        public IntArrayNodeFlexArrayHelper(ArrayOfIntegerNode node) {
            m_basicArrayNode = node;
        }

        @Override
        public IDANode createFirst(boolean overwriteLast) throws DAException {
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            // Old values are copied before setArrayLength, then copied back shifted right by one
            // into the resized array.
            int[] l_values = m_basicArrayNode.getValues();
            int[] l_oldValuesCopy = new int[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
                l_values = m_basicArrayNode.getValues();
                System.arraycopy(l_oldValuesCopy, 0, l_values, 1, l_oldValuesCopy.length);
            } else {
                // Full-with-overwrite path: an in-place shift that drops the last value. Example:
                // [10,20,30] with max 3 becomes [_,10,20] before slot 0 gets the default.
                System.arraycopy(l_oldValuesCopy, 0, l_values, 1, l_oldValuesCopy.length - 1);
            }
            IDANode l_created = m_basicArrayNode.createNewElement(0);
            // The default must be an Integer for this unboxing cast to succeed.
            int l_defaultValue = (Integer) l_created.getNumberAttributes().getDefaultValue();
            l_values[0] = l_defaultValue;
            return m_basicArrayNode.getChild(0);
        }

        @Override
        public IDANode createLast(boolean overwriteLast) throws DAException {
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            int[] l_values = m_basicArrayNode.getValues();
            int[] l_oldValuesCopy = new int[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            // The array grows only when below the maximum; otherwise the existing last value is
            // replaced by the default.
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
            }
            l_values = m_basicArrayNode.getValues();
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, l_oldValuesCopy.length);
            // The new element's index is the last slot of the array after any growth, which is the
            // old length when the array grew.
            IDANode l_created = m_basicArrayNode.createNewElement(l_values.length - 1);
            int l_defaultValue = (Integer) l_created.getNumberAttributes().getDefaultValue();
            l_values[l_values.length - 1] = l_defaultValue;
            return m_basicArrayNode.getChild(l_values.length - 1);
        }

        @Override
        public IDANode createAtIndex(int index, boolean overwriteLast) throws DAException {
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            int[] l_values = m_basicArrayNode.getValues();
            int[] l_oldValuesCopy = new int[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
                l_values = m_basicArrayNode.getValues();
            }
            // Copies the prefix; the branch below then copies the tail either whole or without its
            // last value.
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, index);
            IDANode l_created = m_basicArrayNode.createNewElement(index);
            int l_defaultValue = (Integer) l_created.getNumberAttributes().getDefaultValue();
            l_values[index] = l_defaultValue;
            // Example: [10,20,30], max 3, index 2 is full, so 3 - 2 - 1 = 0 tail values are
            // copied, giving [10,20,d].
            if (l_oldValuesCopy.length == getMaxNumberOfChildren()) {
                System.arraycopy(l_oldValuesCopy, index, l_values, index + 1, l_oldValuesCopy.length - index - 1);
            } else {
                System.arraycopy(l_oldValuesCopy, index, l_values, index + 1, l_oldValuesCopy.length - index);
            }
            return m_basicArrayNode.getChild(index);
        }

        @Override
        public IDANode removeLast() throws DAException {
            int[] l_values = m_basicArrayNode.getValues();
            // Empty gives null; otherwise the last child is read before the length shrinks.
            if (l_values.length == 0) {
                return null;
            }
            IDANode l_node = m_basicArrayNode.getChild(l_values.length - 1);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            return l_node;
        }

        @Override
        public IDANode removeFirst() throws DAException {
            int[] l_values = m_basicArrayNode.getValues();
            if (l_values.length == 0) {
                return null;
            }
            IDANode l_node = m_basicArrayNode.getChild(0);
            int[] l_oldValuesCopy = new int[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            l_values = m_basicArrayNode.getValues();
            // The copy length is the new, shorter length, so exactly the old values after index 0
            // are moved.
            System.arraycopy(l_oldValuesCopy, 1, l_values, 0, l_values.length);
            return l_node;
        }

        @Override
        public IDANode removeIndex(int index) throws DAException {
            int[] l_values = m_basicArrayNode.getValues();
            // Example: length 2 accepts indices 0 and 1 only.
            if (index >= l_values.length || index < 0) {
                throw new DAException("index out of bounds");
            }
            IDANode l_node = m_basicArrayNode.getChild(index);
            int[] l_oldValuesCopy = new int[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            l_values = m_basicArrayNode.getValues();
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, index);
            // Tail count is old length - index - 1. Example: [1,2,3] removing 2 copies 0 tail
            // values and leaves [1,2].
            System.arraycopy(l_oldValuesCopy, index + 1, l_values, index, l_oldValuesCopy.length - index - 1);
            return l_node;
        }

        @Override
        public void removeAll() throws DAException {
            m_basicArrayNode.setArrayLength(0);
        }

        @Override
        public void swap(int firstElement, int secondElement) throws DAException {
            // The swap happens in place in the current value array after a bounds check against
            // the maximum length.
            if (firstElement < 0 || firstElement >= getMaxNumberOfChildren() || secondElement < 0 || secondElement >= getMaxNumberOfChildren()) {
                throw new DAException("Index out of Bounds");
            }
            int[] l_values = m_basicArrayNode.getValues();
            int l_temp = l_values[firstElement];
            l_values[firstElement] = l_values[secondElement];
            l_values[secondElement] = l_temp;
        }

        @Override
        public int getNumberOfChildren() throws DAException {
            return m_basicArrayNode.getValues().length;
        }

        @Override
        public int getMaxNumberOfChildren() throws DAException {
            return m_basicArrayNode.getArrayAttributes().getMaxLength();
        }

        @Override
        public IDANode getIDANode() {
            return m_basicArrayNode;
        }

    }

    /**
     * Follows the same steps as the byte helper over a short value array; default values are cast
     * through Short.
     */
    private class ShortArrayNodeFlexArrayHelper implements IDAFlexArrayHelper {

        private final ArrayOfShortNode m_basicArrayNode;

        public ShortArrayNodeFlexArrayHelper(ArrayOfShortNode node) {
            m_basicArrayNode = node;
        }

        @Override
        public IDANode createFirst(boolean overwriteLast) throws DAException {
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            // The snapshot is taken first because the resize below changes what getValues returns.
            short[] l_values = m_basicArrayNode.getValues();
            short[] l_oldValuesCopy = new short[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
                l_values = m_basicArrayNode.getValues();
                System.arraycopy(l_oldValuesCopy, 0, l_values, 1, l_oldValuesCopy.length);
            } else {
                // Full with overwrite: no resize, so the values shift right inside the existing
                // array and the final value is lost.
                System.arraycopy(l_oldValuesCopy, 0, l_values, 1, l_oldValuesCopy.length - 1);
            }
            IDANode l_created = m_basicArrayNode.createNewElement(0);
            // The default must be a Short for this unboxing cast to succeed.
            short l_defaultValue = (Short) l_created.getNumberAttributes().getDefaultValue();
            l_values[0] = l_defaultValue;
            return m_basicArrayNode.getChild(0);
        }

        @Override
        public IDANode createLast(boolean overwriteLast) throws DAException {
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            short[] l_values = m_basicArrayNode.getValues();
            short[] l_oldValuesCopy = new short[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            // Growth happens only below the maximum. Example: [1,2] with max 4 becomes [1,2,d].
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
            }
            l_values = m_basicArrayNode.getValues();
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, l_oldValuesCopy.length);
            IDANode l_created = m_basicArrayNode.createNewElement(l_values.length - 1);
            short l_defaultValue = (Short) l_created.getNumberAttributes().getDefaultValue();
            l_values[l_values.length - 1] = l_defaultValue;
            return m_basicArrayNode.getChild(l_values.length - 1);
        }

        @Override
        public IDANode createAtIndex(int index, boolean overwriteLast) throws DAException {
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            // Index bounds come from the outer createAtIndex; this method assumes 0 through max
            // minus one.
            short[] l_values = m_basicArrayNode.getValues();
            short[] l_oldValuesCopy = new short[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
                l_values = m_basicArrayNode.getValues();
            }
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, index);
            IDANode l_created = m_basicArrayNode.createNewElement(index);
            short l_defaultValue = (Short) l_created.getNumberAttributes().getDefaultValue();
            l_values[index] = l_defaultValue;
            // Old length equal to the maximum marks the full, non-grown case, in which one fewer
            // tail value is copied so the result keeps the maximum length.
            if (l_oldValuesCopy.length == getMaxNumberOfChildren()) {
                System.arraycopy(l_oldValuesCopy, index, l_values, index + 1, l_oldValuesCopy.length - index - 1);
            } else {
                System.arraycopy(l_oldValuesCopy, index, l_values, index + 1, l_oldValuesCopy.length - index);
            }
            return m_basicArrayNode.getChild(index);
        }

        @Override
        public IDANode removeLast() throws DAException {
            short[] l_values = m_basicArrayNode.getValues();
            // An empty value array returns null without changing the node.
            if (l_values.length == 0) {
                return null;
            }
            IDANode l_node = m_basicArrayNode.getChild(l_values.length - 1);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            return l_node;
        }

        @Override
        public IDANode removeFirst() throws DAException {
            short[] l_values = m_basicArrayNode.getValues();
            if (l_values.length == 0) {
                return null;
            }
            IDANode l_node = m_basicArrayNode.getChild(0);
            short[] l_oldValuesCopy = new short[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            l_values = m_basicArrayNode.getValues();
            // Values from old index 1 onward fill the shortened array.
            System.arraycopy(l_oldValuesCopy, 1, l_values, 0, l_values.length);
            return l_node;
        }

        @Override
        public IDANode removeIndex(int index) throws DAException {
            short[] l_values = m_basicArrayNode.getValues();
            if (index >= l_values.length || index < 0) {
                throw new DAException("index out of bounds");
            }
            IDANode l_node = m_basicArrayNode.getChild(index);
            short[] l_oldValuesCopy = new short[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            l_values = m_basicArrayNode.getValues();
            // Copying the prefix and then the tail skips the value at the removed index.
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, index);
            System.arraycopy(l_oldValuesCopy, index + 1, l_values, index, l_oldValuesCopy.length - index - 1);
            return l_node;
        }

        @Override
        public void removeAll() throws DAException {
            // Length zero leaves no elements.
            m_basicArrayNode.setArrayLength(0);
        }

        @Override
        public void swap(int firstElement, int secondElement) throws DAException {
            // Both indices must lie within 0 through max minus one.
            if (firstElement < 0 || firstElement >= getMaxNumberOfChildren() || secondElement < 0 || secondElement >= getMaxNumberOfChildren()) {
                throw new DAException("Index out of Bounds");
            }
            short[] l_values = m_basicArrayNode.getValues();
            short l_temp = l_values[firstElement];
            l_values[firstElement] = l_values[secondElement];
            l_values[secondElement] = l_temp;
        }

        @Override
        public int getNumberOfChildren() throws DAException {
            // The count is read from the current value array each time, not cached.
            return m_basicArrayNode.getValues().length;
        }

        @Override
        public int getMaxNumberOfChildren() throws DAException {
            return m_basicArrayNode.getArrayAttributes().getMaxLength();
        }

        @Override
        public IDANode getIDANode() {
            return m_basicArrayNode;
        }

    }

    /**
     * Follows the same steps as the byte helper over a long value array; default values are cast
     * through Long.
     */
    private class LongArrayNodeFlexArrayHelper implements IDAFlexArrayHelper {

        private final ArrayOfLongNode m_basicArrayNode;

        public LongArrayNodeFlexArrayHelper(ArrayOfLongNode node) {
            m_basicArrayNode = node;
        }

        @Override
        public IDANode createFirst(boolean overwriteLast) throws DAException {
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            long[] l_values = m_basicArrayNode.getValues();
            long[] l_oldValuesCopy = new long[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            // With room, the array grows by one and all old values shift right. Example: [7] with
            // max 2 becomes [d,7].
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
                l_values = m_basicArrayNode.getValues();
                System.arraycopy(l_oldValuesCopy, 0, l_values, 1, l_oldValuesCopy.length);
            } else {
                // Full-with-overwrite case: an in-place right shift that drops the last value,
                // with no length change.
                System.arraycopy(l_oldValuesCopy, 0, l_values, 1, l_oldValuesCopy.length - 1);
            }
            IDANode l_created = m_basicArrayNode.createNewElement(0);
            // The default must be a Long for this unboxing cast to succeed.
            long l_defaultValue = (Long) l_created.getNumberAttributes().getDefaultValue();
            l_values[0] = l_defaultValue;
            return m_basicArrayNode.getChild(0);
        }

        @Override
        public IDANode createLast(boolean overwriteLast) throws DAException {
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            long[] l_values = m_basicArrayNode.getValues();
            long[] l_oldValuesCopy = new long[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            // When full with overwrite, the length is unchanged and the last slot gets the
            // default.
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
            }
            l_values = m_basicArrayNode.getValues();
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, l_oldValuesCopy.length);
            IDANode l_created = m_basicArrayNode.createNewElement(l_values.length - 1);
            long l_defaultValue = (Long) l_created.getNumberAttributes().getDefaultValue();
            l_values[l_values.length - 1] = l_defaultValue;
            return m_basicArrayNode.getChild(l_values.length - 1);
        }

        @Override
        public IDANode createAtIndex(int index, boolean overwriteLast) throws DAException {
            if (!overwriteLast && getMaxNumberOfChildren() == getNumberOfChildren()) {
                throw new DAException("Array is full");
            }
            long[] l_values = m_basicArrayNode.getValues();
            long[] l_oldValuesCopy = new long[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            // Growth happens only below the maximum; the branch after the prefix copy decides how
            // much of the tail survives.
            if (getNumberOfChildren() < getMaxNumberOfChildren()) {
                m_basicArrayNode.setArrayLength(l_values.length + 1);
                l_values = m_basicArrayNode.getValues();
            }
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, index);
            IDANode l_created = m_basicArrayNode.createNewElement(index);
            long l_defaultValue = (Long) l_created.getNumberAttributes().getDefaultValue();
            l_values[index] = l_defaultValue;
            // Example: [4,5], max 3, index 0 has room, so 2 - 0 = 2 tail values are copied, giving
            // [d,4,5].
            if (l_oldValuesCopy.length == getMaxNumberOfChildren()) {
                System.arraycopy(l_oldValuesCopy, index, l_values, index + 1, l_oldValuesCopy.length - index - 1);
            } else {
                System.arraycopy(l_oldValuesCopy, index, l_values, index + 1, l_oldValuesCopy.length - index);
            }
            return m_basicArrayNode.getChild(index);
        }

        @Override
        public IDANode removeLast() throws DAException {
            long[] l_values = m_basicArrayNode.getValues();
            // Empty gives null; otherwise the child at the last index is captured before
            // shrinking.
            if (l_values.length == 0) {
                return null;
            }
            IDANode l_node = m_basicArrayNode.getChild(l_values.length - 1);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            return l_node;
        }

        @Override
        public IDANode removeFirst() throws DAException {
            long[] l_values = m_basicArrayNode.getValues();
            if (l_values.length == 0) {
                return null;
            }
            IDANode l_node = m_basicArrayNode.getChild(0);
            long[] l_oldValuesCopy = new long[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            l_values = m_basicArrayNode.getValues();
            // The shortened array receives old values 1 through the end.
            System.arraycopy(l_oldValuesCopy, 1, l_values, 0, l_values.length);
            return l_node;
        }

        @Override
        public IDANode removeIndex(int index) throws DAException {
            long[] l_values = m_basicArrayNode.getValues();
            // Index must lie within the current length, not the maximum.
            if (index >= l_values.length || index < 0) {
                throw new DAException("index out of bounds");
            }
            IDANode l_node = m_basicArrayNode.getChild(index);
            long[] l_oldValuesCopy = new long[l_values.length];
            System.arraycopy(l_values, 0, l_oldValuesCopy, 0, l_values.length);
            m_basicArrayNode.setArrayLength(l_values.length - 1);
            l_values = m_basicArrayNode.getValues();
            System.arraycopy(l_oldValuesCopy, 0, l_values, 0, index);
            // Example: [1,2,3,4] removing index 3 copies the prefix [1,2,3] and 0 tail values.
            System.arraycopy(l_oldValuesCopy, index + 1, l_values, index, l_oldValuesCopy.length - index - 1);
            return l_node;
        }

        @Override
        public void removeAll() throws DAException {
            // Empties the array by setting the length to zero.
            m_basicArrayNode.setArrayLength(0);
        }

        @Override
        public void swap(int firstElement, int secondElement) throws DAException {
            // Indices are checked against the maximum length, and the swap then happens in place.
            if (firstElement < 0 || firstElement >= getMaxNumberOfChildren() || secondElement < 0 || secondElement >= getMaxNumberOfChildren()) {
                throw new DAException("Index out of Bounds");
            }
            long[] l_values = m_basicArrayNode.getValues();
            long l_temp = l_values[firstElement];
            l_values[firstElement] = l_values[secondElement];
            l_values[secondElement] = l_temp;
        }

        @Override
        public int getNumberOfChildren() throws DAException {
            // The element count is the current value array's length.
            return m_basicArrayNode.getValues().length;
        }

        @Override
        public int getMaxNumberOfChildren() throws DAException {
            return m_basicArrayNode.getArrayAttributes().getMaxLength();
        }

        @Override
        public IDANode getIDANode() {
            return m_basicArrayNode;
        }

    }

}
