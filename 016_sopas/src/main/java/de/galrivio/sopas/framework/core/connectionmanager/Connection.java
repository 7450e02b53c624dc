/*
 * Holds the state of one logical device connection at one hub address: the translator whose server
 * talks to the device, its transaction pool, message queue and lock manager, and a state value
 * that listeners follow. The repository builds it, sets its state and releases it. Channel-wide
 * facts such as load and transformer are read through the tree element's tree and channel, and the
 * transfer rate is measured lazily through the transaction pool when first needed.
 */
package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.framework.common.IChannel;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Package-private and final, so instances come only from code in this package, such as the
 * repository's obtain method.
 */
final class Connection implements IConnection
{
		
	// ************************************************************************************************
	// private constants
	// ************************************************************************************************
	private static final Logger LOG = Logger.getLogger (Connection.class.getName ());

	// ************************************************************************************************
	// private members
	// ************************************************************************************************
	private final Napi4Translator m_napi4Translator;
	private final ITransactionPool m_transactionPool;
	private final IMessageQueue m_messageQueue;
	private final ILockManager m_lockManager;
	private final TransferRate m_transferRate;
	private final TreeElement m_treeElement;
	private final ConnectionListenerSupport m_listenerSupport = new ConnectionListenerSupport();
	/**
	 * One of the IConnection STATE_ constants; it starts as disconnected and is switched to
	 * connected by the repository only after the channel check succeeds.
	 */
	private int m_state;
	

	// ************************************************************************************************
	// constructors
	// ************************************************************************************************

	Connection(final TreeElement treeElement, final Napi4Translator napi4translator, final ITransactionPool transactionPool, final IMessageQueue messageQueue, final ILockManager lockManager) {
		m_treeElement = treeElement;
		m_napi4Translator = napi4translator;
		m_transactionPool = transactionPool;
		m_messageQueue = messageQueue;
		m_lockManager = lockManager;
		// The measuring procedure is given this connection's transaction pool, so any measurement
		// runs as transactions on this same connection.
		m_transferRate = new TransferRate(new TransferRate.MeasureProcedureImpl(m_transactionPool));
		m_state = STATE_DISCONNECTED;
	}

	
	// ************************************************************************************************
	// public methods (implements IConnection)
	// ************************************************************************************************
	public void addConnectionListener(IConnectionListener listener) {
		LOG.log (Level.FINER, "add listener: " + listener);
		m_listenerSupport.addListener(listener);
	}

	public void removeConnectionListener(IConnectionListener listener) {
		m_listenerSupport.removeListener(listener);
		LOG.log (Level.FINER, "removed listener: " + listener);
	}

	/**
	 * Stores the value first and then notifies the listeners synchronously in the calling thread,
	 * so a listener that reads getState sees the new value; an exception thrown by a listener
	 * propagates to the caller and skips the listeners after it.
	 */
	void setState(int state) {
		LOG.log (Level.FINER, "set state: " + printState(state));
		m_state = state;
		m_listenerSupport.stateChanged(state);
	}

	public int getState() {
		return m_state;
	}

	public ITransactionPool getTransactionPool() {
		return m_transactionPool;
	}

	/**
	 * Asks the channel, not this connection, so every connection sharing the same tree and channel
	 * reports the same load.
	 */
	public int getLoad () {
		return m_treeElement.getTree().getChannel().getLoad();
	}
	
	
	public IByteArrayTransformer getTransformer() {
		// The channel picks the transformer by the Napi4 server registered for this connection, so
		// this is meaningful only after the repository has set that server on the translator.
		return m_treeElement.getTree().getChannel().getTransformer(m_napi4Translator.getServer());
	}
	
	public int getExpectedTransferDuration(final CommunicationLoadClassification loadClassification) {
		// While the rate is not yet initialized, a call measures it, which may run a transaction
		// and take time; once it is initialized, calls reuse the measured value.
		if (!m_transferRate.isInitialized()) {
			m_transferRate.measureTransferRate();
			LOG.log (Level.FINER, "measured transfer rate: " + m_transferRate.getValue());
		}
		return m_transferRate.getExpectedTransferDuration(loadClassification);
	}

	
	@Override
	public String toString() {
		final String l_displayInfo = 
			(String)m_treeElement.getTree().getChannelInfo().get(IChannel.CHNL_PROP_DISPLAYINFO);
		// Gives the channel's display info, a slash and the hub address, for log output.
		return l_displayInfo + "/" + getTreeElement().getHubAddress();
	}

	/**
	 * Used only for log text; an unknown value is printed with its number instead of causing an
	 * error.
	 */
	private static String printState(int state) {
		switch (state) {
		case STATE_CONNECTED:
			return "STATE_CONNECTED";

		case STATE_DISCONNECTED:
			return "STATE_DISCONNECTED";

		case STATE_UNCERTAIN:
			return "STATE_UNCERTAIN";

		default:
			return "Unknown State: " + state;
		}
	}
	
	// ************************************************************************************************
	// private inner classes
	// ************************************************************************************************

	private class ConnectionListenerSupport extends ListenerSupport<IConnectionListener>
	{
		void stateChanged(final int newState) {
			final Object[] l_listeners = this.getListenerArray();
			// The zero- and one-listener cases only skip the loop; every branch calls each
			// listener in array order.
			switch (l_listeners.length) {
				case 0:
					return;
				case 1:
					((IConnectionListener)l_listeners[0]).stateChanged(newState);
					break;
				default:
					for(int i = 0; i < l_listeners.length; i++) {
						((IConnectionListener)l_listeners[i]).stateChanged(newState);
					}
			}
	 	}
	}
	
	IMessageQueue getMessageQueue() {
		return m_messageQueue;
	}

	ILockManager getLockManager() {
		return m_lockManager;
	}
	

	TreeElement getTreeElement() {
		return m_treeElement;
	}
	
	Napi4Translator getNapi4Translator() {
		return m_napi4Translator;
	}
}
