package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Delegating proxy  {@linkplain IDAMethod}
 */
final class MethodFXProxy extends ListenerProxyManager<DAMethodListener, MethodListenerProxy> implements IDAMethod {
   // ---Members------------------------------

   /**
    * Instance of the proxy delegate.
    */
   private final IDAMethod m_delegate;

   /**
    * Instance of the device executor used for thread threadsafe execution.
    */
   private final IDeviceExecutor m_deviceExecutor;

   // ---Construction------------------------------

   /**
    * Proxy created using the proxy delegate and the device executor
    *
    * @param method     to proxy will not be <code>null</code>.
    * @param deviceExecutor     to delegate to
    */
   MethodFXProxy(IDAMethod method, IDeviceExecutor deviceExecutor) {
      // Rejected here so getDelegate and every forwarding call below can rely on a non-null
      // delegate.
      if (method == null) {
         throw new NullPointerException("Delegate must not be null");
      }
      m_delegate = method;
      m_deviceExecutor = deviceExecutor;
   }

   // ---Operator------------------------------

   /**
    * Returns the delegate.
    *
    * @return the delegate item. Is never <code>null</code>.
    */
   IDAMethod getDelegate() {
      return m_delegate;
   }

   // ---Implementation of IDAMethod------------------------------

   @Override
   public void addMethodListener(DAMethodListener listener) {
      // The delegate receives the wrapping proxy, not the caller's listener, so its events pass
      // through the UI dispatch. A null result from addListener leaves the delegate untouched.
      MethodListenerProxy l_proxy = addListener(listener);
      if (l_proxy != null) {
         m_delegate.addMethodListener(l_proxy);
      }
   }


   @Override
   public void removeMethodListener(DAMethodListener listener) {
      // The delegate only knows the proxy instance, so removal must pass the proxy returned by
      // removeListener, not the original listener.
      MethodListenerProxy l_proxy = removeListener(listener);
      if (l_proxy != null) {
         m_delegate.removeMethodListener(l_proxy);
      }
   }

   @Override
   protected MethodListenerProxy createProxy(DAMethodListener listener) {
      // Passing this makes forwarded events name this FX proxy as their source instead of the
      // wrapped method.
      return new MethodListenerProxy(this, listener);
   }


   @Override
   public String getName() {
      return m_delegate.getName();
   }


   @Override
   public boolean isAvailable() {
      return m_delegate.isAvailable();
   }


   @Override
   public DAUserLevel getUserLevel() {
      return m_delegate.getUserLevel();
   }


   @Override
   public IDANode createArgs() {
      return m_delegate.createArgs();
   }


   @Override
   public IDANode createResult() {
      return m_delegate.createResult();
   }


   @Override
   public DAMethodState getMethodState() {
      return m_delegate.getMethodState();
   }


   @Override
   public IDANode invoke(IDANode args) throws DAException {
      // The executor thread check runs before the delegate is reached. The plain getters above
      // skip it.
      m_deviceExecutor.checkExecutorThread();
      return m_delegate.invoke(args);
      
   }


   @Override
   public void interrupt() throws DAException {
      m_deviceExecutor.checkExecutorThread();
      m_delegate.interrupt();
   }


}
