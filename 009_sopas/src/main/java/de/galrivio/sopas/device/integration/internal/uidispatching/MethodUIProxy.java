/*
 * Wraps an IDAMethod so that listeners added through it receive their events through
 * Dispatch.toUI. The inherited ListenerProxyManager maps each caller listener to one
 * MethodListenerProxy, and only that proxy is registered on the wrapped method. Every other call,
 * including invoke and interrupt, is forwarded directly on the caller's thread.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;

final class MethodUIProxy extends ListenerProxyManager<DAMethodListener, MethodListenerProxy> implements
                                                                                               IDAMethod
{

   private final IDAMethod m_delegate;

   MethodUIProxy(IDAMethod method)
   {
      if (method == null)
      {
         throw new NullPointerException("Delegate must not be null");
      }
      m_delegate = method;
   }

   IDAMethod getDelegate()
   {
      return m_delegate;
   }

   @Override
   public void addMethodListener(DAMethodListener listener)
   {
      MethodListenerProxy l_proxy = addListener(listener);
      // A null proxy means the listener was already added, and the base class has logged a
      // warning, so the wrapped method does not get a second registration.
      if (l_proxy != null)
      {
         m_delegate.addMethodListener(l_proxy);
      }
   }

   @Override
   public void removeMethodListener(DAMethodListener listener)
   {
      MethodListenerProxy l_proxy = removeListener(listener);
      // Removal must use the same listener object that was passed to add, because the base map
      // looks it up by that key; null means it was never added.
      if (l_proxy != null)
      {
         m_delegate.removeMethodListener(l_proxy);
      }
   }

   @Override
   protected MethodListenerProxy createProxy(DAMethodListener listener)
   {
      // Passing this makes the proxy report events with this wrapper, not the wrapped method, as
      // their source.
      return new MethodListenerProxy(this, listener);
   }

   @Override
   public String getName()
   {
      return m_delegate.getName();
   }

   @Override
   public boolean isAvailable()
   {
      return m_delegate.isAvailable();
   }

   @Override
   public DAUserLevel getUserLevel()
   {
      return m_delegate.getUserLevel();
   }

   @Override
   public IDANode createArgs()
   {
      return m_delegate.createArgs();
   }

   @Override
   public IDANode createResult()
   {
      return m_delegate.createResult();
   }

   @Override
   public DAMethodState getMethodState()
   {
      return m_delegate.getMethodState();
   }

   @Override
   public IDANode invoke(IDANode args) throws DAException
   {
      return m_delegate.invoke(args);
   }

   @Override
   public void interrupt() throws DAException
   {
      m_delegate.interrupt();
   }

}
