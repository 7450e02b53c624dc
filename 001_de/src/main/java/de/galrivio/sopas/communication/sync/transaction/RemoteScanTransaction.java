/*
 * Runs one remote scan on a given interface and returns every scan response and acknowledge that
 * arrives for it. The caller must call initialize with a positive timeout and interface number
 * before execute. Execute takes a lock, asks the COLA2 order factory for a remote scan order wired
 * to the inner listener, registers it on the message queue and blocks on the shared sync object.
 * The listener wakes it from notifyFinished, after adding a RegularResult for each response or
 * acknowledge and an ErrorResult for each error response to one list. Execute returns that list,
 * or null when interrupted or when a Napi4Exception is caught.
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
 * COLA2 remote scan transaction, executed by an explicit
 * {@linkplain #execute() call} with a given interface number and response
 * timeout.
 * <p>
 * This transaction encapsulates just one receiving listener instance, which
 * collects all incoming remote scan responses and acknowledges. The collected
 * results are returned by {@linkplain #execute()}.
 */

/* *********************************************************************************************************************************************************
 * MEMBERS
 * ********************************************************************************************************************************************************/

final class RemoteScanTransaction extends TransactionBase {

	private static final Logger LOG = Logger.getLogger(RemoteScanTransaction.class.getName());
	private final RemoteScanOrderListener m_orderListener = new RemoteScanOrderListener();
	/**
	 * A value of -1 marks the transaction as not initialized; isInitialized looks only at this
	 * field.
	 */
	private int m_timeout = -1;
	private int m_interfaceNumber = -1;

	/* *********************************************************************************************************************************************************
	 * METHODS
	 * ********************************************************************************************************************************************************/

	RemoteScanTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue) {

		// The base constructor takes the same three collaborators in a different order than this
		// constructor.
		super(lockManager, messageQueue, orderFactory);

		// Ensure that suitable order factory instance is passed
		Assert.evalAssertion(orderFactory instanceof ICola2OrderFactory);
	}

	/**
	 * Both values must be greater than zero; a zero or negative value fails the assertions below,
	 * before any field is changed.
	 */
	void initialize(final int timeout, final int interfaceNumber) {

		if (LOG.isLoggable(Level.FINER)) {
			LOG.log(Level.FINER, "Initializing:  timeout = " + timeout);
		}

		Assert.evalAssertion(timeout > 0, "Invalid timeout");
		Assert.evalAssertion(interfaceNumber > 0, "Invalid Interface Number");

		m_interfaceNumber = interfaceNumber;
		m_timeout = timeout;
	}

	/** {@inheritDoc} */
	@Override
	public List<TransactionResult> execute() {

		Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");
		// Stays null if the lock wait is interrupted or a Napi4Exception is caught, so callers can
		// receive null instead of a list.
		ArrayList<TransactionResult> l_result = null;

		try {
			
			// May throw InterruptedException, which skips the whole block and is handled by the
			// outer catch.
			final Object l_lock = getLockManager().requestLock();

			try {
				long l_timestamp = 0;

				getListenerSupport().progress(0);

				// The cast holds because the constructor asserted that the factory is an
				// ICola2OrderFactory.
				final IOrder l_order = ((ICola2OrderFactory) getOrderFactory()).getRemoteScanOrder(getMessageQueue(), m_orderListener, m_timeout, m_interfaceNumber);

				try {
					// Registration and the wait both run under the sync monitor; the listener's
					// notifyFinished signals this same object through safeNotify to end the wait.
					synchronized (getSync()) {
						if (LOG.isLoggable(Level.FINE)) {
							// The start time is taken only when FINE logging is on, matching the
							// condition under which the duration is logged below.
							l_timestamp = System.currentTimeMillis();
						}

						getMessageQueue().register(l_order);

						getSync().safeWait();
					}

					// Hands out the listener's own list rather than a copy.
					l_result = m_orderListener.getResults();

					if (LOG.isLoggable(Level.FINE)) {
						LOG.log(Level.FINE, "Processed Remote Scan. Result: " + l_result + " [Duration = " + (System.currentTimeMillis() - l_timestamp) + " ms]");
					}
				} catch (final Napi4Exception e) {
					// Register error result
					final ErrorResult l_errorResult = new ErrorResult(e, Napi4Message.REMOTE_SCAN_REQUEST, null);
					// Update listeners
					getListenerSupport().reportError(l_errorResult);
				}
			} finally {
				// Runs on every path out of the inner block, so the lock is released even when an
				// exception propagates.
				getLockManager().releaseLock(l_lock);
			}
		} catch (final InterruptedException e) {
			LOG.log(Level.FINE, e.toString());
			// Restores the interrupt flag that catching InterruptedException cleared, so callers
			// can still see it.
			Thread.currentThread().interrupt();
		}

		return l_result;

	}

	/*
	 * Order listener collecting all remote scan responses.
	 */
	private final class RemoteScanOrderListener extends TransactionBase.OrderListenerBase {

		private final ArrayList<TransactionResult> m_results = new ArrayList<TransactionResult>();

		protected RemoteScanOrderListener() {
			super(RemoteScanTransaction.this.getSync());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void notifyFinished() {
			super.notifyFinished();

			// Wakes execute, which waits on the same sync object, only after the base class has
			// finished its own handling.
			RemoteScanTransaction.this.getSync().safeNotify();
		}


		/** {@inheritDoc} */
		@Override
		protected boolean isRegularResponse(Napi4Message message) {
			// Acknowledges count as regular responses too, so both kinds land in the result list.
			if (message.getType() == Napi4Message.REMOTE_SCAN_RESPONSE || 
					message.getType() == Napi4Message.REMOTE_SCAN_ACK) {
				return true;
			} else {
				return false;
			}
		}

		/** {@inheritDoc} */
		@Override
		protected void processRegularResponse(Napi4Message message) {
			ByteBuffer l_buf = new ByteBuffer();
			message.getDataInto(l_buf);

			// The first argument is always REMOTE_SCAN_RESPONSE, even for acknowledges; the actual
			// message type is kept in the second argument.
			m_results.add(new RegularResult(Napi4Message.REMOTE_SCAN_RESPONSE, message.getType(), message.getItemIdentifier(), l_buf));
		}

		/** {@inheritDoc} */
		@Override
		protected void processErrorResponse(Napi4Message message) {
			// The error response's item index is carried in the exception so the caller can tell
			// which item failed.
			m_results.add(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
		}

		/** {@inheritDoc} */
		@Override
		protected ErrorResult createErrorResult(Napi4Exception exception) {
			return new ErrorResult(exception, Napi4Message.REMOTE_SCAN_REQUEST, null);
		}

		public ArrayList<TransactionResult> getResults() {
			return m_results;
		}
	}

	/**
	 * Gets the order listener of this transaction.
	 * 
	 * @return the remote scan order listener
	 */
	final RemoteScanOrderListener getOrderListener() {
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

} // ~ RemoteScanTransaction
