package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;
import de.galrivio.sopas.utils.timeout.TimeoutObserver;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * This class performs transactions that send asynchronous polling requests to
 * the sensor until the executing thread is interrupted or an error occurs.
 * </p>
 * <p>
 * The transaction could be parameterized with three different parameters:
 * <ul>
 * <li>responseTimeout is the time that the communication waits for an answer
 * to a single polling request from the sensor.</li>
 * <li>maxLoopCount is the maximum number of polling requests in a single
 * polling loop. A polling loop sends new polling requests as long as neither
 * an error nor a "nothing pending" response is received.</li>
 * <li>pollingPeriod is the time that the transaction waits between starting two
 * polling loops. A polling loop also ends when the polling period expires. If a
 * polling loop ends while results are still pending, the next polling loop is
 * started immediately.</li>
 * </ul>
 * </p>
 */
final class AsyncPollingTransaction extends TransactionBase {

	private static final Logger LOG = Logger
			.getLogger (AsyncPollingTransaction.class.getName ());

	private final AsyncPollingOrderListener m_orderListener =
			new AsyncPollingOrderListener ();

	/**
	 * -1 marks "not initialized". initialize() sets all three values together after asserting that
	 * each is positive, so isInitialized() checks only this one.
	 */
	private int m_responseTimeout      = -1;
	private int m_maxLoopCount         = -1;
	private int m_pollingPeriod        = -1;

	private ITimeoutObserver m_timeoutObserver;

	/**
	 * Only the constants Boolean.TRUE and Boolean.FALSE are ever assigned, so the == comparisons
	 * below are exact. The timer thread sets TRUE in PeriodCallback while holding that callback's
	 * monitor.
	 */
	private Boolean m_periodExpired;
	private final PeriodCallback m_periodCallback = new PeriodCallback ();

	/**
	 * Creates a new transaction.
	 * 
	 * @param orderFactory
	 *            The order factory to be used.
	 * @param lockManager
	 *            The lock manager that controls transaction access to the
	 *            sensor.
	 * @param messageQueue
	 *            The message queue that is to be used to register orders.
	 */
	AsyncPollingTransaction (final IOrderFactory orderFactory,
							 final ILockManager lockManager,
							 final IMessageQueue messageQueue) {
		super (lockManager, messageQueue, orderFactory);
		m_timeoutObserver = TimeoutObserver.getInstance ();
	}

	/**
	 * Initializes the Transaction.
	 * 
	 * @param responseTimeout
	 *            The time that the transaction waits for an answer to a single
	 *            polling request from the sensor [ms].
	 * @param maxLoopCount
	 *            The maximum number of polling requests in a single polling
	 *            loop.
	 * @param pollingPeriod
	 *            The time that the transaction waits between two polling
	 *            loops.
	 */
	void initialize (final int responseTimeout,
					 final int maxLoopCount,
					 final int pollingPeriod) {
		Assert.evalAssertion (responseTimeout > 0, "Invalid timeout");
		Assert.evalAssertion (maxLoopCount > 0, "Invalid max loop count");
		Assert.evalAssertion (pollingPeriod > 0, "Invalid polling period");

		m_responseTimeout = responseTimeout;
		m_maxLoopCount = maxLoopCount;
		m_pollingPeriod = pollingPeriod;
	}

