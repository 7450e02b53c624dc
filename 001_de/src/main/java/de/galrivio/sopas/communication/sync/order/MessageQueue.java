package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.IMessageListener;
import de.galrivio.sopas.communication.sync.napi4.INapi4Connection;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.UnboundedFifoBuffer;

/**
 * Single FIFO for both directions, processed by worker threads. Incoming messages go to every
 * registered order to filter. Outgoing ones are sent and then reported to every order.
 */
public final class MessageQueue implements IMessageQueue
{
	private static final Logger LOG = Logger.getLogger(MessageQueue.class.getName());

	/**
	 * With one worker, messages are processed strictly in the order they were enqueued.
	 */
	private static final int DEFAULT_NUMBER_OF_WORKERS = 1;

	private static final int STATE_IDLE = 0;
	private static final int STATE_RUNNING = 1;

	private final INapi4Connection m_napi4Connection;

	// OrderList guarded by incoming message queue because both are filled and
	// enqueued at the incoming message dispatching queue
	private final OrderList m_orderList = new OrderList();
	/**
	 * Guards adds to and removes from m_messageQueue and is the monitor workers wait on.
	 */
	private Object m_sync = new Object();

	// The worker threads...
	private final Worker[] m_workers;
	// ...and the shared, synchronized message queues with the lock
	private final UnboundedFifoBuffer m_messageQueue = new UnboundedFifoBuffer();
	// The listener
	private final MessageListener m_messageListener;

	public MessageQueue(INapi4Connection napiConnection)
	{
		this(napiConnection, DEFAULT_NUMBER_OF_WORKERS);
	}

	/**
	 * Stays -1 until start, so timestamps logged before start are not relative to start.
	 */
	private long m_startTime = -1;

	MessageQueue(INapi4Connection napiConnection, int numberOfWorkers)
	{
		m_napi4Connection = napiConnection;
		m_workers = new Worker[numberOfWorkers];
		m_messageListener = new MessageListener();
	}

	public synchronized void start()
	{
		LOG.log(Level.FINE, "starting MsgQueue");
		for (int i = 0; i < m_workers.length; i++)
		{
			m_workers[i] = new Worker("SyncComm MsgQueue " + (i + 1));
			m_workers[i].start();
		}
		// Listening starts only after the workers exist, and register accepts orders only once a
		// worker is alive.
		m_napi4Connection.addMessageListener(m_messageListener);
		m_startTime = System.currentTimeMillis();
	}

	public synchronized void stop()
	{
		// The listener is removed first so no new incoming messages are queued while workers shut
		// down. Messages still buffered stay there and are only logged.
		m_napi4Connection.removeMessageListener(m_messageListener);
		for (int i = 0; i < m_workers.length; i++)
		{
			try
			{
				// The interrupt ends the worker's wait. If join is itself interrupted, the slot
				// keeps its thread and the loop moves on to the next worker.
				m_workers[i].interrupt();
				m_workers[i].join();
				m_workers[i] = null;
			}
			catch (InterruptedException e)
			{
				LOG.log(Level.WARNING, "stop() must not be interrupted.");
			}
		}
		LOG.log(Level.FINE, new StringBuilder("stopped MsgQueue. Content: ").append(m_messageQueue).toString());
	}

	/**
	 * Running means the first worker exists and is alive.
	 */
	private synchronized int getState()
	{
		for (int i = 0; i < 1; i++)
		{
			if (m_workers[i] != null && m_workers[i].isAlive())
			{
				return STATE_RUNNING;
			}
		}
		return STATE_IDLE;
	}

	@Override
	public synchronized void register(IOrder order) throws ConnectException
	{
		// Refuses registration while no worker runs, since nothing would deliver messages to the
		// order.
		if (getState() == STATE_IDLE)
		{
			LOG.log(Level.SEVERE, new StringBuilder("Registering order while queue is not running [").append(order).append("]").toString());
			throw new ConnectException("Registering order while queue is not running");
		}
		m_orderList.addListener(order);
		// The order is already in the list when it is told it is scheduled.
		order.notifyScheduled();
		if (LOG.isLoggable(Level.FINER))
		{
			LOG.log(Level.FINER, new StringBuilder("Registering order: ").append(order).append(" [").append(getTimestamp()).append("]").toString());
		}
	}

	@Override
	public void unregister(IOrder order)
	{
		m_orderList.removeListener(order);
		if (LOG.isLoggable(Level.FINER))
		{
			LOG.log(Level.FINER, new StringBuilder("Unregistering order: ").append(order).append(" [").append(getTimestamp()).append("]").toString());
		}
	}

