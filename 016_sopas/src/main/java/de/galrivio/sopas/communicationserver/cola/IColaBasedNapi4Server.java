package de.galrivio.sopas.communicationserver.cola;

import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;

/**
 * Extends an {@link INapi4Server} object with {@link ITelegramConnection} access to a slave device
 */
public interface IColaBasedNapi4Server extends INapi4Server {

	/**
	 * Get a {@link ITelegramConnection} for communication with the slave device.
	 * 
	 * @return The {@link ITelegramConnection}.
	 */
	public ITelegramConnection getSlaveTelegramConnection();
	
	/**
	 * Get a {@link IPacketConnection} for communication with the slave device.
	 * 
	 * @return The {@link IPacketConnection}.
	 */
	public IPacketConnection getSlavePacketConnection();
	
}
