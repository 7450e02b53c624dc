/*
 * Creates packet connections, telegram connections and scanners; ConnectionRepository accepts
 * replacements through setConnectionFactory.
 */
package de.galrivio.sopas.communication.cola;

interface IInternalConnectionFactory
{
	IPacketConnection createPacketConnection(ConnectInfo connectInfo);


	ITelegramConnection createTelegramConnection(ConnectInfo connectInfo);


	IScanner createScanner();
}
