package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * This interface describes a message queue.
 * A Message Queue serves as middleman between the sending and receiving of Messages and various
 *	Orders waiting for them. 
 */
public interface IMessageQueue
{
	/**
	 * MessageQueue throws ConnectException here when none of its workers is running.
	 */
	void register(IOrder order) throws ConnectException;
	void unregister(IOrder order);
	/**
	 * Enqueue a message.
	 * @param message
	 */
	public void enqueue(Napi4Message message);
}
