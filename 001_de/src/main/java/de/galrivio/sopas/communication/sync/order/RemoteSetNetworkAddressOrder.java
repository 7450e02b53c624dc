/*
 * Sends a REMOTE_SET_NETWORK_ADDRESS_REQUEST carrying the payload the factory builds from
 * interface number, addresses, gateway and DHCP flag. Responses in state 3 go to the listener
 * without cancelling the timeout or unregistering, and an acknowledgement only sets a flag. The
 * order ends when the timeout fires. With an acknowledgement it moves to state 4, unregisters and
 * calls notifyFinished; without one it reports a TimeoutException through notifyError.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

final class RemoteSetNetworkAddressOrder extends PingPongOrder {

    private static final Logger LOG = Logger.getLogger(RemoteSetNetworkAddressOrder.class.getName());

    /**
     * Read only by the timeout callback; it is set when an acknowledgement arrives and never
     * cleared here.
     */
    private boolean m_ackReceived;

    /**
     * Returned by getTimeoutCallback, so the inherited notifySent schedules this callback and the
     * inherited notifyError cancels it.
     */
    private final Runnable m_timeoutCallback = new Runnable() {

        @Override
        public void run() {
            if (m_ackReceived) {
                // The timeout is armed only after sending, so the order is in state 3 here and the
                // move to 4 is allowed.
                RemoteSetNetworkAddressOrder.this.stateChanged(4);

                // Dequeue a possibly pending timeout
                getTimeoutObserver().cancel(getTimeoutCallback());

                // Remove this order from the message queue
                getMsgQueue().unregister(RemoteSetNetworkAddressOrder.this);

                // Notify the listener
                getOrderListener().notifyFinished();
            }
            else {
                notifyError(new TimeoutException("No ACK (NA-Command) from Hub-Device received)"));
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

        getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.REMOTE_SET_NETWORK_ADDRESS_REQUEST, null, data);
    }

    @Override
    protected boolean applyFilter(Napi4Message incomingMessage) {

        return incomingMessage.getType() == Napi4Message.REMOTE_SET_NETWORK_ADDRESS_RESPONSE || incomingMessage.getType() == Napi4Message.ERROR_RESPONSE;
    }

    @Override
    public void notifyReceived(Napi4Message message) {

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "[" + this + "] Received: " + message + " ["
                    + (System.currentTimeMillis() - m_startTime) + " ms]");
        }

        if (applyFilter(message)) {
            // The state stays 3, so further responses keep reaching the listener until the timeout
            // fires.
            if (getState() == 3) {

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
        return message.getType() == Napi4Message.REMOTE_SET_NETWORK_ADDRESS_ACK || message.getType() == Napi4Message.ERROR_RESPONSE;
    }
}
