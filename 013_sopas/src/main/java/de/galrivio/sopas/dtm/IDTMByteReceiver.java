package de.galrivio.sopas.dtm;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Purpose of class:   interface for classes that want to receive bytes
 */
public interface IDTMByteReceiver {
    /**
     * receives a packet of bytes from the class that implements it
     * 
     * @param packet
     *            packet of bytes to receive
     */
    void receive(ByteBuffer packet);
}
