/*
 * Runs several transactions as one session. beginSequence takes a lock from the lock manager and,
 * if required, logs in; each execute method builds a fresh transaction with login disabled and
 * runs it; endSequence logs out and releases the lock. initialize must come first, since every
 * public method except execute calls checkInit. Progress and error reports from the inner
 * transactions reach the sequence's own listeners through a proxy listener, and calling execute on
 * the sequence itself is rejected.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

final class TransactionSequence extends TransactionBase implements ITransactionSequence {

	private static final Logger LOG = Logger.getLogger(TransactionSequence.class.getName());

	private final TransactionListener m_listenerProxy;

	private final IAccessModeHelper m_accessModeHelper;

	private int m_authenticationTimeout;

	private boolean m_loginRequired;

	/**
	 * Lock token from requestLock, set from a successful request until endSequence clears it; both
	 * begin and end test it to reject calls in the wrong order.
	 */
	private Object m_lock;

	TransactionSequence(IOrderFactory orderFactory, ILockManager lockManager, IMessageQueue messageQueue,
			IAccessModeHelper accessModeHelper) {
		super(lockManager, messageQueue, orderFactory);

		m_listenerProxy = new TransactionListenerProxy();

		// -1 marks the sequence as uninitialized for checkInit; an initialize with a negative
		// timeout leaves it in that state.
		m_authenticationTimeout = -1;
		m_loginRequired = false;

		m_lock = null;

		Assert.evalAssertion(accessModeHelper != null, "Invalid value for accessModeCredentials");
		m_accessModeHelper = accessModeHelper;

	}

	void initialize(int authenticationTimeout, boolean loginRequired) {
		m_authenticationTimeout = authenticationTimeout;
		m_loginRequired = loginRequired;
	}

	/**
	 * If login throws a Napi4Exception, the lock is already held and recorded, so endSequence is
	 * still needed to release it. An interrupt is logged and the thread's interrupt flag restored
	 * instead of being thrown; if it hits during requestLock, no lock is recorded.
	 */
	public void beginSequence() throws Napi4Exception {
		checkInit();

		if (m_lock != null) {
			throw new IllegalStateException("Lock hasn't been released");
		}

		try {
			m_lock = getLockManager().requestLock();

			if (m_loginRequired) {
				performLogin(m_accessModeHelper, m_authenticationTimeout);
			}
		}
		catch (InterruptedException e) {
			LOG.log(Level.FINE, e.toString());
			Thread.currentThread().interrupt();
		}
	}

	public void endSequence() {
		checkInit();

		if (m_lock == null) {
			throw new IllegalStateException("Lock hasn't been aquired before");
		}

		try {
			if (m_loginRequired) {
				performLogout(m_authenticationTimeout);
			}
		}
		catch (InterruptedException e) {
			LOG.log(Level.FINE, e.toString());
			Thread.currentThread().interrupt();
		}
		finally {
			getLockManager().releaseLock(m_lock);
			m_lock = null;
		}
	}

	@Override
	public List<? extends TransactionResult> executeWriteVariablesTransaction(ItemIdentifier[] variableIdentifiers,
			ByteBuffer[] data, int timeout) {

		checkInit();

		WriteVariablesTransaction l_transaction = new WriteVariablesTransaction(this.getOrderFactory(), this.getLockManager(),
				this.getMessageQueue(), this.m_accessModeHelper);
		l_transaction.addTransactionListener(m_listenerProxy);
		// loginRequired is false because the sequence has already logged in; the finally block
		// detaches the proxy even when execute throws.
		l_transaction.initialize(variableIdentifiers, data, timeout, false, false);

		try {
			return l_transaction.execute();
		}
		finally {
			l_transaction.removeTransactionListener(m_listenerProxy);
		}

	}

	@Override
	public List<? extends TransactionResult> executeReadVariablesTransaction(ItemIdentifier[] variableIdentifiers, int timeout) {

		checkInit();

		ReadVariablesTransaction l_transaction = new ReadVariablesTransaction(this.getOrderFactory(), this.getLockManager(),
				this.getMessageQueue());
		l_transaction.addTransactionListener(m_listenerProxy);
		l_transaction.initialize(variableIdentifiers, timeout, false);

		try {
			return l_transaction.execute();
		}
		finally {
			l_transaction.removeTransactionListener(m_listenerProxy);
		}

	}

	@Override
	public List<? extends TransactionResult> executeInvokeMethodTransaction(ItemIdentifier methodIdentifier, ByteBuffer methodArgs,
			int responseTimeout, int executionTimeout, boolean enableReportError) {

		checkInit();

		InvokeMethodTransaction l_transaction = new InvokeMethodTransaction(getOrderFactory(), getLockManager(),
				getMessageQueue(), this.m_accessModeHelper);
		l_transaction.addTransactionListener(m_listenerProxy);
		l_transaction.initialize(methodIdentifier, methodArgs, responseTimeout, executionTimeout, false, false, enableReportError);

		try {
			return l_transaction.execute();
		}
		finally {
			l_transaction.removeTransactionListener(m_listenerProxy);
		}

	}
	
	public List<? extends TransactionResult> execute() {
		throw new UnsupportedOperationException("TransactionSequences cannot be executed themselves.");
	}

	private void checkInit() {
		if (m_authenticationTimeout < 0) {
			throw new IllegalStateException("The transaction sequence must be initialized first");
		}
	}


	/**
	 * Forwards only progress and error reports; receivedEvent keeps the empty default, so events
	 * from inner transactions are not passed on.
	 */
	private final class TransactionListenerProxy extends TransactionListener {

		public void progress(int steps) {
			getListenerSupport().progress(steps);
		}

		public void reportError(ErrorResult errorResult) {
			getListenerSupport().reportError(errorResult);
		}

	}
}
