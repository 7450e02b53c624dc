package de.galrivio.sopas.communication.cola;

/**
 * Interface definition for a callback to be invoked, when a telegram is send. 
 * 
 */
public interface ITelegramSendListener {
	
	/**
   * Event callback, when telegram packet is sent.
   * 
   * @param sentTelegram
   */
	void onSend(Telegram sentTelegram);
}
