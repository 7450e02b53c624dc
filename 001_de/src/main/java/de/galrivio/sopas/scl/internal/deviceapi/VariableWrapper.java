/*
 * Wraps an IDAVariable so that writes are checked against the device's online state and reported
 * to a connection observer, which can pass, throw or retry. Reads go through a new VariableReader
 * with the SINGLE strategy, and all other members forward straight to the delegate. The delegate
 * and the device context are fixed at construction and shared by every call. A statistics view is
 * offered only when the delegate is a VariableImpl.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.IVariableStatistics;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;

/**
 * Wrapper IDAVariable that lets the connection observer decide how to proceed
 * after writing a value, e.g. whether to retry.
 */
public final class VariableWrapper implements IDAVariable {

    /**
     * The wrapped variable that does the real work; every IDAVariable call ends up here, and write
     * is guarded and reported first.
     */
    private final IDAVariable m_delegate;
    /**
     * Supplies the online state, device info, connection observer and hub address used by write,
     * and is handed to VariableReader for reads.
     */
    private final IDeviceContext m_context;

    /**
     * Package-private, so wrappers are built inside this package; neither argument is checked for
     * null.
     */
    VariableWrapper(final IDAVariable delegate, final IDeviceContext context) {
        m_delegate = delegate;
        m_context = context;
    }


    @Override
    public String toString() {
        // Yields text such as "[IDAVariable: " followed by the delegate's name and "]".
        return new StringBuilder("[IDAVariable: ").append(m_delegate.getName()).append("]").toString();
    }



    /* documented in IDAVariable */
    @Override
    public IDANode read() throws DAException {

        // Passes both this wrapper and the delegate, so the reader can refer to the wrapper while
        // reading the data through the delegate.
        return new VariableReader().readVariable(m_context, this, m_delegate, VariableReader.Strategy.SINGLE);
    }


    /* documented in IDAVariable */
    @Override
    public byte[] readAsBytes() throws DAException {
         return new VariableReader().readVariableAsBytes(m_context, this, m_delegate, VariableReader.Strategy.SINGLE);
    }

    /* documented in IDAVariable */
    @Override
    public void write(final IDANode value) throws DAException {
        // Each pass is one full write attempt; the loop ends only on PASS, on THROW, or after a
        // single attempt when no observer is set.
        while (true) {
            // Reset on every pass, so the observer sees only the outcome of the current attempt,
            // with null meaning the write succeeded.
            DAException l_ex = null;
            try {

                // check if we're online
                if (m_context.getOnlineState()) {
                    m_delegate.write(value);
                } else {
                    throw new DAException(new StringBuilder("The device ").append(m_context.getDeviceInfo()).append(
                            " has the online state ").append(m_context.getOnlineState()).toString());
                }

            } catch (DAException ex) {
                // Caught instead of propagated so the observer can still decide what happens.
                l_ex = ex;
            }

            // let the observer decide whether to pass, retry or throw
            final ConnectionObserver l_observer = m_context.getConnectionObserver();
            if (l_observer != null) {
                final ConnectionObserver.Instruction l_instruction = l_observer.reportWriteVariable(
                        Util.fromHubAddress(m_context.getHubAddress()), this, value, l_ex);
                switch (l_instruction) {
                    case THROW:
                        throw l_ex;
                    case PASS:
                        return;
                    // Any instruction other than THROW or PASS falls through, and the loop retries
                    // from the online check.
                    default:
                }
            } else {
                // With no observer there is no retry: a failure is rethrown, and success returns.
                if (l_ex != null) {
                    throw l_ex;
                }
                return;
            }
        }

    }

    /* documented in IDAVariable */
    @Override
    public IDANode createValue() {
        return m_delegate.createValue();
    }


    /* documented in IDAVariable */
    @Override
    public void addRefreshInstruction(final DARefreshInstruction refreshInstruction)
            throws DAInvalidTypeException {
        m_delegate.addRefreshInstruction(refreshInstruction);
    }


    /* documented in IDAVariable */
    @Override
    public void addVariableListener(final DAVariableListener listener) {
        m_delegate.addVariableListener(listener);
    }


    /* documented in IDAVariable */
    @Override
    public String getName() {
        return m_delegate.getName();
    }


    /* documented in IDAVariable */
    @Override
    public DAUserLevel getUserLevel() {
        return m_delegate.getUserLevel();
    }


    /* documented in IDAVariable */
    @Override
    public DAUserLevel getVisibilityUserLevel() {
        return m_delegate.getVisibilityUserLevel();
    }


    /* documented in IDAVariable */
    @Override
    public boolean isAvailable() {
        return m_delegate.isAvailable();
    }


    /* documented in IDAVariable */
    @Override
    public boolean isConsistent() {
        return m_delegate.isConsistent();
    }


    /* documented in IDAVariable */
    @Override
    public boolean isModified() {
        return m_delegate.isModified();
    }


    /* documented in IDAVariable */
    @Override
    public boolean isReplayActive() {
        return m_delegate.isReplayActive();
    }


    /* documented in IDAVariable */
    @Override
    public boolean isSynchron() {
        return m_delegate.isSynchron();
    }


    /* documented in IDAVariable */
    @Override
    public boolean isWritable() {
        return m_delegate.isWritable();
    }


    /* documented in IDAVariable */
    @Override
    public boolean isEventProvided() {
        return m_delegate.isEventProvided();
    }


    /* documented in IDAVariable */
    @Override
    public void removeRefreshInstruction(final DARefreshInstruction refreshInstruction)
            throws DAInvalidTypeException {
        m_delegate.removeRefreshInstruction(refreshInstruction);
    }


    /* documented in IDAVariable */
    @Override
    public void removeVariableListener(final DAVariableListener listener) {
        m_delegate.removeVariableListener(listener);
    }


    /**
     * Get a statistics and optimization interface
     * for this variable.
     *
     * @return the statistics interface
     */
    public IVariableStatistics getStatistics() {
        // Any delegate other than a VariableImpl leads to UnsupportedOperationException.
        if ((m_delegate != null) && (m_delegate instanceof VariableImpl)) {
            return ((VariableImpl) m_delegate).getStatistics();
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Gives package code the unwrapped variable, for example to reach delegate-specific behaviour.
     */
    IDAVariable getDelegate() {
        return m_delegate;
    }


}
