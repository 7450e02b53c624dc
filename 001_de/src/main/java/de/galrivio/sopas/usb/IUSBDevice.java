package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * <p>
 * Interface for classes which are implementing a connection to a USB device.
 * </p>
 */
public interface IUSBDevice {

    /**
     * The device GUID (driver class GUID) of the SOPAS USB devices.
     */
    public static final String SOPAS_USB_DRIVER_CLASS = "40f8d7c6-6856-483d-ac31-dc646ca2d89b";

    /**
     * Device GUID (driver class GUID) of the FTDI USB to serial converter.
     */
    public static final String FTDI_USB_DRIVER_CLASS  = "36fc9e60-c465-11cf-8056-444553540000";

    /**
     * Get the paths for all connected SOPAS USB devices.
     * 
     * @return The list with all connected SOPAS USB device paths.
     * @throws USBException This error is thrown if an error occurred while
     *             detecting the connected USB devices.
     */
    public List<String> getSopasUsbDevicePaths() throws USBException;

    /**
     * Test if this USB device is connected and open.
     * 
     * @return True if the device is open and both I/O streams are available.
     */
    public boolean isConnected();

    /**
     * Get the stream that can be used to write data to the USB device.
     * 
     * @return The stream used to write data to the device.
     */
    public OutputStream getOutputStream();

    /**
     * Get the stream that can be used to read data from the USB device.
     * 
     * @return The stream used to read data from the device.
     */
    public InputStream getInputStream();

    /**
     * Get the path of the currently connected USB device.
     * 
     * @return The USB device path.
     */
    public String getUSBDevicePath();

    /**
     * Get the manufacturer of the USB device.
     * 
     * @return The manufacturer of the USB device.
     */
    public String getDeviceManufacturer();

    /**
     * Get the product name of the USB device.
     * 
     * @return The product name of the USB device.
     */
    public String getDeviceProductName();

    /**
     * Get the serial number of the USB device.
     * 
     * @return The serial number of the USB device.
     */
    public String getDeviceSerialNumber();

    /**
     * Get the speed of the USB device. A Full Speed USB device is slower than a
     * High Speed USB device.
     * 
     * @return The speed of the USB device.
     */
    public String getDeviceSpeed();

    /**
     * Open the first SOPAS USB device connected to this host.
     * 
     * @param isCola2 This parameter indicates whether the CoLa 2 protocol is
     *            used on the connection.
     * @return Returns true if the SOPAS USB device was opened successfully.
     * @throws IOException This is thrown if a general error happens during this
     *             method. See the error message for details.
     */
    public boolean open(boolean isCola2) throws IOException;

    /**
     * Open the USB device with the specified path. <BR>
     * This path can be obtained for example by using the
     * {@link #getSopasUsbDevicePaths()} method.
     * 
     * @param usbDevicePath This is the path under which the USB device is
     *            reachable.
     * @param isCola2 This parameter indicates whether the CoLa 2 protocol is
     *            used on the connection.
     * @return Returns true if the USB device was opened successfully.
     * @throws IOException This is thrown if a general error happens during this
     *             method. See the error message for details.
     */
    public boolean open(String usbDevicePath, boolean isCola2) throws IOException;

    /**
     * Open the first SOPAS USB device connected to this host with the specified
     * pipe policies.
     * 
     * @param inputPipePolicies This parameter specifies the input pipe policies
     *            of the input (read) End Point pipe. May be NULL.
     * @param outputPipePolicies This parameter specifies the output pipe policy
     *            of the output (write) End Point pipe. May be NULL.
     * @param isCola2 This parameter indicates whether the CoLa 2 protocol is
     *            used on the connection.
     * @return Returns true if the USB device was opened successfully.
     * @throws IOException This is thrown if a general error happens during this
     *             method. See the error message for details.
     */
    public boolean open(USBPipePolicies inputPipePolicies, USBPipePolicies outputPipePolicies,
                        boolean isCola2) throws IOException;

    /**
     * Open the USB device with the specified handle with the specified pipe
     * policies.
     * 
     * @param usbDevicePath This is the handle under which the USB device is
     *            reachable.
     * @param inputPipePolicies This parameter specifies the input pipe policy
     *            of the InputEndPoint pipe. May be NULL.
     * @param outputPipePolicies This parameter specifies the output pipe policy
     *            of the OutputEndPoint pipe. May be NULL.
     * @param isCola2 This parameter indicates whether the CoLa 2 protocol is
     *            used on the connection.
     * @return Returns true if the USB device was opened successfully.
     * @throws IOException This is thrown if the USB device could not be opened.
     */
    public boolean open(String usbDevicePath, USBPipePolicies inputPipePolicies,
                        USBPipePolicies outputPipePolicies, boolean isCola2)
                                                                                   throws IOException;

    /**
     * Close the connection to this USB device.
     * 
     * @throws IOException This error is thrown if the USB device connection
     *             could not be closed.
     */
    public void close() throws IOException;

}
