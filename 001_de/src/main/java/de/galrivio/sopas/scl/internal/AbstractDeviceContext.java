/*
 * Bundles the services and settings that code working with one device reaches through a single
 * IDeviceContext. The constructor fixes the description, device info, serializer, node factory,
 * connection and three flags, and builds a new condition lock manager and refresh controller that
 * belong to this context. The transaction pool, ISCLNapiServer, connection observer, interceptor,
 * timeout provider, cache factory and online state are attached later through setters and read
 * back unchanged. Subclasses supply getDepth and may override getHubAddress, which returns null at
 * this level.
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
import de.galrivio.sopas.scl.internal.conditions.ConditionLockManager;
import de.galrivio.sopas.scl.internal.conditions.IConditionLockManager;
import de.galrivio.sopas.scl.internal.refresh.IRefreshController;
import de.galrivio.sopas.scl.internal.refresh.RefreshController;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.utils.HubAddress;

public abstract class AbstractDeviceContext implements IDeviceContext
{
   private final IConditionLockManager m_conditionLockManager;
   private final RefreshController m_refreshController;
   private final ISerializer m_serializer;
   private final INodeFactory m_nodeFactory;
   private final IDeviceDescription m_description;
   private final IDeviceInfo m_deviceInfo;
   /**
    * These three flags are fixed at construction and only read back through their getters.
    */
   private final boolean m_evaluateConditions;
   private final boolean m_fireValueChange;
   private final boolean m_isStandardBlockDevice;
   
   /**
    * Late-bound references from here on: each is null until its setter runs, and a setter replaces
    * the earlier value without any check.
    */
   private ITransactionPool m_transactionPool;
   private ISCLNapiServer m_napiServer;
   private final IConnection m_connection;
   
   private ConnectionObserver m_connectionObserver;
   private ConnectionInterceptor m_connectionInterceptor;
   private TimeoutProvider m_timeoutProvider;
   private CacheFactory m_cacheFactory;
   
   /**
    * Java default false until setOnlineState is called; the class only stores the value.
    */
   private boolean m_onlineState;
   
   public AbstractDeviceContext(IDeviceDescription description,
                                IDeviceInfo deviceInfo,
                                ISerializer serializer,
                                IConnection connection,
                                INodeFactory nodeFactory,
                                boolean evaluateConditions,
                                boolean fireValueChangeOnRead,
                                boolean isStandardBlockDevice)
   {
      m_evaluateConditions = evaluateConditions;
      m_fireValueChange = fireValueChangeOnRead;
      m_conditionLockManager = new ConditionLockManager();
      // The controller receives this context before the subclass constructor has run, so subclass
      // fields such as the remote path list or hub address are still null at that moment and
      // getDepth cannot be relied on during RefreshController construction.
      m_refreshController = new RefreshController(this);
      m_serializer = serializer;
      m_nodeFactory = nodeFactory; 
      m_description = description;
      m_deviceInfo = deviceInfo;
      m_connection = connection;
      m_isStandardBlockDevice = isStandardBlockDevice;
      
      // Three of the late-bound fields are nulled explicitly; the ISCLNapiServer, interceptor and
      // cache factory start as null by Java default all the same.
      m_transactionPool = null;
      m_connectionObserver = null;
      m_timeoutProvider = null;
   }

   @Override
   public IConditionLockManager getConditionLockManager()
   {
      return m_conditionLockManager;
   }

   /**
    * Each subclass counts its own addressing levels here.
    */
   @Override
   public abstract int getDepth();

   @Override
   public IRefreshController getRefreshController()
   {
      return m_refreshController;
   }

   @Override
   public ISerializer getSerializer()
   {
      return m_serializer;
   }
   
   @Override
   public INodeFactory getNodeFactory()
   {
      return m_nodeFactory;
   }

   @Override
   public IDeviceDescription getDescription()
   {
      return m_description;
   }

   @Override
   public IDeviceInfo getDeviceInfo()
   {
      return m_deviceInfo;
   }

   @Override
   public HubAddress getHubAddress()
   {
      // There is no hub address at this level: ColaDeviceContext overrides this, while
      // Cola2DeviceContext inherits the null.
      return null;
   }

   @Override
   public ITransactionPool getTransactionPool()
   {
      return m_transactionPool;
   }

   @Override
   public void setTransactionPool(ITransactionPool transactionPool)
   {
      // Passing null clears the pool, since no check is made.
      m_transactionPool = transactionPool;
   }
   
   @Override
   public ISCLNapiServer getNapiServer()
   {
      return m_napiServer;
   }

   @Override
   public void setNapiServer(ISCLNapiServer napiServer)
   {
      m_napiServer = napiServer;
   }

   @Override
   public ConnectionObserver getConnectionObserver()
   {
      return m_connectionObserver;
   }

   @Override
   public void setConnectionObserver(ConnectionObserver connectionObserver)
   {
      m_connectionObserver = connectionObserver;
   }
   
   @Override
   public ConnectionInterceptor getConnectionInterceptor()
   {
      return m_connectionInterceptor;
   }

   @Override
   public void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor)
   {
      m_connectionInterceptor = connectionInterceptor;
   }

   @Override
   public TimeoutProvider getTimeoutProvider()
   {
      return m_timeoutProvider;
   }

   @Override
   public void setTimeoutProvider(TimeoutProvider timeoutProvider)
   {
      m_timeoutProvider = timeoutProvider;
   }
   
   @Override
   public CacheFactory getCacheFactory()
   {
      return m_cacheFactory;
   }
   
   @Override
   public void setCacheFactory(CacheFactory cacheFactory)
   {
      m_cacheFactory = cacheFactory;
   }

   @Override
   public IConnection getConnection()
   {
      return m_connection;
   }

   @Override
   public boolean getOnlineState()
   {
      return m_onlineState;
   }

   @Override
   public void setOnlineState(boolean onlineState)
   {
      m_onlineState = onlineState;
   }

   @Override
   public boolean getEvaluateConditions()
   {
      return m_evaluateConditions;
   }

   @Override
   public boolean getFireValueChange()
   {
      // Reports the fireValueChangeOnRead argument given to the constructor.
      return m_fireValueChange;
   }

   @Override
   public boolean isStandardBlockDevice()
   {
      return m_isStandardBlockDevice;
   }
}
