/*
 * Wraps an IDAVariable so that listeners added through it receive their events through
 * Dispatch.toUI. The inherited ListenerProxyManager maps each caller listener to one
 * VariableListenerProxy, and that proxy is what the wrapped variable sees. Reads, writes, state
 * queries and refresh instructions are forwarded unchanged on the caller's thread, and their
 * exceptions pass straight through.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

final class VariableUIProxy extends ListenerProxyManager<DAVariableListener, VariableListenerProxy> implements
                                                                                                    IDAVariable
{

   private final IDAVariable m_delegate;

   VariableUIProxy(IDAVariable variable)
   {
      // Null is refused at construction, so no forwarding method needs its own check.
      if (variable == null)
      {
         throw new NullPointerException("Delegate must not be null");
      }
      m_delegate = variable;
   }

   IDAVariable getDelegate()
   {
      return m_delegate;
   }

   @Override
   public void addVariableListener(DAVariableListener listener)
   {
      VariableListenerProxy l_proxy = addListener(listener);
      // Null from addListener means this listener is already registered; skipping the call keeps
      // the wrapped variable from holding two proxies for it.
      if (l_proxy != null)
      {
         m_delegate.addVariableListener(l_proxy);
      }
   }

   @Override
   public void removeVariableListener(DAVariableListener listener)
   {
      VariableListenerProxy l_proxy = removeListener(listener);
      // Removal works only with the same key object that was given to addVariableListener; an
      // unknown listener gives null, and nothing is removed from the wrapped variable.
      if (l_proxy != null)
      {
         m_delegate.removeVariableListener(l_proxy);
      }
   }

   @Override
   protected VariableListenerProxy createProxy(DAVariableListener listener)
   {
      // The proxy carries this wrapper, so events name it, not the wrapped variable, as their
      // source.
      return new VariableListenerProxy(this, listener);
   }

   @Override
   public boolean isConsistent()
   {
      return m_delegate.isConsistent();
   }

   @Override
   public boolean isAvailable()
   {
      return m_delegate.isAvailable();
   }

   @Override
   public String getName()
   {
      return m_delegate.getName();
   }

   @Override
   public boolean isSynchron()
   {
      return m_delegate.isSynchron();
   }

   @Override
   public void addRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException
   {
      // Refresh instructions are passed through as given; only DAVariableListener registrations
      // are wrapped.
      m_delegate.addRefreshInstruction(refreshInstruction);
   }

   @Override
   public boolean isModified()
   {
      return m_delegate.isModified();
   }

   @Override
   public void removeRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException
   {
      m_delegate.removeRefreshInstruction(refreshInstruction);
   }

   @Override
   public boolean isReplayActive()
   {
      return m_delegate.isReplayActive();
   }

   @Override
   public boolean isWritable()
   {
      return m_delegate.isWritable();
   }

   @Override
   public boolean isEventProvided()
   {
      return m_delegate.isEventProvided();
   }

   @Override
   public DAUserLevel getUserLevel()
   {
      return m_delegate.getUserLevel();
   }

   @Override
   public DAUserLevel getVisibilityUserLevel()
   {
      return m_delegate.getVisibilityUserLevel();
   }

   @Override
   public IDANode read() throws DAException
   {
      return m_delegate.read();
   }

   @Override
   public byte[] readAsBytes() throws DAException
   {
      return m_delegate.readAsBytes();
   }

   @Override
   public void write(IDANode value) throws DAException
   {
      // write, like read, is not redispatched and runs on the calling thread; only listener
      // callbacks go through Dispatch.toUI.
      m_delegate.write(value);
   }

   @Override
   public IDANode createValue()
   {
      return m_delegate.createValue();
   }

}
