/*
 * Passes every variable event on to a wrapped listener, each through a Runnable handed to
 * FXDispatch.toUI. All seven callbacks follow one pattern: capture the event value, later call the
 * matching method on the delegate listener with the stored proxy variable as the source, and catch
 * and log any exception the delegate throws. availableChanged is declared with an IDACidItem
 * source, yet the delegate still receives the proxy variable.
 */
package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Delegating listener proxy for {@linkplain DAVariableListener}
 */
final class VariableListenerProxy extends DAVariableListener {
   // ---Consts------------------------------

   private static final Logger LOG = Logger.getLogger( VariableListenerProxy.class.getName());

   // ---Members------------------------------

   private final IDAVariable m_proxyVariable;

   /**
    * Final, so every event this proxy receives goes to this same listener.
    */
   private final DAVariableListener m_delegateListener;

   // ---Construction------------------------------

   /**
    * Create a proxy.
    *
    * @param proxy    Variable delegate is has send this event. Written into the
    *                 generated event. Will not be <code>null</code>.
    * @param listener Delegate for all events.
    */
   VariableListenerProxy(IDAVariable proxy, DAVariableListener listener) {
      // This variable, not the source of each incoming event, is what the delegate listener is
      // told has changed.
      m_proxyVariable = proxy;
      m_delegateListener = listener;
   }

   IDAVariable getProxyVariable() {
      return m_proxyVariable;
   }

   DAVariableListener getDelegateListener() {
      return  m_delegateListener;
   }

   // ---Interface DAVariableListener------------------------------

   @Override
   public void consistentChanged(IDAVariable source, final boolean isConsistent) {
      // The boolean is captured by the Runnable when the event arrives, so the delegate gets that
      // value even if the Runnable runs later.
      FXDispatch.toUI(new Runnable() {

         @Override
         public void run() {
            try {
               m_delegateListener.consistentChanged(m_proxyVariable, isConsistent);
            } catch (Exception e) {
               // Caught per event: a failing delegate only produces an INFO log entry with the
               // exception message, and the next event is still dispatched.
               LOG.log(Level.INFO, "Exception while delivering consistent changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void modifiedChanged(IDAVariable source, final boolean isModified) {
      FXDispatch.toUI(new Runnable() {

         @Override
         public void run() {
            try {
               m_delegateListener.modifiedChanged(m_proxyVariable, isModified);
            } catch (Exception e) {
               LOG.log(Level.INFO, "Exception while delivering modified changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void replayActiveChanged(IDAVariable source, final boolean isReplayActive) {
      FXDispatch.toUI(new Runnable() {

         @Override
         public void run() {
            try {
               m_delegateListener.replayActiveChanged(m_proxyVariable, isReplayActive);
            } catch (Exception e) {
               LOG.log(Level.INFO, "Exception while delivering replay changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void synchronChanged(IDAVariable source, final boolean isSynchron) {
      FXDispatch.toUI(new Runnable() {

         @Override
         public void run() {
            try {
               m_delegateListener.synchronChanged(m_proxyVariable, isSynchron);
            } catch (Exception e) {
               LOG.log(Level.INFO, "Exception while delivering synchron changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void valueChanged(IDAVariable source, final IDANode value) {
      FXDispatch.toUI(new Runnable() {

         @Override
         public void run() {
            try {
               // The node reference that arrived is handed over as it is; no copy is made before
               // the Runnable runs.
               m_delegateListener.valueChanged(m_proxyVariable, value);
            } catch (Exception e) {
               LOG.log(Level.INFO, "Exception while delivering value changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void writableChanged(IDAVariable source, final boolean isWritable) {
      FXDispatch.toUI(new Runnable() {

         @Override
         public void run() {
            try {
               m_delegateListener.writableChanged(m_proxyVariable, isWritable);
            } catch (Exception e) {
               LOG.log(Level.INFO, "Exception while delivering writable changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void availableChanged(IDACidItem source, final boolean isAvailable) {
      FXDispatch.toUI(new Runnable() {

         @Override
         public void run() {
            try {
               // As in the other callbacks, the incoming source is dropped and the proxy variable
               // is passed, even though the declared source type here is the broader IDACidItem.
               m_delegateListener.availableChanged(m_proxyVariable, isAvailable);
            } catch (Exception e) {
               LOG.log(Level.INFO, "Exception while delivering available changed event. " + e.getMessage());
            }
         }
      });

   }
}
