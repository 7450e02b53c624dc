/*
 * Sends one remote FindMe request and collects the responses. The constructor asserts that the
 * order factory is an ICola2OrderFactory, because execute casts it to build the order. initialize
 * stores the six-byte remote address, interface number, duration and timeout, and it must run
 * first. execute takes the lock, registers the order and waits on the sync object. The inner
 * listener notifies that object on each regular response or acknowledgement and when the order
 * finishes. The listener gathers results in its own list, which execute returns, adding the base
 * listener's result when that result is an ErrorResult.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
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
 * A transaction that sends a remote FindMe request to a device.
 */
final class RemoteFindMeTransaction extends TransactionBase {
    private static final Logger LOG = Logger.getLogger(RemoteFindMeTransaction.class.getName());
    private final RemoteFindMeOrderListener m_orderListener = new RemoteFindMeOrderListener();
    /**
     * All four settings start at -1 or null; only the timeout is checked by isInitialized.
     */
    private int m_duration  = -1;
    private int m_interfaceNumber = -1;
    private byte[] m_remoteAddress = null;
    private int m_timeout = -1;

    /**
     * instantiates the instance
     */
    RemoteFindMeTransaction(
        final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue
    ) {
        super(lockManager, messageQueue, orderFactory);
        // Guards the cast to ICola2OrderFactory in execute.
        Assert.evalAssertion(orderFactory instanceof ICola2OrderFactory);
    }

    
    /**
     * Requires a positive timeout, duration and interface number, and an address of exactly six
     * bytes. The address array is stored as given.
     */
    void initialize(
        byte[] remoteAddress,
        final int interfaceNumber,
        final int duration,
        final int timeout
    ) {
        if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, "Initializing:  remoteAddress = " + remoteAddress + " duration = " + duration);
        }
        Assert.evalAssertion(timeout > 0, "Invalid timeout");
        Assert.evalAssertion(duration > 0, "Invalid duration");
        Assert.evalAssertion(interfaceNumber > 0, "Invalid Interface Number");
        Assert.evalAssertion(remoteAddress.length == 6, "Invalid remote address");

        m_remoteAddress = remoteAddress;
        m_interfaceNumber = interfaceNumber;
        m_duration = duration;
        m_timeout = timeout;
    }
    

    /**
     * Execute orders.
     */
    public List<TransactionResult> execute() {
        Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");
        ArrayList<TransactionResult> l_result = null;
        try {
            // Unlike the read transaction, this transaction always requests the lock; it is
            // released in the finally block below.
            final Object l_lock = getLockManager().requestLock();
            try {
                long l_timestamp = 0;

                /* report progress */
                getListenerSupport().progress(0);


                final IOrder l_order
                    = ((ICola2OrderFactory)getOrderFactory()).getRemoteFindMeOrder(getMessageQueue(), m_orderListener, m_remoteAddress, m_interfaceNumber, m_duration, m_timeout);
                try {
                    synchronized (getSync()) {
                        if (LOG.isLoggable(Level.FINE)) {
                            // The start time is taken only when FINE logging is enabled, because
                            // only that log line uses it.
                            l_timestamp = System.currentTimeMillis();
                        }
                        getMessageQueue().register(l_order);
                        // Waits with no time limit until a listener callback notifies the sync
                        // object.
                        getSync().safeWait();
                    }
                    /** valid protocol response */

                    l_result = m_orderListener.getResults();

                    // The list taken from the listener is the listener's own list, not a copy.
                    // getResult comes from the base listener, and its value is appended only when
                    // it is an ErrorResult.
                    TransactionResult l_result2
                        = m_orderListener.getResult();

                    if ( l_result2 != null && l_result2 instanceof ErrorResult ) {

                    	l_result.add( l_result2 );                        
                        
                    } else
                    if (LOG.isLoggable(Level.FINE)) {
                        // Logged only when no error result was appended.
                        LOG.log(Level.FINE, "Processed Remote FindMe." + " Result: " + l_result + " [Duration = " + (System.currentTimeMillis() - l_timestamp) + " ms]");
                    }

                } catch (Napi4Exception e) {
                    // The error is reported to the listener support but is not added to the
                    // returned results.
                    ErrorResult l_errorResult = new ErrorResult(e, Napi4Message.REMOTE_FIND_ME_REQUEST, null);
                    getListenerSupport().reportError(l_errorResult);
                }
            } finally {
                getLockManager().releaseLock(l_lock);
            }
        } catch (InterruptedException e) {
            // Interruption restores the interrupt flag; by this point the finally block has
            // already released the lock.
            LOG.log(Level.FINE, e.toString());
            Thread.currentThread().interrupt();
        }
        return l_result;
    }
    


    /**
     * Implementation of interface for SOPAS order callbacks.
     */
    private final class RemoteFindMeOrderListener extends TransactionBase.OrderListenerBase {
    	
    	/**
    	 * Collects every regular and error response in the order they arrive.
    	 */
    	private final ArrayList<TransactionResult> m_results = new ArrayList<TransactionResult>();
        
        protected RemoteFindMeOrderListener() {
            super(RemoteFindMeTransaction.this.getSync());
        }

        /**
         * Tells that the last response of the initial request was received.
         */
        public void notifyFinished() {
            // After the base handling, wakes execute in case no regular response has already
            // notified it.
            super.notifyFinished();
            RemoteFindMeTransaction.this.getSync().safeNotify();
        }

        /**
         * Tells whether this is a regular response or acknowledge to the remote FindMe request.
         */
        protected boolean isRegularResponse(Napi4Message message) {
            // Both the final response and the acknowledgement count as regular responses.
            if(message.getType() != Napi4Message.REMOTE_FIND_ME_RESPONSE &&
            		message.getType() != Napi4Message.REMOTE_FIND_ME_ACK) {
                return false;
            }
            return true;
        }

        /**
         * Handle a regular response to the remote FindMe request.
         */
        protected void processRegularResponse(Napi4Message message) {
            ByteBuffer l_buf = new ByteBuffer();
            message.getDataInto(l_buf);
            // Each regular response or acknowledgement adds one result and then wakes execute.
            m_results.add( new RegularResult(
                Napi4Message.REMOTE_FIND_ME_RESPONSE,
                message.getType(),
                message.getItemIdentifier(),
                l_buf
            ));

            RemoteFindMeTransaction.this.getSync().safeNotify();
        }


        /**
         * Handle an error response to the remote FindMe request.
         */
        protected void processErrorResponse(Napi4Message message) {
            m_results.add(createErrorResult(new ErrorResponseException((message.getItemIdentifier().getIndex()))));
        }


        /**
         * Create an ErrorResult for encountered exception.
         */
        protected ErrorResult createErrorResult(Napi4Exception exception) {
            // FindMe errors carry no item identifier.
            return new ErrorResult(exception, Napi4Message.REMOTE_FIND_ME_REQUEST, null);
        }
        
        public ArrayList<TransactionResult> getResults() {
        	return this.m_results;
        }
    }


    /*************************************************************************/
    /****** Regular getter operations.                                  ******/
    /*************************************************************************/

    final RemoteFindMeOrderListener getOrderListener() {
        return m_orderListener;
    }


    final boolean isInitialized() {
        // True once initialize has stored a positive timeout.
        if (m_timeout != -1) {
            return true;
        }
        return false;
    }

}
