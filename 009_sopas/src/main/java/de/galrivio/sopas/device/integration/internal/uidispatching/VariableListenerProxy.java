/*
 * Adapts a DAVariableListener so that each variable event it receives is passed on through
 * Dispatch.toUI instead of being delivered directly in the notifying call. Every callback ignores
 * the incoming source and passes m_proxyVariable in its place, so the wrapped listener sees the
 * wrapper it registered on. VariableUIProxy creates one instance per added listener and registers
 * it on the wrapped variable, and the package-private getters expose both ends to code in this
 * package.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Proxy listener class. Catches events and dispatches them to the UI thread.
 */
final class VariableListenerProxy extends DAVariableListener
{
   
   /**
    * Used only to record exceptions thrown by the wrapped listener.
    */
   private static final Logger LOG = Logger.getLogger(VariableListenerProxy.class.getName());

   /** The proxy variable. Used as source for delivered events. */
   private final IDAVariable m_proxyVariable;

   /** The "real" listener. Event are delegated to this listener. */
   private final DAVariableListener m_delegateListener;

   /**
    * Creates a new instance.
    * 
    * @param proxy the proxy variable (source for delivered events)
    * @param listener the listener events are delegated to
    */
   VariableListenerProxy(IDAVariable proxy, DAVariableListener listener)
   {
      // No null check is made here; VariableUIProxy.createProxy passes itself and a listener that
      // the base class has already rejected if it was null.
      m_proxyVariable = proxy;
      m_delegateListener = listener;
   }

   IDAVariable getProxyVariable()
   {
      return m_proxyVariable;
   }

   DAVariableListener getDelegateListener()
   {
      return m_delegateListener;
   }

   @Override
   public void consistentChanged(IDAVariable source, boolean isConsistent)
   {
      // The event flag is captured by the anonymous Runnable, so it must stay effectively final.
      // The delegate call happens whenever Dispatch.toUI runs the Runnable, which may be after
      // this method has returned.
      Dispatch.toUI(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               // The incoming source is dropped and the proxy variable is reported instead, so
               // listener code that compares sources sees the object it registered on.
               m_delegateListener.consistentChanged(m_proxyVariable, isConsistent);
            }
            catch (Exception e)
            {
               // Any Exception from the listener is caught and only its message is logged at INFO,
               // so a failing listener does not escape the Runnable; Errors are not caught.
               LOG.log(Level.INFO, "Exception while delivering consistent changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void modifiedChanged(IDAVariable source, boolean isModified)
   {
      Dispatch.toUI(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               m_delegateListener.modifiedChanged(m_proxyVariable, isModified);
            }
            catch (Exception e)
            {
               LOG.log(Level.INFO, "Exception while delivering modified changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void replayActiveChanged(IDAVariable source, boolean isReplayActive)
   {
      Dispatch.toUI(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               m_delegateListener.replayActiveChanged(m_proxyVariable, isReplayActive);
            }
            catch (Exception e)
            {
               LOG.log(Level.INFO, "Exception while delivering replay changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void synchronChanged(IDAVariable source, boolean isSynchron)
   {
      Dispatch.toUI(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               m_delegateListener.synchronChanged(m_proxyVariable, isSynchron);
            }
            catch (Exception e)
            {
               LOG.log(Level.INFO, "Exception while delivering synchron changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void valueChanged(IDAVariable source, final IDANode value)
   {
      // value is handed to the listener as the same IDANode reference that was received, with no
      // copy made here before the delayed delivery.
      Dispatch.toUI(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               m_delegateListener.valueChanged(m_proxyVariable, value);
            }
            catch (Exception e)
            {
               LOG.log(Level.INFO, "Exception while delivering value changed event. " + e.getMessage());
            }
         }
      });
   }

   @Override
   public void writableChanged(IDAVariable source, boolean isWritable)
   {
      Dispatch.toUI(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               m_delegateListener.writableChanged(m_proxyVariable, isWritable);
            }
            catch (Exception e)
            {
               LOG.log(Level.INFO, "Exception while delivering writable changed event. " + e.getMessage());
            }
         }
      });
   }

   /**
    * This callback is declared with an IDACidItem source but still reports the proxy variable, so
    * its source matches the variable-specific events.
    */
   @Override
   public void availableChanged(IDACidItem source, boolean isAvailable)
   {
      Dispatch.toUI(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               m_delegateListener.availableChanged(m_proxyVariable, isAvailable);
            }
            catch (Exception e)
            {
               LOG.log(Level.INFO, "Exception while delivering available changed event. " + e.getMessage());
            }
         }
      });
   }

}
