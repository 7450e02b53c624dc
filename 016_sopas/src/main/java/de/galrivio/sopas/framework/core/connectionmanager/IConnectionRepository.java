package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.sync.transaction.IAccessModeHelper;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;

import java.io.IOException;

/**
 * Connection repository. The hierarchy of connections
 * is modeled by a tree structure. The logical connections
 * are represented by connection objects in the tree nodes.
 * If multiple physical connections are possible,
 * ==> make sure each hub or TCP connection appears only once in this tree.
 *
 * Registering and unregistering connections in the tree is handled automatically.
 */
public interface IConnectionRepository {

	// ************************************************************************************************
	// public methods
	// ************************************************************************************************


	/**
	 * Get a connection for the given channel info.
	 * If the channel is not open yet, the method {@link IChannelProvider#openChannel(ChannelInfo)} will be called first.
	 * Connections that are no more in use must be released by calling {@link #release(IConnection)},
	 * otherwise memory leaks may occur.
	 * 
	 * @param commServer The provider that opens and closes channels.
	 * @param channelInfo The channel info that specifies the channel information.
	 * @param accessModeHelper Helper instance that converts access modes based on project specific roles and role expiration times.
	 * @return The connection.
	 * @throws IOException Thrown if the channel cannot be opened.
	 */
	IConnection obtain(IChannelProvider commServer, ChannelInfo channelInfo, IAccessModeHelper accessModeHelper) throws IOException;

	/**
	 * Release the given connection that was returned by {@link #obtain(IChannelProvider, ChannelInfo, IAccessModeHelper)}.
	 * If no connection of the channel remains, the channel is closed
	 * by a method call to {@link IChannelProvider#closeChannel(IChannel)}.
	 * 
	 * @param connection The connection instance to be released.
	 * @throws IOException May be thrown if the connection cannot be closed.
	 */
	public void release(final IConnection connection) throws IOException;


	/**
	 * Extracts a raw packet connection from a channel that is using the TCP protocol.
	 * If the device that is connected by the channel provides a SODL tree, one of the sendXXX methods
	 * should be used instead of directly addressing the packet connection.
	 * If the channel does not have such a protocol, a null value is returned.
	 * 
	 * @param connection The connection instance.
	 * @return If the connection uses TCP the packet connection, otherwise a null value.
	 */
	IPacketConnection getSlavePacketConnection(final IConnection connection); 
	

	/**
	 * Extracts a raw telegram connection from a channel that is using the COLA protocol.
	 * If the device that is connected by the channel provides a SODL tree, one of the sendXXX methods
	 * should be used instead of directly addressing the telegram connection.
	 * If the channel does not have such a protocol, a null value is returned.
	 * 
	 * @param connection The connection instance.
	 * @return If the connection uses COLA the telegram connection, otherwise a null value.
	 */
	ITelegramConnection getSlaveTelegramConnection(final IConnection connection);

}
