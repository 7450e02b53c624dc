package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;

/**
 * Interface definition for NAPI server based clients implementing an OD (Optical
 * Data) Series device.
 */
public interface IODNapiServer extends INapi4Server
{

	/**
	 * Initialize server with napi4 client and one packet connection.
	 * 
	 * @param client
	 * @param packetConnection
	 */
	public abstract void initialize(INapi4Client client, IPacketConnection packetConnection,
			ResponseWorker responseWorker, String fwVersion);

	/**
	 * Terminate and close down server.
	 */
	public abstract void terminate();

}
