/*
 * Wraps another transaction pool so that each transaction or transaction sequence it hands out
 * reports to one fixed listener while it runs. Every factory method passes its arguments unchanged
 * to the delegate pool and wraps what comes back: single transactions in ListeningTransaction,
 * sequences in ListeningTransactionSequence. A single transaction attaches the listener only for
 * the span of one execute() call. A sequence attaches it in beginSequence and detaches it in
 * endSequence, so callers must pair those two calls. Listeners added through
 * addTransactionListener on either wrapper are forwarded as they are and are never removed by the
 * wrapper.
 */
package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.TransactionListener;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

/**
 * The pool holds no state beyond its two fields, so every wrapper it creates shares the same
 * listener instance.
 */
final class ListeningTransactionPool implements ITransactionPool {
    private final ITransactionPool m_delegate;
    /**
     * Added to and removed from each delegate transaction by the inner classes, which read it
     * through the enclosing instance.
     */
    private final TransactionListener m_listener;
    
    ListeningTransactionPool(ITransactionPool delegate, TransactionListener listener) {
        m_delegate = delegate;
        m_listener = listener;
    }
    
    /**
     * None of the get methods executes anything: the wrapper only arranges that the listener is
     * present once execute() is called later.
     */
    public ITransaction getAsyncPollingTransaction(int responseTimeout, int maxLoopCount, int pollingPeriod) {
        return new ListeningTransaction(m_delegate.getAsyncPollingTransaction(responseTimeout, maxLoopCount, pollingPeriod));
    }

    public ITransaction getInvokeMethodTransaction(ItemIdentifier methodIdentifier, 
            ByteBuffer methodArgs, int responseTimeout, int executionTimeout, 
            boolean loginRequired, boolean enableReportError) {
        return new ListeningTransaction(m_delegate.getInvokeMethodTransaction(methodIdentifier, methodArgs, responseTimeout, executionTimeout, loginRequired, enableReportError));
    }

    public ITransaction getReadVariablesTransaction(ItemIdentifier[] variableIdentifiers, int timeout) {
        return new ListeningTransaction(m_delegate.getReadVariablesTransaction(variableIdentifiers, timeout));
    }

    public ITransaction getReceiveEventsTransaction() {
        return new ListeningTransaction(m_delegate.getReceiveEventsTransaction());
    }

    public ITransaction getSetEventStateTransaction(ItemIdentifier[] eventIdentifiers, ByteBuffer eventArgs, int timeout) {
        return new ListeningTransaction(m_delegate.getSetEventStateTransaction(eventIdentifiers, eventArgs, timeout));
    }

    public ITransaction getTerminateMethodTransaction(ItemIdentifier methodIdentifier, int timeout) {
        return new ListeningTransaction(m_delegate.getTerminateMethodTransaction(methodIdentifier, timeout));
    }

    public ITransaction getWriteVariablesTransaction(ItemIdentifier[] variableIdentifiers,
            ByteBuffer[] data, int timeout, boolean loginRequired) {
        return new ListeningTransaction(m_delegate.getWriteVariablesTransaction(variableIdentifiers, data, timeout, loginRequired));
    }

    public ITransaction getRemoteScanTransaction(int timeout, int interfaceNumber) {
        return new ListeningTransaction(m_delegate.getRemoteScanTransaction(timeout, interfaceNumber));
    }

    public ITransaction getJoinNetworkTransaction(ByteBuffer data, int timeout) {
        return new ListeningTransaction(m_delegate.getJoinNetworkTransaction(data, timeout));
    }

    public ITransaction getRemoteFindMeTransaction(int timeout, int interfaceNumber, byte[] remoteAddress, int duration) {
        return new ListeningTransaction(m_delegate.getRemoteFindMeTransaction(timeout, interfaceNumber, remoteAddress, duration));
    }

    public ITransaction getRemoteSetNetworkAddressTransaction(int timeout, int interfaceNumber, byte[] remoteAddress, byte[] newIPAddress, byte[] newSubnetMask, byte[] newGateway, boolean useDHCP) {
        return new ListeningTransaction(m_delegate.getRemoteSetNetworkAddressTransaction(timeout, interfaceNumber, remoteAddress, newIPAddress, newSubnetMask, newGateway, useDHCP));
    }
    
