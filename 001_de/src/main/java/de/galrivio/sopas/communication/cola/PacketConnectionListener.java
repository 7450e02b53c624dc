package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * This class can be registered as a listener at PacketConnection
 *         instances.<br>
 *         Will be notified when packets are received or sent and when raw or
 *         invalid data is received.
 * 
 */
public abstract class PacketConnectionListener {

    /**
     * A packet has arrived.
     * <p>
     * The default implementation does nothing. Classes derived should override
     * this method for processing.
     * 
     * @param packet The packet received.
     */
    public void receivingPacket(ByteBuffer packet) {

        // No action is done. Classes derived must override this function.
    }


    /**
     * Raw data has arrived.
     * <P>
     * The default implementation does nothing. Classes derived should override
     * this method for processing.
     * 
     * @param data The data received.
     */
    public void receivingRawData(ByteBuffer data) {

        // No action is done. Classes derived must override this function.
    }


    /**
     * A packet will be sent. The packet must not be changed by the implementing
     * class.
     * <p>
     * The default implementation does nothing. Classes dereived should override
     * this method for processing.
     * 
     * @param packet The packet to be sent.
     */
    public void sendingPacket(ByteBuffer packet) {

        // No action is done. Classes derived must override this function if
        // needed.
    }


    /**
     * Invalid data has arrived.
     * 
     * @param data The invalid data.
     */
    public void receivingInvalidData(ByteBuffer data) {

        // Default implementation: No action is done. Classes derived must
        // override this function if needed.
    }
}
