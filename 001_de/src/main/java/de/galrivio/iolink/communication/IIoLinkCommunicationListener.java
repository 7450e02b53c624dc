package de.galrivio.iolink.communication;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;

/**
 * It is notified with the raw buffer of each transfer in either direction once added via
 * IIoLinkConnection.addCommunicationListener.
 */
public interface IIoLinkCommunicationListener {

    /**
     * Is called when some data is received (from a device).
     * @param context data type
     * @param data raw data transmitted
     */
    void dataReceived(ContentType context, ByteBuffer data);

    /**
     * Is called when some data is sent (to a device).
     * @param context data type
     * @param data raw data transmitted
     */
    void dataSent(ContentType context, ByteBuffer data);

}
