package de.galrivio.svs.api;

/**
 * The data receiver is used to connect to the SICK Visionary. It allows to 
 * start and stop the listening for new data.
 *
 */
public interface IDataReceiver {
	
	/**
	 * Adds a new listener object that will be notified on new IData objects.
	 * 
	 * @param listener AbstractDataListener
	 */
	public void addListener(AbstractDataListener listener);
	
	/**
	 * Removes an existing listener object.
	 * 
	 * @param listener AbstractDataListener
	 */
	public void removeListener(AbstractDataListener listener);
	

	/**
	 * Starts the receiver.
	 */
	public void startListening();

	/**
	 * Stops the receiver.
	 */
	public void stopListening();
	
	/**
	 * Checks if the receiver is listening on the device.
	 * @return true if receiver is listening and false else
	 */
	public boolean isListening();
}
