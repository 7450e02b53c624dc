/*
 * Abstract node that stands in for a real node until it is first used. Each forwarding accessor
 * and setter calls ensureDelegateAvailable, which builds the delegate once through the subclass's
 * createDelegate and then passes the call on. A build failure is wrapped in LazyNodeException.
 * With a handler, a node from createDefault becomes the delegate and the handler is told. Without
 * one, the exception leaves whichever call triggered creation. Subclasses supply getRawBytes,
 * createDelegate and createDefault.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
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

import java.util.List;

public abstract class LazyNode implements IInternalNode, IDelegator {

    /**
     * Null until the first successful build or until a default replaces it; hasDelegate reports
     * which state the node is in.
     */
    private IInternalNode m_delegate = null;

    /**
     * May be null, in which case build failures reach the caller instead of being replaced with a
     * default node.
     */
    private final ILazyNodeExceptionHandler m_exceptionHandler;

    LazyNode(ILazyNodeExceptionHandler exceptionHandler) {
        this.m_exceptionHandler = exceptionHandler;
    }

    /**
     * Serialized form of the node, produced by each subclass in its own way.
     */
    public abstract byte[] getRawBytes();

    /**
     * Each final forwarder follows one pattern: make sure the delegate exists, then pass the call
     * and any exception it throws through unchanged.
     */
    @Override
    public final IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getArrayAttributes();
    }

    @Override
    public final int getArrayLength() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getArrayLength();
    }

    @Override
    public final boolean getBoolean() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getBoolean();
    }

    @Override
    public final IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getBooleanAttributes();
    }

    @Override
    public final IDANode getChild(String path) throws DAInvalidPathException, DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getChild(path);
    }

    @Override
    public final IDANode getChild(String[] path) throws DAInvalidPathException, DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getChild(path);
    }

    @Override
    public final List<IDANode> getChildren() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getChildren();
    }

    @Override
    public final IDAChoice getChoice() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getChoice();
    }

    @Override
    public final IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getChoiceAttributes();
    }

    /**
     * Methods without checked exceptions can still throw LazyNodeException when the build fails
     * and no handler is set.
     */
    @Override
    public final String getName() {
        ensureDelegateAvailable();
        return m_delegate.getName();
    }

    @Override
    public final Number getNumber() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getNumber();
    }

    @Override
    public final IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getNumberAttributes();
    }

    @Override
    public final IDANode getParent() {
        ensureDelegateAvailable();
        return m_delegate.getParent();
    }

    @Override
    public final String[] getPath() {
        ensureDelegateAvailable();
        return m_delegate.getPath();
    }

    @Override
    public final String getString() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getString();
    }

    @Override
    public final byte[] getStringAsBytes() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getStringAsBytes();
    }

    @Override
    public final IDAStringAttributes getStringAttributes() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getStringAttributes();
    }

    @Override
    public final Object getValue() throws DAInvalidTypeException {
        ensureDelegateAvailable();
        return m_delegate.getValue();
    }

    @Override
    public final boolean isArray() {
        ensureDelegateAvailable();
        return m_delegate.isArray();
    }

    @Override
    public final boolean isBasicType() {
        ensureDelegateAvailable();
        return m_delegate.isBasicType();
    }

    @Override
    public final boolean isBoolean() {
        ensureDelegateAvailable();
        return m_delegate.isBoolean();
    }

    @Override
    public final boolean isChoice() {
        ensureDelegateAvailable();
        return m_delegate.isChoice();
    }

    @Override
    public final boolean isNumber() {
        ensureDelegateAvailable();
        return m_delegate.isNumber();
    }

    @Override
    public final boolean isString() {
        ensureDelegateAvailable();
        return m_delegate.isString();
    }

    @Override
    public final boolean isStruct() {
        ensureDelegateAvailable();
        return m_delegate.isStruct();
    }

    /**
     * Setters also force the build, so writing to a node that was never read first creates the
     * delegate and then changes it.
     */
    @Override
    public final void setArrayLength(int length) throws DAInvalidValueException, DAInvalidTypeException {
        ensureDelegateAvailable();
        m_delegate.setArrayLength(length);
    }

    @Override
    public final void setBoolean(boolean value) throws DAInvalidTypeException {
        ensureDelegateAvailable();
        m_delegate.setBoolean(value);
    }

    @Override
    public final void setChoice(IDAChoice choice) throws DAInvalidTypeException, DAInvalidValueException {
        ensureDelegateAvailable();
		m_delegate.setChoice(choice);

    }

    @Override
    public final void setNumber(Number number) throws DAInvalidTypeException, DAInvalidValueException {
        ensureDelegateAvailable();
        m_delegate.setNumber(number);

    }

    @Override
    public final void setString(String value) throws DAInvalidTypeException, DAInvalidValueException {
        ensureDelegateAvailable();
        m_delegate.setString(value);
    }

    @Override
    public final void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException {
        ensureDelegateAvailable();
        m_delegate.setValue(value);
    }

    /**
     * Returns whatever the delegate's clone returns, not a new LazyNode, so the copy never goes
     * back to the unbuilt state.
     */
    @Override
    public Object clone() {
        ensureDelegateAvailable();
        return m_delegate.clone();
    }

    @Override
    public final NodeListenerSupport getListenerSupport() {
        ensureDelegateAvailable();
        return m_delegate.getListenerSupport();
    }

    /**
     * A lazy node's parent cannot be changed; any call throws.
     */
    @Override
    public final void setParent(IInternalNode parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object obj) {
        // fast path
        if (obj == this) {
            return true;
        }
        // Objects that are not nodes are rejected before the delegate is built.
        if ((obj == null) || !(obj instanceof IDANode)) {
            return false;
        }
        ensureDelegateAvailable();
        return m_delegate.equals(obj);
    }

    @Override
    public final int hashCode() {
        // hashCode goes through the delegate, so hashing a lazy node, for example as a map key,
        // forces its build.
        ensureDelegateAvailable();
        return m_delegate.hashCode();
    }

    @Override
    public final String toString() {
        ensureDelegateAvailable();
        // The "[L] " prefix marks the wrapper, so a delegate printing as X shows as "[L] X".
        return new StringBuilder("[L] ").append(getDelegate().toString()).toString();
    }

    /**
     * Synchronized so that two threads arriving first at the same time do not both run
     * createDelegate.
     */
    final synchronized void ensureDelegateAvailable() {
        if (m_delegate == null) {
            try {
                m_delegate = createDelegate();
            } catch (SerializerException e) {
                handle(new LazyNodeException(e));
            } catch (DAException e) {
                handle(new LazyNodeException(e));
            }
        }
    }

    /**
     * The default is installed before the handler is called, so the node already has a delegate
     * while the handler runs.
     */
    private void handle(LazyNodeException e) throws LazyNodeException {
        if (this.m_exceptionHandler != null) {
            m_delegate = createDefault();
            this.m_exceptionHandler.handle(e);
        } else {
            throw e;
        }
    }

    @Override
    public final IInternalNode getDelegate() {
        ensureDelegateAvailable();
        return m_delegate;
    }

    /**
     * createDelegate builds the real node and may fail; createDefault must always return a
     * fallback, since it declares no checked exceptions.
     */
    abstract IInternalNode createDelegate() throws SerializerException, DAException;

    abstract IInternalNode createDefault();

    /**
     * Unlike getDelegate, this check never triggers the build.
     */
    final boolean hasDelegate() {
        if (m_delegate != null) {
            return true;
        } else {
            return false;
        }
    }

}
