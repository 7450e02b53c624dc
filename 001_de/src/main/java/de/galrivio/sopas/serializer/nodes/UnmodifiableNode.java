/*
 * Wraps an internal node so that each setter, along with setParent and getListenerSupport, throws
 * UnsupportedOperationException, while every read method forwards to the wrapped node. getChild,
 * getChildren and getParent wrap each node they return in a new UnmodifiableNode, so a caller who
 * walks the tree from a wrapped node only ever reaches read-only views. Attribute objects, values
 * and byte arrays are passed back exactly as the delegate returns them, without wrapping.
 * getDelegate exposes the wrapped node, and Util.resolveDelegate uses it to unwind nested wrappers
 * down to the node that can still be changed.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * A Decorator that makes all methods calling down to the adaptee unmodifiable.
 * 
 */
final class UnmodifiableNode implements IInternalNode, IDelegator, Cloneable {

	/**
	 * The node that this class decorates.
	 */
	private final IInternalNode m_delegate;

	/**
	 * Creates a new unmodifiable node.
	 * 
	 * @param delegate
	 *            The node that this class decorates.
	 */
	UnmodifiableNode(IInternalNode delegate) {
		// The delegate is the only state. Because reads are forwarded rather than copied, changes
		// made directly on the delegate stay visible through this view.
		m_delegate = delegate;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             Always.
	 */
	public void setArrayLength(int length) throws DAInvalidValueException, DAInvalidTypeException {
		// Throws an unchecked exception instead of the declared DA exceptions, so callers that
		// catch only DAInvalidValueException or DAInvalidTypeException will not catch it.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             Always.
	 */
	public void setBoolean(boolean value) throws DAInvalidTypeException {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             Always.
	 */
	public void setChoice(IDAChoice value) throws DAInvalidTypeException,
			DAInvalidValueException {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             Always.
	 */
	public void setNumber(Number value) throws DAInvalidTypeException, DAInvalidValueException {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             Always.
	 */
	public void setString(String value) throws DAInvalidTypeException, DAInvalidValueException {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             Always.
	 */
	public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             Always.
	 */
	public void setParent(IInternalNode parent) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             Always.
	 */
	public NodeListenerSupport getListenerSupport() {
		// Exposing no listener support means no listener can be attached or notified through this
		// view. Value changes still notify through the delegate's own support.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	public IDANode getChild(String relativePath) throws DAInvalidPathException,
			DAInvalidTypeException {
		// The cast requires the delegate's children to be IInternalNode. Wrapping the result makes
		// a child reached by path read-only as well. Path and type exceptions from the delegate
		// pass through unchanged.
		return new UnmodifiableNode((IInternalNode) m_delegate.getChild(relativePath));
	}

	/**
	 * {@inheritDoc}
	 */
	public IDANode getChild(String[] relativePath) throws DAInvalidPathException,
			DAInvalidTypeException {
		return new UnmodifiableNode((IInternalNode) m_delegate.getChild(relativePath));
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IDANode> getChildren() throws DAInvalidTypeException {
		// A new list is built so that each child can be wrapped. It keeps the order of the
		// delegate's list, which for StructNode is insertion order.
		List<IDANode> l_children = m_delegate.getChildren();
		ArrayList<IDANode> l_ret = new ArrayList<IDANode>(l_children.size());
		for (IDANode l_child : l_children) {
			l_ret.add(new UnmodifiableNode((IInternalNode) l_child));
		}
		return l_ret;
	}

	/**
	 * {@inheritDoc}
	 */
	public IDANode getParent() {
		// A root node's null parent is returned as null instead of being wrapped.
		IDANode l_parent = m_delegate.getParent();
		return l_parent == null ? null : new UnmodifiableNode((IInternalNode) l_parent);
	}

	/**
	 * {@inheritDoc}
	 */
	public IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException {
		// Attribute objects are returned as they come from the delegate and are not wrapped.
		return m_delegate.getArrayAttributes();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getArrayLength() throws DAInvalidTypeException {
		return m_delegate.getArrayLength();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean getBoolean() throws DAInvalidTypeException {
		return m_delegate.getBoolean();
	}

	/**
	 * {@inheritDoc}
	 */
	public IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException {
		return m_delegate.getBooleanAttributes();
	}

	/**
	 * {@inheritDoc}
	 */
	public IDAChoice getChoice() throws DAInvalidTypeException {
		return m_delegate.getChoice();
	}

	/**
	 * {@inheritDoc}
	 */
	public IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException {
		return m_delegate.getChoiceAttributes();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return m_delegate.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	public Number getNumber() throws DAInvalidTypeException {
		return m_delegate.getNumber();
	}

	/**
	 * {@inheritDoc}
	 */
	public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
		return m_delegate.getNumberAttributes();
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getPath() {
		return m_delegate.getPath();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getString() throws DAInvalidTypeException {
		return m_delegate.getString();
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] getStringAsBytes() throws DAInvalidTypeException {
		// The array comes straight from the delegate and no copy is made here. For a StringNode it
		// may be the very array that was given to setStringBytes.
		return m_delegate.getStringAsBytes();
	}

	/**
	 * {@inheritDoc}
	 */
	public IDAStringAttributes getStringAttributes() throws DAInvalidTypeException {
		return m_delegate.getStringAttributes();
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getValue() throws DAInvalidTypeException {
		return m_delegate.getValue();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isArray() {
		return m_delegate.isArray();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isBasicType() {
		return m_delegate.isBasicType();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isBoolean() {
		return m_delegate.isBoolean();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isChoice() {
		return m_delegate.isChoice();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isNumber() {
		return m_delegate.isNumber();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isString() {
		return m_delegate.isString();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isStruct() {
		return m_delegate.isStruct();
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode() {
		// hashCode and equals both go to the delegate, so a wrapper hashes the same as the node it
		// wraps.
		return m_delegate.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object obj) {
		return m_delegate.equals(obj);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return "[Unm] " + m_delegate.toString();
	}

	/**
	 * Returns <i>this</i> since UnmodifiableNode is immutable.
	 * 
	 * @return <i>this</i>.
	 */
	public Object clone() {
		// Returning the same instance is possible because no method here changes state. The
		// delegate is not copied either, so direct changes to it show through every clone.
		return this;
	}

	/**
	 * Hands out the writable node, so code in this package can bypass the read-only view.
	 * Util.resolveDelegate calls this repeatedly until it reaches a node that is not an
	 * IDelegator.
	 */
	public IInternalNode getDelegate() {
			return m_delegate;
	}
}
