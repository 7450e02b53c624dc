package de.galrivio.sopas.one.toolkit.fx.services.message;

import java.time.LocalDateTime;
import java.util.Set;

import javafx.beans.property.ReadOnlyListProperty;

/**
 * This interface defines a message as used by the {@link IMessageService} interface.
 */
public interface IMessage extends Comparable<IMessage> {


	// ===================================================================================
	// Static API
	// ===================================================================================

	/**
	 * Defines possible levels for messages.
	 */
	public enum MessageLevel {
		/**
		 * The constant order defines the enum's natural ordering: SEVERE < WARNING < INFO <
		 * CONFIRM. Reordering changes compareTo results on levels and any sorting based on them.
		 */
		SEVERE, WARNING, INFO, CONFIRM
	};


	// ===================================================================================
	// Public API
	// ===================================================================================

	/**
	 * Getter.
	 *
	 * @return The message's severity level
	 */
	MessageLevel getLevel();

	/**
	 * Getter.
	 *
	 * @return The message's text
	 */
	String getText();

	/**
	 * Getter.
	 *
	 * @return	The {@link MessagePublisher} that published this message
	 */
	MessagePublisher getPublisher();

	/**
	 * Returns <code>true</code> if the message was published by one of the given publishers.
	 *
	 * @param publishers The publishers
	 * @return	Returns <code>true</code> if the message was posted by any of the given publishers.
	 * 	<code>false</code> otherwise.
	 */
	boolean wasPublished(Set<MessagePublisher> publishers);

	/**
	 * Returns the creation time of the message.
	 *
	 * @return	The creation time
	 */
	LocalDateTime getCreationTime();

	/**
	 * Getter.
	 *
	 * @return	The parent message if exists, <code>null</code> otherwise
	 */
	IMessage getParent();

	/**
	 * Returns the details of this message.
	 *
	 * @return	The details of this message as a read-only list
	 */
	ReadOnlyListProperty<IMessage> getDetails();
}
