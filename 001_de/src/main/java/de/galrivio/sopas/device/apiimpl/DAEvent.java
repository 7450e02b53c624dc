/*
 * Base for events that deliver received values, availability changes and replay-state changes to
 * registered DAEventListener objects. Adding or removing a listener also adds or removes an EVENT
 * refresh instruction on a DAEventRefreshCalculator bound to this event. getRefreshListeners
 * exposes that calculator's listeners. Subclasses raise notifications through the protected fire
 * methods. These walk the listener array, log at SEVERE any exception a listener throws, and carry
 * on with the rest.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshCalculator;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DAEvent implements IDAEvent
{

    private static final Logger LOG = Logger.getLogger(DAEvent.class.getName());

    private class EventListenerSupport extends ListenerSupport<DAEventListener>
    {
        
        /**
         * Notifies all registered listeners about a received event.
         * 
         * @param value the value of the event
         */
        public void fireEventReceived(IDANode value)
        {
            Object[] l_listeners = super.getListenerArray();
            
            if (l_listeners.length > 0)
            {
                for (int i=0; i<l_listeners.length; i++)
                {
                    DAEventListener l_listener = (DAEventListener) l_listeners[i];
                    
                    try
                    {
                        // Each listener is called in its own try block, so an exception in one
                        // still lets the later listeners receive the value.
                        l_listener.eventReceived(DAEvent.this, value);
                    }
                    catch (Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAEventListener " + l_listener + ":", e);
                    }
                }
            }
        }

        /**
         * Notifies all registered listeners about event availability changes.
         * 
         * @param isAvailable Availability of the event.
         */
        public void fireAvailableChanged(boolean isAvailable)
        {
            Object[] l_listeners = super.getListenerArray();
            
            if (l_listeners.length > 0)
            {
                for (int i=0; i<l_listeners.length; i++)
                {
                    DAEventListener l_listener = (DAEventListener) l_listeners[i];
                    
                    try
                    {
                        l_listener.availableChanged(DAEvent.this, isAvailable);
                    }
                    catch (Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + l_listener + ":", e);
                    }
                }
            }
        }
        
        /**
         * Notifies all registered listeners about changes of the replay active state.
         * 
         * @param isReplayActive replay active flag
         **/
        public void fireReplayActiveChanged(boolean isReplayActive)
        {
            Object[] l_listeners = super.getListenerArray();
            
            if (l_listeners.length > 0)
            {
                for (int i=0; i<l_listeners.length; i++)
                {
                    DAEventListener l_listener = (DAEventListener) l_listeners[i];
                    
                    try
                    {
                        // Replay-state changes follow the same pattern: every registered listener
                        // is tried even if an earlier one throws.
                        l_listener.replayActiveChanged(DAEvent.this, isReplayActive);
                    }
                    catch (Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + l_listener + ":", e);
                    }
                }
            }
        }
        
    }
    
    private final EventListenerSupport m_listeners;
    
    /**
     * The field initialiser passes this before the constructor body has run;
     * DAEventRefreshCalculator only rejects null and stores the reference, so nothing reads the
     * half-built event at that point.
     */
    private final DARefreshCalculator m_refreshCalculator = new DAEventRefreshCalculator(this);
    
    public DAEvent()
    {
        super();
        m_listeners = new EventListenerSupport();
    }
    
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * Gives subclasses the same calculator that listener registration updates, typed as the
     * interface.
     */
    protected IDARefreshCalculator getRefreshCalculator()
    {
        return this.m_refreshCalculator;
    }
    
    /**
     * Registers the listener and then adds an EVENT refresh instruction on every call, with no
     * check whether the listener was already present.
     */
    public void addEventListener(DAEventListener listener)
    {
        this.m_listeners.addListener(listener);
        this.m_refreshCalculator.addRefreshInstruction(DARefreshInstruction.EVENT);
    }

    /**
     * Reverses addEventListener: the EVENT instruction is withdrawn first, then the listener is
     * removed. Unlike addEventListener, this method is final, so subclasses can extend adding but
     * not removing.
     */
    public final void removeEventListener(DAEventListener listener)
    {
        this.m_refreshCalculator.removeRefreshInstruction(DARefreshInstruction.EVENT);
        this.m_listeners.removeListener(listener);
    }
    
    /**
     * Delegates to the calculator created for this event.
     */
    public List<IDARefreshInstructionListener> getRefreshListeners()
    {
        return this.m_refreshCalculator.getListeners();
    }
    
    /**
     * Subclasses call this when an event value arrives; the node is passed to every listener as it
     * is.
     */
    protected final void fireEventReceived(IDANode value)
    {
        this.m_listeners.fireEventReceived(value);
    }

    protected final void fireAvailableChanged(boolean available)
    {
        this.m_listeners.fireAvailableChanged(available);
    }
    
    protected final void fireReplayActiveChanged(boolean isReplayActive)
    {
        this.m_listeners.fireReplayActiveChanged(isReplayActive);
    }

}
