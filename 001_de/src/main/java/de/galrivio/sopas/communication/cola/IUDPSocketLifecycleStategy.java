package de.galrivio.sopas.communication.cola;

import java.io.IOException;
import java.net.DatagramSocket;

/**
 * Contract for UDP socket creation.
 */
public interface IUDPSocketLifecycleStategy {

    /**
     * Values of the UDP_MODE entry that createSocket distinguishes.
     */
    static final String MODE_UNICAST = "Unicast";                // NO18N
    static final String MODE_MULTICAST = "Multicast";            // NO18N
    static final String MODE_BROADCAST = "Broadcast";            // NO18N

    /**
     * Provides instance of {@link DatagramSocket} depending on {@link ConnectInfo#UDP_MODE}.
     *
     * Thread safety	: no
     *
     * @param connectInfo
     * @return created UDP socket 
     * @throws IOException
     */
    IDatagramSocket createSocket(ConnectInfo connectInfo) throws IOException;

    /**
     * Disables joining and closes the given UDP socket since from now on, it will not be used anymore.
     *
     * Thread safety	: no
     *
     * @param socket
     * @param connectInfo
     * @throws IOException
     */
    void closeSocket(IDatagramSocket socket, ConnectInfo connectInfo) throws IOException;
}
