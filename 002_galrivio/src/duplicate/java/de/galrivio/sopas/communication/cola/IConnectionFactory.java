package de.galrivio.sopas.communication.cola;

/**
 * Provides methods to create new connections of any kind and hides the
 * instantiation of these connections from the client code.
 */
public interface IConnectionFactory
{
	/**
	 * Same strings as the CONNECTION_VARIANT_ constants in ConnectionRepository.
	 */
	String
		VARIANT_TCP = "TCP",
		VARIANT_UDP = "UDP",
		VARIANT_RS232 = "RS232";





	/**
     * Create a new telegram connection and make it ready to use.
     *
     * @param connectInfo the connect info containing the device and service properties.
     * @return A newly created and configured telegram connection.
     */
	ITelegramConnection createTelegramConnection(ConnectInfo connectInfo);


	/**
	 * Create a new packet connection and make it ready to use.
	 *
	 * @param connectInfo the connect info containing the device and service properties.
	 * @return the created and configured IPacketConnection.
	 */
	IPacketConnection createPacketConnection(ConnectInfo connectInfo);


	/**
	 * ConnectionFactory and ConnectionRepository both forward this call to an internal factory.
	 */
	IScanner createScanner();
}
