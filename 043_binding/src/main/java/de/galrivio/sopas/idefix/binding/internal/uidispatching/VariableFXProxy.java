/*
 * Wraps a device variable so that callers use it through a proxy. Listener registration goes
 * through the inherited ListenerProxyManager, which returns a VariableListenerProxy built by
 * createProxy, and that proxy, not the caller's listener, is what gets registered on the delegate
 * variable. read, readAsBytes and write first call checkExecutorThread on the device executor
 * before reaching the delegate. Every other getter and refresh-instruction call is forwarded
 * directly.
 */
package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

/**
 * Delegating proxy  {@linkplain IDAVariable}
 */
final class VariableFXProxy extends ListenerProxyManager<DAVariableListener, VariableListenerProxy> implements IDAVariable {
   // ---Members------------------------------

   /**
    * Instance of the proxy delegate.
    */
   private final IDAVariable m_delegate;

   /**
    * Instance of the device executor used for thread threadsafe execution.
    */
   private final IDeviceExecutor m_deviceExecutor;

   // ---Construction------------------------------

   /**
    * Proxy created using the proxy delegate and the device executor
    *
    * @param variable     to proxy will not be <code>null</code>.
    * @param deviceExecutor     to delegate to
    */
   VariableFXProxy(IDAVariable variable, IDeviceExecutor deviceExecutor) {
      // Only the delegate is checked; the executor is stored as given.
      if (variable == null) {
         throw new NullPointerException("Delegate must not be null");
      }
      m_delegate = variable;
      m_deviceExecutor = deviceExecutor;
   }

   // ---Operator------------------------------

   /**
    * Returns the delegate.
    *
    * @return the delegate item. Is never <code>null</code>.
    */
   IDAVariable getDelegate() {
      return m_delegate;
   }

   // ---IDAVariable methods------------------------------

   @Override
   public void addVariableListener(DAVariableListener listener) {
      // addListener comes from the base class; the delegate is only touched when it returns a
      // non-null proxy.
      VariableListenerProxy l_proxy = addListener(listener);
      if (l_proxy != null) {
         m_delegate.addVariableListener(l_proxy);
      }
   }


   @Override
   public void removeVariableListener(DAVariableListener listener) {
      // Removal mirrors addition: the delegate is asked to drop the proxy returned by
      // removeListener, which is the object it was given in addVariableListener, not the caller's
      // listener.
      VariableListenerProxy l_proxy = removeListener(listener);
      if (l_proxy != null) {
         m_delegate.removeVariableListener(l_proxy);
      }
   }

   @Override
   protected VariableListenerProxy createProxy(DAVariableListener listener) {
      // Passing this means that events reaching the listener name this proxy as their source, not
      // the delegate variable.
      return new VariableListenerProxy(this, listener);
   }


   @Override
   public boolean isConsistent() {
      return m_delegate.isConsistent();
   }


   @Override
   public boolean isAvailable() {
      return m_delegate.isAvailable();
   }


   @Override
   public String getName() {
      return m_delegate.getName();
   }


   @Override
   public boolean isSynchron() {
      return m_delegate.isSynchron();
   }


   @Override
   public void addRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException {
      // Forwarded without the executor thread check, unlike read and write; any
      // DAInvalidTypeException comes straight from the delegate.
      m_delegate.addRefreshInstruction(refreshInstruction);
   }


   @Override
   public boolean isModified() {
      return m_delegate.isModified();
   }


   @Override
   public void removeRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException {
      m_delegate.removeRefreshInstruction(refreshInstruction);
   }


   @Override
   public boolean isReplayActive() {
      return m_delegate.isReplayActive();
   }


   @Override
   public boolean isWritable() {
      return m_delegate.isWritable();
   }


   @Override
   public boolean isEventProvided() {
      return m_delegate.isEventProvided();
   }


   @Override
   public DAUserLevel getUserLevel() {
      return m_delegate.getUserLevel();
   }


   @Override
   public DAUserLevel getVisibilityUserLevel() {
      return m_delegate.getVisibilityUserLevel();
   }


   @Override
   public IDANode read() throws DAException {
      // The check runs before the delegate is touched, so if it throws, the device variable is not
      // read.
      m_deviceExecutor.checkExecutorThread();
      return m_delegate.read();
   }


   @Override
   public byte[] readAsBytes() throws DAException {
      m_deviceExecutor.checkExecutorThread();
      return m_delegate.readAsBytes();
   }


   @Override
   public void write(IDANode value) throws DAException {
      m_deviceExecutor.checkExecutorThread();
      // Same check as in read; the value is passed on unchanged.
      m_delegate.write(value);
   }


   @Override
   public IDANode createValue() {
      return m_delegate.createValue();
   }


}
