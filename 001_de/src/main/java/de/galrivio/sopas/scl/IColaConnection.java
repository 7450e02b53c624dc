package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.util.List;

/**
 * Hub addresses are integer lists, while getDeviceInfo() takes a HubAddress. listDevices() results
 * are cached in a map, and only the overloads with clean set to true discard that cache before
 * discovering again. The stopDevice overload limits the listing to the given hub and the devices
 * above it. setListener() from ICommLogObservable reports the raw traffic.
 */
public interface IColaConnection extends IConnection, ICommLogObservable {

    /**
     * Lists all devices which are connected with given IConnection.
     * Discovered devices are cached in a map.
     * @return Discovered deviceinfos
     * @throws IOException my be thrown while discovering devinces
     */
    public List<IDeviceInfo> listDevices() throws IOException;

    /**
     * Lists all devices which are connected with IConnection. Map is cleared if param clean == true.
     * Discovered devices are cached in a map.
     * @param clean a flag to clean discovered data before listing.
     * @return Discovered deviceinfos depending on clean parameter
     * @throws IOException my be thrown while discovering devinces
     */
    public List<IDeviceInfo> listDevices(final boolean clean) throws IOException;

    /**
     * Lists all devices which are connected with on given Address. In most cases as base value, {@link FracSpecialAddress.BROADCAST} is passed to the hubAddress parameter.<br>
     * Discovered devices are cached in a map.
     * @return Discovered deviceinfos
     * @throws IOException my be thrown while discovering devinces
     */
    public List<IDeviceInfo> listDevices(final List<Integer> hubAddress) throws IOException;

    /**
     * Lists all devices which are connected with on given Address. In most cases as base value, {@link FracSpecialAddress.BROADCAST} is passed to the hubAddress parameter.<br>
     * Discovered devices are cached in a map.
     * @return Discovered deviceinfos
     * @throws IOException my be thrown while discovering devinces
     */
    public List<IDeviceInfo> listDevices(final List<Integer> hubAddress, final boolean clean) throws IOException;

    /**
     * Lists all devices which are connected with and above on given hub.
     */
    public List<IDeviceInfo> listDevices(final List<Integer> hubAddress, final boolean clean, final IDADevice stopDevice) throws IOException;

    /**
     * Returns Device of this connection which matches to IFracAddress
     * @param hubAddress Listst of addresses to identify the hub
     * @return The found device
     * @throws IOException my be thrown while getting devinces
     */
    public IDADevice getDevice(final List<Integer> hubAddress) throws IOException;

    /**
     * Returns a DeviceInfo of this connection which matches to List of Address
     * @param hubAddress Listst of addresses to identify the hub
     * @return The found deviceinfo
     * @throws IOException my be thrown while getting devinces
     */
    public IDeviceInfo getDeviceInfo(final HubAddress hubAddress) throws IOException;

    /**
     * Returns a DeviceInfo of this connection which matches to List of Address
     * @param deviceToStopAt when parsing on stopdevice, so DeviceInfo is returned on stopdevice.
     * @param hubAddress Listst of addresses to identify the hub
     * @return The found deviceinfo
     * @throws IOException my be thrown while getting devinces

     */
    public IDeviceInfo getDeviceInfo(final IDADevice deviceToStopAt, final HubAddress hubAddress) throws IOException;

    /**
     * Returns a DeviceInfo of this connection which matches to List of Address
     * @param device  to connect with Tcp using the given connection (COLAD dataport <-> TCP port binding)
     * @return The found deviceinfo
     */
    public IDeviceInfo getDeviceInfo(IDADevice device);

    /**
     * Disconnect device and its upper devices
     * 
     * @param device to disconnect
     */
    public void disconnectDevice(final IDADevice device);

    /**
     * Connect device and its upper devices
     * 
     * @param device to connect
     * @throws IOException if something occurs during reinitializing
     */
    public void connectDevice(final IDADevice device) throws IOException;

    /**
     * Same contract as IConnection.getSettings(), re-declared with the same return type.
     */
    @Override
    public Settings getSettings();

}
