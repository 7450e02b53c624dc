package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;

/**
 * A virtual characterization of a physical connection that can be used by multiple Napi4 server objects.
 * Channels serve as connection identifiers, but may also provide additional shared services.
 */

public interface IChannel
{

	// ************************************************************************************************
	// public constants
	// ************************************************************************************************

	// Note: the left "!" component makes the property undisplayed (essential info)
	public static final String CHNL_PROP_NODENAME       = "ChannelInfo"; 
	/**
	 * ConnectionRepository removes every key listed here from a channel info before using it as
	 * the map key for open channels. Two channel infos that differ only in these properties
	 * therefore share one channel.
	 */
	public static final String CHNL_PROP_CSNAME         = "!InternalCSName";
	public static final String CHNL_PROP_CSLABEL        = "CommunicationServerName";
	public static final String CHNL_PROP_VERSION        = "Version";
	public static final String CHNL_PROP_PROTOCOL       = "Protocol";
	/**
	 * Connection.toString uses this value as the part before "/" and the hub address.
	 */
	public static final String CHNL_PROP_DISPLAYINFO    = "DisplayInfo";
	public static final String CHNL_PROP_CHANNELID      = "!ChannelID";
	public static final String CHNL_PROP_ADDITIONAL_TIMEOUT = "!AdditionalTimeout";
	/**
	 * Holds a serialized string that HubAddress.deserialize reads. If the key is absent, the
	 * connection is placed at the root address.
	 */
	public static final String CHNL_PROP_HUBADDRESS     = "HubAddress";

	// ************************************************************************************************
	// public methods
	// ************************************************************************************************

	/**
	 * Associates an INapi4Server instance with this channel.
	 * @param napi4client Used by the server for method calls to the client.
	 * @param addr The position of the client node in the daisy chain.
	 * @return The Napi4 server object.
	 * @throws IOException If the server cannot be created.
	 */
	INapi4Server register(INapi4Client napi4client, HubAddress addr) throws IOException;

	/**
	 * Removes a server instance from this channel.
	 * @param server The Napi4 server object.
	 * @throws IOException If an error occurs.
	 */
	void unregister(INapi4Server server) throws IOException;

	/**
	 * Checks whether the channel is operational or has an unknown state.
	 * @param server The Napi4 server object.
	 * @return True if the connection is operational.
	 */
	boolean checkConnection(INapi4Server server);

	/**
	 * Return a method argument transformer for this server.
	 * @param server The Napi4 server object.
	 * @return The transformer instance.
	 */
	IByteArrayTransformer getTransformer(INapi4Server server);

	/**
	 * Gets the pending desired load of the communication channel.
	 * @return The desired load value of the communication channel.
	 */
	int getLoad();

}
