/*
 * Runs one join-network exchange while holding the lock manager's lock. It builds a join-network
 * order from the Cola2 order factory, registers it with the message queue and blocks on the shared
 * sync object until the nested listener stores a result. initialize must be called before execute,
 * with a positive timeout and non-empty data; execute asserts this through the timeout field. The
 * returned list always holds exactly one element, and that element is null when the thread is
 * interrupted while requesting the lock or while waiting.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.ProtocolException;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.communication.sync.order.ICola2OrderFactory;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the join network command.
 *
 *
 */
final class JoinNetworkTransaction extends TransactionBase {

    /** Log */
    private static final Logger LOG = Logger.getLogger(JoinNetworkTransaction.class.getName());

    /** Order listener */
    private final JoinNetworkOrderListener m_orderListener = new JoinNetworkOrderListener();

    /** Timeout */
    private int m_timeout = -1;

    /** NAPI4 data */
    private ByteBuffer m_data;

    /**
     * Creates a new JoinNetworkTransaction
     * @param orderFactory  Order factory
     * @param lockManager   Lock manager
     * @param messageQueue  Message queue
     */
    JoinNetworkTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue) {
        super(lockManager, messageQueue, orderFactory);
        // The cast in execute depends on this check: only a Cola2 order factory offers
        // getJoinNetworkOrder.
        Assert.evalAssertion(orderFactory instanceof ICola2OrderFactory);
    }

    /**
     * Initializes the transaction
     * @param timeout Timeout in ms
     * @param data    NAPI Data for JOIN_NETWORK_REQUEST
     */
    void initialize(final int timeout, final ByteBuffer data) {
        if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, new StringBuilder("Initializing: ")
                    .append(" timeout = ").append(timeout)
                    .toString());
        }

        Assert.evalAssertion(timeout > 0, "Invalid timeout");
        // A null buffer fails here with a NullPointerException before the assertion can report.
        // The buffer is stored by reference, so later changes by the caller are visible to the
        // order.
        Assert.evalAssertion(data.getSize() > 0, "Data must not be empty");
        this.m_data = data;
        this.m_timeout = timeout;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TransactionResult> execute() {

        // Initialization is detected only by the timeout leaving its -1 sentinel, so initialize
        // must remain the only place that sets it.
        Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");

        TransactionResult l_result = null;

        try {
            final Object l_lock = getLockManager().requestLock();

            try {
                long l_timestamp = 0;

                // Listeners are told that progress has started at 0 before the order is sent.
                getListenerSupport().progress(0);

                final IOrder l_order =
                        ((ICola2OrderFactory) getOrderFactory()).getJoinNetworkOrder(getMessageQueue(), m_orderListener,
                                m_timeout, m_data);

                try {
                    // Registering and waiting inside one block on the sync object means a
                    // notification on that object cannot land between register and wait, so a
                    // quick response is not lost.
                    synchronized (getSync()) {
                        if (LOG.isLoggable(Level.FINE)) {
                            l_timestamp = System.currentTimeMillis();
                        }

                        getMessageQueue().register(l_order);
                        // There is no wait limit here; the timeout is passed to the order, and
                        // execute relies on the listener signalling on success, error or timeout.
                        getSync().safeWait();
                    }

                    l_result = m_orderListener.getResult();

                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.log(Level.FINE, new StringBuilder("Processed Join Network. Result: ").append(l_result)
                                .append(" [Duration = ").append(System.currentTimeMillis() - l_timestamp).append(" ms]")
                                .toString());
                    }

                    //Possibly throw exceptions
                    checkForException(ProtocolException.class, l_result);
                    // Protocol, connect and timeout failures are checked through
                    // checkForException; a Napi4Exception raised from here goes to the catch
                    // below, while other error results are reported directly.
                    checkForException(ConnectException.class, l_result);
                    checkForException(TimeoutException.class, l_result);

                    // 2 = error result
                    if (l_result.getType() == TransactionResult.TYPE_ERROR) {
                        getListenerSupport().reportError((ErrorResult) l_result);
                    } // if
                } catch (final Napi4Exception e) {
                    // Join network concerns no single item, so the error result carries a null
                    // item identifier.
                    final ErrorResult l_errorResult = new ErrorResult(e, Napi4Message.JOIN_NETWORK_REQUEST, null);
                    getListenerSupport().reportError(l_errorResult);
                } // try-catch
            } finally {
                // The lock is requested outside this try, so release runs only after a successful
                // request, and then even if an exception is thrown.
                getLockManager().releaseLock(l_lock);
            } // try
        } catch (final InterruptedException e) {
            LOG.log(Level.FINE, e.toString());
            // Restores the interrupt flag so the caller can still see the interruption; the result
            // stays null.
            Thread.currentThread().interrupt();
        } // try-catch

        final ArrayList<TransactionResult> l_arrayList = new ArrayList<TransactionResult>();
        // Exactly one element is added, even when l_result is null.
        l_arrayList.add(l_result);
        return l_arrayList;
    }

    /**
     * OrderListener for joinNetwork
     *
     *
     */
    private final class JoinNetworkOrderListener extends TransactionBase.OrderListenerBase {

        /**
         * Creates a new JoinNetworkOrderListener
         */
        protected JoinNetworkOrderListener() {
            super(JoinNetworkTransaction.this.getSync());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean isRegularResponse(final Napi4Message message) {

            // Any JOIN_NETWORK_RESPONSE matches whatever its item identifier, unlike the method
            // listeners, which also compare identifiers.
            if (message.getType() == Napi4Message.JOIN_NETWORK_RESPONSE) {
                return true;
            }

            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void processRegularResponse(final Napi4Message message) {
            final ByteBuffer l_buf = new ByteBuffer();
            // The payload is copied into a new buffer that the result owns.
            message.getDataInto(l_buf);
            setResult(new RegularResult(Napi4Message.JOIN_NETWORK_REQUEST, message.getType(),
                    message.getItemIdentifier(), l_buf));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void processErrorResponse(final Napi4Message message) {
            // The error response's item index is wrapped in the exception so the listener can tell
            // which index was refused.
            setResult(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected ErrorResult createErrorResult(final Napi4Exception exception) {
            return new ErrorResult(exception, Napi4Message.JOIN_NETWORK_REQUEST, null);
        }

    }

    /**
     * Returns the order listener. Intented for unit testing.
     *
     * @return JoinNetworkOrderListener
     */
    final JoinNetworkOrderListener getOrderListener() {
        return m_orderListener;
    }

    /**
     * Returns whether the transaction has been initialized
     *
     * @return true if initialized
     */
    final boolean isInitialized() {
        // initialize rejects timeouts of 0 or less, so any stored value differs from the -1
        // sentinel.
        if (m_timeout != -1) {
            return true;
        } // if

        return false;
    }

}
