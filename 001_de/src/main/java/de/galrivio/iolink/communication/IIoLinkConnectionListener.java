package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.common.EventInfo;

/**
 * This Interface provides a way to get informed about state changes in the device connection.
 * These informations can be stuff like events, new processdata, ...<br>
 * For that this class have to be registered to the connection and the connection will call
 * the accordingly methods with all relevant information.
 * <p>
 * It's important that the called methods don't need any time consuming operations,
 * otherwise it's possible that following state changes are missed !!.
 * Data within the arrays have to be copied and so own class instances have to be used !
 * </p>
 */
public interface IIoLinkConnectionListener {

    /**
     * Called when new Processdata were received from the device. The data should be copied to a
     * own instance to be needed. Modifying can lead to problems.
     * @param data The Processdata which were received.
     * @param size The real amount of Processdata. (Depending on the connection more data can be in the array)
     */
    void onProcessData (byte[] data, int size);

    /**
     * Called when an event from a device was raised.
     * @param event The Event info to fire
     */
    void onEvent (EventInfo event);

    /**
     * Called if the occurred connection was lost.
     */
    void onConnectionLost();

}
