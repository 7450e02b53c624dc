package de.galrivio.sopas.dtm;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Purpose of class:   interface for classes that send bytes
 */
public interface IDTMByteSender {
    /**
     * sends a packet of bytes using the class that implements it
     * 
     * @param packet
     *            packet of bytes to send
     */
    void send(ByteBuffer packet);
}
