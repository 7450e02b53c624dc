/*
 * Sends a remote scan request carrying the two-byte interface number and collects answers until
 * its timeout fires. Every response in state 3 goes to the listener while the order stays
 * registered and the timeout keeps running, so several answers can arrive. An acknowledgement sets
 * a flag. At expiry the order moves to state 4, unregisters and calls notifyFinished if it was
 * acknowledged, and otherwise reports a TimeoutException through notifyError.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

final class RemoteScanOrder extends PingPongOrder {

    private static final Logger LOG = Logger.getLogger(RemoteScanOrder.class.getName());

    /**
     * Set by an acknowledgement and read only when the timeout fires; nothing here resets it.
     */
    private boolean m_ackReceived;

    /**
     * Replaces the base callback through getTimeoutCallback, so expiry closes the scan window, not
     * a failure, once an acknowledgement has come in.
     */
    private final Runnable m_timeoutCallback = new Runnable() {

        @Override
        public void run() {
            if (m_ackReceived) {
                // The timeout is armed only after sending, so the order is in state 3 here and the
                // move to 4 is allowed.
                RemoteScanOrder.this.stateChanged(4);

                // Dequeue a possibly pending timeout
                getTimeoutObserver().cancel(getTimeoutCallback());

                // Remove this order from the message queue
                getMsgQueue().unregister(RemoteScanOrder.this);

                // Notify the listener
                getOrderListener().notifyFinished();
            }
            else {
                notifyError(new TimeoutException());
            }
        }
    };

    @Override
    Runnable getTimeoutCallback() {
        return m_timeoutCallback;
    }

    void init(IMessageQueue msgQueue, IOrderListener orderListener, final int timeout, final ByteBuffer interfaceNumber) {

        super.init(msgQueue, orderListener, timeout);

        getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.REMOTE_SCAN_REQUEST, null, interfaceNumber);
    }

    @Override
    protected boolean applyFilter(Napi4Message incomingMessage) {
        return incomingMessage.getType() == Napi4Message.REMOTE_SCAN_RESPONSE || incomingMessage.getType() == Napi4Message.ERROR_RESPONSE;
    }

    @Override
    public void notifyReceived(Napi4Message message) {

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "[" + this + "] Received: " + message + " ["
                    + (System.currentTimeMillis() - m_startTime) + " ms]");
        }

        if (applyFilter(message)) {
            // No state change happens here, so later responses are still accepted in state 3 until
            // the timeout ends the order.
            if (getState() == 3) {

                ByteBuffer l_bb = new ByteBuffer();
                message.getDataInto(l_bb);

                // Notify the listener; the order stays registered until the timeout ends it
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
        boolean l_applyFilter = (message.getType() == Napi4Message.REMOTE_SCAN_ACK || message.getType() == Napi4Message.ERROR_RESPONSE);
        
        if (l_applyFilter) {
            System.out.println();
        }
        
        return l_applyFilter;
    }
}
