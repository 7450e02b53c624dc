package de.galrivio.davinci.com.systemstatus;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableList;

/**
 * Interface to get access to the status messages received by the sensor
 * 
 * 
 */
public interface ISystemStatusAccessor {
	/**
	 * Gets an ObservableList of the status messages received by the sensor
	 * 
	 * @return List with status messages
	 */
	public ObservableList<StatusMessage> getStatusMessages();

	/**
	 * Deletes all stored status messages in the sensor
	 */
	public void deleteStatusMessages();

	/**
	 * Reloads the list with the status messages from the sensor
	 */
	public void reloadStatusMessages();

	/**
	 * Boolean property linked to changes of the status messages; listeners can observe it rather
	 * than re-reading the list.
	 */
	public BooleanProperty getMessagesChangedProperty();
}
