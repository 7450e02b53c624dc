package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.utils.ListenerSupport;

/**
 * {@linkplain IDAVariable} decorator with cache function.<BR>
 * Defines the interface for a variable.<BR>
 */
// SOFTGUIDE_EXCEPT:CyclicDependency
public abstract class CachedVariable implements IDAVariable {

    /**
     * The delegated variable.
     */
    private IDAVariable m_delegate;

    /**
     * The listener for delegate events.
     */
    private final DelegateListener m_delegateListener = new DelegateListener();

    /**
     * The listener support.
     */
    private final VarListenerSupport m_listenerSupport = new VarListenerSupport();

    /**
     * Constructor using delegate.
     * 
     * @param delegate the delegate.
     */
    public CachedVariable(IDAVariable delegate) {
        // The delegate must not be null.
        m_delegate = delegate;
        // From here on, delegate value changes reach valueChanged. If the delegate reports one
        // before the subclass constructor completes, the subclass runs on partly set fields.
        m_delegate.addVariableListener(m_delegateListener);
    }

    /** {@inheritDoc} */
    public abstract IDANode read() throws de.galrivio.sopas.device.api.DAException;

    /** {@inheritDoc} */
    public abstract void write(IDANode node) throws DAException;

    /**
     * Get delegation variable.
     * 
     * @return the delegation variable.
     */
    protected final IDAVariable getDelegate() {
        // This is final, so subclasses always read and write through the delegate given at
        // construction.
        return m_delegate;
    }

    /**
     * Notify all listeners of value change.
     * 
     * @param value the new value.
     */
    protected final void fireValueChanged(IDANode value) {
        m_listenerSupport.fireValueChanged(value);
    }

    /**
     * Notify all listeners of synchron status change.
     * 
     * @param synchron the new synchron value.
     */
    protected final void fireSynchronChanged(boolean synchron) {
        m_listenerSupport.fireSynchronChanged(synchron);
    }

    /**
     * Notify all listeners of modified status change.
     * 
     * @param modified the new modified value.
     */
    protected final void fireModifiedChanged(boolean modified) {
        m_listenerSupport.fireModifiedChanged(modified);
    }

    /**
     * Informs about the changes of the variable's value.
     * 
     * @param newValue The new value of the variable.
     */
    public abstract void valueChanged(IDANode newValue);
    
    /** {@inheritDoc} */
    public IDANode createValue() {
        // New values come from the delegate, so they have the delegate's type.
        return m_delegate.createValue();
    }

    /** {@inheritDoc} */
    public final void addRefreshInstruction(DARefreshInstruction refreshInstruction)
            throws DAInvalidTypeException {
        // Refresh instructions go straight to the delegate, and the cache does not see them.
        m_delegate.addRefreshInstruction(refreshInstruction);
    }

    /** {@inheritDoc} */
    public final void removeRefreshInstruction(DARefreshInstruction refreshInstruction)
            throws DAInvalidTypeException {
        m_delegate.removeRefreshInstruction(refreshInstruction);
    }

    /** {@inheritDoc} */
    public final void addVariableListener(DAVariableListener listener) {
        // Listeners added here are not registered on the delegate. They hear only what the
        // subclass fires through the fire methods.
        m_listenerSupport.addListener(listener);
    }

    /** {@inheritDoc} */
    public final void removeVariableListener(DAVariableListener listener) {
        m_listenerSupport.removeListener(listener);
    }

    /** {@inheritDoc} */
    public final String getName() {
        // The name and the user levels below are always read from the delegate, never cached.
        return m_delegate.getName();
    }

    /** {@inheritDoc} */
    public final DAUserLevel getUserLevel() {
        return m_delegate.getUserLevel();
    }
    
    public final DAUserLevel getVisibilityUserLevel() {
        return m_delegate.getVisibilityUserLevel();
    }

    /** {@inheritDoc} */
    public final boolean isAvailable() {
        return m_delegate.isAvailable();
    }

    /** {@inheritDoc} */
    public abstract boolean isSynchron();

    /** {@inheritDoc} */
    public final boolean isConsistent() {
        return m_delegate.isConsistent();
    }
    
    public final boolean isReplayActive(){
        return m_delegate.isReplayActive();
    }

    /** {@inheritDoc} */
    public abstract boolean isModified();

    /** {@inheritDoc} */
    public final boolean isWritable() {
        return m_delegate.isWritable();
    }
    
    /**
     * Unlike the other delegating queries, this one is not final, so subclasses may override it.
     */
    public boolean isEventProvided() {
        return m_delegate.isEventProvided();
    }
    
    /**
     * Variable listener support.
     * 
     */
    private final class VarListenerSupport extends ListenerSupport<DAVariableListener> {

        /**
         * Notify all listeners of value change.
         * 
         * @param node the new value.
         */
        void fireValueChanged(IDANode node) {
            // Fire the event
            for (DAVariableListener l_listener : getListeners()) {
                // The cache, not the delegate, is passed as the source, so listeners always see
                // this variable.
                l_listener.valueChanged(CachedVariable.this, node);
            }
        }

        /**
         * Notify all listeners of modified status change.
         * 
         * @param modified the new modified value.
         */
        void fireModifiedChanged(boolean modified) {
            // Fire the event
            for (DAVariableListener l_listener : getListeners()) {
                l_listener.modifiedChanged(CachedVariable.this, modified);
            }
        }

        /**
         * Notify all listeners of synchron status change.
         * 
         * @param synchron the new synchron value.
         */
        void fireSynchronChanged(boolean synchron) {
            // Fire the event
            for (DAVariableListener l_listener : getListeners()) {
                l_listener.synchronChanged(CachedVariable.this, synchron);
            }
        }

    }

    /**
     * Listener on delegate state.
     * 
     */
    private final class DelegateListener extends DAVariableListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void valueChanged(IDAVariable variable, IDANode node) {
            // Only value changes are forwarded. Modified and synchron changes of the delegate are
            // not passed on, so subclasses report their own through fireModifiedChanged and
            // fireSynchronChanged.
            CachedVariable.this.valueChanged(node);
        }

    }

    /**
     * Returns the name of the variable.
     * 
     * @return The name of the variable.
     */
    public String toString() {
        // This gives the same text as getName.
        return m_delegate.getName();
    }

}
