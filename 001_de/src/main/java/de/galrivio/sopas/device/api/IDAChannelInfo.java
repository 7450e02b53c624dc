package de.galrivio.sopas.device.api;

/**
 * Provides access to the information about the communication channel
 * associated with a {@link de.galrivio.sopas.device.api.IDADevice} instance.
 */
public interface IDAChannelInfo {

    /**
     * The display info should be suitable to be displayed in a dialog or status bar.*/
    public String getDisplayInfo();

    /**
     * The hub address of the connection, for example of TCP/IP, bluetooth or ethernet based connections.
     */
    public String getHubAddress();
}
