/*
 * Base for method registers that keeps argument-register and result-register listeners in one
 * shared MethodRegisterListenerSupport list and sends both kinds of change notification to every
 * listener in it. Subclasses report changes through the protected fire methods, which hand the
 * method and node on to the nested support class. Registration is final here, so subclasses cannot
 * alter how listeners are added or removed. A listener that throws is logged at SEVERE and does
 * not stop the others from being notified.
 */
package de.galrivio.sopas.device.apiimpl.util;

import de.galrivio.sopas.device.api.DAMethodArgumentRegisterListener;
import de.galrivio.sopas.device.api.DAMethodResultRegisterListener;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAMethodRegisterListener;
import de.galrivio.sopas.device.api.IDANode;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This abstract class can be used for all specific implementations.
 * insures coherent listener notification.
 */
public abstract class AbstracMethodRegister implements IDALegacyMethodRegister
{

    private static final Logger LOG = Logger.getLogger(AbstracMethodRegister.class.getName());

    /**
     * All four add and remove methods use this one list, so argument and result listeners are not
     * kept apart and each fire call reaches both kinds.
     */
    protected final MethodRegisterListenerSupport m_listeners = new MethodRegisterListenerSupport();

    protected AbstracMethodRegister()
    {

    }

    static class MethodRegisterListenerSupport extends DACidItemListenerSupport<IDAMethodRegisterListener>
    {

        public MethodRegisterListenerSupport()
        {
            // With a null callback, fireHasListenerChanged does nothing, so this list never sends
            // a hasListenerChanged signal.
            super(null);
        }

        public void fireResultRegisterChanged(IDAMethod method, IDANode node)
        {
            // Each listener is called in array order inside its own try, so one failing listener
            // only costs a log entry; the length check just skips the loop when nothing is
            // registered.
            Object[] l_listeners = getListenerArray();;
            if (l_listeners.length > 0)
            {
                for (int i = 0; i < l_listeners.length; i++)
                {
                    IDAMethodRegisterListener l_listener = (IDAMethodRegisterListener) l_listeners[i];
                    try
                    {
                        l_listener.resultRegisterChanged(method, node);
                    } catch (Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAMethodRegisterListener " + l_listener + ":", e);

                    }
                }
            }
        }

        public void fireArgumentRegisterChanged(IDAMethod method, IDANode node)
        {
            Object[] l_listeners = getListenerArray();;
            if (l_listeners.length > 0)
            {
                for (int i = 0; i < l_listeners.length; i++)
                {
                    IDAMethodRegisterListener l_listener = (IDAMethodRegisterListener) l_listeners[i];
                    try
                    {
                        l_listener.argumentRegisterChanged(method, node);

                    } catch (Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAMethodRegisterListener " + l_listener + ":", e);

                    }
                }
            }
        }
    }

    /**
     * Subclasses call this after an argument register changes; it passes the method and node
     * straight to the shared list, which calls argumentRegisterChanged on each entry.
     */
    protected void fireArgumentRegisterChanged(IDAMethod method, IDANode node)
    {
        m_listeners.fireArgumentRegisterChanged(method, node);
    }

    protected void fireResultRegisterChanged(IDAMethod method, IDANode node)
    {
        m_listeners.fireResultRegisterChanged(method, node);
    }

    @Override
    public final void addMethodArgumentRegisterListener(DAMethodArgumentRegisterListener listener)
    {
        m_listeners.addListener(listener);
    }

    @Override
    public final void addMethodResultRegisterListener(DAMethodResultRegisterListener listener)
    {
        m_listeners.addListener(listener);
    }

    @Override
    public final void removeMethodArgumentRegisterListener(DAMethodArgumentRegisterListener listener)
    {
        m_listeners.removeListener(listener);
    }

    @Override
    public final void removeMethodResultRegisterListener(DAMethodResultRegisterListener listener)
    {
        m_listeners.removeListener(listener);
    }
}
