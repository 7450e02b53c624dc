package de.galrivio.sopas.communication.cola;

/**
 * Interface definition for a callback to be invoked, when a telegram is received. 
 */
public interface ITelegramListener {
	
	/**
   * Event callback, when telegram packet is received.
   * 
   * @param newTelegramAvailable
   */
	void onReceive(Telegram newTelegramAvailable);
}
