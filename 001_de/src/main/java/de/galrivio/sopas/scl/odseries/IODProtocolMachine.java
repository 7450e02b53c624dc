package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IODProtocolListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;

import java.io.IOException;

/**
 * Protocol machine sending commands to an OD series device.
 */
public interface IODProtocolMachine
{
	/**
	 * Send a command to the device.
	 * 
	 * @param command
	 * @throws IOException
	 * 		when communication fails.
	 */
	public void sendCommand(Command command) throws IOException;
	
	/**
	 * Initialize protocol machine with packet connection and communication listener.
	 * 
	 * @param packetConnection
	 * @param listener
	 */
	void initialize(IPacketConnection packetConnection,
			IODProtocolListener listener);

	/**
	 * Terminate the protocol machine, closing down all resources necessary.
	 */
	void terminate();

}
