/*
 * Base for conditions that publish boolean state changes and availability changes to registered
 * DAConditionListener objects. Subclasses report a change through the protected fire methods,
 * which hand it to a private listener support. That support calls each listener in turn, with this
 * condition as the source. A listener that throws is logged at SEVERE and the loop goes on with
 * the remaining listeners.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DACidItemListener;
import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.apiimpl.interfaces.IHasListenerCallback;
import de.galrivio.sopas.device.apiimpl.util.DACidItemListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DACondition implements IDACondition, IHasListenerCallback
{

    private static final Logger LOG = Logger.getLogger(DACondition.class.getName());
    
    /**
     * Listener support tied to the enclosing condition, which it passes to the
     * DACidItemListenerSupport constructor.
     */
    private final class ConditionListenerSupport extends DACidItemListenerSupport<DACidItemListener>
    {

        public ConditionListenerSupport()
        {
            super(DACondition.this);
        }
        
        /**
         * Notifies all registered listeners about new condition state.
         * 
         * @param state New state.
         **/
        public void fireStateChanged(boolean state)
        {
            Object[] l_listenerArray = super.getListenerArray();
            
            if (l_listenerArray.length > 0)
            {
                for (int i=0; i<l_listenerArray.length; i++)
                {
                    DAConditionListener l_listener = (DAConditionListener) l_listenerArray[i];
                    
                    try
                    {
                        // Because each listener gets its own try block, an exception in one
                        // listener does not keep the later ones from hearing the new state.
                        l_listener.stateChanged(DACondition.this, state);
                    }
                    catch (Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAConditionListener " + l_listener + ":", e);
                    }
                }
            }
        }

        /**
         * Notifies all registered listeners about condition availability changes.
         * 
         * @param isAvailable Availability of the condition.
         */
        public void fireAvailableChanged(boolean isAvailable)
        {
            Object[] l_listeners = super.getListenerArray();
            
            if (l_listeners.length > 0)
            {
                for (int i=0; i<l_listeners.length; i++)
                {
                    DAConditionListener l_listener = (DAConditionListener) l_listeners[i];
                    
                    try
                    {
                        // Availability notifications use the same per-listener catch, so one
                        // failing listener cannot cut the loop short.
                        l_listener.availableChanged(DACondition.this, isAvailable);
                    }
                    catch (Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + l_listener + ":", e);
                    }
                }
            }
        }
        
    }
    
    /**
     * Created along with the object, so listeners can be added before any state is fired.
     */
    private final ConditionListenerSupport m_listeners = new ConditionListenerSupport();
    
    
    /**
     * Always true in this base class; only an override can make it return false.
     */
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * Final, so subclasses cannot change how listeners are registered; they only control when
     * notifications are fired.
     */
    public final void addConditionListener(DAConditionListener listener)
    {
        this.m_listeners.addListener(listener);
    }

    public final void removeConditionListener(DAConditionListener listener)
    {
        this.m_listeners.removeListener(listener);
    }

    protected final void fireAvailableChanged(boolean available)
    {
        this.m_listeners.fireAvailableChanged(available);
    }
    
    /**
     * Passes the flag on with no comparison to any earlier state, so firing the same value twice
     * notifies every listener twice.
     */
    protected final void fireStateChanged(boolean state)
    {
        this.m_listeners.fireStateChanged(state);
    }
}
