package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.ProtocolException;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One SOPAS set event state transaction may be processed to a given sequence
 * of events, applying the same arguments to each event. Effectively, each event
 * gets targeted with an own dedicated SOPAS Set Event State request. The event
 * transactions are processed subsequently in the order they are put in in this
 * transaction's {@linkplain #initialize(ItemIdentifier[], ByteBuffer, int) initialization}.<br>
 * A negative response for one event doesn't stop processing of the subsequent
 * events.
 * <p>
 * The results of all processed events are collected and returned by
 * {@linkplain #execute()}.
 */

/* *********************************************************************************************************************************************************
 * MEMBERS
 * ********************************************************************************************************************************************************/

final class SetEventStateTransaction extends TransactionBase {

	private static final Logger LOG = Logger.getLogger(SetEventStateTransaction.class.getName());
	private final SetEventStateOrderListener m_orderListener = new SetEventStateOrderListener();
	/**
	 * Holds the results of the latest execute(). It is cleared at the start of each run and copied
	 * on return, so callers never hold this list itself.
	 */
	private final ArrayList<TransactionResult> m_results = new ArrayList<TransactionResult>();
	private int m_timeout = -1;
	private ItemIdentifier[] m_eventIdentifiers;
	/**
	 * This buffer belongs to the transaction. The same arguments are sent with every event.
	 */
	private final ByteBuffer m_args = new ByteBuffer();
	/**
	 * State variable to know, which event is currently {@linkplain #execute()
	 * processed}. Note that {@linkplain #execute()} resets it to <code>null</code>
	 * when finished.
	 */
	private ItemIdentifier m_currentEventIdentifier;

	/* *********************************************************************************************************************************************************
	 * METHODS
	 * ********************************************************************************************************************************************************/

	SetEventStateTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue) {
		super(lockManager, messageQueue, orderFactory);
	}

	/**
	 * eventIdentifiers must be non-empty and contain no null entries. The array is copied, so
	 * later changes by the caller do not affect this transaction. eventArgs must not be null, and
	 * its content is copied into m_args.
	 */
	void initialize(final ItemIdentifier[] eventIdentifiers, final ByteBuffer eventArgs, final int timeout) {

		super.initialize();

		if (LOG.isLoggable(Level.FINER)) {
			LOG.log(Level.FINER, " ; eventArgs = " + eventArgs + " ; timeout = " + timeout);
		}
		
		Assert.evalAssertion(eventIdentifiers.length > 0, "Invalid number of event indices");
		for (int i = eventIdentifiers.length - 1; i >= 0; i--) {
			Assert.evalAssertion(eventIdentifiers[i] != null, "Invalid event index");
		}

		m_eventIdentifiers = new ItemIdentifier[eventIdentifiers.length];

		System.arraycopy(eventIdentifiers, 0, m_eventIdentifiers, 0, eventIdentifiers.length);

		Assert.evalAssertion(eventArgs != null);
		m_args.reset();
		m_args.append(eventArgs);

		Assert.evalAssertion(timeout > 0, "Invalid timeout");
		m_timeout = timeout;

		// Clears any identifier left over from an earlier run, so error results start without a
		// stale event.
		setCurrentEventIdentifier(null);
	}

	/** {@inheritDoc} */
	@Override
	public List<TransactionResult> execute() {

		Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");

		m_results.clear();

		try {
			
			final Object l_lock = getLockManager().requestLock();

			try {
				// process all events of this transaction in the given order
				for (int i = 0; i < m_eventIdentifiers.length; i++) {
					setCurrentEventIdentifier(m_eventIdentifiers[i]);

					final IOrder l_order = getOrderFactory().getSetEventStateOrder(getMessageQueue(), m_orderListener, m_eventIdentifiers[i], m_args, m_timeout);

					if (LOG.isLoggable(Level.FINE)) {
						LOG.log(Level.FINE, "eventIndex = " + m_eventIdentifiers[i] + " ; args = " + m_args + " ; timeout = " + m_timeout);
					}

					// Registering under the sync monitor ensures a finish signal sent under that
					// monitor cannot arrive before the wait begins.
					synchronized (getSync()) {
						getMessageQueue().register(l_order);
						getSync().safeWait();
					}

					// This holds the result of the event just processed. It must be read before
					// the next order is registered.
					final TransactionResult l_result = m_orderListener.getResult();

					// These checks come before the error-report branch. If one throws a
					// Napi4Exception, the remaining events are skipped and the catch below appends
					// an error result as the last entry.
					checkForException(ProtocolException.class, l_result);
					checkForException(ConnectException.class, l_result);
					checkForException(TimeoutException.class, l_result);

					// type 2: error result
					if (l_result.getType() == TransactionResult.TYPE_ERROR) {
						// A negative device response is reported and stored. Unlike the exceptions
						// above, it does not end the loop.
						getListenerSupport().reportError((ErrorResult) l_result);
					}

					m_results.add(l_result);

				} // ... for all events

			} catch (final Napi4Exception e) {
				// Register error result
				final ErrorResult l_errorResult = new ErrorResult(e, Napi4Message.SET_EVENT_STATE_REQUEST, getCurrentEventIndex());

				// Update listeners
				getListenerSupport().reportError(l_errorResult);

				// Add error result as last result
				m_results.add(l_errorResult);

			} finally {
				// The identifier is reset only here, after the catch has used it to tag its error
				// result with the failing event.
				setCurrentEventIdentifier(null);
				getLockManager().releaseLock(l_lock);

				if (LOG.isLoggable(Level.FINER)) {
					LOG.log(Level.FINER, "result = " + m_results.get(m_results.size() - 1));
				}
			}

		} catch (final InterruptedException e) {
			// Log interruption
			LOG.log(Level.FINE, e.toString());
			// => Restore interruption to mark up for caller (best practice)
			Thread.currentThread().interrupt();
		}

		// A copy is returned so the next execute() can clear m_results without affecting results
		// already handed to the caller.
		return new ArrayList<TransactionResult>(m_results);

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

	/**
	 * Getter: Get response dispatcher for set event state responses.
	 * 
	 * @return the SetEventState order listener
	 */
	final IOrderListener getSetEventStateOrderListener() {
		return m_orderListener;
	}

	/**
	 * Gets the current event index.
	 * 
	 * @return the current event index
	 */
	private final ItemIdentifier getCurrentEventIndex() {
		return m_currentEventIdentifier;
	}

	/**
	 * Sets the current event identifier.
	 * 
	 * @param identifier event identifier to set for flagging current transaction
	 */
	private final void setCurrentEventIdentifier(final ItemIdentifier identifier) {
		m_currentEventIdentifier = identifier;
	}

	/*
	 * callback implementation for set event state transaction listener.
	 */
	private final class SetEventStateOrderListener extends TransactionBase.OrderListenerBase {

		protected SetEventStateOrderListener() {
			super(SetEventStateTransaction.this.getSync());
		}

		/** {@inheritDoc} */
		@Override
		protected boolean isRegularResponse(final Napi4Message message) {
			if (message.getType() == Napi4Message.SET_EVENT_STATE_RESPONSE) {
				return true;
			} else {
				return false;
			}
		}

		/** {@inheritDoc} */
		@Override
		protected void processRegularResponse(Napi4Message message) {
			final ByteBuffer l_buf = new ByteBuffer();
			message.getDataInto(l_buf);
			setResult(new RegularResult(Napi4Message.SET_EVENT_STATE_REQUEST, message.getType(), message.getItemIdentifier(), l_buf));
		}

		/** {@inheritDoc} */
		@Override
		protected void processErrorResponse(Napi4Message message) {
			// finally we set the error result in stead of the regular result
			setResult(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
		}

		/** {@inheritDoc} */
		@Override
		protected ErrorResult createErrorResult(final Napi4Exception exception) {
			// Uses the event set just before its order was created, so each error names the event
			// it belongs to.
			return new ErrorResult(exception, Napi4Message.SET_EVENT_STATE_REQUEST, getCurrentEventIndex());
		}
	}

} // ~ SetEventStateTransaction
