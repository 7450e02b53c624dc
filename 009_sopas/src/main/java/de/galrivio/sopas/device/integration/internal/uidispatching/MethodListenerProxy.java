package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAMethod;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Proxy listener class. Catches events and dispatches them to the UI thread.
 */
final class MethodListenerProxy extends DAMethodListener
{

   private static final Logger LOG = Logger.getLogger(MethodListenerProxy.class.getName());

   /** The proxy method. Used as source for delivered events. */
   private final IDAMethod m_proxyMethod;

   /** The "real" listener. Event are delegated to this listener. */
   private final DAMethodListener m_delegateListener;

   /**
    * Creates a new instance.
    * 
    * @param proxy the proxy method (source for delivered events)
    * @param listener the listener events are delegated to
    */
   MethodListenerProxy(IDAMethod proxy, DAMethodListener listener)
   {
      m_proxyMethod = proxy;
      m_delegateListener = listener;
   }

   IDAMethod getProxyMethod()
   {
      return m_proxyMethod;
   }

   DAMethodListener getDelegateListener()
   {
      return m_delegateListener;
   }

   /**
    * The incoming source is ignored. The event is handed to Dispatch.toUI with the proxy method as
    * its source, so listeners see the object they registered on.
    */
   @Override
   public void availableChanged(IDACidItem source, boolean isAvailable)
   {
      Dispatch.toUI(new Runnable()
      {
         @Override
         public void run()
         {
            // A listener exception is logged at INFO with its message only and is not rethrown.
            // Errors are not caught.
            try
            {
               m_delegateListener.availableChanged(m_proxyMethod, isAvailable);
            }
            catch (Exception e)
            {
               LOG.log(Level.INFO, "Exception while delivering available changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void stateChanged(IDAMethod source, DAMethodState state)
   {
      // The state is captured as received with the event. The handler does not re-read the
      // method's current state.
      Dispatch.toUI(new Runnable()
      {

         @Override
         public void run()
         {
            try
            {
               m_delegateListener.stateChanged(m_proxyMethod, state);
            }
            catch (Exception e)
            {
               LOG.log(Level.INFO, "Exception while delivering state changed event. " + e.getMessage());
            }
         }
      });

   }

}
