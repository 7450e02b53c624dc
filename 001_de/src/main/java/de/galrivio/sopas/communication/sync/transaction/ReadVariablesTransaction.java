/*
 * Reads a list of SOPAS variables one after another over a message queue and returns one
 * TransactionResult for each identifier that was processed. initialize stores a copy of the
 * identifiers and the timeout, and it must run before execute. execute may take the lock manager's
 * lock first. It then builds a read order for each identifier, registers the order and waits on
 * the shared sync object until the inner order listener has stored a result. The listener builds
 * regular results from responses and tags error results with the current identifier field.
 * Failures are reported through the listener support and also collected in the results.
 */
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
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A transaction that reads all indexed SOPAS items read from
 * an array of indices.
 */

final class ReadVariablesTransaction extends TransactionBase {
    /**
     * Multiplier that turns m_timeout into the argument for safeWaitAndExit. The product is
     * computed as a long, so a timeout of 500 gives 5,000,000,000 without int overflow.
     */
    private static final long SAFE_WAIT_FACTOR = 10000000L;
    private static final Logger LOG = Logger.getLogger(ReadVariablesTransaction.class.getName());
    /**
     * One listener is shared by every order of this transaction; it is handed to each read order
     * and holds the latest result.
     */
    private final ReadVariableOrderListener m_orderListener = new ReadVariableOrderListener();
    /**
     * Reused across executions: cleared at the start of each execute, with a copy returned at the
     * end.
     */
    private final ArrayList<TransactionResult> m_results = new ArrayList<TransactionResult>();
    private ItemIdentifier[] m_variableIdentifiers = new ItemIdentifier[0];
    /**
     * The value -1 marks the transaction as not initialized; see isInitialized.
     */
    private int m_timeout = -1;
    /**
     * Identifier being read in the current loop step, which the listener reads when it builds
     * error results; it is null outside execute.
     */
    private ItemIdentifier m_currentVariableIdentifier;
    /**
     * When false, execute runs without requesting the lock manager's lock.
     */
    private boolean m_lockRequired = true;

