package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * Interface for orders.
 * It is assumed that orders are reused, because they carry the incoming and outgoing
 * Messages. So to be sure that no conflicts occur the order itself is scheduled only.
 */
public interface IOrder
{
	/** Notifies the order that it is scheduled by the order list and is waiting for filtering */
	void notifyScheduled();

	/** Notifies the order that the outgoing message has been sent */
	void notifySent(Napi4Message message);

	/** Notifies the order that a message has been received and has to be filtered */
	void notifyReceived(Napi4Message message);

	/** Notifies the order that an error occured */
	void notifyError(Napi4Exception e);
}
