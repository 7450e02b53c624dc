package de.galrivio.sopas.one.toolkit.fx.services.message;

import javafx.beans.property.ReadOnlyListProperty;

/**
 * This is the public API definition for the message service.
 */
public interface IMessageService {

	// ===================================================================================
	// Static API
	// ===================================================================================

	static final int INITIAL_MAX_MESSAGES	=   500;

	/**
	 * Together with MAXIMUM_MESSAGES (1500), these values bracket INITIAL_MAX_MESSAGES (500).
	 * Nothing in this interface keeps values passed to setMaxMessages within this range.
	 */
	static final int MINIMUM_MESSAGES	=   200;

	static final int MAXIMUM_MESSAGES	= 1500;


	// ===================================================================================
	// Public API
	// ===================================================================================

	/**
	 * Returns a property object that reflects all messages that are managed and
	 * provided by this service.
	 *
	 * @return property representing the list of messages posted to this service
	 */
	ReadOnlyListProperty<IMessage> getMessages();

	/**
	 * Posts a message with a severity level and a string as the message's text to this
	 * service.
	 *
	 * @param publisher	The publisher posting the message
	 * @param level	The level of the message
	 * @param strText The text of the message
	 * @return 	The created message
	 */
	ICompoundMessage post(MessagePublisher publisher, IMessage.MessageLevel level, String strText);

	/**
	 * Changes the maximum allowed number of messages in this service.
	 *
	 * @param iMaxMessages maximum number of messages
	 */
	void setMaxMessages(int iMaxMessages);

	/**
	 * Clears all messages.
	 */
	void clearMessages();
}
