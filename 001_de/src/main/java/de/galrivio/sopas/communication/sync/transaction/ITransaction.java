package de.galrivio.sopas.communication.sync.transaction;

import java.util.List;

/**
 * <p>
 * A transaction consists of executing one or more orders and notifying
 * listeners on the result of these orders. The results are returned once the
 * transaction is completed.
 * </p>
 * <p>
 * Transactions are provided by the ITransactionPool factory interface.
 * </p>
 */
public interface ITransaction {
	/**
	 * Executes the transaction.
	 * 
	 * @return
	 *		A list of transaction results.
	 */
	public List<? extends TransactionResult> execute ();

	/**
	 * Adds a listener that will be notified when the transaction progresses.
	 * 
	 * @param listener
	 *		The listener to be notified.
	 */
	public void addTransactionListener (final TransactionListener listener);

	/**
	 * Removes a transaction listener.
	 * 
	 * @param listener
	 *		The listener that was listening to the transaction.
	 */
	public void removeTransactionListener (final TransactionListener listener);
}