	@Override
	public void enqueue(Napi4Message message)
	{
		// The message is assumed to be reused and the client expects the source to be unchanged
		// so we send a copy always.
		Napi4Message l_copy = new Napi4Message();
		// The copy is taken before queueing, so the caller may reuse its message as soon as
		// enqueue returns.
		l_copy.init(message);
		synchronized (m_sync)
		{
			m_messageQueue.add(l_copy);
			if (LOG.isLoggable(Level.FINER))
			{
				LOG.log(Level.FINER, new StringBuilder("enqueued message: ").append(message).append("[").append(getTimestamp()).append("]").toString());
			}
			// Wakes one waiting worker. The others still recheck every WAIT_TICK.
			m_sync.notify();
		}
	}

	///////////////////////////// PRIVATE ////////////////////////////////////

	private String getTimestamp()
	{
		return Long.toString(System.currentTimeMillis() - m_startTime);
	}

	// //////////////////////////// INNER CLASSES ///////////////////////////////////
	private final class OrderList extends ListenerSupport<IOrder>
	{
		void notifySent(Napi4Message message)
		{
			Object[] l_orders = getListenerArray();
			for (int i = 0; i < l_orders.length; i++)
			{
				IOrder l_order = (IOrder) l_orders[i];
				l_order.notifySent(message);
			}
		}

		void notifyReceived(Napi4Message message)
		{
			Object[] l_orders = getListenerArray();
			for (int i = 0; i < l_orders.length; i++)
			{
				IOrder l_order = (IOrder) l_orders[i];
				l_order.notifyReceived(message);
			}
		}

		void notifyError(Napi4Exception e)
		{
			Object[] l_orders = getListenerArray();
			for (int i = 0; i < l_orders.length; i++)
			{
				IOrder l_order = (IOrder) l_orders[i];
				l_order.notifyError(e);
			}
		}
	}

	private final class Worker extends Thread
	{
		/**
		 * Workers recheck the buffer at least every 500 ms even without a notify.
		 */
		private static final int WAIT_TICK = 500;

		Worker(String name)
		{
			super(name);
		}

		@Override
		public void run()
		{
			// runs until interruption because exceptions are caught inside processing
			while (!interrupted())
			{
				try
				{
					Napi4Message l_message = null;

					synchronized (m_sync)
					{
						while (m_messageQueue.isEmpty())
						{
							// An interrupt here throws InterruptedException, which ends the loop.
							m_sync.wait(WAIT_TICK);
						}
						l_message = (Napi4Message) m_messageQueue.remove();
					}
					if (LOG.isLoggable(Level.FINER))
					{
						LOG.log(Level.FINER, new StringBuilder("[").append(Thread.currentThread().getName()).append("] Processing message: ").append(l_message).append("[").append(
								getTimestamp()).append("]").toString());
					}
					process(l_message);
				}
				catch (InterruptedException e)
				{
					LOG.log(Level.FINE, new StringBuilder("Worker ").append(Thread.currentThread().getName()).append(" interrupted").toString());
					break;
				}
				catch (Throwable t)
				{
					// Any other Throwable from processing is logged, and the worker goes on with
					// the next message.
					LOG.log(Level.SEVERE, new StringBuilder("Unexpected exception: ").append(t.getMessage()).toString());
					t.printStackTrace();
				}
			}
		}

		private void process(Napi4Message message)
		{
			if (message.getDirection() == Napi4Message.DIRECTION_INCOMING)
			{
				m_orderList.notifyReceived(message);
			}
			else if (message.getDirection() == Napi4Message.DIRECTION_OUTGOING)
			{
				try
				{
					try
					{
						m_napi4Connection.send(message);
					}
					finally
					{
						// This must be done whether we received an exception or not
						// because incoming messages may have received before end of sending outgoing message
						m_orderList.notifySent(message); // Enables receiving of response within same order
					}
				}
				catch (Napi4Exception e)
				{
					// A send failure is reported to every registered order, after notifySent has
					// already reached them.
					m_orderList.notifyError(e);
				}
			}
			else
			{
				// Caught by the worker's Throwable handler, so the message is only logged and
				// dropped.
				throw new IllegalArgumentException("Direction not specified: " + message);
			}
		}
	}

	private final class MessageListener implements IMessageListener
	{
		@Override
		public void receiveMessage(Napi4Message message)
		{
			// Enqueue the message. All operations on the applications are done inside worker threads.
			// That prevents deadlocks if the user application keeps synchronized parts while calling methods
			// on the server. We receive messages per reader thread and dispatch it via the message queue.
			enqueue(message);
		}
	}
}
