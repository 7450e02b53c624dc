package javax.util.event;

import java.util.EventObject;

/**
 * Basic interface for event listeners.
 * 
 * @param <EventType> type of event which is received
 */
public interface EventListener<EventType extends EventObject>
{

    /**
     * Called by {@link EventListenerList#fireEvent(EventObject)} method.
     * 
     * @param evt event itself
     */
    void eventOccurred(EventType evt);

}
