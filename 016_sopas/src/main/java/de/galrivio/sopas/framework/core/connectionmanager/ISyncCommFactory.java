package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.communication.sync.napi4.INapi4Connection;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.transaction.IAccessModeHelper;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;

/**
 * Interface for a SyncComm Factory.
 * 
 */
interface ISyncCommFactory {
    /**
     * Creates a {@link ILockManager}
     * @return a lock manager
     */
    ILockManager createLockManager();
    /**
     * Creates a {@link IMessageQueue}
     * @param connection the connection
     * @return a message queue
     */
    IMessageQueue obtainMessageQueue(INapi4Connection connection);
    /**
     * Releases a message queue.
     * @param messageQueue the message queue
     */
    void releaseMessageQueue(IMessageQueue messageQueue);
    /**
     * Creates a {@link IOrderFactory}
     * @return an order factory
     */
    IOrderFactory createOrderFactory();
    /**
     * Creates a {@link ITransactionPool}.
     * @param orderFactory the order factory
     * @param lockManager the lock manager
     * @param messageQueue the message queue
     * @param accessModeHelper the access mode helper
     * @return a transaction pool
     */
    ITransactionPool createTransactionPool(IOrderFactory orderFactory, ILockManager lockManager, IMessageQueue messageQueue, IAccessModeHelper accessModeHelper);
}
