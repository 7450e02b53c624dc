package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * A simple implementation of IRawReceiveListener interface with no
 * implementation methods.
 */
public abstract class RawReceiveAdapter
                implements IRawReceiveListener {

    /**
     * Default implementation does nothing. Classes based on this adapter
     * should override the method in order to get some taskes.
     * 
     * @see de.galrivio.sopas.communication.cola.IRawReceiveListener#onReceive(ByteBuffer)
     */
    @Override
    public void onReceive(ByteBuffer packet) {

        // Does nothing. Classes derived should implement this method if needed.
    }
}
