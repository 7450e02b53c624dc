package de.galrivio.sopas.control.api.icc;

/**
 * Schnittstelle des MessageBroker für Controls, die MessageBroker Nachrichten
 * erhalten.
 */
public interface IDAMessageConsumer {

	/**
	 * @return Die ID des Channel, an dem sich dieses IDAMessageConsumer
	 *         registriert hat
	 */
	public String getChannelID();

	/**
	 * Die Methode setzt an diesem Consumer einen Listener, der dann bei
	 * Änderungen an den Messages auf diesen Consumer aktiviert wird.
	 * 
	 * @param aListener
	 *            Der zu setzende Listener.
	 */
	public void addMessageListener(DAMessageListener aListener);

	/**
	 * Die Methode entfernt an diesem Consumer den Listener, der
	 * übergeben wurde.
	 * 
	 * @param aListener
	 *            Der zu entfernende Listener.
	 */
	public void removeMessageListener(DAMessageListener aListener);

	/**
	 * @return Die DAMessageListener, die diesem Consumer für die
	 *         übergebene Message-ID zugeordnet sind
	 */
	public DAMessageListener[] getMessageListeners(String messageID);
	
	/**
	 * @return Die zuletzt empfangene String-Message zur übergebenen Message-ID
	 */
	public IDAStringMessage getLastStringMessage(String messageID); 

}
