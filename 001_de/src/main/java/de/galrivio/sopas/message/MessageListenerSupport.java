package de.galrivio.sopas.message;

import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Support class for listeners.
 */
public abstract class MessageListenerSupport extends ListenerSupport<IMessageListener> {
    
    /**
     * Fires that a new message was received.
     * 
     * @param message A new message
     */
    protected final void fireMessage(IMessage message) {
        // Listeners get the message in getListeners order. An exception from one listener stops
        // delivery to the rest.
        for (IMessageListener l_listener : getListeners()) {
            l_listener.receive(message);
        }
    }

}
