package de.galrivio.sopas.communication.cola;

import java.io.IOException;

/**
 * Signals that the remote side of a connection is busy.<br>
 *
 */
public final class ConnectionBusyException extends IOException {

    /**
     * Being an IOException, it reaches any handler that catches IOException on the connection
     * path.
     */
    public ConnectionBusyException() {
        super();
    }

    public ConnectionBusyException(String message) {
        super(message);
    }

    public ConnectionBusyException(Throwable cause) {
        super(cause);
    }

    public ConnectionBusyException(String message, Throwable cause) {
        super(message, cause);
    }
}
