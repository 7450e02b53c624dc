package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.common.communication.ChannelInfo;

import java.util.EventListener;

/**
 * Callbacks about one communicating entity. The src argument identifies the sender, so one
 * listener can serve several entities. Implement ICommunicatorListener2 to get the reason for a
 * loss or to stop going offline.
 */
public interface ICommunicatorListener extends EventListener
{

    /**
     * Is called when the online state of the communicating entity changed.
     *
     * @param src      the originating communicating entity
     * @param isOnline the new online state
     */
    void onlineStateChanged(Object src, boolean isOnline);

    /**
     * Is called when the ChannelInfo of the communicating entity changed.
     *
     * @param src         the originating communicating entity
     * @param channelInfo the new ChannelInfo
     */
    void channelInfoChanged(Object src, ChannelInfo  channelInfo);

    /**
     * Is called when the communicating entity is going offline.
     *
     * @param src the originating communicating entity
     */
    void goingOffline(Object src);

    /**
     * Is called when the connection to the comm server was lost.
     *
     * @param src the originating communicating entity
     */
    void connectionLost(Object src);

}
