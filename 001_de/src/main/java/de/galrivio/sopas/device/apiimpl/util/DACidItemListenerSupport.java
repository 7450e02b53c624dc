/*
 * Extends ListenerSupport with a count of registered listeners and an optional
 * IHasListenerCallback that is told when the list goes from empty to non-empty and back. The add
 * and remove report hooks decide from the current size whether to signal, and an exception from
 * the callback is only logged.
 */
package de.galrivio.sopas.device.apiimpl.util;

import de.galrivio.sopas.device.apiimpl.interfaces.IHasListenerCallback;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ListenerSupport with additional functionality and IHasListenerCallback support
 */
public class DACidItemListenerSupport<T> extends ListenerSupport<T>
{

    private final static Logger LOG = Logger.getLogger(DACidItemListenerSupport.class.getName());
    private final IHasListenerCallback m_callback;

    public DACidItemListenerSupport(IHasListenerCallback callback)
    {
        m_callback = callback;
    }

    public int size()
    {
        return getListenerArray().length;
    }

    public boolean hasListener()
    {
        return size() > 0 ? true : false;
    }

    @Override
    protected void reportAddingListener(T listener)
    {
        if (size() == 0)
        {
            fireHasListenerChanged(true);
        }
    }

    @Override
    protected void reportRemovingListener(T listener)
    {
        // only 1 listener in the list and the listening one will be removed --> perfect
        if (size() == 1 && getListeners().contains(listener))
        {
            fireHasListenerChanged(false);
        }
    }

    private void fireHasListenerChanged(boolean hasListener)
    {
        if (m_callback != null)
        {
            try
            {
                m_callback.hasListenerChanged(hasListener);
            } catch (Exception e)
            {
                LOG.log(Level.SEVERE, "Error in listener: " + m_callback, e);
            }
        }
    }
}
