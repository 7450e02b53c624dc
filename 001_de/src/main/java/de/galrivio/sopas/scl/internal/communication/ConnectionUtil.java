package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.scl.IConnection;

/**
 * Auxiliary code to access data structures of a connection.
 */
public class ConnectionUtil
{
	/**
	 * Get the currently used telegram connection for the connection.
	 *
	 * @param connection
	 *            the connection
	 * @return the telegram connection
	 */
	public ITelegramConnection getTelegramConnection(IConnection connection)
	{
		// Only ColaConnection instances are accepted. Any other IConnection, including null, since
		// instanceof is false for null, gets IllegalArgumentException.
		if (connection instanceof ColaConnection)
		{
			@SuppressWarnings("rawtypes")
			final ColaConnection<?> l_con = (ColaConnection)connection;
			return l_con.getTelegramConnection();
		}
		else
		{
			throw new IllegalArgumentException("Only CoLa connections can be retrieved");
		}
	}

	/**
	 * Get the currently underlying packet connection for the connection.
	 *
	 * @param connection
	 *            the connection
	 * @return the packet connection
	 */
	public IPacketConnection getPacketConnection(IConnection connection)
	{
		// The same type rule applies as for the telegram connection. The packet connection is
		// returned as the connection currently holds it.
		if (connection instanceof ColaConnection)
		{
			@SuppressWarnings("rawtypes")
			final ColaConnection<?> l_con = (ColaConnection)connection;
			return l_con.getPacketConnection();
		}
		else
		{
			throw new IllegalArgumentException("Only CoLa connections can be retrieved");
		}
	}

	/**
	 * Create the connection info for the connection.
	 *
	 * @param connection
	 *            the connection
	 * @return the connection info
	 */
	public ConnectInfo getConnectInfo(IConnection connection)
	{
		if (connection instanceof ColaConnection)
		{
			@SuppressWarnings("rawtypes")
			final ColaConnection<?> l_con = (ColaConnection)connection;
			// This builds a new ConnectInfo on each call from the current settings rather than
			// returning a stored one.
			return l_con.createConnectInfo();
		}
		else
		{
			throw new IllegalArgumentException("Only CoLa connections can be accessed by this util");
		}
	}
}
