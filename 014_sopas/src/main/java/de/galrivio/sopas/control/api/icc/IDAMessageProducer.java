package de.galrivio.sopas.control.api.icc;

/**
 * Schnittstelle fuer den MessageBroker fuer sendende Controls. Der
 * IDAMessageProducer sendet DAMessages an seine Listener.
 */
public interface IDAMessageProducer {
	
	/**
	 * @return Die ID des Channel, an dem sich dieses IDAMessageProducer
	 * registriert hat
	 */
	public String getChannelID();

	/**
	 * Diese Methode bekommen Komponenten, die DAStringMessages bereitstellen können/möchten.
	 * <code>provideStringMessage(statusID, message)</code> macht die Nachricht 
	 * an alle DAMessageListener mit der richtigen statusID sichtbar.
	 * 
	 * @param statusID Die ID des String Stati
	 * @param message Der String der Daten.
	 */
	public void provideStringMessage(String statusID, String message);
	
	/**
	 * Diese Methode bekommen Komponenten, die DAStringMessages bereitstellen können/möchten.
	 * <code>revokeMessage(statusID)</code> macht allen Listenern mit der richtigen ID klar, 
	 * daß bisher veröffentlichte DAStringMessages nun nicht mehr verfügbar sind.
	 * 
	 * @param statusID Die DAStringMessage-ID, deren DAStringMessages nun ungültig sind.
	 * 
	 * @see DAMessageListener#messageRevoked(String)
	 */
	public void revokeMessage(String statusID);
}
