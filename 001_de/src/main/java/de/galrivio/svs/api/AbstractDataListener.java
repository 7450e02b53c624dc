package de.galrivio.svs.api;

import java.util.EventListener;

/**
 * Listener for received data.
 */
public abstract class AbstractDataListener implements EventListener {
	/**
	 * Handles incoming data.
	 * @param data received data
	 */
	public abstract void handleIncomingData(IData data);
	
	/**
	 * @return last received data packet
	 */
	public abstract IData getData();

	/**
	 * Resets the listener
	 */
	public abstract void reset();

	/**
	 * @return number of received data packets
	 */
	public abstract int getDataCount();
}
