/*
 * Sends a remote find-me request with the payload built by the factory and waits under the
 * inherited timeout. A response in state 3 cancels the timeout, unregisters the order and reaches
 * the listener, but leaves the state at 3; an acknowledgement only sets a flag. If the timeout
 * fires first, it ends the order with notifyFinished when an acknowledgement was seen, and reports
 * a TimeoutException otherwise.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

final class RemoteFindMeOrder extends PingPongOrder {

    private static final Logger LOG = Logger.getLogger(RemoteFindMeOrder.class.getName());

    /**
     * Only ever set to true, and init does not clear it. It is read when the timeout fires.
     */
    private boolean m_ackReceived;

    /**
     * Returned by getTimeoutCallback, so the inherited notifySent schedules this callback and the
     * inherited notifyError cancels it instead of the base one.
     */
    private final Runnable m_timeoutCallback = new Runnable() {

        @Override
        public void run() {
            if (m_ackReceived) {
                // Moves from state 3 to 4 directly rather than going through notifyError, so the
                // listener gets notifyFinished instead of an error.
                RemoteFindMeOrder.this.stateChanged(4);

                // Dequeue a possibly pending timeout
                getTimeoutObserver().cancel(getTimeoutCallback());

                // Remove this order from the message queue
                getMsgQueue().unregister(RemoteFindMeOrder.this);

                // Notify the listener
                getOrderListener().notifyFinished();
            }
            else {
                notifyError(new TimeoutException("No ACK (BA-Command) from Hub-Device received)"));
            }
        };
    };

    @Override
    Runnable getTimeoutCallback() {
        return m_timeoutCallback;
    };

    void init(IMessageQueue msgQueue, IOrderListener orderListener,
    // Timeout
            final int timeout, final ByteBuffer data) {

        super.init(msgQueue, orderListener, timeout);

        getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.REMOTE_FIND_ME_REQUEST, null, data);
    }

    @Override
    protected boolean applyFilter(Napi4Message incomingMessage) {

        return incomingMessage.getType() == Napi4Message.REMOTE_FIND_ME_RESPONSE || incomingMessage.getType() == Napi4Message.ERROR_RESPONSE;
    }

    @Override
    public void notifyReceived(Napi4Message message) {

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "[" + this + "] Received: " + message + " ["
                    + (System.currentTimeMillis() - m_startTime) + " ms]");
        }

        if (applyFilter(message)) {
            if (getState() == 3) {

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
        else if (applyAckFilter(message)) {
            m_ackReceived = true;
        }
    }
    
    private boolean applyAckFilter(Napi4Message message) {
        return message.getType() == Napi4Message.REMOTE_FIND_ME_ACK || message.getType() == Napi4Message.ERROR_RESPONSE;
    }

}
