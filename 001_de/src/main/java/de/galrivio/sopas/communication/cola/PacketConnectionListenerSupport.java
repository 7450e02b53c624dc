package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Manages {@link PacketConnectionListener} listeners.
 * 
 */
public final class PacketConnectionListenerSupport
                extends ListenerSupport<PacketConnectionListener> {

    /**
     * Call <i>receivingPacket()</i> of all listeners registered here.
     * 
     * @param packet The packet to be handed over.
     */
    public void receivingPacket(ByteBuffer packet) {

        final Object[] l_listenerArray;

        // Only the fetch of the array is done under the lock; the listeners are called outside it.
        synchronized (this) {
            l_listenerArray = getListenerArray();
        }

        // Cases 0 and 1 give the same result as the loop.
        switch (l_listenerArray.length) {
            case 0:
                break; // No listener to notify.

            case 1: // Single listener.
                receivingPacket0((PacketConnectionListener)l_listenerArray[0], packet);
                break;

            default:
                // Notify backwards.
                for (int i = l_listenerArray.length - 1; i >= 0; i--) {
                    // A listener that throws stops the loop, so listeners at lower indexes are not
                    // called and the exception reaches the caller.
                    receivingPacket0((PacketConnectionListener)l_listenerArray[i], packet);
                }
                break;
        }
    }


    /**
     * Call <i>receivingRawData()</i> of all listeners registered here.
     * 
     * @param packet The rawdata to be handed over.
     */
    public void receivingRawData(ByteBuffer packet) {

        final Object[] l_listenerArray;

        synchronized (this) {
            // Same snapshot and order rules as receivingPacket().
            l_listenerArray = getListenerArray();
        }

        switch (l_listenerArray.length) {
            case 0:
                break; // No listener to notify.

            case 1: // Single listener.
                receivingRawData0((PacketConnectionListener) l_listenerArray[0], packet);
                break;

            default:
                // Notify backwards.
                for (int i = l_listenerArray.length - 1; i >= 0; i--) {
                    receivingRawData0(((PacketConnectionListener) l_listenerArray[i]), packet);
                }
                break;
        }
    }


    /**
     * Call <i>sendingPacket()</i> of all listeners registered here.
     * 
     * @param packet The packet to be handed over.
     */
    public void sendingPacket(ByteBuffer packet) {

        final Object[] l_listenerArray;

        synchronized (this) {
            // Called from sendPacket() while the sending connection holds its lock, before the
            // packet is written.
            l_listenerArray = getListenerArray();
        }

        switch (l_listenerArray.length) {
            case 0:
                break; // No listener to notify.

            case 1: // Single listener.
                sendingPacket0((PacketConnectionListener) l_listenerArray[0], packet);
                break;

            default:
                // Notify backwards.
                for (int i = l_listenerArray.length - 1; i >= 0; i--) {
                    sendingPacket0((PacketConnectionListener) l_listenerArray[i], packet);
                }
                break;
        }
    }


    /**
     * Call <i>receivingInvalidData()</i> of all listeners registered here.
     * 
     * @param packet The packet to be handed over.
     */
    public void receivingInvalidData(ByteBuffer packet) {

        final Object[] l_listenerArray;

        synchronized (this) {
            // Same snapshot and order rules as receivingPacket().
            l_listenerArray = getListenerArray();
        }

        switch (l_listenerArray.length) {
            case 0:
                break; // No listener to notify.

            case 1: // Single listener.
                receivingInvalidData0((PacketConnectionListener)l_listenerArray[0], packet);
                break;

            default:
                // Notify backwards.
                for (int i = l_listenerArray.length - 1; i >= 0; i--) {
                    receivingInvalidData0((PacketConnectionListener)l_listenerArray[i], packet);
                }
                break;
        }
    }


    /**
     * Adds packet listener. Listeners of old interface (IPacketListener) can
     * not be added in direct way. It can be added only using this method and
     * remove by using complementary method.
     * 
     * @param packetListener The packet listener.
     */
    void addPacketListener(IPacketListener packetListener) {

        // Each call makes a new adapter, so two adds of the same listener give two separate
        // entries. Each remove call takes out one of them.
        addListener(new PacketListenerAdapter(packetListener));
    }


    /**
     * Remove packet listener. Removes old packet listener which was added using
     * <code>addPacketListener()</code>.
     * 
     * @param packetListener The packet listener to remove.
     */
    void removePacketListener(IPacketListener packetListener) {

        // Matches by identity. The loop stops right after the removal, so iteration never goes on
        // over a changed list. An unknown listener removes nothing.
        for (PacketConnectionListener l_listener : getListeners()) {
            if (l_listener instanceof PacketListenerAdapter
                            && ((PacketListenerAdapter)l_listener).getDelegate() == packetListener) {

                removeListener(l_listener);
                break;
            }
        }
    }


    /**
     * Adds packet-send listener. Listeners of old interface
     * (IPacketSendListener) can not be added in direct way. It can be added
     * only using this method and remove by using complementary method.
     * 
     * @param packetSendListener The packet-send listener.
     */
    void addPacketSendListener(IPacketSendListener packetSendListener) {

        addListener(new PacketSendListenerAdapter(packetSendListener));
    }


    /**
     * Remove packet-send listener. Removes old packet-send listener which was
     * added using <code>addPacketSendListener()</code>.
     * 
     * @param packetSendListener The packet-send listener to remove.
     */
    void removePacketSendListener(IPacketSendListener packetSendListener) {

        // Same identity match and single removal as removePacketListener().
        for (PacketConnectionListener l_listener : this.getListeners()) {
            if (l_listener instanceof PacketSendListenerAdapter
                            && ((PacketSendListenerAdapter)l_listener).getDelegate() == packetSendListener) {

                removeListener(l_listener);
                break;
            }
        }
    }


    /**
     * Adds raw receive listener. Listeners of old interface
     * (IRawReceiveListener) can not be added in direct way. It can be added
     * only using this method and remove by using complementary method.
     * 
     * @param rawReceiveListener The raw-receive listener.
     */
    void addRawReceiveListener(IRawReceiveListener rawReceiveListener) {

        addListener(new RawReceiveListenerAdapter(rawReceiveListener));
    }


    /**
     * Remove raw-receive listener. Removes old raw-receive listener which was
     * added using <code>addRawReceiveListener()</code>.
     * 
     * @param rawReceiveListener The raw-receive listener to remove.
     */
    void removeRawReceiveListener(IRawReceiveListener rawReceiveListener) {

        // Same identity match and single removal as removePacketListener().
        for (PacketConnectionListener l_listener : this.getListeners()) {
            if (l_listener instanceof RawReceiveListenerAdapter
                            && ((RawReceiveListenerAdapter)l_listener).getDelegate() == rawReceiveListener) {

                removeListener(l_listener);
                break;
            }
        }
    }


    /**
     * Call singular <i>receivingPacket()</i> of one listener registered here.
     * 
     * @param packetListener The listener to notify.
     * @param packet The packet to be handed over.
     */
    private void receivingPacket0(PacketConnectionListener packetListener,
                                  ByteBuffer packet) {

        packetListener.receivingPacket(packet);
    }


    /**
     * Call singular <i>receivingRawData()</i> of one listener registered here.
     * 
     * @param packetListener The listener to notify.
     * @param packet The rawdata to be handed over.
     */
    private void receivingRawData0(PacketConnectionListener packetListener,
                                   ByteBuffer packet) {

        packetListener.receivingRawData(packet);
    }


    /**
     * Call singular <i>sendingPacket()</i> of one listener registered here.
     * 
     * @param packetListener The listener to notify.
     * @param packet The packet to be handed over.
     */
    private void sendingPacket0(PacketConnectionListener packetListener,
                                ByteBuffer packet) {

        packetListener.sendingPacket(packet);
    }


    /**
     * Call singular <i>receivingInvalidData()</i> of one listener registered
     * here.
     * 
     * @param packetListener The listener to notify.
     * @param packet The packet to be handed over.
     */
    private void receivingInvalidData0(PacketConnectionListener packetListener,
                                       ByteBuffer packet) {

        packetListener.receivingInvalidData(packet);
    }

    /**
     * Adapter class for Packet-Listener.
     */
    private static class PacketListenerAdapter
                    extends PacketConnectionListener {

        /** The delegation. */
        private final IPacketListener m_delegate;

        /**
         * Creates adapter to given delegation.
         * 
         * @param delegate The delegation.
         */
        PacketListenerAdapter(IPacketListener delegate) {

            m_delegate = delegate;
        }


        /**
         * {@inheritDoc}
         * 
         * @see de.galrivio.sopas.communication.cola.PacketConnectionListener#receivingPacket(ByteBuffer)
         */
        @Override
        public void receivingPacket(ByteBuffer packet) {

            // Only received packets are forwarded; the other events keep the no-op defaults of the
            // base class.
            m_delegate.onReceive(packet);
        }


        /**
         * Get the delegation.
         * 
         * @return The delegation.
         */
        IPacketListener getDelegate() {

            return m_delegate;
        }
    }

    /**
     * Adapter class for Packet-Send-Listener.
     */
    private static class PacketSendListenerAdapter
                    extends PacketConnectionListener {

        /** The delegation. */
        private final IPacketSendListener m_delegate;

        /**
         * Creates adapter to given delegation.
         * 
         * @param delegate The delegation.
         */
        PacketSendListenerAdapter(IPacketSendListener delegate) {

            m_delegate = delegate;
        }


        /**
         * {@inheritDoc}
         * 
         * @see de.galrivio.sopas.communication.cola.PacketConnectionListener#sendingPacket(ByteBuffer)
         */
        @Override
        public void sendingPacket(ByteBuffer packet) {

            // Only outgoing packets are forwarded, and before the write.
            m_delegate.onSend(packet);
        }


        /**
         * Get the delegation.
         * 
         * @return The delegation.
         */
        IPacketSendListener getDelegate() {

            return m_delegate;
        }
    }

    /**
     * Adapter class for Raw-receive-Listener.
     */
    private static class RawReceiveListenerAdapter
                    extends PacketConnectionListener {

        /** The delegation. */
        private final IRawReceiveListener m_delegate;

        /**
         * Creates adapter to given delegation.
         * 
         * @param delegate The delegation.
         */
        RawReceiveListenerAdapter(IRawReceiveListener delegate) {

            m_delegate = delegate;
        }


        /**
         * 
         * {@inheritDoc}
         * 
         * @see de.galrivio.sopas.communication.cola.PacketConnectionListener#receivingRawData(ByteBuffer)
         */
        @Override
        public void receivingRawData(ByteBuffer packet) {

            // Only raw data is forwarded; invalid data falls to the no-op default.
            m_delegate.onReceive(packet);
        }


        /**
         * Get the delegation.
         * 
         * @return The delegation.
         */
        IRawReceiveListener getDelegate() {

            return m_delegate;
        }
    }
}
