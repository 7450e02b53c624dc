/*
 * Production implementation of ISyncCommFactory that builds the concrete lock manager, message
 * queue, order factory and transaction pool. The caller creates the parts one by one and then
 * passes them into createTransactionPool. obtainMessageQueue and releaseMessageQueue form a pair:
 * the first starts the queue, the second stops it.
 */
package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.communication.sync.napi4.INapi4Connection;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.order.OrderFactory;
import de.galrivio.sopas.communication.sync.transaction.IAccessModeHelper;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;

/**
 * A SyncComm Factory  for real use.
 * 
 *
 */
public class SyncCommFactory implements ISyncCommFactory {
    public ILockManager createLockManager() {
        return new LockManager();
    }
    
    /**
     * The queue is started before it is returned, so the caller gets one that is already running
     * on the given connection.
     */
    public IMessageQueue obtainMessageQueue(INapi4Connection connection) {
        MessageQueue messageQueue = new MessageQueue(connection);
        messageQueue.start();
        return messageQueue;
    }
    
    /**
     * Casts to MessageQueue, so only queues created by obtainMessageQueue (or other MessageQueue
     * instances) are accepted; any other IMessageQueue causes a ClassCastException.
     */
    public void releaseMessageQueue(IMessageQueue messageQueue) {
        ((MessageQueue)messageQueue).stop();
    }
    
    public IOrderFactory createOrderFactory() {
        return new OrderFactory();
    }
    
    /**
     * Creates none of the parts itself; the caller supplies the parts.
     */
    public ITransactionPool createTransactionPool(IOrderFactory orderFactory, ILockManager lockManager, 
            IMessageQueue messageQueue, IAccessModeHelper accessModeHelper) {
        return new TransactionPool(orderFactory, lockManager, messageQueue, accessModeHelper);
    }
}
