package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.ProtocolException;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements a transaction that writes values to multiple variables
 * on the connected device.
 */
final class WriteVariablesTransaction extends TransactionBase {
    private static final Logger LOG = Logger.getLogger(WriteVariablesTransaction.class.getName());

    private final WriteVariableOrderListener m_orderListener;
    /**
     * Reused across executions; execute clears it first and returns a copy.
     */
    private final ArrayList<TransactionResult> m_results;

    private ItemIdentifier[] m_variableIdentifiers;
    private ByteBuffer[] m_data;
    private int m_timeout;
    private boolean m_loginRequired;
    private boolean m_lockRequired;

    private final IAccessModeHelper m_accessModeHelper;
    private ItemIdentifier m_currentVariableIdentifier;

    /**
     * Constructs a Transaction.
     * 
     * @param orderFactory A {@link IOrderFactory} to order the low-level orders
     * 
     * @param lockManager
     *            manager to obtain a lock for low-level order registration
     * @param messageQueue
     *            queue to register orders
     * @param accessModeHelper used to login to the device
     * 
     */
    WriteVariablesTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, 
        final IMessageQueue messageQueue, final IAccessModeHelper accessModeHelper) {

        super(lockManager, messageQueue, orderFactory, new SafeSync(false));
        m_orderListener = new WriteVariableOrderListener();
        m_results = new ArrayList<TransactionResult>();
        m_variableIdentifiers = new ItemIdentifier[0];
        m_data = new ByteBuffer[0];
        // -1 marks the transaction as not initialized; isInitialized tests only this field, and
        // initialize accepts only positive timeouts.
        m_timeout = -1;
        m_loginRequired = false;
        // The transaction lock is taken by default until initialize says otherwise.
        m_lockRequired = true;
        // The helper is required even when no login is requested.
        Assert.evalAssertion(accessModeHelper != null, "Invalid value for accessModeCredentials");
        m_accessModeHelper = accessModeHelper;

    }


    /**
     * Initializes the transaction with all data necessary to perform an execution.
     * 
     * @param variableIdentifiers
     *            {@link ItemIdentifier} of all variables this transaction wants to write to
     * @param data
     *            buffers filled with the contents of the variables
     * @param timeout
     *            number of milliseconds a message can wait for an acknowledge
     * @param loginRequired
     *            if true, the transaction will login to the devcie prior to processing the writes
     * @param lockRequired
     *            if true, the transaction will obtain the transaction lock prior to processing the writes
     */
    void initialize(final ItemIdentifier[] variableIdentifiers, final ByteBuffer[] data, final int timeout,
        final boolean loginRequired, final boolean lockRequired) {
        super.initialize();

        // At least one identifier is required and none may be null. The array is copied, so later
        // changes by the caller do not affect this transaction.
        Assert.evalAssertion(variableIdentifiers.length > 0, "Invalid number of variable indices");
        for (int i = variableIdentifiers.length - 1; i >= 0; i--) {
            Assert.evalAssertion(variableIdentifiers[i] != null, "Invalid variable index");
        }
        m_variableIdentifiers = new ItemIdentifier[variableIdentifiers.length];
        System.arraycopy(variableIdentifiers, 0, m_variableIdentifiers, 0, variableIdentifiers.length);

        // Entry i of data is written to identifier i, so both arrays must have the same length.
        Assert.evalAssertion(m_variableIdentifiers.length == data.length, "Different number of varIndices and data buffers");
        for (int i = 0; i < m_data.length; i++) {
            m_data[i] = null;
        }
        // Each entry gets a new ByteBuffer, so the transaction does not hold the caller's buffer
        // objects.
        m_data = new ByteBuffer[data.length];
        for (int i = 0; i < data.length; i++) {
            m_data[i] = new ByteBuffer();
            m_data[i].append(data[i]);
        }

        // The timeout must be positive; it also serves as the initialization marker.
        Assert.evalAssertion(timeout > 0, "Invalid timeout");
        m_timeout = timeout;
        m_loginRequired = loginRequired;
        m_lockRequired = lockRequired;
        // Cleared so that errors raised before the first write carry no identifier.
        setCurrentVariableIdentifier(null);
    }

    /**
     * See superclass definition.
     */
    public List<? extends TransactionResult> execute() {
        Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");
        // Results from a previous execution are dropped, so each call reports only its own writes.
        m_results.clear();
        try {
            Object l_lock = null;
            if (m_lockRequired) {
                // If requestLock throws, the inner try is never entered, so no release is
                // attempted for a lock that was not obtained.
                l_lock = getLockManager().requestLock();
            }
            try {
                // These stay -1 if failure comes before the first write is timed, so a login
                // failure yields an ErrorResult with duration -1.
                long l_timestamp = -1;
                long l_duration = -1;
                try {
                    if (m_loginRequired) {
                        //This call throws a Napi4Exception if the login fails
                        performLogin(m_accessModeHelper, m_timeout);
                    }

                    for (int i = 0; i < m_variableIdentifiers.length; i++) {
                        m_sync.reset(); // prepare for next loop

                        // Progress is reported with the zero-based index before the write starts,
                        // so the first step is 0.
                        getListenerSupport().progress(i);
                        // Set before the order exists so that error results built by the listener
                        // name the variable being written.
                        setCurrentVariableIdentifier(m_variableIdentifiers[i]);
                        final IOrder l_order =
                            getOrderFactory().getWriteVariableOrder(getMessageQueue(), m_orderListener,
                                m_variableIdentifiers[i], m_data[i], m_timeout);

                        // Because registration happens while the monitor is held, a listener that
                        // synchronizes on the same object cannot signal before safeWait starts.
                        synchronized (getSync()) { // synchronize AND register
                            l_timestamp = System.nanoTime();
                            getMessageQueue().register(l_order); // threadcontext is unimportant
                            getSync().safeWait(); // wait unlocks syncObject, so other thread can continue
                        } // receive ack, complete, error, timeout or independent: read value
                        final TransactionResult l_result = m_orderListener.getResult();
                        // Duration is in nanoseconds. The log divides by 1,000,000 with integer
                        // division, so 2,500,000 ns logs as 2 ms.
                        l_duration = System.nanoTime() - l_timestamp;
                        if (LOG.isLoggable(Level.FINE)) {
                            LOG.log(
                                Level.FINE,
                                "Processed Sopas index " + m_variableIdentifiers[i] + ". Result: " + l_result + " [Duration = "
                                    + l_duration / 1000000 + " ms]");
                        }

                        // Napi4Exceptions should throw the exception so that they can be caught
                        // by the transaction's exception handling
                        checkForException(ProtocolException.class, l_result);
                        checkForException(ConnectException.class, l_result);
                        checkForException(TimeoutException.class, l_result);

                        l_result.setDuration(l_duration);
                        // One result per completed write, in the same order as the identifiers.
                        m_results.add(l_result);
                        // type 2 denotes an error result
                        if (l_result != null && l_result.getType() == TransactionResult.TYPE_ERROR) {
                            getListenerSupport().reportError((ErrorResult) l_result);
                        }
                    }
                }catch (final Napi4Exception e) {
                    // Uses the identifier current at failure time, which is null when the login
                    // itself failed.
                    final ErrorResult l_errorResult =
                        new ErrorResult(e, Napi4Message.WRITE_VAR_REQUEST, getCurrentVariableIdentifier());
                    getListenerSupport().reportError(l_errorResult);
                    l_errorResult.setDuration(l_duration);
                    m_results.add(l_errorResult);
                }finally {
                    // Cleared on every exit path so a later error cannot be attributed to a stale
                    // variable.
                    setCurrentVariableIdentifier(null);
                    if (m_loginRequired) {
                        // Logout runs after errors as well, but only when a login was requested.
                        performLogout(m_timeout); // may fail at timeout: don't care
                    }
                }
            } finally {
                if (m_lockRequired) {
                    getLockManager().releaseLock(l_lock);
                }
            }
        } catch (final InterruptedException e) {
            LOG.log(Level.FINE, e.toString());
            Thread.currentThread().interrupt(); // Restore the interrupted status
        }
        // A copy is returned so the next execution's clear does not alter lists already handed
        // out.
        return new ArrayList<TransactionResult>(m_results);
    }

    /**
     * IOrderListener for writing items with transaction.
     */
    private final class WriteVariableOrderListener extends OrderListenerBase {
        /**
         * Constructs an order listener for the write transaction
         */
        protected WriteVariableOrderListener() {

            // Shares the transaction's sync object, so this listener's completion wakes the
            // waiting execute.
            super(WriteVariablesTransaction.this.getSync());
        }

        // from abstract superclass
        protected boolean isRegularResponse(final Napi4Message message) {
            boolean result = false;
            // Only WRITE_VAR_RESPONSE counts as a regular reply; every other type goes through the
            // other handlers.
            if (message.getType() == Napi4Message.WRITE_VAR_RESPONSE) {
                result = true;
            }
            return result;
        }

        // from abstract superclass
        protected void processRegularResponse(final Napi4Message message) {
            // A write reply carries no value, so the result's payload is null.
            setResult(new RegularResult(Napi4Message.WRITE_VAR_REQUEST, message.getType(), message.getItemIdentifier(), null));
        }

        // from abstract superclass
        protected void processErrorResponse(final Napi4Message message) {

            setResult(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
        }

        // from abstract superclass
        protected ErrorResult createErrorResult(final Napi4Exception exception) {
            // Reads the current identifier at call time, so the error names the variable whose
            // order is in flight.
            return new ErrorResult(exception, Napi4Message.WRITE_VAR_REQUEST,
                WriteVariablesTransaction.this.getCurrentVariableIdentifier());
        }
    }

    /**
     * Getter for order listener.
     * 
     * @return instance of current order listener in use
     */
    final IOrderListener getWriteVariableOrderListener() {
        return m_orderListener;
    }

    /**
     * Returns true if the transaction is initialized.
     * 
     * @return true if initialized
     */
    private final boolean isInitialized() {
        if (m_timeout != -1) {
            return true;
        }
        return false;
    }

    /**
     * @return the currentVariableIdentifier
     */
    private final ItemIdentifier getCurrentVariableIdentifier() {
        return m_currentVariableIdentifier;
    }

    /**
     * @param identifier
     *            the currentVariableIdentifier to set
     */
    private final void setCurrentVariableIdentifier(final ItemIdentifier identifier) {
        m_currentVariableIdentifier = identifier;
    }

}
