package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * <p>
 * This interface provides transaction objects that can be used for accessing
 * the sensor.
 * </p>
 */
public interface ITransactionPool {
	/**
	 * Returns a transaction for sending read variables orders to a managed
	 * sopas device.
	 * 
	 * @param variableIndices
	 *			The SOPAS index of the variables that should be read.
	 * @param timeout
	 *			The timeout to be used for the transaction.
	 * @return
	 *			The transaction.
	 */
	ITransaction getReadVariablesTransaction (ItemIdentifier[] variableIndices,
                                                    int timeout);

	/**
	 * Returns a transaction for sending write variables orders to a managed
	 * sopas device.
	 * 
	 * @param variableIndices
	 *			The SOPAS index of the variables that should be written.
	 * @param data
	 *			The data to be written. Each index of this array must correspond
	 *			to the same array entry in the variableIndices array.
	 * @param timeout
	 *			The timeout to be used for the transaction.
	 * @param sendResetAccessModeCommand
	 *			true if an ResetAccessMode command must be sent before the order
	 *			request is executed.
	 * @return
	 *			The transaction.
	 */
	ITransaction getWriteVariablesTransaction (ItemIdentifier[] variableIndices,
	                                           ByteBuffer[] data,
	                                           int timeout,
	                                           boolean sendResetAccessModeCommand);

	/**
	 * Returns a transaction for sending invoke method requests to a managed
	 * sopas device.
	 * 
	 * @param methodIndex
	 *			The SOPAS index of the method that should be invoked.
	 * @param data
	 *			The data to be attached to the method invocation.
	 * @param timeout
	 *			The timeout to be used for the transaction.
	 * @param pollingTimeout
	 *			The timeout for polling requests that will be sent to fetch
	 *			results after invoking synchronous methods.
	 * @param synchronous
	 *			true if the method should be invoked synchronously, or
	 *			false if the method should be invoked asynchronously.
	 * @param sendResetAccessModeCommand
	 *			true if an ResetAccessMode command must be sent before the order
	 *			request is executed.
	 * @return
	 *			The transaction.
	 */
	ITransaction getInvokeMethodTransaction (ItemIdentifier methodIndex,
												   ByteBuffer data,
	                                               int timeout,
	                                               int pollingTimeout,
	                                               boolean synchronous,
	                                               boolean sendResetAccessModeCommand);

	/**
	 * Returns a transaction for terminating previously started methods of
	 * a managed sopas device.
	 * 
	 * @param methodIndex
	 *			The SOPAS index of the method that should be terminated.
	 * @param timeout
	 *			The timeout to be used for the transaction.
	 * @return
	 *			The transaction.
	 */
	ITransaction getTerminateMethodTransaction (ItemIdentifier methodIndex,
	                                            int timeout);

	/**
	 * Returns a transaction for setting the state of an event of a managed
	 * sopas device.
	 * 
	 * @param eventIndices
	 *			The identifiers of the event for which the state should be set.
	 * @param data
	 *			The state that the event should be set to.
	 * @param timeout
	 *			The timeout to be used for the transaction.
	 * @return
	 *			The transaction.
	 */
	ITransaction getSetEventStateTransaction (ItemIdentifier[] eventIndices,
											        ByteBuffer data,
	                                                int timeout);

	/**
	 * Returns a transaction for checking the queue of pending events of a
	 * managed sopas device.
	 *
	 * @return
	 *			The transaction.
	 */
	ITransaction getReceiveEventsTransaction ();

	/**
	 * Returns a transaction for performing asynchronous polling requests.
	 * 
	 * @param responseTimeout
	 *			The time that the transaction waits for an answer to a single
	 *			polling request from the sensor [ms].
	 * @param maxLoopCount
	 *			The maximum number of polling requests in a single polling
	 *			loop.
	 * @param pollingPeriod
	 *			The time that the transaction waits between two polling
	 *			loops.
	 *
	 * @return
	 *			The created transaction.
	 */
	ITransaction getAsyncPollingTransaction
				(int responseTimeout, int maxLoopCount, int pollingPeriod);
	
	/**
	 * Returns a sequence of transactions that never gets interrupted.
	 * 
	 * @param timeout
	 *			The timeout to be used for any created transaction.
	 * @param sendResetAccessModeCommand
	 *			true if an ResetAccessMode command must be sent before the
	 *			transaction sequence is executed.
	 * @return
	 *			The object that can be used to define the transaction sequence.
	 */
	ITransactionSequence getTransactionSequence (final int timeout,
	                                             final boolean sendResetAccessModeCommand);

	/**
	 * Returns a transaction for performing a remote scan on a multi-Ethernet interface.
	 *
	 * @param timeout
	 *			The time that the transaction waits for an answer to the remote scan request.
	 * @param interfaceNumber
	 *			Interface Number to be used for sending the command.
	 *
	 * @return
	 *			The created transaction.
	 */
	ITransaction getRemoteScanTransaction(int timeout, int interfaceNumber);

	/**
	 * Returns a transaction for performing a join network on a multi-Ethernet interface.
	 *
	 * @param group
	 *			The network group to join.
	 * @param timeout
	 *			The time that the transaction waits for an answer to the join network request.
	 *
	 * @return
	 *			The created transaction.
	 */
	ITransaction getJoinNetworkTransaction(ByteBuffer group, int timeout);

	/**
	 * Returns a transaction for performing a remote localisation on a multi-Ethernet interface.
	 *
	 * @param interfaceNumber
	 *			Interface Number to be used for sending the command.
	 * @param timeout
	 *			The time that the transaction waits for an answer to the remote find me request.
	 * @param macAddress
	 *			The MAC address of the interface to be located.
	 * @param onTime
	 *			The amount of time that the device will flash.
	 *
	 * @return
	 *			The created transaction.
	 */
	ITransaction getRemoteFindMeTransaction(int interfaceNumber, int timeout,
											byte [] macAddress, int onTime);

	/**
	 * Returns a transaction for performing a remote configuration on a multi-Ethernet interface.
	 *
	 * @param interfaceNumber
	 *			Interface Number to be used for sending the command.
	 * @param timeout
	 *			The time that the transaction waits for an answer to the remote set network address request.
	 * @param ipAddress
	 *			The IP address for the sensor.
	 * @param subnetMask
	 *			The subnet mask.
	 * @param gatewayAddress
	 *			The default gateway address.
	 * @param macAddress
	 *			The MAC address of the interface to be configured.
	 * @param enableDHCP
	 *			Whether DHCP should be enabled.
	 *
	 * @return
	 *			The created transaction.
	 */
	ITransaction getRemoteSetNetworkAddressTransaction(int interfaceNumber, int timeout,
													    byte [] ipAddress,
													    byte [] subnetMask,
													    byte [] gatewayAddress,
													    byte [] macAddress,
													    boolean enableDHCP);


	/**
	 * Returns a transaction for performing a DX Scan
	 *
	 * @param interfaceNumber
	 *			Interface Number to be used for sending the command.
	 * @param timeout
	 *			The time that the transaction waits for an answer to the DX Scan request.
	 *
	 * @return
	 *			The created transaction.
	 */
	ITransaction getDXTransaction(int interfaceNumber, int timeout);

}