	/**
	 * Executes the transaction until the executing thread is interrupted or
	 * an error occurs.
	 * 
	 * @return An empty list after interruption. In case of an error, a list
	 *         containing a single ErrorResult object is returned.
	 */
	@Override
	public List<? extends TransactionResult> execute () {
		Assert.evalAssertion (isInitialized (),
							  "Can't execute non-initialized transaction");

		try {
			do {
				// Thread.interrupted() clears the flag. The InterruptedException catch below sets
				// it again for the caller.
				if (Thread.interrupted ()) {
					throw new InterruptedException ("AsyncPollingTransaction " +
													"got interrupted.");
				}
				
				if (LOG.isLoggable (Level.FINER)) {
					LOG.log (Level.FINER, "starting polling loop");
				}

				// The lock is held for a whole polling loop, so other transactions wait until the
				// loop ends. The finally block releases it on every exit path.
				final Object l_lock = getLockManager ().requestLock ();
				try {
					int l_loopCnt = 0;
					// Reset before scheduling, so the callback can never set TRUE before this
					// FALSE is written.
					m_periodExpired = Boolean.FALSE;
					m_timeoutObserver.schedule (m_periodCallback,
												m_pollingPeriod);
					
					do {
						if (LOG.isLoggable (Level.FINER)) {
							LOG.log (Level.FINER,
									 "sending polling request #" + l_loopCnt);
						}
						
						final IOrder l_order = getOrderFactory ()
							.getAsyncPollingOrder (getMessageQueue (),
												   m_orderListener,
												   m_responseTimeout);
						// Registering inside the sync block means the listener's notification
						// cannot come before safeWait() starts waiting.
						synchronized (getSync ()) {
							getMessageQueue ().register (l_order);
							getSync ().safeWait ();
						}
						
						final TransactionResult l_result =
								m_orderListener.getResult ();
						checkForException (Napi4Exception.class,
										   l_result);

						l_loopCnt++;
						
						if (LOG.isLoggable (Level.FINER)) {
							LOG.log (Level.FINER,
									 "polling result: " + l_result);
						}
					} while (!isFinalResult (m_orderListener.getResult ()) &&
							 l_loopCnt < m_maxLoopCount &&
							 m_periodExpired == Boolean.FALSE);

					// A non-final result means the sensor may still hold results. The timer is
					// cancelled and the period wait is skipped; the finally block still releases
					// the lock before the next loop.
					if (!isFinalResult (m_orderListener.getResult ())) {
						// results still pending: start the next polling loop
						// immediately
						cleanupCallback ();
						continue;
					}
				}
				catch (final Napi4Exception e) {
					final ErrorResult l_errorResult =
						new ErrorResult (e,
										 Napi4Message.POLL_ASYNC_REQUEST,
										 null);
					getListenerSupport ().reportError (l_errorResult);
					return Collections.singletonList (l_errorResult);
				}
				finally {
					getLockManager ().releaseLock (l_lock);
					if (LOG.isLoggable (Level.FINER)) {
						LOG.log (Level.FINER, "finished polling loop");
					}
				}

				// we wait until polling period is over
				// to prevent too tight polling loops
				synchronized (m_periodCallback) {
					// The loop guards against spurious wakeups. Each wait is bounded by one
					// polling period.
					while (m_periodExpired == Boolean.FALSE) {
						m_periodCallback.wait (m_pollingPeriod);
					}
				}
			} while (true);
		}
		catch (final InterruptedException e) {
			LOG.log (Level.FINE, e.toString ());
			// The interrupt ends polling normally, so an empty list is returned.
			Thread.currentThread ().interrupt ();
		}
		finally {
			// Cancels a still-scheduled callback so that it cannot fire after execute() has
			// returned.
			cleanupCallback ();
		}
		
		return Collections.emptyList ();
	}

	private void cleanupCallback () {
		// Cancel only while the callback is still pending. Once it has set TRUE, it has already
		// run.
		if (m_periodExpired == Boolean.FALSE) {
			m_timeoutObserver.cancel (m_periodCallback);
		}
	}

	private final boolean isInitialized () {
		if (m_responseTimeout == -1) {
			return false;
		}

		return true;
	}

	/**
	 * Final means an error result (type 2) or a "nothing pending" response. Method-result and
	 * event responses mean more may be queued.
	 */
	private boolean isFinalResult (final TransactionResult result) {
		// type 2: error result, type 1: regular result
		if (result.getType () == 2 ||
			(result.getType () == 1 &&
			 ((RegularResult)result).getResponseType () == 
			 Napi4Message.POLL_ASYNC_NOTHING_RESPONSE)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Runs on the timeout observer's thread. It notifies under its own monitor, which is the
	 * monitor the execute loop waits on.
	 */
	private final class PeriodCallback implements Runnable {
		@Override
		public void run () {
			synchronized (this) {
				m_periodExpired = Boolean.TRUE;
				this.notify ();
			}
		}
	}
	
	/**
	 * <p>
	 * The order listener that is notified by orders that run as direct children
	 * of this transaction. 
	 * </p>
	 */
	private final class AsyncPollingOrderListener
			extends OrderListenerBase {
		protected AsyncPollingOrderListener () {
			super (AsyncPollingTransaction.this.getSync ());
		}

		@Override
		protected boolean isRegularResponse (final Napi4Message message) {
			// These are the three replies a poll request can get: a method result, an event, or
			// nothing pending.
			if (message.getType () == Napi4Message.METHOD_RESULT_REQUEST
					|| message.getType () == Napi4Message.SET_EVENT_REQUEST
					|| message.getType () ==
					Napi4Message.POLL_ASYNC_NOTHING_RESPONSE) {
				return true;
			}
			return false;
		}

		@Override
		protected void processRegularResponse (final Napi4Message message) {
			// Records only the response type and item identifier. No payload is kept for polling
			// results.
			setResult (new RegularResult (Napi4Message.POLL_ASYNC_REQUEST,
					message.getType (), message.getItemIdentifier (), null));
		}
		
		@Override
		protected void processErrorResponse (final Napi4Message message) {
			setResult (createErrorResult
					(new ErrorResponseException (message.getItemIdentifier ()
					.getIndex ())));
		}

		@Override
		protected ErrorResult createErrorResult
				(final Napi4Exception exception) {
			return new ErrorResult (exception, Napi4Message.POLL_ASYNC_REQUEST,
									null);
		}
	}
	
	final IOrderListener getOrderListener () {
		return m_orderListener;
	}
	
	/**
	 * Replaces the TimeoutObserver singleton set in the constructor.
	 */
	void setTimeoutObserver (final ITimeoutObserver timeoutObserver) {
		m_timeoutObserver = timeoutObserver;
	}
	
	Runnable getPeriodCallback () {
		return m_periodCallback;
	}

}
