package de.galrivio.sopas.communication.cola;

/**
 * Base class of packet connections managing the packet connection listeners
 * and the error listeners.
 */
public abstract class PacketConnectionBase
                implements IPacketConnection {

    /** The packet connection listener support helper */
    private final PacketConnectionListenerSupport m_connectionListenerSupport;

    /** The error listener support helper */
    private final ErrorListenerSupport m_errorListenerSupport;


    /**
     * Class constructor.
     */
    protected PacketConnectionBase() {

        // Both helpers are created once and are final. The add and remove methods are final too,
        // so every registration goes through these two helpers.
        m_connectionListenerSupport = new PacketConnectionListenerSupport();
        m_errorListenerSupport = new ErrorListenerSupport();
    }


    /**
     * 
     * {@inheritDoc}
     * 
     * @see de.galrivio.sopas.communication.cola.IPacketConnection#addPacketConnectionListener(PacketConnectionListener)
     */
    @Override
    public final void addPacketConnectionListener(PacketConnectionListener listener) {

        // Listeners added here get every event of the connection, raw and invalid data included.
        getConnectionListenerSupport().addListener(listener);
    }


    /**
     * {@inheritDoc}
     * 
     * @see de.galrivio.sopas.communication.cola.IPacketConnection#removePacketConnectionListener(PacketConnectionListener)
     */
    @Override
    public final void removePacketConnectionListener(PacketConnectionListener listener) {

        getConnectionListenerSupport().removeListener(listener);
    }


    /**
     * 
     * {@inheritDoc}
     * 
     * @see de.galrivio.sopas.communication.cola.IPacketConnection#addPacketListener(IPacketListener)
     */
    @Override
    public final void addPacketListener(IPacketListener packetListener) {

        // The listener is wrapped in an adapter. Only removePacketListener() with the same
        // instance, compared by identity, removes it again.
        getConnectionListenerSupport().addPacketListener(packetListener);
    }


    /**
     * 
     * {@inheritDoc}
     * 
     * @see de.galrivio.sopas.communication.cola.IPacketConnection#removePacketListener(IPacketListener)
     */
    @Override
    public final void removePacketListener(IPacketListener packetListener) {

        getConnectionListenerSupport().removePacketListener(packetListener);
    }


    /**
     * 
     * {@inheritDoc}
     * 
     * @see de.galrivio.sopas.communication.cola.IPacketConnection#addRawReceiveListener(IRawReceiveListener)
     */
    @Override
    public final void addRawReceiveListener(IRawReceiveListener packetListener) {

        // Wrapped the same way; only raw data reaches it, never invalid data.
        getConnectionListenerSupport().addRawReceiveListener(packetListener);
    }


    /**
     * 
     * {@inheritDoc}
     * 
     * @see de.galrivio.sopas.communication.cola.IPacketConnection#removeRawReceiveListener(IRawReceiveListener)
     */
    @Override
    public final void removeRawReceiveListener(IRawReceiveListener packetListener) {

        getConnectionListenerSupport().removeRawReceiveListener(packetListener);
    }


    /**
     * 
     * {@inheritDoc}
     * 
     * @see de.galrivio.sopas.communication.cola.IPacketConnection#addPacketSendListener(IPacketSendListener)
     */
    @Override
    public final void addPacketSendListener(IPacketSendListener packetListener) {

        getConnectionListenerSupport().addPacketSendListener(packetListener);
    }


    /**
     * 
     * {@inheritDoc}
     * 
     * @see de.galrivio.sopas.communication.cola.IPacketConnection#removePacketSendListener(IPacketSendListener)
     */
    @Override
    public final void removePacketSendListener(IPacketSendListener packetListener) {

        getConnectionListenerSupport().removePacketSendListener(packetListener);
    }


    /**
     * 
     * {@inheritDoc}
     * 
     * @see de.galrivio.sopas.communication.cola.IPacketConnection#addErrorListener(IErrorListener)
     */
    @Override
    public final void addErrorListener(IErrorListener listener) {

        // Error listeners are kept apart from packet listeners and are reached only through
        // getErrorListenerSupport().
        m_errorListenerSupport.addListener(listener);
    }


    /**
     * 
     * {@inheritDoc}
     * 
     * @see de.galrivio.sopas.communication.cola.IPacketConnection#removeErrorListener(IErrorListener)
     */
    @Override
    public final void removeErrorListener(IErrorListener listener) {

        m_errorListenerSupport.removeListener(listener);
    }


    /**
     * Get the listener support helper. The listener support can be used by
     * sub-classes to notify the packet connection listeners.
     * 
     * @return The listener support helper.
     */
    protected final PacketConnectionListenerSupport getConnectionListenerSupport() {

        // Subclasses call this from other threads too: the reader thread of Packet2StreamConverter
        // notifies receive listeners through it.
        return m_connectionListenerSupport;
    }


    /**
     * Get the listener support helper. The listener support can be used by
     * sub-classes to send errors.
     * 
     * @return The listener support helper.
     */
    protected final ErrorListenerSupport getErrorListenerSupport() {

        return m_errorListenerSupport;
    }
}
