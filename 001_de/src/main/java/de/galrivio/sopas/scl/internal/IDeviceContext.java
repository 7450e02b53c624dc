/*
 * Contract for the per-device context: getters for services fixed when the context is built,
 * getter and setter pairs for parts attached afterwards, an addressing depth, and flags read by
 * callers.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.scl.CacheFactory;
import de.galrivio.sopas.scl.ConnectionInterceptor;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.internal.communication.ISCLNapiServer;
import de.galrivio.sopas.scl.internal.conditions.IConditionLockManager;
import de.galrivio.sopas.scl.internal.refresh.IRefreshController;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.utils.HubAddress;

public interface IDeviceContext
{
   IConditionLockManager getConditionLockManager();
   IRefreshController getRefreshController();
   ISerializer getSerializer();
   INodeFactory getNodeFactory();
   IDeviceDescription getDescription();
   IDeviceInfo getDeviceInfo();
   /**
    * May return null; AbstractDeviceContext does so unless a subclass overrides it.
    */
   HubAddress getHubAddress();
   ITransactionPool getTransactionPool();
   
   /**
    * In AbstractDeviceContext each getter of the getter and setter pairs below returns null until
    * its matching setter has run.
    */
   ISCLNapiServer getNapiServer();
   void setNapiServer(ISCLNapiServer napiServer);

   void setTransactionPool(ITransactionPool transactionPool);
   
   ConnectionObserver getConnectionObserver();
   void setConnectionObserver(ConnectionObserver connectionObserver);
   
   ConnectionInterceptor getConnectionInterceptor();
   void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor);
   
   TimeoutProvider getTimeoutProvider();
   void setTimeoutProvider(TimeoutProvider timeoutProvider);
   
   CacheFactory getCacheFactory();
   void setCacheFactory(CacheFactory cacheFactory);
   
   IConnection getConnection();
   boolean getOnlineState();
   
   /**
    * Counts addressing levels: RemotePath entries in Cola2DeviceContext, hub sub-addresses in
    * ColaDeviceContext.
    */
   int getDepth();
   
   void setOnlineState(boolean onlineState);
   boolean getEvaluateConditions();
   /**
    * In AbstractDeviceContext this reports the fireValueChangeOnRead constructor argument.
    */
   boolean getFireValueChange();
   boolean isStandardBlockDevice();
}
