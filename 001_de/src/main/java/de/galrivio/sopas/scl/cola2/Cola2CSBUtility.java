package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.communication.cola.CSBSetBaudrateDescription.CSBBaudrate;
import de.galrivio.sopas.communication.cola.CSBUDI;
import de.galrivio.sopas.communication.cola.CSBUtility;
import de.galrivio.sopas.communication.cola.ReducedDeviceInformation;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.util.List;

// CHECKSTYLE:OFF
public class Cola2CSBUtility {
// CHECKSTYLE:ON
    /**
     * Resets the cola device, using CSB (Schreib/Lesekopf)
     * 
     * @param devInfo
     *            the reduced information about the device
     * @param portName
     *            the serial port, the device is connected on
     * @throws IOException
     */
    public static void reset(final ReducedDeviceInformation devInfo, final String portName) throws IOException {

        // The device is addressed by its UDI (vendor ID narrowed to short, device name and serial
        // number), not by its bus address.
        CSBUtility.reset(portName, CSBUDI.getCSBUDI((short) devInfo.getUdi().getVendorID(), devInfo.getUdi()
                .getDeviceName(), devInfo.getUdi().getSerialNumber()));
    }
    
    /**
     * Resets the cola device, using CSB (Schreib/Lesekopf)
     * 
     * @param devInfo
     *            the reduced information about the device
     * @param portName
     *            the serial port, the device is connected on
     * @param baudrate
     * 			  the baudrate, which should be communicated at
     * @throws IOException
     */
    public static void reset(final ReducedDeviceInformation devInfo, final String portName, final int baudrate) throws IOException {

        CSBUtility.reset(portName, baudrate, CSBUDI.getCSBUDI((short) devInfo.getUdi().getVendorID(), devInfo.getUdi()
                .getDeviceName(), devInfo.getUdi().getSerialNumber()));
    }

    /**
     * Searches for all connected cola devices using CSB (Schreib/Lesekopf)
     * 
     * @param portName
     *            the serial port to search for devices
     * @return the devices found on the serial port, as reduced information
     * @throws IOException
     */
    public static List<ReducedDeviceInformation> findCSBDevices(final String portName) throws IOException {

        // Device discovery uses the CSB hello request on the given port.
        return CSBUtility.hello(portName);
    }

    /**
     * Sets a device on a specific bus address using CSB (Schreib/Lesekopf)
     * 
     * @param devInfo
     *            the devices information, which determines the device, which is
     *            changed
     * @param newAddress
     *            the new bus address, the device is set to
     * @param portName
     *            the serial port to communicate on
     * @return true if the address was set
     * @throws IOException
     */
    public static boolean setNewBusAddress(final ReducedDeviceInformation devInfo, final short newAddress,
            final String portName) throws IOException {

        // The target device is selected by its UDI, so it can be found whatever its current bus
        // address is. The return value is passed through from CSBUtility.setNewAddress.
        return CSBUtility.setNewAddress(newAddress, CSBUDI.getCSBUDI((short) devInfo.getUdi().getVendorID(), devInfo
                .getUdi().getDeviceName(), devInfo.getUdi().getSerialNumber()), portName);
    }

    /**
     * Returns the highest supported baudrate of a device
     * 
     * @param deviceInfo
     *            the information about the device as a wrapper
     * @return the highest baudrate supported by the device
     */
    public static Baudrate getHighestCSBBaudrate(final ReducedDeviceInformation deviceInfo) {
        // Rates are tried fastest first, so the first match is the highest. A device supporting
        // none of the four rates causes an IllegalArgumentException rather than a fallback.
        if (deviceInfo.is115200BaudSupported()) {
            return Baudrate._115200;
        }
        if (deviceInfo.is57600BaudSupported()) {
            return Baudrate._57600;
        }
        if (deviceInfo.is38400BaudSupported()) {
            return Baudrate._38400;
        }
        if (deviceInfo.is19200BaudSupported()) {
            return Baudrate._19200;
        }
        throw new IllegalArgumentException("Could not determine a baudrate for the device: " + deviceInfo);
    }

    /**
     * Sets all devices to the highest supoorted baudrate on a port
     * 
     * @param devs
     *            the list of devices, which transmission speed should be set
     * @param portName
     *            the port to use transmission on
     * 
     * @return the baudrate set to the deives
     * 
     * @throws IOException
     */
    public static Baudrate setDevicesToHighestBaudrate(final List<ReducedDeviceInformation> devs, final String portName)
            throws IOException {
        
        // The port is first brought to the start baudrate. Only after that are the devices
        // addressed to switch rates.
        initBaudrate(portName);
        
        // The rate is computed once for the whole list, so every device gets the same rate. With
        // an empty list every rate counts as supported and no device is changed.
        final Baudrate l_highestCSBBaudrate = getHighestCSBBaudrate(devs);

        for (final ReducedDeviceInformation l_reducedDeviceInformation : devs) {
            setBaudrate(portName, l_reducedDeviceInformation, l_highestCSBBaudrate);
        }

        return l_highestCSBBaudrate;
    }

