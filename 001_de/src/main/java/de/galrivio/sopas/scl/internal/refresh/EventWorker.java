/*
 * Daemon thread that repeatedly runs the context's receive-events transaction and routes each
 * received event to its consumer. Each pass fetches a transaction and attaches a listener whose
 * receivedEvent calls fireEvent. It then executes the transaction and always removes the listener
 * afterwards. fireEvent asks the controller for the matching consumer and decodes the payload into
 * a read-only node of the consumer's type, or a void node when the type is null, then passes it
 * on. Decoding errors are logged and the event is dropped.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.TransactionListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread for receiving incoming events.
 */
final class EventWorker extends Thread {

	private final static Logger LOG = Logger.getLogger(EventWorker.class.getName());

	private final IDeviceContext m_context;

	private final IRefreshController m_controller;

	/**
	 * Volatile, so the flag that interrupt sets from another thread is seen by the loop check.
	 */
	private volatile boolean m_interrupted;

	EventWorker(final IDeviceContext context, final IRefreshController controller) {
		super("SCL Event worker");
		setDaemon(true);

		m_context = context;
		m_controller = controller;
		m_interrupted = false;
	}

	@Override
	public void run() {
		// The flag is checked only after each execute. At least one transaction runs, and a stop
		// takes effect once the running execute returns.
		do {
			final ITransaction l_transaction = m_context.getTransactionPool().getReceiveEventsTransaction();
			final TransactionListener l_transactionListener = new TransactionListener() {

				public void receivedEvent(final ItemIdentifier eventIdentifier, final ByteBuffer data) {
					fireEvent(eventIdentifier, data);
				}

				public void progress(final int amount) {
					// no-op
				}

				public void reportError(final ErrorResult error) {
					// no-op
				}

			};
			l_transaction.addTransactionListener(l_transactionListener);
			try {
				l_transaction.execute();
			} finally {
				l_transaction.removeTransactionListener(l_transactionListener);
			}
		} while (!m_interrupted);
	}

	@Override
	public void interrupt() {
		m_interrupted = true;
		// super.interrupt also sets the thread's interrupt status, but only the flag ends the
		// loop.
		super.interrupt();
	}

	void fireEvent(final ItemIdentifier eventIdentifier, final ByteBuffer data) {
		final IRefreshConsumer l_consumer = m_controller.lookup(eventIdentifier);
		// Events with no matching registered consumer are ignored.
		if (l_consumer != null) {
			try {
				final ITypeElement l_type = l_consumer.getTypeElement();
				final INodeFactory l_nodeFactory = m_context.getNodeFactory();
				IDANode l_node;
				if (l_type != null) {
					// The payload is copied into a new buffer before decoding, and the consumer's
					// default value goes to createNode.
					l_node = l_nodeFactory.unmodifiableNode(l_nodeFactory.createNode(l_type, new ByteBuffer().append(data), m_context
							.getSerializer(), l_consumer.getDefaultValue()));
				} else {
					l_node = l_nodeFactory.createVoidNode();
				}
				l_consumer.consumeRefreshValue(l_node);
			} catch (final SerializerException e) {
				LOG.log(Level.FINE, new StringBuilder("Processing received event failed: ").append(e).toString());
			} catch (final DAException e) {
				LOG.log(Level.FINE, new StringBuilder("Processing received event failed: ").append(e).toString());
			}
		}
	}

}
