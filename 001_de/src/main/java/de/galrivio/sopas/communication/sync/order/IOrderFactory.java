package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Factory for creating orders to be sent by a user of this library.
 */
public interface IOrderFactory
{
	/**
	 * Creates an Order for invoking a method. 
	 * @param msgQueue The message queue.
	 * @param orderListener The order listener.
	 * @param methodIdentifier The method identifier.
	 * @param data The data for the method.
	 * @param responseTimeout The time (in milliseconds) to wait for a response.
	 * @return The order.
	 */
	IOrder getInvokeMethodOrder(IMessageQueue msgQueue, IOrderListener orderListener,  
			ItemIdentifier methodIdentifier, ByteBuffer data, int responseTimeout);

	/**
	 * Creates an Order for invoking the login or logout method. Because login and logout can be identified 
	 * by the CoLa identifier only, calling this method causes that for incoming messages the itemIndentifier is not evaluated.
	 * @param msgQueue The message queue.
	 * @param orderListener The order listener.
	 * @param methodIdentifier The method identifier.
	 * @param data The data for the method.
	 * @param responseTimeout The time (in milliseconds) to wait for a response.
	 * @return The order.
	 */
	IOrder getLoginLogoutOrder(IMessageQueue msgQueue, IOrderListener orderListener,  
			ItemIdentifier methodIdentifier, ByteBuffer data, int responseTimeout);

	/**
	 * Creates an Order for receiving the result of a method invocation.
	 * @param msgQueue The message queue.
	 * @param orderListener The order listener.
	 * @param methodIdentifier The method identifier.
	 * @return The order.
	 */
	IOrder getReceiveMethodResultOrder(IMessageQueue msgQueue, IOrderListener orderListener,  
			ItemIdentifier methodIdentifier);

	/**
	 * Creates an Order for terminating an active method.
	 * @param msgQueue The message queue.
	 * @param orderListener The order listener.
	 * @param methodIdentifier The identifier of the method to terminate.
	 * @param responseTimeout The time (in milliseconds) to wait for a response.
	 * @return The order.
	 */
	IOrder getTerminateMethodOrder(IMessageQueue msgQueue, IOrderListener orderListener, ItemIdentifier methodIdentifier, int responseTimeout);

	/**
	* Creates an Order for reading a variable.
	 * @param msgQueue The message queue.
	 * @param orderListener The order listener.
	 * @param variableIdentifier The variable identifier.
	 * @param responseTimeout The time (in milliseconds) to wait for a response.
	 * @return The order.
	 */
	IOrder getReadVariableOrder(IMessageQueue msgQueue, IOrderListener orderListener, ItemIdentifier variableIdentifier, int responseTimeout);

	/**
	 * Creates an Order for receiving event requests.
	 * @param msgQueue The message queue.
	 * @param orderListener The order listener.
	 * @return The order.
	 */
	IOrder getReceiveEventOrder(IMessageQueue msgQueue, IOrderListener orderListener);

	/**
	 * Creates an Order for answering event requests.
	 * @param msgQueue The message queue.
	 * @param orderListener The order listener.
	 * @param eventIdentifier The identifier of the event to answer.
	 * @param data The data to answer.
	 * @param responseTimeout The time (in milliseconds) to wait for a response.
	 * @return The order.
	 */
	IOrder getSetEventStateOrder(IMessageQueue msgQueue, IOrderListener orderListener, ItemIdentifier eventIdentifier, ByteBuffer data, int responseTimeout);

	/**
	 * Creates an Order for writing a variable.
	 * @param msgQueue The message queue.
	 * @param orderListener The order listener.
	 * @param variableIdentifier The variable identifier.
	 * @param data The data to write.
	 * @param responseTimeout The time (in milliseconds) to wait for a response.
	 * @return The order.
	 */
	IOrder getWriteVariableOrder(IMessageQueue msgQueue, IOrderListener orderListener, ItemIdentifier variableIdentifier, ByteBuffer data, int responseTimeout);

	/**
	 * Creates an Order for issuing an asynchronous polling.
	 * @param msgQueue The message queue.
	 * @param orderListener The order listener.
	 * @param timeout The time (in milliseconds) until the poll expires.
	 * @return The order.
	 */
	IOrder getAsyncPollingOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout);
}
