package de.galrivio.sopas.device.integration.internal.uidispatching;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for the proxy managers. Implements some generic code for managing event listener.
 * 
 * @param <L> concrete listener type that is handled by this UI proxy
 * @param <P> concrete listener type that handles the proxy event objects
 */
abstract class ListenerProxyManager<L, P>
{
   private static final Logger LOG = Logger.getLogger(ListenerProxyManager.class.getName());

   /**
    * Holds one proxy per registered listener, keyed by the listener's equals and hashCode. Removal
    * returns the same proxy instance that add created.
    */
   private final Map<L, P> m_listeners = new HashMap<L, P>();

   protected final synchronized P addListener(L listener)
   {
      if (listener == null)
      {
         throw new NullPointerException("The listener must not be null.");
      }
      // A duplicate add returns null, so the caller must not register a second proxy with the
      // delegate.
      if (m_listeners.containsKey(listener))
      {
         LOG.log(Level.WARNING, "Cannot add event listener " + listener + " twice.");
         return null;
      }
      // createProxy runs while this object's lock is held.
      P l_delegatingListener = createProxy(listener);
      m_listeners.put(listener, l_delegatingListener);
      return l_delegatingListener;
   }

   protected final synchronized P removeListener(L listener)
   {
      if (listener == null)
      {
         throw new NullPointerException("The listener must not be null.");
      }
      // Null here tells the caller there is nothing to unregister from the delegate.
      if (!m_listeners.containsKey(listener))
      {
         LOG.log(Level.WARNING, "Cannot remove event listener " + listener + " because it is not registered.");
         return null;
      }
      P l_delegatingListener = m_listeners.remove(listener);
      return l_delegatingListener;
   }

   protected abstract P createProxy(L listener);
   
}
