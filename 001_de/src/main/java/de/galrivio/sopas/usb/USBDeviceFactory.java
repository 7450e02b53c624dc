package de.galrivio.sopas.usb;

import de.galrivio.sopas.utils.Assert;

/**
 * <p>
 * Factory class to create instance of <code>USBDeviceStandard</code> or <code>USBDeviceAndroid</code>
 * objects.
 * </p>
 * <p>
 * This is a singleton class, implemented with the enum singleton pattern.
 * </p>
 * <p>
 * The <code>USBDeviceFactory</code> is used to create USB devices from a Java Application. Java
 * uses the SopasUSB library unter the hood.
 * </p>
 */
public enum USBDeviceFactory {

    /**
     * Singleton instance.
     */
    INSTANCE;

    /**
     * The platform on which the device should run.
     * If the creation of a non Android device is required, the default value of NULL must be left.
     */
    private String m_platform  = null;

    /**
     * The USB manager used on Android.
     */
    private Object m_usbManager = null;

    /**
     * Create an android or normal USB device depending on the platform attribute.
     * 
     * @return The USB device created.
     */
    public IUSBDevice createUSBDevice() {
        IUSBDevice result = null;

        // The comparison trims and ignores case, so " android " selects Android. Null or any other
        // value gives the standard device.
        if ((m_platform != null) && "Android".equalsIgnoreCase(m_platform.trim())) {
            if (m_usbManager != null) {
                result = new USBDeviceAndroid(m_usbManager);
            } else {
                // If the assertion call returns, result is still null and the caller receives
                // null.
                Assert.evalAssertion(false, "For Android, the USB manager must be set in the USBDeviceFactory.!");
            }
        } else {
            // The first instantiation runs the USBDeviceStandard static initialiser, which loads
            // the native library. A missing library fails here with UnsatisfiedLinkError.
            result = new USBDeviceStandard();
        }
        return result;
    }

    /**
     * Set the platform for which the USB device should be created.
     * 
     * @param platform The platform for which the USB devices should be creates.
     */
    public void setPlatform(String platform) {
        // INSTANCE is shared process-wide, so this setting applies to every later createUSBDevice
        // call.
        this.m_platform = platform;
    }
    
    /**
     * Set the USB manager which should be used on Android. This attribute
     * is only required when the <code>createUSBDevice()</code> and <code>setPlatform()</code>
     * is called.
     * 
     * @param usbManager The usb manager to use.
     */
    public void setUsbManager(Object usbManager) {
        this.m_usbManager = usbManager;
    }
}