    /**
     * instantiates the instance
     */
    ReadVariablesTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue) {
        super(lockManager, messageQueue, orderFactory, new SafeSync(false));

    }

    /**
     * Must be called before execute. It requires at least one identifier, no null entries and a
     * positive timeout. Calling it again reconfigures the transaction and clears the current
     * identifier.
     */
    void initialize(
        final ItemIdentifier[] variableIdentifiers,
        final int timeout,
        final boolean lockRequired
    ) {

        if (LOG.isLoggable(Level.FINER)) {
            // Built only when FINER logging is enabled; each entry is followed by ", ", including
            // the last.
            StringBuffer l_variableIndicesList = new StringBuffer();
            for (int i = 0; i < variableIdentifiers.length; i++) {
                l_variableIndicesList.append(variableIdentifiers[i]);
                l_variableIndicesList.append(", ");
            }

            LOG.log(Level.FINER, "Initializing: variableIndices = " + l_variableIndicesList.toString() + "; timeout = " + timeout);
        }
        Assert.evalAssertion(variableIdentifiers.length > 0, "Invalid number of variable indices");
        for (int i = variableIdentifiers.length - 1; i >= 0; i--) {
            Assert.evalAssertion(variableIdentifiers[i] != null, "Invalid variable identifier");
        }
        Assert.evalAssertion(timeout > 0, "Invalid timeout");

        // The caller's array is copied, so changing it afterwards does not affect which
        // identifiers are read.
        m_variableIdentifiers = new ItemIdentifier[variableIdentifiers.length];
        System.arraycopy(variableIdentifiers, 0, m_variableIdentifiers, 0, variableIdentifiers.length);

        m_timeout = timeout;
        m_lockRequired = lockRequired;
        setCurrentVariableIdentifier(null);
    }




    /**
     * Execute orders.
     */
    public List<TransactionResult> execute() {
        // isInitialized only becomes true once initialize has stored a positive timeout.
        Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");

        /* reset results */
        m_results.clear();

        try {
            Object l_lock = null;
            if (m_lockRequired) {

                // The lock is held for the whole loop and released in the finally block below. If
                // requestLock throws InterruptedException, the inner try is never entered, so
                // there is nothing to release.
                l_lock = getLockManager().requestLock();
            }


            try {
                long l_timestamp = -1;
                long l_duration = -1;

                for (int i = 0; i < m_variableIdentifiers.length; i++) {
                    // The sync object is reset before each order, so every identifier starts its
                    // wait from the same state.
                    m_sync.reset();
                    /* report progress */
                    getListenerSupport().progress(i);

                    final ItemIdentifier l_variableIdentifier = m_variableIdentifiers[i];

                    // Set before the order is built so that the listener's createErrorResult can
                    // tag errors with this identifier.
                    setCurrentVariableIdentifier(l_variableIdentifier);
                    final IOrder l_order
                        = getOrderFactory().getReadVariableOrder(
                            getMessageQueue(), m_orderListener, l_variableIdentifier, m_timeout);

                    boolean l_success = false;

                    try {

                        // Registration happens while holding the sync monitor, so a listener that
                        // notifies through the same object cannot do so before the wait starts.
                        synchronized (getSync()) {
                            l_timestamp = System.nanoTime();
                            getMessageQueue().register(l_order);
                            l_success = getSync().safeWaitAndExit(m_timeout * SAFE_WAIT_FACTOR);
                        }

                        // Duration in nanoseconds of registration plus wait. The log line divides
                        // it by 1,000,000 for milliseconds, so 2,500,000 ns is logged as 2 ms.
                        l_duration = System.nanoTime() - l_timestamp;

                        if (l_success) {
                            /** valid protocol response */
                            TransactionResult l_result
                                = m_orderListener.getResult();

                            l_result.setDuration(l_duration);

                            if (LOG.isLoggable(Level.FINE)) {
                                LOG.log(
                                    Level.FINE,
                                    "Processed Sopas index " + l_variableIdentifier + ". Result: " + l_result + " [Duration = " + l_duration / 1000000 + " ms]");
                            }
                            /* report error if necessary */
                            checkForException(ProtocolException.class, l_result);
                            checkForException(ConnectException.class, l_result);
                            checkForException(TimeoutException.class, l_result);

                            // Each successful wait adds exactly one result, regular or error, and
                            // results keep the order of the identifiers.
                            m_results.add(l_result);

                            if (l_result.getType() == TransactionResult.TYPE_ERROR) {
                            	//the errors that are checked above are already added to the result list
                            	//and must not be notified twice
                                getListenerSupport().reportError((ErrorResult) l_result);
                            }


                        } else {
                            /** should not happen */
                            ErrorResult l_hardTimeoutResult = new ErrorResult(
                                new TimeoutException("SafeWaitAndExit expired. Factor: " + SAFE_WAIT_FACTOR), Napi4Message.READ_VAR_REQUEST, getCurrentVariableIdentifier()
                            );
                            // Reached when safeWaitAndExit returns false. Unlike the exception
                            // path, the loop then continues with the next identifier.
                            l_hardTimeoutResult.setDuration(l_duration);
                            getListenerSupport().reportError(l_hardTimeoutResult);
                            m_results.add(l_hardTimeoutResult);
                        }

                    } catch (Napi4Exception e) {
                        // Any Napi4Exception from this step is recorded and stops the loop, so
                        // later identifiers are not read. If it happens on the first identifier
                        // before any duration is measured, the result carries -1.
                        ErrorResult l_errorResult = new ErrorResult(e, Napi4Message.READ_VAR_REQUEST, l_variableIdentifier);
                        l_errorResult.setDuration(l_duration);
                        getListenerSupport().reportError(l_errorResult);
                        m_results.add(l_errorResult);
                        // if an exception occurs we stop, no further order will be sent
                        break;
                    }
                }
            } finally { //ensure that the lock is released even if an exception is catched by the outer try-catch block
                // This also runs when InterruptedException leaves the loop; the lock is released
                // only if one was requested.
                if (m_lockRequired) {
                    getLockManager().releaseLock(l_lock);
                }
                setCurrentVariableIdentifier(null);
            }

        } catch (InterruptedException e) {
            // Interruption ends the transaction early: the interrupt flag is restored and the
            // results collected so far are returned.
            LOG.log(Level.FINE, e.toString());
            Thread.currentThread().interrupt();
        }
        // return copy of results, results might be modified by future transactions
        return new ArrayList<TransactionResult>(m_results);
    }

 

    /**
     * Implementation of interface for SOPAS order callbacks.
     */
    private final class ReadVariableOrderListener extends TransactionBase.OrderListenerBase {
        /**
         * Passes the outer transaction's sync object, so the base listener and execute share the
         * same monitor.
         */
        protected ReadVariableOrderListener() {
            super(ReadVariablesTransaction.this.getSync());
        }

        /**
         * Tells whether this is a regular response to the initial read variable request.
         */
        protected boolean isRegularResponse(Napi4Message message) {
            // Only READ_VAR_RESPONSE counts as a regular response; any other type returns false.
            if(message.getType() == Napi4Message.READ_VAR_RESPONSE) {
                return true;
            }
            return false;
        }

        /**
         * Handle a regular response to the initial read variable request.
         */
        protected void processRegularResponse(Napi4Message message) {
            // The payload is copied into a fresh buffer. The result records READ_VAR_REQUEST as
            // the request type and the message's own type as the response type.
            ByteBuffer l_buf = new ByteBuffer();
            message.getDataInto(l_buf);
            this.setResult(new RegularResult(
                Napi4Message.READ_VAR_REQUEST,
                message.getType(),
                message.getItemIdentifier(),
                l_buf
            ));
        }

        /**
         * Handle an error response to the initial read variable request.
         */
        protected void processErrorResponse(Napi4Message message) {
            // The exception carries only the index taken from the responding message's item
            // identifier.
            this.setResult(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
        }


        /**
         * Create an ErrorResult for encountered exception.
         */
        protected ErrorResult createErrorResult(Napi4Exception exception) {
            // Uses the identifier set by execute, so it is null when called outside the execute
            // loop.
            return new ErrorResult(exception, Napi4Message.READ_VAR_REQUEST, getCurrentVariableIdentifier());
        }
    }




    /*************************************************************************/
    /****** Regular getter operations.                                  ******/
    /*************************************************************************/

    final ReadVariableOrderListener getOrderListener() {
        return m_orderListener;
    }


    final boolean isInitialized() {
        // True once initialize has stored a timeout, since initialize accepts only positive
        // values.
        if (m_timeout != -1) {
            return true;
        }
        return false;
    }

    private final ItemIdentifier getCurrentVariableIdentifier() {
        return m_currentVariableIdentifier;
    }

    private final void setCurrentVariableIdentifier(final ItemIdentifier identifier) {
        m_currentVariableIdentifier = identifier;
    }


}
