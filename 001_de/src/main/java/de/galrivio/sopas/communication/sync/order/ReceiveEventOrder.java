/*
 * Forwards every incoming SET_EVENT_REQUEST message to the listener without ever sending anything,
 * finishing or unregistering itself. Sent and error notifications are ignored.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

final class ReceiveEventOrder extends OrderBase {

    @Override
    void init(IMessageQueue msgQueue, IOrderListener orderListener) {
        super.init(msgQueue, orderListener);
        stateChanged(1);
    }

    @Override
    public void notifyScheduled() {
        getOrderListener().notifyScheduled();
        // The listener is notified before the state change, so a second call still reaches the
        // listener and then throws, since moving from 2 to 2 is not allowed.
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
        if (message.getType() == Napi4Message.SET_EVENT_REQUEST) {
            getOrderListener().notifyReceived(message);
        }
    }

    private void stateChanged(int newState) {
        if (newState == 1 || (getState() == 1 && newState == 2)) {
            setState(newState);
        }
        else {
            throw new IllegalStateException("Can't change from state " + getState() + " to state " + newState);
        }
    }
}