    /**
     * Sequences get their own wrapper because their listener lifetime spans several execute calls
     * between beginSequence and endSequence, not a single call.
     */
    public ITransactionSequence getTransactionSequence(int authenticationTimeout, boolean loginRequired) {
        return new ListeningTransactionSequence(m_delegate.getTransactionSequence(authenticationTimeout, loginRequired));
    }

    public ITransaction getDXTransaction(int timeout, int interfaceNumber) {
        return new ListeningTransaction(m_delegate.getDXTransaction(timeout, interfaceNumber));
    }

    /**
     * An inner (non-static) class so that it can reach the enclosing pool's m_listener.
     */
    private final class ListeningTransactionSequence implements ITransactionSequence {
        private final ITransactionSequence m_delegateTransaction;
        
        public ListeningTransactionSequence(ITransactionSequence delegate) {
            m_delegateTransaction = delegate;
        }
        
        @Override
        public void addTransactionListener(TransactionListener listener) {
            // Forwards other listeners straight through; these are independent of m_listener and
            // stay attached until removed by the caller.
            m_delegateTransaction.addTransactionListener(listener);
        }

        @Override
        public void removeTransactionListener(TransactionListener listener) {
            m_delegateTransaction.removeTransactionListener(listener);
        }

        /**
         * The listener added in beginSequence is removed here, and only here.
         */
        @Override
        public void endSequence() {
            try {
                m_delegateTransaction.endSequence();
            } finally {
                // In finally so that the listener is detached even when the delegate's endSequence
                // throws; otherwise later events would still reach it.
                m_delegateTransaction.removeTransactionListener(m_listener);
            }
        }

        /**
         * The execute methods add no listener handling of their own: the listener attached in
         * beginSequence already covers them.
         */
        @Override
        public List<? extends TransactionResult> executeInvokeMethodTransaction(
                ItemIdentifier methodIdentifier, ByteBuffer methodArgs,
                int responseTimeout, int executionTimeout, boolean enableReportError) {
            return m_delegateTransaction.executeInvokeMethodTransaction(methodIdentifier, methodArgs, responseTimeout, executionTimeout, enableReportError);
        }

        @Override
        public List<? extends TransactionResult> executeWriteVariablesTransaction(ItemIdentifier[] variableIdentifiers, ByteBuffer[] data, int timeout) {
            return m_delegateTransaction.executeWriteVariablesTransaction(variableIdentifiers, data, timeout);
        }

        @Override
        public List<? extends TransactionResult> executeReadVariablesTransaction(ItemIdentifier[] variableIdentifiers, int timeout) {
            return m_delegateTransaction.executeReadVariablesTransaction(variableIdentifiers, timeout);
        }

        /**
         * Must be called before the execute methods for their events to reach the listener.
         */
        @Override
        public void beginSequence() throws Napi4Exception {
            // The listener is attached before the sequence begins, so it also receives events
            // produced while the sequence is being opened. If beginSequence throws, the listener
            // remains attached until endSequence runs.
            m_delegateTransaction.addTransactionListener(m_listener);
            m_delegateTransaction.beginSequence();
        }
    }
    
    private final class ListeningTransaction implements ITransaction {
        private final ITransaction m_delegateTransaction;
        
        public ListeningTransaction(ITransaction delegate) {
            m_delegateTransaction = delegate;
        }
        
        /**
         * Brackets a single execution: attach, run, detach.
         */
        @Override
        public List<? extends TransactionResult> execute() {
            // Attached before execute so that events raised during the run are delivered.
            m_delegateTransaction.addTransactionListener(m_listener);
            try {
                return m_delegateTransaction.execute();
            } finally {
                // Runs on both normal return and exception, so a reused transaction object never
                // keeps m_listener attached between executions.
                m_delegateTransaction.removeTransactionListener(m_listener);
            }
        }

        @Override
        public void addTransactionListener(TransactionListener listener) {
            m_delegateTransaction.addTransactionListener(listener);
        }

        @Override
        public void removeTransactionListener(TransactionListener listener) {
            m_delegateTransaction.removeTransactionListener(listener);
        }
    }
}