    /**
     * Only the four CSB rates map across. Any other Baudrate throws IllegalArgumentException.
     */
    private static CSBBaudrate convertBaudrate(final Baudrate baudrate) {
        CSBBaudrate l_baudrate = null;

        switch (baudrate) {
        case _115200:
            l_baudrate = CSBBaudrate._115k2;
            break;
        case _19200:
            l_baudrate = CSBBaudrate._19k2;
            break;
        case _38400:
            l_baudrate = CSBBaudrate._38k4;
            break;
        case _57600:
            l_baudrate = CSBBaudrate._57k6;
            break;
        default:
            throw new IllegalArgumentException(
                    "Only one of these baudrates are supported in CSB: 115200Baud, 57600Baud, 38400Baud, 19200Baud.");
        }

        return l_baudrate;
    }

    /**
     * This is the inverse of the mapping above. It throws for any CSBBaudrate constant outside the
     * four known rates.
     */
    private static Baudrate convertBaudrate(final CSBBaudrate baudrate) {
        Baudrate l_baudrate = null;

        switch (baudrate) {
        case _115k2:
            l_baudrate = Baudrate._115200;
            break;
        case _19k2:
            l_baudrate = Baudrate._19200;
            break;
        case _38k4:
            l_baudrate = Baudrate._38400;
            break;
        case _57k6:
            l_baudrate = Baudrate._57600;
            break;
        default:
            throw new IllegalArgumentException(
                    "Only one of these baudrates are supported in CSB: 115200Baud, 57600Baud, 38400Baud, 19200Baud.");
        }

        return l_baudrate;
    }

    /**
     * Returns the highest baudrate supported by all devices
     * 
     * @param deviceInfos
     *            the information about the devices
     * @return the highest baudrate possible, 19200 if no higher one is
     *         supported by all devices
     */
    public static Baudrate getHighestCSBBaudrate(final List<ReducedDeviceInformation> deviceInfos) {
        Baudrate l_ret = Baudrate._19200;

        // The result depends on the declaration order of CSBBaudrate, because compareTo compares
        // enum ordinals. A rate supported by every device replaces the current one only if it is
        // declared before it. The earliest-declared supported constant that comes before _19k2
        // therefore wins. 19200 is the fallback when none does.
        for (final CSBBaudrate l_rates : CSBBaudrate.values()) {
            if (isBaudrateSupported(deviceInfos, l_rates)) {
                if (l_rates.compareTo(convertBaudrate(l_ret)) < 0) {
                    l_ret = convertBaudrate(l_rates);
                }
            }
        }

        return l_ret;
    }

    private static boolean isBaudrateSupported(final List<ReducedDeviceInformation> deviceInfos, final CSBBaudrate baud) {
        boolean l_isBaudrateSupported = true;

        // All devices must support the rate; one refusal ends the scan. An empty list counts as
        // supported.
        for (final ReducedDeviceInformation l_reducedDeviceInformation : deviceInfos) {
            final boolean l_baudrateSupported = l_reducedDeviceInformation.isBaudrateSupported(baud);
            if (!l_baudrateSupported) {
                l_isBaudrateSupported = false;
                break;
            }
        }

        return l_isBaudrateSupported;
    }

    /**
     * Changes the baudrate of the communication with the device
     * 
     * @param portName
     *            the port to use communication on
     * @param deviceInfo
     *            the device to change the baudrate for
     * @param baudrate
     *            the baudrate to transmit with, one of (115200, 57600, 38400,
     *            19200)
     * @throws IOException
     */
    public static void setBaudrate(final String portName, final ReducedDeviceInformation deviceInfo,
            final Baudrate baudrate) throws IOException {

        Assert.evalAssertion(deviceInfo != null, "deviceInfo cannot be null");
        Assert.evalAssertion(
                (baudrate == Baudrate._115200) || (baudrate == Baudrate._57600) || (baudrate == Baudrate._38400)
                        || (baudrate == Baudrate._19200), "Baudrate must be one of (115200, 57600, 38400, 19200)");

        // This switch gives the same mapping as convertBaudrate(Baudrate).
        CSBBaudrate l_baud = CSBBaudrate._19k2;
        switch (baudrate) {
        case _19200:
            l_baud = CSBBaudrate._19k2;
            break;
        case _38400:
            l_baud = CSBBaudrate._38k4;
            break;
        case _57600:
            l_baud = CSBBaudrate._57k6;
            break;
        case _115200:
            l_baud = CSBBaudrate._115k2;
            break;
        default:
            break;
        }

        // Unlike reset and setNewBusAddress, this call addresses the device by its slave address,
        // narrowed to short.
        CSBUtility.setBaudrate((short) deviceInfo.getSlaveAddress(), l_baud, portName);
    }

    /**
     * Searches all available devices on a port and initializes the
     * transmissionspeed at the start baudrate
     * 
     * @param portName
     *            the port to check
     * @throws IOException
     */
    public static void initBaudrate(final String portName) throws IOException {
        CSBUtility.initBaudRate(portName);
    }
}
