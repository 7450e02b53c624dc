/*
 * Runs an endless event-receiving loop. execute registers one receive-event order with the message
 * queue, then blocks until the inner listener queues incoming event messages, and passes each
 * message's item identifier and payload to the listener support. The listener and the loop share a
 * FIFO buffer that is guarded by the sync object. initialize must run before execute, and until
 * then the listener ignores messages. The loop ends only through interruption or a
 * ConnectException, and in both cases the order is unregistered.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.UnboundedFifoBuffer;

/**
 * A transaction that reports received events to a specified list of
 * listeners.
 */

final class ReceiveEventsTransaction extends TransactionBase {
    private static final Logger LOG = Logger.getLogger(ReceiveEventsTransaction.class.getName());
    private final ReceiveEventOrderListener m_orderListener = new ReceiveEventOrderListener();
    /**
     * Filled by notifyReceived and drained by processMessages; every access is synchronized on the
     * sync object.
     */
    private final UnboundedFifoBuffer m_messageBuffer = new UnboundedFifoBuffer();
    private boolean m_initialized = false;

    /**
     * instantiates the instance
     */
    ReceiveEventsTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue) {
        super(lockManager, messageQueue, orderFactory);
    }

    /**
     * Sets the flag that both execute's assertion and notifyReceived check.
     */
    protected void initialize() {
        super.initialize();
        m_initialized = true;
    }




    /**
     * Execute orders.
     */
    public List<? extends TransactionResult> execute() {
        Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");
        final IOrder l_order
            = getOrderFactory().getReceiveEventOrder(getMessageQueue(), m_orderListener);

        try {
            LOG.log(Level.FINE, "Registering");
            synchronized (getSync()) {
                getMessageQueue().register(l_order);
            }
            // Never exits normally, so the empty list after the try is returned only after an
            // interruption.
            while (true) {
                synchronized (getSync()) {
                    // The buffer is checked again after every wake-up, so a notification that
                    // leaves it empty just leads to another wait.
                    while (m_messageBuffer.isEmpty()) {
                        getSync().safeWait();
                    }
                }
                processMessages();
            }
        } catch (InterruptedException e) {
            LOG.log(Level.FINE, "Interrupted");
            Thread.currentThread().interrupt();
        } catch (ConnectException e) {
            // A connection failure has no item identifier, so null is passed.
            ErrorResult l_errorResult = new ErrorResult(e, Napi4Message.SET_EVENT_REQUEST, null);
            getListenerSupport().reportError(l_errorResult);
            return Collections.singletonList(l_errorResult);
        } finally {
            // Runs on every exit path so that the queue no longer holds this order.
            getMessageQueue().unregister(l_order);
        }
        return Collections.emptyList();
    }

    private boolean isInitialized() {
        return m_initialized;
    }

    /**
     * Removes one message at a time under the lock and dispatches it outside the lock. This lets
     * notifyReceived keep adding while a listener callback runs. The method returns once the
     * buffer is empty.
     */
    private void processMessages() {
        do {
            final Napi4Message l_message;
            synchronized (getSync()) {
                if (m_messageBuffer.isEmpty()) {
                    return;
                }
                l_message = (Napi4Message)m_messageBuffer.remove();
            }
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Processing message: " + l_message);
            }
            final ByteBuffer l_buf = new ByteBuffer();
            l_message.getDataInto(l_buf);
            getListenerSupport().receivedEvent(l_message.getItemIdentifier(), l_buf);
        } while (true);

    }

    /**
     * Implementation of interface for SOPAS order callbacks.
     */
    private final class ReceiveEventOrderListener implements IOrderListener {
        public void notifyScheduled() {}

        public void notifySent(final Napi4Message message) {}

        public void notifyReceived(final Napi4Message message) {
            // Only SET_EVENT_REQUEST messages are buffered, and only after initialize; all other
            // messages are dropped.
            if (message.getType() == Napi4Message.SET_EVENT_REQUEST && isInitialized()) {
                // A new message initialised from the received one is buffered, not the caller's
                // instance.
                Napi4Message l_message = new Napi4Message();
                l_message.init(message);
                synchronized (getSync()) {
                    m_messageBuffer.add(l_message);
                    // Wakes the wait loop in execute.
                    getSync().safeNotify();
                }
            }
        }

        public void notifyFinished() {}

        public void notifyError(final Napi4Exception e) {}
    }

    /*************************************************************************/
    /****** Regular getter operations.                                  ******/
    /*************************************************************************/

    IOrderListener getOrderListener() {
        return m_orderListener;
    }





}
