/*
 * Creates a new, already-initialized transaction on every request, wiring each one with the pool's
 * shared order factory, lock manager and message queue. Only the write, invoke-method and sequence
 * transactions also receive the access-mode helper; these are the ones that take a login flag.
 * Nothing is cached or reused, and each returned object belongs to its caller. The read, write and
 * invoke initializers get true in an argument position where TransactionSequence passes false for
 * the transactions it runs inside its own session.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.utils.ByteBuffer;

public final class TransactionPool implements ITransactionPool {

	private final IOrderFactory m_orderFactory;

	private final ILockManager m_lockManager;

	private final IMessageQueue m_messageQueue;

	/**
	 * The pool does not check this; TransactionSequence's constructor asserts that it is non-null
	 * when a sequence is requested.
	 */
	private final IAccessModeHelper m_accessModeHelper;

	public TransactionPool(IOrderFactory orderFactory, ILockManager lockManager, IMessageQueue messageQueue, IAccessModeHelper accessModeHelper) {
		super();

		m_orderFactory = orderFactory;

		m_lockManager = lockManager;

		m_messageQueue = messageQueue;


		m_accessModeHelper = accessModeHelper;
	}

	public ITransaction getReadVariablesTransaction(ItemIdentifier[] variableIdentifiers, int timeout) {
		ReadVariablesTransaction l_ret = new ReadVariablesTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		// Read transactions take no login flag and never receive the helper.
		l_ret.initialize(variableIdentifiers, timeout, true);
		return l_ret;
	}

	public ITransaction getWriteVariablesTransaction(ItemIdentifier[] variableIdentifiers, ByteBuffer[] data, int timeout,
			boolean loginRequired) {
		WriteVariablesTransaction l_ret = new WriteVariablesTransaction(m_orderFactory, m_lockManager, m_messageQueue,
				m_accessModeHelper);
		// loginRequired comes from the caller here, whereas TransactionSequence always passes
		// false because the sequence handles login itself.
		l_ret.initialize(variableIdentifiers, data, timeout, loginRequired, true);
		return l_ret;
	}

	public ITransaction getInvokeMethodTransaction(ItemIdentifier methodIdentifier, ByteBuffer methodArgs, int responseTimeout,
			int executionTimeout, boolean loginRequired, boolean enableReportError) {
		InvokeMethodTransaction l_ret = new InvokeMethodTransaction(m_orderFactory, m_lockManager, m_messageQueue,
				m_accessModeHelper);
		// Both timeouts and the report-error switch are forwarded unchanged, with the response
		// timeout ahead of the execution timeout in both signatures.
		l_ret.initialize(methodIdentifier, methodArgs, responseTimeout, executionTimeout, loginRequired, true, enableReportError);
		return l_ret;
	}

	public ITransaction getTerminateMethodTransaction(ItemIdentifier methodIdentifier, int timeout) {
		TerminateMethodTransaction l_ret = new TerminateMethodTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		l_ret.initialize(methodIdentifier, timeout);
		return l_ret;
	}

	public ITransaction getSetEventStateTransaction(ItemIdentifier[] eventIdentifiers, ByteBuffer eventArgs, int timeout) {
		SetEventStateTransaction l_ret = new SetEventStateTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		l_ret.initialize(eventIdentifiers, eventArgs, timeout);
		return l_ret;
	}

	public ITransaction getReceiveEventsTransaction() {
		ReceiveEventsTransaction l_ret = new ReceiveEventsTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		// Receive-events transactions take no parameters; the argument-less initialize is their
		// whole setup.
		l_ret.initialize();
		return l_ret;
	}

	public ITransaction getAsyncPollingTransaction(int responseTimeout, int maxLoopCount, int pollingPeriod) {
		AsyncPollingTransaction l_ret = new AsyncPollingTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		l_ret.initialize(responseTimeout, maxLoopCount, pollingPeriod);
		return l_ret;
	}

	/**
	 * authenticationTimeout governs both the login in beginSequence and the logout in endSequence
	 * of the returned sequence.
	 */
	public ITransactionSequence getTransactionSequence(int authenticationTimeout, boolean loginRequired) {
		TransactionSequence l_ret = new TransactionSequence(m_orderFactory, m_lockManager, m_messageQueue, m_accessModeHelper);
		l_ret.initialize(authenticationTimeout, loginRequired);
		return l_ret;
	}

	public ITransaction getRemoteScanTransaction(int timeout, int interfaceNumber) {
		RemoteScanTransaction l_ret = new RemoteScanTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		l_ret.initialize(timeout, interfaceNumber);
		return l_ret;
	}

	public ITransaction getDXTransaction(int timeout, int interfaceNumber) {
		DXTransaction l_ret = new DXTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		l_ret.initialize(timeout, interfaceNumber);
		return l_ret;
	}

	public ITransaction getJoinNetworkTransaction(ByteBuffer data, int timeout) {
		JoinNetworkTransaction l_ret = new JoinNetworkTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		// initialize takes the timeout first and the data second, the reverse of this method's
		// parameter order.
		l_ret.initialize(timeout, data);
		return l_ret;
	}

	public ITransaction getRemoteFindMeTransaction(int timeout, int interfaceNumber, byte[] remoteAddress, int duration) {
		RemoteFindMeTransaction l_ret = new RemoteFindMeTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		// initialize expects remoteAddress, interfaceNumber, duration, timeout, which differs from
		// this method's parameter order.
		l_ret.initialize(remoteAddress, interfaceNumber, duration, timeout);
		return l_ret;
	}

	public ITransaction getRemoteSetNetworkAddressTransaction(int timeout, int interfaceNumber, byte[] remoteAddress, byte[] newIPAddress,
			byte[] newSubnetMask, byte[] newGateway, boolean useDHCP) {
		RemoteSetNetworkAddressTransaction l_ret = new RemoteSetNetworkAddressTransaction(m_orderFactory, m_lockManager,
				m_messageQueue);
		// Reordered as well: remoteAddress and interfaceNumber lead, the three address arrays and
		// useDHCP follow, and timeout comes last.
		l_ret.initialize(remoteAddress, interfaceNumber, newIPAddress, newSubnetMask, newGateway, useDHCP, timeout);
		return l_ret;
	}
}
