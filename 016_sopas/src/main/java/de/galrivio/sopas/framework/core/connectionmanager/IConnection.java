package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;

/**
 * Connections come from IConnectionRepository.obtain and must be handed back through release. The
 * state starts disconnected and becomes connected only after a successful channel check. It passes
 * through uncertain while a recheck runs after a connect error or timeout, and it is disconnected
 * again after release or a failed check.
 */
public interface IConnection {

	// ************************************************************************************************
	// public constants
	// ************************************************************************************************

	public final static int STATE_CONNECTED    = 0;
	public final static int STATE_DISCONNECTED = 1;
	/**
	 * Set only for the duration of a recheck after a transaction error.
	 */
	public final static int STATE_UNCERTAIN    = 2;

	// ************************************************************************************************
	// public methods
	// ************************************************************************************************

	/**
	 * Get the transaction pool that is associated with the connection.
	 * @return The ITransactionPool instance.
	 */
	ITransactionPool getTransactionPool();


	/**
	 * Get the state for the connection which can be STATE_CONNECTED, STATE_DISCONNECTED or STATE_UNCERTAIN.
	 * The latter one means that there is no current transaction that will verify that the service is available or not.
	 * @return The current state.
	 */
	int getState();

	
	/**
	 * Adds a connection listeners that is notified of status changes.
	 * @param listener The connection listener instance.
	 */
	void addConnectionListener(final IConnectionListener listener);
	

	/**
	 * Removes a connection listeners.
	 * @param listener The connection listener instance.
	 */
	void removeConnectionListener(final IConnectionListener listener);


	/**
	 * Gets the pending desired load of the communication channel.
	 * @return The desired load value of the communication channel.
	 */
	int getLoad();


	/**
	 * Gets a method argument transformer for this channel.
	 * @return The transformer instance.
	 */
	IByteArrayTransformer getTransformer();
	

	/**
	 * Calculates the expected transfer duration for the given load classification on this connection.
	 * The transfer rate is measured based on get object transactions.
	 * If no object has been measured yet, a single transaction will be executed for that purpose.
	 * The classification parameter limits the range of numbers of bytes to be returned,
	 * as needed for different transactions to set individual priorities and timeouts.
	 * 
	 * @param loadClassification The class of transactions to be measured.
	 * @return The expected duration for this transfer in milliseconds. The returned value
	 * will never be smaller than the value in the lower bound of the specified class.
	 */
	int getExpectedTransferDuration(final CommunicationLoadClassification loadClassification);
}
