package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * Interface for classes that are waiting for a specific result of an order.
 * Classes that are order listeners must implement this interface and register at the order object.
 */
public interface IOrderListener
{
	/**
	 * Notifies the listener that the order is scheduled by the order list.
	 */
	void notifyScheduled();

	/**
	 * Notifies the listener that the outgoing message has been sent.
	 * @param message (just a copy of the outgoing message which is used internally)
	 */
	void notifySent(Napi4Message message);

	/**
	 * Notifies the listener that a valid result has been received.
	 * @param message
	 */
	void notifyReceived(Napi4Message message);

	/**
	 * Notifies the listener that an error occurred.
	 * @param e
	 */
	void notifyError(Napi4Exception e);

	/**
	 * Notifies the listener that the work of the order has finished.
	 */
	void notifyFinished();
}
