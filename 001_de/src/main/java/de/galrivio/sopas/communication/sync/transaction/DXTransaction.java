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
 * <p>
 * This class performs transactions that perform a DX Scan command through the
 * Multi-Ethernet Interface COLA2 to specified interfaces and return their
 * result to the calling code.
 * </p>
 */
final class DXTransaction extends TransactionBase {

	private static final Logger LOG = Logger
			.getLogger (DXTransaction.class.getName ());

	private final DXScanOrderListener m_orderListener =
			new DXScanOrderListener ();

	// -1 until initialize () is called
	private int m_timeout = -1;
	/**
	 * Values of -1 or more pass the assertion in initialize(), so -1 is a valid interface number.
	 * For that reason isInitialized() checks m_timeout instead.
	 */
	private int m_interfaceNumber = -1;

	/**
	 * Creates a new DX Scan transaction.
	 * 
	 * @param orderFactory
	 *            The order factory to be used.
	 * @param lockManager
	 *            The lock manager that controls transaction access to the
	 *            sensor.
	 * @param messageQueue
	 *            The message queue that is to be used to register orders.
	 */
	DXTransaction (final IOrderFactory orderFactory,
				   final ILockManager lockManager,
				   final IMessageQueue messageQueue) {
		super (lockManager, messageQueue, orderFactory);
		// execute() casts the factory to ICola2OrderFactory, which relies on this assertion.
		Assert.evalAssertion (orderFactory instanceof ICola2OrderFactory);
	}

	/**
	 * Sets the parameters to be used by this transaction.
	 * 
	 * @param timeout
	 *            Amount of time (in milliseconds) to wait for a message from the
	 *            addressed unit.
	 * @param interfaceNumber
	 *            Interface Number to be used for sending the command.
	 */
	void initialize (final int timeout,
					 final int interfaceNumber) {
		if (LOG.isLoggable (Level.FINER)) {
			LOG.log (Level.FINER, "Initializing"
					+ ":  timeout = " + timeout);
		}

		Assert.evalAssertion (timeout > 0, "Invalid timeout");
		Assert.evalAssertion (interfaceNumber > -2, "Invalid Interface Number");

		m_interfaceNumber = interfaceNumber;
		m_timeout = timeout;
	}

	/**
	 * Executes the transaction
	 * 
	 * @return A list containing the results of communication as ArrayList with
	 *         RegularResult or ErrorResult objects. In case of an error or an
	 *         interruption, null is returned.
	 */
	@Override
	public List<TransactionResult> execute () {
		Assert.evalAssertion (isInitialized (),
							  "Can't execute non-initialized transaction");

		// Stays null after an interruption or a Napi4Exception, so callers must handle a null
		// return.
		ArrayList<TransactionResult> l_result = null;

		try {
			final Object l_lock = getLockManager ().requestLock ();
			try {
				long l_timestamp = 0;

				getListenerSupport ().progress (0);

				final IOrder l_order =
					((ICola2OrderFactory)getOrderFactory ())
						.getDXScanOrder (getMessageQueue (),
						 		  		 m_orderListener,
										 m_timeout,
										 m_interfaceNumber);
				try {
					// Registering inside the sync block means the completion notification cannot
					// arrive before safeWait() starts.
					synchronized (getSync ()) {
						if (LOG.isLoggable (Level.FINE)) {
							// The start time is taken only when FINE logging is on; the duration
							// is logged under the same condition.
							l_timestamp = System.currentTimeMillis ();
						}
						getMessageQueue ().register (l_order);
						getSync ().safeWait ();
					}

					// This is the listener's own list, not a copy, holding every DX scan or error
					// response received.
					l_result = m_orderListener.getResults ();

					if (LOG.isLoggable (Level.FINE)) {
						LOG.log (Level.FINE, "Processed Remote Scan. Result: "
								 + l_result + " [Duration = " +
								 (System.currentTimeMillis () - l_timestamp) +
								 " ms]");
					}
				}
				catch (final Napi4Exception e) {
					final ErrorResult l_errorResult =
							new ErrorResult (e,
											 Napi4Message.DX_SCAN_REQUEST,
											 null);
					// The error goes to the listeners only. l_result stays null.
					getListenerSupport ().reportError (l_errorResult);
				}
			}
			finally {
				getLockManager ().releaseLock (l_lock);
			}
		}
		catch (final InterruptedException e) {
			LOG.log (Level.FINE, e.toString ());
			Thread.currentThread ().interrupt ();
		}

		return l_result;
	}

	/**
	 * <p>
	 * The order listener that is notified by orders that run as direct children
	 * of this transaction.
	 * </p>
	 */
	private final class DXScanOrderListener
			extends OrderListenerBase {
		private final ArrayList<TransactionResult> m_results =
			new ArrayList<TransactionResult> ();

		protected DXScanOrderListener () {
			super (DXTransaction.this.getSync ());
		}
		
		@Override
		public void notifyFinished () {
			super.notifyFinished ();
			// Also wakes the thread that is blocked in execute()'s safeWait() on the transaction's
			// sync object.
			DXTransaction.this.getSync ().safeNotify ();
		}

		@Override
		protected boolean isRegularResponse (final Napi4Message message) {
			// Only DX scan responses count as regular. Each one received is added as its own
			// result.
			if (message.getType () == Napi4Message.DX_SCAN_RESPONSE) {
				return true;
			}
			return false;
		}

		@Override
		protected void processRegularResponse (final Napi4Message message) {
			// A new buffer is used per response, so each RegularResult has its own payload buffer.
			final ByteBuffer l_buf = new ByteBuffer ();
			message.getDataInto (l_buf);

			m_results.add (
					new RegularResult (Napi4Message.DX_SCAN_RESPONSE,
							  		   message.getType (),
							  		   message.getItemIdentifier (),
							  		   l_buf));
		}

		@Override
		protected void processErrorResponse (final Napi4Message message) {
			m_results.add (
					createErrorResult
					(new ErrorResponseException (message.getItemIdentifier ()
							.getIndex ())));
		}

		@Override
		protected ErrorResult createErrorResult
				(final Napi4Exception exception) {
			return new ErrorResult (exception, Napi4Message.DX_SCAN_REQUEST,
									null);
		}

		public ArrayList<TransactionResult> getResults () {
			return m_results;
		}
	}

	final DXScanOrderListener getOrderListener () {
		return m_orderListener;
	}

	final boolean isInitialized () {
		if (m_timeout == -1) {
			return false;
		}

		return true;
	}
}
