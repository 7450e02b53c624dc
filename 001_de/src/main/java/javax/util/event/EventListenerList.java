package javax.util.event;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

/**
 * Maintains a list of {@link EventListener}s and knows how to fire these listeners when the appropriate event occurs.
 * 
 * @param <ListenerType> type of {@link EventListener}
 * @param <EventType> type of {@link EventObject}
 */
public class EventListenerList<ListenerType extends EventListener<EventType>, EventType extends EventObject>
{

    /**
     * Only read or modified while holding the lock on this instance.
     */
    private List<ListenerType> listeners = new LinkedList<ListenerType>();

    /**
     * Adds the {@link EventListener} to the list. If the given {@code listener} is contained in the list then an {@code IllegalArgumentException} is
     * thrown.
     * @param listener
     */
    public synchronized void add(ListenerType listener)
    {
        // Uses equals, so a listener equal to a registered one is rejected and each listener is
        // notified at most once per event.
        if (listeners.contains(listener))
        {
            throw new IllegalArgumentException(String.format("Listener \"%s\" is already registered.", listener));
        }

        listeners.add(listener);
    }

    /**
     * Removes the given {@code listener} from the list of {@link EventListener}s. If the given {@code listener} is not contained in the list then an
     * {@code IllegalArgumentException} is thrown.
     * @param listener
     */
    public synchronized void remove(ListenerType listener)
    {
        if (!listeners.contains(listener))
        {
            throw new IllegalArgumentException(String.format("Listener \"%s\" was not registered.", listener));
        }

        listeners.remove(listener);
    }

    /**
     * Calls all listeners in this list with the given {@code event}.
     * @param event
     */
    public void fireEvent(EventType event)
    {

        List<ListenerType> list = null;
        synchronized (this)
        {
            // Listeners are called on a snapshot outside the lock. A listener may therefore add or
            // remove listeners during dispatch, and the change applies from the next event. An
            // exception from one listener skips the rest.
            list = new ArrayList<ListenerType>(listeners);
        }
        for (ListenerType listener : list)
        {
            listener.eventOccurred(event);
        }
    }

}
