package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.MethodTerminatedException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;
import de.galrivio.sopas.utils.timeout.TimeoutObserver;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the invokeMethod command.
 *
 *
 */
final class InvokeMethodTransaction extends TransactionBase {

    /** Log */
    private static final Logger LOG = Logger.getLogger(InvokeMethodTransaction.class.getName());

    /** Maximum wait interval in milliseconds */
    private static final long WAIT_TICK = 1000;

    /** Order listener */
    private final InvokeOrderListener m_invokeOrderListener = new InvokeOrderListener();

    /** Result listener */
    private final ResultOrderListener m_resultOrderListener = new ResultOrderListener();

    /** Method Identifier */
    private ItemIdentifier m_methodIdentifier = null;

    /** Method arguments */
    private final ByteBuffer m_methodArgs = new ByteBuffer();

    /** Response Timeout */
    private int m_responseTimeout = -1;

    /** Execution Timeout */
    private int m_executionTimeout = -1;

    /** Login flag */
    private boolean m_loginRequired = false;

    /** Lock flag */
    private boolean m_lockRequired = true;

    /** Enable Report Error flag */
    private boolean m_enableReportError = false;

    /** Flag indicates whether the execution timer has expired */
    private volatile boolean m_executionTimeoutExpired = false;

    /** Timeout observer */
    private ITimeoutObserver m_timeoutObserver;

    /**
     * Access Mode helper
     */
    private final IAccessModeHelper m_accessModeHelper;

    /** Callback for the execution timeout */
    private final Runnable m_executionTimeoutCallback = new Runnable() {

        /** {@inheritDoc} */
        @Override
        public void run() {
            // Runs on the timeout observer's thread. The flag is set and signalled while holding
            // the sync monitor, which execute() holds between its checks, so the change cannot
            // slip in between a check and the next wait.
            synchronized (getSync()) {
                m_executionTimeoutExpired = true;
                getSync().safeNotify();
            }
        }
    };

