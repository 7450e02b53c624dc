/*
 * Sends one terminate request for a single method and returns its outcome as a list of zero or one
 * results. The caller must call initialize with the method identifier and a positive timeout
 * before execute. Execute takes a lock, builds the order with the inner listener, registers it on
 * the message queue and waits on the shared sync object, then reads the listener's single result.
 * A ConnectException becomes an ErrorResult for the method. Any error result is reported to
 * listeners before the lock is released. Interruption yields an empty list.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.Assert;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * SOPAS method terminate transaction. 
 */
final class TerminateMethodTransaction extends TransactionBase {

	private static final Logger LOG = Logger.getLogger(TerminateMethodTransaction.class.getName());
	private final TerminateMethodOrderListener m_orderListener = new TerminateMethodOrderListener();
	/**
	 * A value of -1 marks the transaction as not initialized, which is what isInitialized tests.
	 */
	private int m_timeout = -1;
	private ItemIdentifier m_methodIdentifier;

	TerminateMethodTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue) {
		super(lockManager, messageQueue, orderFactory);
	}

	void initialize(final ItemIdentifier methodIdentifier, final int timeout) {

		// Lets the base class set up its state before this transaction's own fields are set.
		super.initialize();

		m_methodIdentifier = methodIdentifier;

		Assert.evalAssertion(timeout > 0, "Invalid timeout");
		m_timeout = timeout;

	}

	/** {@inheritDoc} */
	@Override
	public List<TransactionResult> execute() {

		Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");
		// Stays null when the lock or wait is interrupted, which leads to an empty list at the
		// end.
		TransactionResult l_result = null;

		try {

			final Object l_lock = getLockManager().requestLock();
			
			try {
				final IOrder l_order = getOrderFactory().getTerminateMethodOrder(getMessageQueue(), m_orderListener, m_methodIdentifier, m_timeout);
				synchronized (getSync()) {
					getMessageQueue().register(l_order);
					getSync().safeWait();
				}

				l_result = m_orderListener.getResult();
			
			// catch connection exceptions if they occur here and deliver an error response
			} catch (final ConnectException e) {
				// The error result names the method being terminated, so listeners can tell which
				// request failed.
				l_result = new ErrorResult(e, Napi4Message.TERMINATE_METHOD_REQUEST, m_methodIdentifier);
			} finally {

				// type 2: error result
				if (l_result != null && l_result.getType() == TransactionResult.TYPE_ERROR) {
					getListenerSupport().reportError((ErrorResult) l_result);
				}
				getLockManager().releaseLock(l_lock);
			}

		} catch (final InterruptedException e) {
			LOG.log(Level.FINE, e.toString());
			Thread.currentThread().interrupt();
		}

		// Either a one-element list holding the result or an empty list; both come from
		// Collections and cannot be modified.
		if (l_result != null) {
			return Collections.singletonList(l_result);
		} else {
			return Collections.emptyList();
		}

	}

	/**
	 * Determines whether transaction is initialized already.
	 * 
	 * @return <code>true</code>, if initialized
	 */
	private final boolean isInitialized() {
		final boolean ret;

		if (m_timeout != -1) {
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	final IOrderListener getOrderListener() {
		return m_orderListener;
	}

	/*
	 * callback implementation for method terminate transaction listener.
	 */
	private final class TerminateMethodOrderListener extends TransactionBase.OrderListenerBase {

		protected TerminateMethodOrderListener() {
			super(TerminateMethodTransaction.this.getSync());
		}

		/** {@inheritDoc} */
		@Override
		protected boolean isRegularResponse(final Napi4Message message) {
			if (message.getType() == Napi4Message.TERMINATE_METHOD_RESPONSE) {
				return true;
			} else {
				return false;
			}
		}

		/** {@inheritDoc} */
		@Override
		protected void processRegularResponse(final Napi4Message message) {
			// No payload is kept for a terminate response, so the data buffer is null.
			setResult(new RegularResult(Napi4Message.TERMINATE_METHOD_REQUEST, message.getType(), message.getItemIdentifier(), null));
		}

		/** {@inheritDoc} */
		@Override
		protected void processErrorResponse(final Napi4Message message) {
			setResult(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
		}

		/** {@inheritDoc} */
		@Override
		protected ErrorResult createErrorResult(final Napi4Exception exception) {
			// Uses the outer transaction's method identifier, so timeouts and error responses are
			// tied to the terminated method.
			return new ErrorResult(exception, Napi4Message.TERMINATE_METHOD_REQUEST, m_methodIdentifier);
		}
	}



}
