/*
 * Drives orders that send one request and wait for one answer through integer states: 1 after
 * init, 2 once scheduled, 3 once sent and 4 when finished. notifyScheduled enqueues the outgoing
 * message and notifySent arms a timeout. The first incoming message accepted by the subclass's
 * applyFilter, or an error, then cancels that timeout, unregisters the order from the queue and
 * informs the listener. Subclasses fill the outgoing message in their own init after calling this
 * one, and may swap the timeout callback by overriding getTimeoutCallback.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * begin schedule send received end
 */
abstract class PingPongOrder extends OrderBase {

    private static final Logger LOG = Logger.getLogger(PingPongOrder.class.getName());

    private final Napi4Message m_outgoingMessage = new Napi4Message();

    /**
     * Handed unchanged to the timeout observer when the outgoing message is reported sent.
     */
    private int m_timeout;

    /**
     * Set only when FINE logging is enabled at scheduling time, and used only for the elapsed
     * times in log lines.
     */
    protected long m_startTime;

    /**
     * The same instance is both scheduled and cancelled, so cancel can find it. On expiry it goes
     * through notifyError, which ends the order only in state 2 or 3.
     */
    private final Runnable m_timeoutCallback = new Runnable() {

        @Override
        public void run() {
            notifyError(new TimeoutException());
        }
    };

    void init(IMessageQueue msgQueue, IOrderListener orderListener, int timeout) {
        super.init(msgQueue, orderListener);
        m_timeout = timeout;

        stateChanged(1);
    }

    @Override
    public void notifyScheduled() {
        if (LOG.isLoggable(Level.FINE)) {
            m_startTime = System.currentTimeMillis();
            LOG.log(Level.FINE, "[" + this + "] Scheduled");
        }
        // Only the first scheduling from state 1 enqueues the message; later calls are logged and
        // ignored.
        if (getState() == 1) {
            stateChanged(2);
            getOrderListener().notifyScheduled();
            getMsgQueue().enqueue(getOutgoingMessage());
        }
        else {
            LOG.log(Level.FINER, "Unexpected invocation at state " + getState());
        }
    }

    @Override
    public void notifySent(Napi4Message message) {
        if (message.equals(getOutgoingMessage())) {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "[" + this + "] Sent: " + message + " [" + (System.currentTimeMillis() - m_startTime)
                        + " ms]");
            }
            if (getState() == 2) {
                stateChanged(3);
                getOrderListener().notifySent(message);

                // The timeout is armed only after sending, so time spent waiting in the queue does
                // not count against it.
                getTimeoutObserver().schedule(getTimeoutCallback(), m_timeout);
            }
            else {
                LOG.log(Level.FINER, "Unexpected invocation at state " + getState());
            }
        }
    }

    @Override
    public void notifyReceived(Napi4Message message) {

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "[" + this + "] Received: " + message + " ["
                    + (System.currentTimeMillis() - m_startTime) + " ms]");
        }

        if (applyFilter(message)) {
            if (getState() == 3) {
                // Moving to state 4 first means a timeout that fires afterwards finds state 4, and
                // notifyError then only logs, so the listener hears once.
                stateChanged(4);

                // Dequeue a possibly pending timeout
                getTimeoutObserver().cancel(getTimeoutCallback());

                // Remove this order from the message queue
                getMsgQueue().unregister(this);

                // Notify the listener
                getOrderListener().notifyReceived(message);
            }
            else {
                LOG.log(Level.FINER, "Unexpected invocation at state " + getState());
            }
        }
    }

    @Override
    public void notifyError(Napi4Exception e) {

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "[" + this + "] Error: " + e + " ["
                    + (System.currentTimeMillis() - m_startTime) + " ms]");
        }

        // State 2 is accepted too, so an error before the message was sent still ends the order.
        // From state 1 or 4 the call is only logged.
        if (getState() == 3 || getState() == 2) {

            stateChanged(4);

            // Dequeue a possibly pending timeout
            getTimeoutObserver().cancel(getTimeoutCallback());

            // Remove this order from the message queue
            getMsgQueue().unregister(this);

            // Notify the listener
            getOrderListener().notifyError(e);
        }
        else {
            System.out.println();
            LOG.log(Level.WARNING, "Unexpected invocation at state " + getState());
        }
    }

    @SuppressWarnings ("javadoc")
    protected abstract boolean applyFilter(Napi4Message incomingMessage);

    protected final Napi4Message getOutgoingMessage() {
        return m_outgoingMessage;
    }

    @SuppressWarnings ("javadoc")
    Runnable getTimeoutCallback() {
        return m_timeoutCallback;
    }

    @SuppressWarnings ("javadoc")
    final void stateChanged(int newState) {
        if (newState == 1 || (getState() == 1 && newState == 2)
                || (getState() == 2 && newState == 3)
                || (getState() == 2 && newState == 4)
                || (getState() == 3 && newState == 4)) {
            setState(newState);
        }
        else {
            throw new IllegalStateException("Can't change from state " + getState() + " to state " + newState);
        }
    }

    @Override
    public final String toString() {
        // Label for log lines: the outgoing message type, a space, then its item identifier.
        return new StringBuffer().append(getOutgoingMessage().getType()).append(" ").append(
                getOutgoingMessage().getItemIdentifier()).toString();
    }

}
