/*
 * Base for device methods that report state changes and availability changes to registered
 * DAMethodListener objects. Subclasses supply getName and call the protected fire methods. These
 * notify each listener in turn with this method as the source; a listener that throws is logged at
 * SEVERE and then skipped. isAvailable returns true unless a subclass overrides it.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DAMethod implements IDAMethod
{

    private static final Logger LOG = Logger.getLogger(DAMethod.class.getName());
    
    private class MethodListenerSupport extends ListenerSupport<DAMethodListener>
    {

        /**
         * Notifies all registered listeners about new method state.
         * 
         * @param state New state.
         **/
        public void fireStateChanged(DAMethodState state)
        {
            Object[] l_listeners = super.getListenerArray();
            
            if (l_listeners.length > 0)
            {
                for (int i=0; i<l_listeners.length; i++)
                {
                    DAMethodListener l_listener = (DAMethodListener) l_listeners[i];
                    
                    try
                    {
                        // The per-listener try block means a failing listener does not keep the
                        // remaining listeners from getting the new state.
                        l_listener.stateChanged(DAMethod.this, state);
                    }
                    catch (Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying IDAMethodListener " + l_listener + ":", e);
                    }
                }
            }
        }

        /**
         * Notifies all registered listeners about method availability changes.
         * 
         * @param isAvailable Availability of the method.
         */
        public void fireAvailableChanged(boolean isAvailable)
        {
            Object[] l_listeners = super.getListenerArray();
            
            if (l_listeners.length > 0)
            {
                for (int i=0; i<l_listeners.length; i++)
                {
                    DAMethodListener l_listener = (DAMethodListener) l_listeners[i];
                    
                    try
                    {
                        l_listener.availableChanged(DAMethod.this, isAvailable);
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
     * Created along with the object, so listeners can be registered straight after construction.
     */
    private final MethodListenerSupport m_listeners = new MethodListenerSupport();
    
    public boolean isAvailable()
    {
        return true;
    }

    public abstract String getName();

    /**
     * Unlike the final fire methods, add and remove can be overridden, so a subclass can hook into
     * listener registration.
     */
    public void addMethodListener(DAMethodListener listener)
    {
        this.m_listeners.addListener(listener);

    }

    public void removeMethodListener(DAMethodListener listener)
    {
        this.m_listeners.removeListener(listener);
    }

    protected final void fireAvailableChanged(boolean available)
    {
        this.m_listeners.fireAvailableChanged(available);
    }

    /**
     * Passes the state object unchanged to every listener, with no comparison to the previous
     * state, so firing the same state twice notifies twice.
     */
    protected final void fireStateChanged(DAMethodState state)
    {
        this.m_listeners.fireStateChanged(state);
    }

}
