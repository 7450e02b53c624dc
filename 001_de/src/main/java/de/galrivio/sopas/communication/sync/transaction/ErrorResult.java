package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.Assert;

/**
 * <p>
 * This class represents an error that occurred during communication with the
 * sensor.
 * </p>
 */
public final class ErrorResult extends TransactionResult {
	private final Napi4Message.MessageType m_requestType;
	private final Napi4Exception m_cause;

	/**
	 * Creates a new object.
	 * 
	 * @param cause
	 *            The exception that caused the error. This exception object is
	 *            stored as the cause for the error.
	 * @param requestType
	 *            The type of request that caused the error.
	 * @param itemIdentifier
	 *            The metaXML address of the accessed object.
	 */
	public ErrorResult (final Napi4Exception cause,
						final Napi4Message.MessageType requestType,
						final ItemIdentifier itemIdentifier) {
		// 2: error result type
		super (TYPE_ERROR, itemIdentifier);
		// Type 2 is the type that AsyncPollingTransaction.isFinalResult treats as an error.
		// requestType must not be null, but itemIdentifier may be; the polling and DX transactions
		// pass null.
		Assert.evalAssertion (requestType != null, "requestType == null");
		m_requestType = requestType;
		m_cause = cause;
	}

	/**
	 * Returns the message type of the request that caused the error.
	 * 
	 * @return The message type of the request.
	 */
	public final Napi4Message.MessageType getRequestType () {
		return m_requestType;
	}

	/**
	 * Returns the Napi4Exception object that caused the ErrorResult object to
	 * be created.
	 * 
	 * @return The exception that caused this ErrorResult object.
	 */
	public Napi4Exception getCause () {
		return m_cause;
	}

	/**
	 * Returns a description of the request type, the accessed item and the
	 * cause of the error.
	 * 
	 * @return The description of this error.
	 */
	@Override
	public String toString () {
		// With no item identifier the text reads "... at sopas index null: [...]".
		return "ErrorResult during request " + getRequestType () +
				" at sopas index " + getItemIdentifier () + ": [" +
				m_cause.toString () + "]";
	}
}
