package de.galrivio.sopas.framework.device.communicator.commlog;

import de.galrivio.sopas.scl.CommDirection;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.ICommLogObservable;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Helper class for Observable/Listener design pattern.
 * <code>CommLogListenerSupport</code> can be used to implement the 
 * {@link ICommLogObservable} interface.
 * 
 * {@link #fireLogCommData(java.lang.String, de.galrivio.sopas.scl.CommDirection, de.galrivio.sopas.utils.ByteBuffer) 
 * fireLogCommData} calls {@link ICommLogListener#logCommData(java.lang.String, de.galrivio.sopas.scl.CommDirection, de.galrivio.sopas.utils.ByteBuffer) 
 * logCommData} on all registered listeners.
 */
public class CommLogListenerSupport 
    extends ListenerSupport<ICommLogListener>
    implements ICommLogObservable {
    
    /**
     * See {@link ICommLogListener#logCommData(java.lang.String, de.galrivio.sopas.scl.CommDirection, de.galrivio.sopas.utils.ByteBuffer)}.
     * @param connectionString source of the communication data
     * @param direction direction of the communication data
     * @param data the communication data
     */
    public void fireLogCommData(final String connectionString, 
                                final CommDirection direction, 
                                final ByteBuffer data) {
            
        // Every listener receives the same ByteBuffer instance. A listener that keeps the data
        // must copy it, as the recorder does.
        Object[] l_listenerArray = getListenerArray();
    
        if (l_listenerArray.length > 0) {
            for (Object l_listener : l_listenerArray)
                ((ICommLogListener) l_listener).logCommData(connectionString, direction, data);
        }
    }

    /**
     * Replaces the registered listeners with the given one; null only removes them.
     */
    @Override
    public void setListener(ICommLogListener listener) {
        for (ICommLogListener l_listener : getListeners()) {
            removeListener(l_listener);
        }
        if (listener != null) {
            addListener(listener);
        }
    }
    
}
