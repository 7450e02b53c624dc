package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

/**
 * <p>
 * Builds up transaction sequences.
 * </p>
 */
public interface ITransactionSequence {
	/**
	 * Adds a listener that will be notified when the transaction progresses.
	 * 
	 * @param listener
	 *		The listener to be notified.
	 */
	void addTransactionListener (TransactionListener listener);

	/**
	 * Removes a transaction listener.
	 * 
	 * @param listener
	 *		The listener that was listening to the transaction.
	 */
	void removeTransactionListener (TransactionListener listener);

	/**
	 * Starts creating a new transaction sequence.
	 */
	void beginSequence () throws Napi4Exception;

	/**
	 * Ends creating a new transaction sequence.
	 */
	void endSequence ();

	/**
	 * Executes a single write variables transaction.
	 * 
	 * @param variableIndices
	 *			The SOPAS index of the variables that should be written.
	 * @param data
	 *			The data to be written. Each index of this array must
	 *			correspond
	 *			to the same array entry in the variableIndices array.
	 * @param timeout
	 *			The timeout to be used for the transaction.
	 * @return
	 *			A list of transaction results.
	 */
	List<? extends TransactionResult> executeWriteVariablesTransaction
		(ItemIdentifier[] variableIndices, ByteBuffer[] data, int timeout);

	/**
	 * Executes a single read variables transaction.
	 * 
	 * @param variableIndices
	 *			The SOPAS index of the variables that should be read.
	 * @param timeout
	 *			The timeout to be used for the transaction.
	 * @return
	 *			A list of transaction results.
	 */
	List<? extends TransactionResult> executeReadVariablesTransaction
		(ItemIdentifier[] variableIndices, int timeout);

	/**
	 * Executes a single invoke method transaction.
	 * 
	 * @param methodIndex
	 *			The SOPAS index of the method that should be invoked.
	 * @param data
	 *			The data that should be attached to the method invocation.
	 * @param timeout
	 *			The timeout to be used for the transaction.
	 * @param pollingTimeout
	 *			The timeout for polling requests.
	 * @param synchronous
	 *			true when the method should be invoked synchronously.
	 * @return
	 *			A list of transaction results.
	 */
	List<? extends TransactionResult> executeInvokeMethodTransaction
		(ItemIdentifier methodIndex, ByteBuffer data, int timeout,
		 int pollingTimeout, boolean synchronous);
}
