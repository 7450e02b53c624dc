/*
 * Adapts a TCP stream connection to the packet interface through the inherited converter and also
 * exposes the socket's local address.
 */
package de.galrivio.sopas.communication.cola;

import java.io.IOException;
import java.net.InetAddress;

final class Cola2TCPPacket2StreamConverter
extends Packet2StreamConverter
implements ICola2TCPPacketConnection {

    private InetAddress m_localAddress;

    Cola2TCPPacket2StreamConverter(TCPConnection streamConnection,
            Class<? extends IPacketFilterInputStream> filterInputStreamClass, ConnectInfo connectInfo) {

        super(streamConnection, filterInputStreamClass, connectInfo);
    }

    @Override
    public InetAddress getLocalAddress() {

        return m_localAddress;
    }

    @Override
    public synchronized void connect() throws IOException {

        super.connect();
        // The local address exists only once the socket is connected, so it is read after
        // super.connect(); before the first connect getLocalAddress() returns null.
        m_localAddress = ((TCPConnection) m_streamConnection).getSocket().getLocalAddress();
    }
}
