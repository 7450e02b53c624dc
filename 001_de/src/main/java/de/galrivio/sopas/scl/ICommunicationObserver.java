package de.galrivio.sopas.scl;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;
import de.galrivio.sopas.utils.ErrorType;

/**
 * An instance of the IComunicationObserver is informed by the
 * SOPAS communication layer if data has been sent or received.
 */
public interface ICommunicationObserver {

    /**
     * The data has been received on the communication layer.
     * @param contentType One of the SOPAS communication types
     * @param data The data received
     */
    void reportDataReceived(final ContentType contentType, final ByteBuffer data);

    /**
     * The data was about to be sent on the communication layer.
     * @param contentType One of the SOPAS communication types
     * @param data The data sent
     */
    void reportDataSent(final ContentType contentType, final ByteBuffer data);

    /**
     * An error occurred on the communication layer.
     * @param errorType One of the SOPAS error types
     */
    void reportError(final ErrorType errorType, final String msg, final Throwable exc);

}
