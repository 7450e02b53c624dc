package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.framework.common.IChannel;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;

import java.io.IOException;

/**
 * ConnectionRepository calls openChannel once for each distinct cleaned channel info. It calls
 * closeChannel when release finds no tree element left for that channel.
 */
public interface IChannelProvider {

	/**
	 * Open a channel using the given properties.
	 * 
	 * @param channelInfo The properties that describe the channel.
	 * @return A channel instance for the given properties. The channel may be public
	 * 			so multiple device objects can use it or private so only the connection can
	 * 			use it. Private channels are automatically released if the last connection
	 * 			object is released, but it is possible to release them early by calling {@link #closeChannel(IChannel)}.
	 * @throws IOException Thrown if the channel cannot be created.
	 */
	IChannel openChannel(ChannelInfo channelInfo) throws IOException;

	/**
	 * Release a channel that was opened before by calling {@link #openChannel(ChannelInfo)}.
	 * @param channel The channel to be released.
	 * @throws IOException Thrown if the channel cannot be released.
	 */
	void closeChannel(IChannel channel) throws IOException;

}
