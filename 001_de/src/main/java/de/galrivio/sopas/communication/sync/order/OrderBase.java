package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.utils.timeout.ITimeoutObserver;
import de.galrivio.sopas.utils.timeout.TimeoutObserver;

/**
 * Base class for creating command orders.
 * This class does nothing but maintaining the common references. Subclasses implement the actual behaviour.
 */
abstract class OrderBase implements IOrder
{
	/** The state: Not Initialized */
	static final int STATE_NOT_INITIALIZED = 0;
	/** The state: Initialized (The work members have been set) */
	static final int STATE_INITIALIZED = 1;
	/** The state: Scheduled (The order is scheduled by the MessageQueue) */
	static final int STATE_SCHEDULED = 2;
	/** The state: Sent request (Send was done by the MessageQueue) */
	static final int STATE_SENT_REQUEST = 3;
	/** The state: Finished (notifyFinished has been called) */
	static final int STATE_FINISHED = 4;

	/** the current state */
	private int m_state = STATE_NOT_INITIALIZED;
	/** the message queue */
	private IMessageQueue m_msgQueue = null;
	/** the order listener who is waiting for the finished notification */
	private IOrderListener m_orderListener = null;
	/** The timeout observer (might be ignored by some implementations) */
	private ITimeoutObserver m_timeoutObserver = TimeoutObserver.getInstance(); 

	/** Package scope constructor. */
	OrderBase()
	{
	}

	/**
	 * Sets all required values. Must be called by the creator.
	 * @param msgQueue The message queue to send messages to and to register to.
	 * @param orderListener The listener who waits for the result of the order
	 */
	void init(IMessageQueue msgQueue, IOrderListener orderListener)
	{
		// Only stores the references and leaves m_state unchanged.
		m_msgQueue = msgQueue;
		m_orderListener = orderListener;
	}

	/** @return The message queue  */
	protected final IMessageQueue getMsgQueue()
	{
		return m_msgQueue;
	}

	/** @return The order listener */
	protected final IOrderListener getOrderListener()
	{
		// Null until init has been called.
		return m_orderListener;
	}

	/** @return The timeout observer */
	protected final ITimeoutObserver getTimeoutObserver()
	{
		return m_timeoutObserver;
	}

	/** Sets a specific timeout observer */
	final void setTimeoutObserver(ITimeoutObserver timeoutObserver)
	{
		// Every order starts with the shared instance from TimeoutObserver.getInstance(). This
		// replaces it for this order only.
		m_timeoutObserver = timeoutObserver;
	}

	/** @return The current state */
	protected final int getState()
	{
		// Values run from STATE_NOT_INITIALIZED (0) to STATE_FINISHED (4). DXScanOrder passes
		// results on only in STATE_SENT_REQUEST (3).
		return m_state;
	}

	/** Sets the current state */
	final void setState(int state)
	{
		// Accepts any value and any transition, so callers must keep the sequence of states
		// themselves.
		m_state = state;
	}
}
