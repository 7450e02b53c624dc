package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Supports the management of {@link INodeListener} objects and implements the notification
 * of the listeners.
 */
@SuppressWarnings("serial")
final class NodeListenerSupport extends ListenerSupport<INodeListener> {
    
    //
    // Life-cycle
    
    NodeListenerSupport() {
        // Nothing to do
    }
    
    /**
     * Copies the listener references, not the listeners, so both supports notify the same listener
     * objects.
     */
    NodeListenerSupport(NodeListenerSupport original) {
        Object[] l_listeners = original.getListenerArray();
        for (int i = 0; i < l_listeners.length; i++) {
            addListener((INodeListener)l_listeners[i]);
        }
    }
    
    //
    // Event firing methods
    
    /** Fires an 'value changed' event to all listeners.
     * 
     * @param node The node that fired the event.
     */
    @SuppressWarnings("unchecked")
    public void valueChanged(IInternalNode node) {
        
        switch (getListenerArray().length) {
            case 0:
                break;
            case 1:
                valueChanged0(node, (INodeListener) getListenerArray()[0]);
                break;
            default:
                for (int i = 0; i < getListenerArray().length; i++) {
                    valueChanged0(node, (INodeListener) getListenerArray()[i]);
                }
                break;
        }
    }
    
    //
    // Private methods
    
    private void valueChanged0(IInternalNode node, INodeListener listener) {
        listener.valueChanged(node);
    }
    
}
