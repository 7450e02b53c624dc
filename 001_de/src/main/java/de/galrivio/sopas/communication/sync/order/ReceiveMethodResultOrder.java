/*
 * Waits for the result of one method call without sending anything or arming a timeout. The first
 * METHOD_RESULT_REQUEST whose identifier matches unregisters the order, reaches the listener and
 * moves the order to state 4. Sent and error notifications are ignored.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

final class ReceiveMethodResultOrder extends OrderBase {

    private ItemIdentifier m_methodIdentifier;

    void init(IMessageQueue msgQueue, IOrderListener orderListener, ItemIdentifier methodIdentifier) {
        super.init(msgQueue, orderListener);
        m_methodIdentifier = methodIdentifier;
        stateChanged(1);
    }

    @Override
    public void notifyScheduled() {
        getOrderListener().notifyScheduled();
        stateChanged(2);
    }

    @Override
    public void notifySent(Napi4Message message) {
    }

    @Override
    public void notifyError(Napi4Exception e) {
    }

    @Override
    public void notifyReceived(Napi4Message message) {
        if (message.getType() == Napi4Message.METHOD_RESULT_REQUEST
                && m_methodIdentifier.matches(message.getItemIdentifier())) {
            // There is no state check here. A match that arrives before scheduling is still
            // delivered, but the move to state 4 then throws because only 2 to 4 is allowed.
            getMsgQueue().unregister(this);
            getOrderListener().notifyReceived(message);
            stateChanged(4);
        }
    }

    private void stateChanged(int newState) {
        if (newState == 1 || (getState() == 1 && newState == 2)
                || (getState() == 2 && newState == 4)) {
            setState(newState);
        }
        else {
            throw new IllegalStateException("Can't change from state " + getState() + " to state " + newState);
        }
    }
}
