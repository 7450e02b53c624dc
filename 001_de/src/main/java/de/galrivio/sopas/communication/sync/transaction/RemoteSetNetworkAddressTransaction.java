/*
 * Sends one request that sets a remote device's IP address, subnet mask, gateway and DHCP flag
 * over a given interface, and returns the responses and acknowledges it receives. The caller must
 * call initialize first with a six-byte remote address, four-byte address, mask and gateway, a
 * positive interface number and a positive timeout. Execute takes a lock, obtains the order from
 * the COLA2 order factory, registers it on the message queue and waits on the shared sync object
 * until the inner listener's notifyFinished wakes it. Results the listener collected are returned,
 * with the base listener's single result appended when that is an ErrorResult; null is returned
 * when interrupted or when a Napi4Exception is caught.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.order.ICola2OrderFactory;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * COLA2 remote Set Network Address transaction.
 * 
 */

/* *********************************************************************************************************************************************************
 * MEMBERS
 * ********************************************************************************************************************************************************/

final class RemoteSetNetworkAddressTransaction extends TransactionBase {

	private static final Logger LOG = Logger.getLogger(RemoteSetNetworkAddressTransaction.class.getName());
	private final RemoteSetNetworkAddressOrderListener m_orderListener = new RemoteSetNetworkAddressOrderListener();
	private int m_interfaceNumber = -1;
	/**
	 * Six bytes, as asserted in initialize, identifying the device to reconfigure.
	 */
	private byte[] m_remoteAddress = null;
	/**
	 * A value of -1 marks the transaction as not initialized; isInitialized checks only this
	 * field.
	 */
	private int m_timeout = -1;
	private byte[] m_newIPAddress;
	private byte[] m_newSubnetMask;
	private byte[] m_newGateway;
	private boolean m_isDHCPEnabled;

	/* *********************************************************************************************************************************************************
	 * METHODS
	 * ********************************************************************************************************************************************************/

	RemoteSetNetworkAddressTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue) {

		super(lockManager, messageQueue, orderFactory);

		// Ensure that suitable order factory instance is passed
		Assert.evalAssertion(orderFactory instanceof ICola2OrderFactory);
	}

	/**
	 * The byte arrays are stored by reference without copying, so changes a caller makes to them
	 * before execute change what is sent; a null array fails with NullPointerException when its
	 * length is read.
	 */
	void initialize(final byte[] remoteAddress, final int interfaceNumber,
			final byte [] newIPAddress, final byte[] newSubnetMask,
			final byte[] newGateway, final boolean isUsingDHCP,
			final int timeout) {

		if (LOG.isLoggable(Level.FINER)) {
			LOG.log(Level.FINER, "Initializing:  remoteAddress = " + remoteAddress + " newIP = " + newIPAddress);
		}

		// Timeout and interface number must both be greater than zero.
		Assert.evalAssertion(timeout > 0, "Invalid timeout");
		Assert.evalAssertion(interfaceNumber > 0, "Invalid Interface Number");
		// Address lengths are fixed: six bytes for the remote address and four bytes each for the
		// new IP address, subnet mask and gateway.
		Assert.evalAssertion(remoteAddress.length == 6, "Invalid remote address");
		Assert.evalAssertion(newIPAddress.length == 4, "Invalid new IP address");
		Assert.evalAssertion(newSubnetMask.length == 4, "Invalid subnet mask");
		Assert.evalAssertion(newGateway.length == 4, "Invalid Gateway address");


		m_remoteAddress = remoteAddress;
		m_interfaceNumber = interfaceNumber;
		m_timeout = timeout;
		m_newIPAddress = newIPAddress;
		m_newSubnetMask = newSubnetMask;
		m_newGateway = newGateway;
		m_isDHCPEnabled = isUsingDHCP;
	}

	/** {@inheritDoc} */
	@Override
	public List<TransactionResult> execute() {

		Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");
		// Stays null if the lock wait is interrupted or a Napi4Exception is caught, so callers can
		// receive null.
		ArrayList<TransactionResult> l_result = null;

		try {
			
			// May throw InterruptedException, which skips the inner block and is handled by the
			// outer catch.
			final Object l_lock = getLockManager().requestLock();

			try {
				long l_timestamp = 0;

				getListenerSupport().progress(0);

				// The cast holds because the constructor asserted an ICola2OrderFactory.
				final IOrder l_order = ((ICola2OrderFactory) getOrderFactory()).getRemoteSetNetworkAddressOrder(
						getMessageQueue(),
						m_orderListener,
						m_remoteAddress,
						m_interfaceNumber,
						m_newIPAddress,
						m_newSubnetMask,
						m_newGateway,
						m_isDHCPEnabled,
						m_timeout);

				try {
					// Registering and waiting both happen under the sync monitor that the
					// listener's notifyFinished signals through safeNotify.
					synchronized (getSync()) {
						if (LOG.isLoggable(Level.FINE)) {
							// The start time is taken only when FINE logging is on, matching the
							// condition for the duration log below.
							l_timestamp = System.currentTimeMillis();
						}

						getMessageQueue().register(l_order);

						getSync().safeWait();
					}

					// This is the listener's own list, so appending to it below also changes the
					// listener's stored results.
					l_result = m_orderListener.getResults();

					// The base listener's single result is separate from the per-response list; an
					// ErrorResult there ends up last in the returned list, after any regular
					// responses.
					final TransactionResult l_result2 = m_orderListener.getResult();
					if (l_result2 != null &&
							l_result2 instanceof ErrorResult) {
						// deliver the error result along with the collected results
						l_result.add(l_result2);
					} else {
						if (LOG.isLoggable(Level.FINE)) {
							LOG.log(Level.FINE, "Processed RemoteSetNetworkAddress. Result: " + l_result + " [Duration = " + (System.currentTimeMillis() - l_timestamp) + " ms]");
						}
					}

				} catch (final Napi4Exception e) {
					// Register error result
					final ErrorResult l_errorResult = new ErrorResult(e, Napi4Message.REMOTE_SET_NETWORK_ADDRESS_REQUEST, null);
					// Update listeners
					getListenerSupport().reportError(l_errorResult);
				}
			} finally {
				// Runs on every path out of the inner block, so the lock is always released.
				getLockManager().releaseLock(l_lock);
			}
		} catch (final InterruptedException e) {
			LOG.log(Level.FINE, e.toString());
			// Restores the interrupt flag cleared by catching InterruptedException.
			Thread.currentThread().interrupt();
		}

		return l_result;
	}

	/*
	 * Order listener collecting all remote set network address responses.
	 */
	private final class RemoteSetNetworkAddressOrderListener extends TransactionBase.OrderListenerBase {

		private final ArrayList<TransactionResult> m_results = new ArrayList<TransactionResult>();

		protected RemoteSetNetworkAddressOrderListener() {
			super(RemoteSetNetworkAddressTransaction.this.getSync());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void notifyFinished() {
			super.notifyFinished();

			// Wakes execute, waiting on the same sync object, after the base class has done its
			// own handling.
			RemoteSetNetworkAddressTransaction.this.getSync().safeNotify();
		}


		/** {@inheritDoc} */
		@Override
		protected boolean isRegularResponse(final Napi4Message message) {
			// Acknowledges are treated as regular responses, so each one is added to the result
			// list.
			if (message.getType() == Napi4Message.REMOTE_SET_NETWORK_ADDRESS_RESPONSE || 
					message.getType() == Napi4Message.REMOTE_SET_NETWORK_ADDRESS_ACK) {
				return true;
			} else {
				return false;
			}
		}

		/** {@inheritDoc} */
		@Override
		protected void processRegularResponse(final Napi4Message message) {
			final ByteBuffer l_buf = new ByteBuffer();
			message.getDataInto(l_buf);

			// The first argument is always REMOTE_SET_NETWORK_ADDRESS_RESPONSE; the actual type,
			// response or acknowledge, goes in the second.
			m_results.add(new RegularResult(Napi4Message.REMOTE_SET_NETWORK_ADDRESS_RESPONSE, message.getType(), message.getItemIdentifier(), l_buf));
		}

		/** {@inheritDoc} */
		@Override
		protected void processErrorResponse(final Napi4Message message) {
			// The failing item's index is carried inside the exception.
			m_results.add(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
		}

		/** {@inheritDoc} */
		@Override
		protected ErrorResult createErrorResult(final Napi4Exception exception) {
			// No item identifier is attached, since the request targets a device rather than an
			// item.
			return new ErrorResult(exception, Napi4Message.REMOTE_SET_NETWORK_ADDRESS_REQUEST, null);
		}

		/**
		 * Gets the result.
		 *
		 * @return the results
		 */
		public ArrayList<TransactionResult> getResults() {
			return m_results;
		}
	}

	/**
	 * Gets the order listener of this transaction.
	 * 
	 * @return the remote set network address order listener
	 */
	final RemoteSetNetworkAddressOrderListener getOrderListener() {
		return m_orderListener;
	}

	/**
	 * Determines whether transaction is initialized already.
	 * 
	 * @return <code>true</code>, if initialized
	 */
	final boolean isInitialized() {
		final boolean ret;

		if (m_timeout != -1) {
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

} // ~ RemoteSetNetworkAddressTransaction
