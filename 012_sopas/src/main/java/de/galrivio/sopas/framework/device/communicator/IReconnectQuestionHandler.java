package de.galrivio.sopas.framework.device.communicator;

import java.util.List;

/**
 * A question handler that gets called when the ET application requests a connection to a device
 * that is currently not connected but a connection was already established. The application could then try to reconnect.
 * Since the state in the device is lost, a security question handler may be asked before the reconnect.
 *
 */
@FunctionalInterface
public interface IReconnectQuestionHandler {
    /**
     * gets questioned for reconnection
     *
     * @param hubAddress the destination hub address that should be used for the request
     * @return true to reestablish the connection to the device
     */
    boolean askForReconnect(List<Integer> hubAddress);

}
