/*
 * Passes packets between a byte channel and a ByteConnection listener. Outgoing packets go through
 * send to the sender set by setByteSender. Incoming packets reach receive and are handed to the
 * listener stored by connect. "Connected" only means a listener is held; no transport opens or
 * closes.
 */
package de.galrivio.sopas.dtm;

import de.galrivio.sopas.scl.ByteConnection;
import de.galrivio.sopas.scl.IByteConnectionListener;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

/**
 * Purpose of class:   byte connection class for the dtm
 */
public class DTMByteConnection extends ByteConnection implements IDTMByteReceiver {

    private IByteConnectionListener m_connectionListener;
    private IDTMByteSender m_byteSender;

    /** {@inheritDoc} */
    public void connect(IByteConnectionListener connectionListener) throws IOException {
        m_connectionListener = connectionListener;
    }

    /** {@inheritDoc} */
    public void disconnect() throws IOException {
        m_connectionListener = null;
    }

    /** {@inheritDoc} */
    public boolean isConnected() {
        if (m_connectionListener != null)
            return true;
        return false;
    }

    /** {@inheritDoc} */
    public void send(ByteBuffer packet) {
        // Packets are dropped silently until setByteSender has supplied a sender.
        if (m_byteSender != null)
            m_byteSender.send(packet);
    }

    /** {@inheritDoc} */
    @Override
    public void receive(ByteBuffer packet) {
        // Requires a prior connect, because the listener is used without a null check.
        m_connectionListener.receive(packet);
    }

    /**
     * sets the object that sends the packets
     * 
     * @param sender
     *            sender object
     */
    public void setByteSender(IDTMByteSender sender) {
        m_byteSender = sender;
    }

}
