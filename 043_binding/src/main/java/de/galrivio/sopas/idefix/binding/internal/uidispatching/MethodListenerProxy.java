/*
 * Hands method events on to a wrapped listener so that the listener sees them as coming from a
 * proxy method. Each callback packs the event into a Runnable passed to FXDispatch.toUI. When that
 * Runnable runs, it calls the delegate listener with the stored proxy method as the source, and
 * any exception the delegate throws is caught and logged.
 */
package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAMethod;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Delegating listener proxy for {@linkplain DAMethodListener}
 */
final class MethodListenerProxy extends DAMethodListener {
   // ---Consts------------------------------

   private static final Logger LOG = Logger.getLogger( MethodListenerProxy.class.getName());

   // ---Members------------------------------

   private final IDAMethod m_proxyMethod;

   private final DAMethodListener m_delegateListener;

   // ---Construction------------------------------

   /**
    * Create a proxy.
    *
    * @param proxy    Proxy delegate is has send this event. Written into the
    *                 generated event. Will not be <code>null</code>.
    * @param listener Delegate for all events.
    */
   MethodListenerProxy(IDAMethod proxy, DAMethodListener listener) {
      // Reported as the source in every event passed to the delegate listener, in place of
      // whatever source the incoming callback carries.
      m_proxyMethod = proxy;
      m_delegateListener = listener;
   }

   // ---Operations------------------------------

   IDAMethod getProxyMethod() {
      return m_proxyMethod;
   }

   DAMethodListener getDelegateListener() {
      return  m_delegateListener;
   }

   // ---Interface DAMethodListener------------------------------


   @Override
   public void availableChanged(IDACidItem source, final boolean isAvailable) {
      FXDispatch.toUI(new Runnable() {

         @Override
         public void run() {
            try {
               // The incoming source parameter is ignored; the listener is told that the proxy
               // method changed, with the same availability flag.
               m_delegateListener.availableChanged(m_proxyMethod, isAvailable);
            } catch (Exception e) {
               // Only the exception message is logged, at INFO and without a stack trace, and the
               // Runnable ends normally.
               LOG.log(Level.INFO, "Exception while delivering available changed event. " + e.getMessage());
            }
         }
      });

   }

   @Override
   public void stateChanged(IDAMethod source, final DAMethodState state) {
      FXDispatch.toUI(new Runnable() {

         @Override
         public void run() {
            try {
               // The state is passed on unchanged while the source is swapped for the proxy
               // method.
               m_delegateListener.stateChanged(m_proxyMethod, state);
            } catch (Exception e) {
               LOG.log(Level.INFO, "Exception while delivering state changed event. " + e.getMessage());
            }
         }
      });
   }


}
