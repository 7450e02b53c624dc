package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.usb.USBDeviceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * USB device scanner, which is responsible for searching or enumerating SOPAS USB devices
 * 
 */
public class USBScanner {

	private static final Logger LOG = Logger.getLogger(USBScanner.class.getName());
	
	/** mapping of USB devices serial numbers by USB device path */
	private static final Map<String, String> USB_DEVICE_SERIALNUMBER_MAP = Collections.synchronizedMap(new HashMap<String, String>());
	/** mapping of USB devices manufacturer names by USB device path */
	private static final Map<String, String> USB_DEVICE_MANUFACTURER_MAP = Collections.synchronizedMap(new HashMap<String, String>());
	/** mapping of USB devices product names by USB device path */
	private static final Map<String, String> USB_DEVICE_NAME_MAP = Collections.synchronizedMap(new HashMap<String, String>());
	/** mapping of USB devices speed string by USB device path */
	private static final Map<String, String> USB_DEVICE_SPEED_MAP = Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * Scan all installed USB devices and return the device paths of SOPAS devices.
	 * 
	 * @return List of USB device paths (=strings), empty if the scan fails.
	 */
	public static List<String> getUSBDevicePaths(){
		List<String> l_result;
		try{
			// A new device object is created just for enumeration. Any exception, a missing native
			// USB library, or no list from the device gives an empty list, which callers cannot tell
			// apart from finding no devices.
			l_result = USBDeviceFactory.INSTANCE.createUSBDevice().getSopasUsbDevicePaths();
			if (l_result == null) {
				l_result = new ArrayList<String>();
			}
		} catch (final Exception | LinkageError e){
			LOG.log(Level.WARNING, "Can't get the SOPAS USB device path list.");
			// we simply return a empty list...
			
			l_result = new ArrayList<String>();
		}
		
		return l_result;
	}
	
	/**
	 * Add a USB device serial number for a specific USB device path.
	 * 
	 * @param devicePath
	 * @param serialNumber
	 */
	public static void addUsbDeviceSerialNumber(String devicePath, String serialNumber) {
		// A later connect on the same path overwrites the earlier value; the same applies to the
		// other add methods.
		USB_DEVICE_SERIALNUMBER_MAP.put(devicePath, serialNumber);
	}
	
	/**
	 * Get a USB device serial number for a specific USB device path.
	 * 
	 * @param devicePath
	 * @return seial number as a string
	 */
	public static String getUsbDeviceSerialNumber(String devicePath) {
		// Returns null for a path no connection has recorded; the same applies to the other
		// getters.
		return USB_DEVICE_SERIALNUMBER_MAP.get(devicePath);
	}

	/**
	 * Add a USB device product name for a specific USB device path.
	 * 
	 * @param devicePath
	 * @param productName
	 */
	public static void addUsbDeviceProductName(String devicePath, String productName) {
		USB_DEVICE_NAME_MAP.put(devicePath, productName);
	}
	
	/**
     * Get a USB device product name for a specific USB device path.
	 * 
	 * @param devicePath
	 * @return the product name as a string
	 */
	public static String getUsbDeviceProductName(String devicePath) {
		return USB_DEVICE_NAME_MAP.get(devicePath);
	}

	/**
	 * Add a USB device manufacturer name for a specific USB device path.
	 * 
	 * @param devicePath
	 * @param manufacturer
	 */
	public static void addUsbDeviceManufacturer(String devicePath, String manufacturer) {
		USB_DEVICE_MANUFACTURER_MAP.put(devicePath, manufacturer);
	}
	
	/**
     * Get a USB device manufacturer name for a specific USB device path.
	 * 
	 * @param devicePath
	 * @return the manufacturer name as a string
	 */
	public static String getUsbDeviceManufacturer(String devicePath) {
		return USB_DEVICE_MANUFACTURER_MAP.get(devicePath);
	}

	/**
	 * Add a USB device speed for a specific USB device path.
	 * 
	 * @param devicePath
	 * @param deviceSpeed
	 */
	public static void addUsbDeviceSpeed(String devicePath, String deviceSpeed) {
		USB_DEVICE_SPEED_MAP.put(devicePath, deviceSpeed);
	}
	
	/**
	 * Get a USB device speed for a specific USB device path.
	 * 
	 * @param devicePath
	 * @return device speed as a string
	 */
	public static String getUsbDeviceSpeed(String devicePath) {
		return USB_DEVICE_SPEED_MAP.get(devicePath);
	}
}