    /**
     * Creates a new InvokeMethodTransaction
     * @param orderFactory Order factory
     * @param lockManager Lock manager
     * @param messageQueue Message queue
     * @param accessModeHelper Access mode helper. Must not be <code>null</code>.
     */
    InvokeMethodTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue,
            final IAccessModeHelper accessModeHelper) {

        super(lockManager, messageQueue, orderFactory, new SafeSync(false));

        // The helper is passed to performLogin() on every execution, so it is required even when
        // no login is requested.
        Assert.evalAssertion(accessModeHelper != null, "Invalid value for accessModeCredentials");

        this.m_accessModeHelper = accessModeHelper;

        // Default observer; setTimeoutObserver() can replace it before execute() is called.
        m_timeoutObserver = TimeoutObserver.getInstance();
    }

    /**
     * Initializes the transaction
     * @param methodIdentifier Method Identifier
     * @param methodArgs Method Arguments
     * @param responseTimeout Response Timeout in ms
     * @param executionTimeout Execution Timeout in ms
     * @param loginRequired login required flag
     * @param lockRequired Lock required flag
     * @param enableReportError When set to <code>true</code>, errors will be reported to the listeners.
     */
    void initialize(final ItemIdentifier methodIdentifier, final ByteBuffer methodArgs, final int responseTimeout,
            final int executionTimeout, final boolean loginRequired, final boolean lockRequired,
            final boolean enableReportError) {

        Assert.evalAssertion(methodIdentifier != null, "Invalid method index");
        // A positive response timeout also marks the transaction as initialized, because
        // isInitialized() only tests it against -1.
        Assert.evalAssertion(responseTimeout > 0, "Invalid timeout");
        Assert.evalAssertion(executionTimeout > 0, "Invalid timeout");
        // Example: 2000 ms response with 5000 ms execution is accepted; 5000 with 2000 is
        // rejected.
        Assert.evalAssertion(responseTimeout <= executionTimeout,
                "responseTimeout must be less that or equal to executionTimeout");
        
        this.m_methodIdentifier = methodIdentifier;
        // Clears arguments from a previous initialize() so a reused transaction does not append to
        // them. Null arguments leave the buffer empty.
        m_methodArgs.reset();
        if (methodArgs != null) {
            m_methodArgs.append(methodArgs);
        } // if

        this.m_responseTimeout = responseTimeout;
        this.m_executionTimeout = executionTimeout;
        this.m_loginRequired = loginRequired;
        this.m_lockRequired = lockRequired;
        this.m_enableReportError = enableReportError;
        // Clears an expiry left over from an earlier run, which would otherwise end the new wait
        // at its first check.
        m_executionTimeoutExpired = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends TransactionResult> execute() {

        Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");

        boolean l_loggedIn = false;
        TransactionResult l_executionResult = null;
        long l_duration = -1;
        // Nanosecond start time. The duration stays -1 if the wait loop is never entered, and no
        // duration is then stored.
        final long l_timestamp = System.nanoTime();

        try {
            Object l_lock = null;
            if (m_lockRequired) {
                l_lock = getLockManager().requestLock();
            }

            try {
                try {
                    if (m_loginRequired) {
                        // Set before the call so the finally blocks log out even when
                        // performLogin() throws partway.
                        l_loggedIn = true;
                        performLogin(m_accessModeHelper, m_responseTimeout);
                    }

                    // The result order is registered before the invocation order, so its listener
                    // is already in the queue when the invocation order is added.
                    final IOrder l_receiveMethodResultOrder = getOrderFactory().getReceiveMethodResultOrder(getMessageQueue(),
                            m_resultOrderListener, m_methodIdentifier);
                    final IOrder l_invokeMethodOrder =
                            getOrderFactory().getInvokeMethodOrder(getMessageQueue(), m_invokeOrderListener,
                                    m_methodIdentifier, m_methodArgs, m_responseTimeout);

                    getSync().reset();
                    //We have to synchronize here to ensure nobody else than the thread waiting for the result resets
                    //the sync object between registration of the listener and calling wait
                    //because this might lead to loss of the result.
                    synchronized (getSync()) {
                        try {
                            getMessageQueue().register(l_receiveMethodResultOrder);
                            getMessageQueue().register(l_invokeMethodOrder);

                            // Started only after both orders are registered. The outer finally
                            // cancels it on every exit path.
                            m_timeoutObserver.schedule(m_executionTimeoutCallback, m_executionTimeout);

                            while (l_executionResult == null) {
                                // The result listener never signals the sync object, so a method
                                // result is often seen only after this wait ends on its own. With
                                // WAIT_TICK = 1000 that can take up to about one second.
                                getSync().safeWait(WAIT_TICK);

                                // Time until the latest check, in nanoseconds. It is logged in ms
                                // by dividing by 1,000,000.
                                l_duration = System.nanoTime() - l_timestamp;

                                // The invocation result stays set, so this block runs on every
                                // later tick as well. The l_loggedIn and null-lock guards make
                                // logout and lock release happen only once.
                                if (m_invokeOrderListener.getResult() != null) {
                                    // The invocation has been answered: log out and release the lock
                                    // while waiting for the method result
                                    try {
                                        try {
                                            // 2 = error result
                                            if (m_invokeOrderListener.getResult().getType() == TransactionResult.TYPE_ERROR) {
                                                l_executionResult = m_invokeOrderListener.getResult();
                                                reportError((ErrorResult) l_executionResult);
                                                break;
                                            }
                                        } finally {
                                            // In a finally block so the logout still happens when
                                            // reportError() throws.
                                            if (l_loggedIn) {
                                                performLogout(m_responseTimeout);
                                                l_loggedIn = false;
                                            }
                                        }
                                    } finally {
                                        // Releasing here frees the lock for others while the
                                        // method keeps running on the device. Nulling it stops the
                                        // outer finally from releasing it a second time.
                                        if (m_lockRequired && l_lock != null) {
                                            getLockManager().releaseLock(l_lock);
                                            l_lock = null;
                                        }
                                    }
                                } // if

                                // Checked after the invocation block, so when both answers arrive
                                // in the same tick, logout and release happen before the loop
                                // ends.
                                if (m_resultOrderListener.getResult() != null) {
                                    //Successfully executed or terminated
                                    l_executionResult = m_resultOrderListener.getResult();
                                    if (l_executionResult.getType() == TransactionResult.TYPE_ERROR) {
                                        reportError((ErrorResult) l_executionResult);
                                    }
                                    break;
                                } // if

                                // Checked last, so a result that arrives in the same tick as the
                                // expiry still wins over the timeout.
                                if (m_executionTimeoutExpired) {
                                    l_executionResult =
                                            new ErrorResult(new TimeoutException(),
                                                    Napi4Message.METHOD_INVOCATION_REQUEST, this.m_methodIdentifier);
                                    reportError((ErrorResult) l_executionResult);
                                    break;
                                } // if

                                LOG.log(Level.FINE, "WAIT_TICK has been reached");
                            }
                        } finally {
                            //If the method is still running, we can't ensure that the result order listener will be unregistered so we do it here
                            if (l_executionResult == null || l_executionResult.getType() == TransactionResult.TYPE_ERROR) {
                                getMessageQueue().unregister(l_receiveMethodResultOrder);
                            }
                        } // try-finally
                    }
                } finally {
                    // Covers exits that skipped the logout in the loop, such as an early break or
                    // an exception.
                    if (l_loggedIn) {
                        performLogout(m_responseTimeout);
                        l_loggedIn = false;
                    }
                } // try-finally
            } catch (final Napi4Exception ex) {
                // Napi4Exceptions are turned into an error result, so the caller gets a result
                // instead of an exception.
                l_executionResult = new ErrorResult(ex, Napi4Message.METHOD_INVOCATION_REQUEST, this.m_methodIdentifier);
                reportError((ErrorResult) l_executionResult);
            } finally {
                if (m_lockRequired && l_lock != null) {
                    getLockManager().releaseLock(l_lock);
                    l_lock = null;
                }
                // Cancelled on every path so a late callback cannot mark a later execution of this
                // transaction as timed out.
                m_timeoutObserver.cancel(getExecutionTimeoutCallback());
            } // try-catch-finally
        } catch (final InterruptedException e) {
            // Restores the interrupt flag. The result may then be null, which gives an empty list.
            Thread.currentThread().interrupt();
        } // try-catch

        // Store the duration in the result
        if (l_executionResult != null && l_duration != -1) {
            l_executionResult.setDuration(l_duration);
        } // if

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, new StringBuilder("Processed Sopas index ").append(m_methodIdentifier)
                    .append(". Result: ").append(l_executionResult).append(" [Duration = ").append(l_duration / 1000000)
                    .append(" ms]").toString());
        } // if

        // Either one result, or an empty list when interrupted before any result was set.
        return l_executionResult != null ? Collections.singletonList(l_executionResult) : Collections
                .<TransactionResult>emptyList();
    }

    /**
     * @return the m_invokeOrderListener
     */
    IOrderListener getInvokeOrderListener() {
        return m_invokeOrderListener;
    }

    /**
     * @return the m_resultOrderListener
     */
    IOrderListener getResultOrderListener() {
        return m_resultOrderListener;
    }

    /**
     * Returns a Runnable which will be called upon execution timeout. Intended for unit testing
     * 
     * @return Timeout Callback
     */
    Runnable getExecutionTimeoutCallback() {
        return m_executionTimeoutCallback;
    }

    /**
     * Set the timeout observer. Intended for unit testing.
     * 
     * @param timeoutObserver Timeout observer. This overrides the default
     */
    void setTimeoutObserver(final ITimeoutObserver timeoutObserver) {
        this.m_timeoutObserver = timeoutObserver;
    }

    /**
     * Checks whether the transaction has been initialized
     *
     * @return true if initialized
     */
    private boolean isInitialized() {
        if (this.m_responseTimeout != -1) {
            return true;
        } // if

        return false;
    }

    /**
     * Creates a RegularResult object from a Napi4Message
     * 
     * @param  message Message
     *
     * @return RegularResult
     */
    private static RegularResult createRegularResult(final Napi4Message message) {
        final ByteBuffer l_buf = new ByteBuffer();
        message.getDataInto(l_buf);
        // Tagged with the request type, while keeping the type of the message actually received.
        return new RegularResult(Napi4Message.METHOD_INVOCATION_REQUEST, message.getType(), message.getItemIdentifier(),
                l_buf);
    }

    /**
     * @param  errorResult Error result
     */
    private void reportError(final ErrorResult errorResult) {
        // Errors go to the listeners only when enabled. The error result is returned to the caller
        // either way.
        if (this.m_enableReportError) {
            getListenerSupport().reportError(errorResult);
        } // if
    }

    /**
     * OrderListener for invokeMethod
     *
     *
     */
    private final class InvokeOrderListener extends TransactionBase.OrderListenerBase {

        /**
         * Creates a new InvokeOrderListener
         */
        protected InvokeOrderListener() {
            super(InvokeMethodTransaction.this.getSync());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean isRegularResponse(final Napi4Message message) {
            // A METHOD_RESULT_REQUEST also counts as the answer to the invocation, so logout and
            // release still happen if it arrives without a separate invocation response.
            if (m_methodIdentifier.matches(message.getItemIdentifier())
                    && (message.getType() == Napi4Message.METHOD_RESULT_REQUEST
                            || message.getType() == Napi4Message.METHOD_INVOCATION_RESPONSE)) {
                return true;
            } // if

            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void processRegularResponse(final Napi4Message message) {
            // Stores the result only; execute() reads it on its next wake-up.
            setResult(createRegularResult(message));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected ErrorResult createErrorResult(final Napi4Exception exception) {
            return new ErrorResult(exception, Napi4Message.METHOD_INVOCATION_REQUEST, m_methodIdentifier);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void processErrorResponse(final Napi4Message message) {
            setResult(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
        }

    }

    /**
     * OrderListener to be called upon reception of NAPI4 Message
     *
     *
     */
    private final class ResultOrderListener extends TransactionBase.OrderListenerBase {

        /**
         * Creates a new ResultOrderListener
         */
        protected ResultOrderListener() {
            super(InvokeMethodTransaction.this.getSync());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void notifyReceived(final Napi4Message message) {
            if (isRegularResponse(message)) {
                processRegularResponse(message);
            } // if

            // Intentionally do not signal the sync object in order to prevent loss of results.
            // The listener will be unregistered upon timeout
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void notifyError(final Napi4Exception exception) {
            // Intentionally do not signal the sync object in order to prevent loss of results.
            // The listener will be unregistered upon timeout
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean isRegularResponse(final Napi4Message message) {
            if (m_methodIdentifier.matches(message.getItemIdentifier())
                    && (message.getType() == Napi4Message.METHOD_RESULT_REQUEST
                            || message.getType() == Napi4Message.TERMINATE_METHOD_RESPONSE)) {
                return true;
            } // if

            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void processRegularResponse(final Napi4Message message) {
            if (message.getType() == Napi4Message.METHOD_RESULT_REQUEST) {
                setResult(createRegularResult(message));
            } else if (message.getType() == Napi4Message.TERMINATE_METHOD_RESPONSE) {
                // Termination reaches execute() as an error result, so it is reported and the
                // result order is unregistered.
                setResult(new ErrorResult(new MethodTerminatedException(), Napi4Message.METHOD_INVOCATION_REQUEST,
                        m_methodIdentifier));
            } // if
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected ErrorResult createErrorResult(final Napi4Exception exception) {
            // notifyReceived() and notifyError() are overridden and never call this.
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void processErrorResponse(final Napi4Message message) {
            // Never reached from the overridden notifyReceived(), which only handles regular
            // responses.
            throw new UnsupportedOperationException();
        }

    }
}
