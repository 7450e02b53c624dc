package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;

/**
 * Online state and channel mapping of one device. Changes are reported to listeners added through
 * addCommunicatorListener.
 */
public interface ICommunicator
{

    /**
     * Get the ident of the underlying comm server.
     *
     * @return the Ident
     */
    Ident getCommServerIdent();

    /**
     * Is the device currently online.
     *
     * @return <code>true</code> if the device is online, otherwise <code>false</code>
     */
    boolean isOnline();

    /**
     * Set a valid channel info for this device.
     *
     * @param channelInfo channel info
     * @throws MappingException if no matching commserver could be found
     */
    void setChannelInfo(ChannelInfo channelInfo) throws MappingException;

    /**
     * Get the complete ChannelInfo object for this device.
     *
     * @return a ChannelInfo object
     */
    ChannelInfo getChannelInfo();

    /**
     * Tries to go/be online.
     *
     * @throws NapiException if going online fails
     */
    public void goOnline() throws NapiException;

    /**
     * Go offline, if possible.
     */
    public void goOffline();

    /**
     * Returns the current comm server load value if this device object is
     * mapped to a channel
     *
     * @return the occupied load value
     */
    int getCSLoad();

    /**
     * Registered listeners receive the online state, channel info, going offline and connection
     * lost callbacks. Instances that also implement ICommunicatorListener2 can additionally
     * receive the reason and a veto.
     */
    void addCommunicatorListener(ICommunicatorListener listener);

    void removeCommunicatorListener(ICommunicatorListener listener);

}
