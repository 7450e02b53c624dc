package de.galrivio.sopas.scl;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Listener classes which implement this interface can be registered with 
 * a IByteConnection to get notifications.
 */
public interface IByteConnectionListener {

    /**
     * Called to receive data from other party.
     * 
     * @param rawData The incoming data as {@link ByteBuffer}
     */
    void receive(ByteBuffer rawData);

}
