package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.List;

/**
 * Devices are addressed by lists of RemotePath here, while IColaConnection uses integer hub
 * addresses.
 */
public interface ICola2Connection extends IConnection {

    IDADevice getDevice(List<RemotePath> hubAddress) throws IOException;

    IDeviceInfo getDeviceInfo(List<RemotePath> hubAddress) throws IOException;

    void clearHubaddresses();

    void setSessionObserver(final SessionObserver observer);

    /**
     * This causes an attempt to do a regular disconnect.
     * 
     * @param removeAllDevices If true, the disconnect has to
     *            remove all device container from the internal collection.
     *            If false, device container of devices which were not connected
     *            before the disconnect are not removed.
     * @throws IOException
     */
    void disconnect(boolean removeAllDevices) throws IOException;

    void reconnect(IDADevice device) throws IOException;

    /**
     * Internal package clazz.
     * Used to disconnect a stale connection of an errornous device.
     * 
     * @param device which should be disconnected.
     */
    void disconnectDevice(AbstractDeviceImpl device);

    /**
     * Internal package clazz.
     * Used to connect a device which is already connected to the port but its device-connection flag is not set on "connected".
     * Repair method.
     * 
     * @param device which should be connected.
     * @throws IOException if something occurs during reinitializing
     */
    void connectDevice(AbstractDeviceImpl device) throws IOException;

}
