package de.galrivio.iolink.communication.silink.driver;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.DeviceType;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The D2xxIdentifier class to find all connected SiLink-Boxes using D2xx.
 * 
 * <b>Note: </b> This class does not implement equals(); identifiers are compared by instance.
 */
public class D2xxIdentifier {
			
	static {
		// The native library must load before any ftd2xx call. Class initialization fails if it
		// cannot be found.
		System.loadLibrary("ftd2xx");
	}
	
	/** The Logger object. */
	private static final Logger LOG = Logger.getLogger(D2xxIdentifier.class.getName());
	/** The iolbox description. */
	private static final String IOLBOX_DESCRIPTION = "IOL-Box";
	/** The iolbox manufacturer. */
	private static final String IOLBOX_MANUFACTURER = "SICK";
	
	/** The serial number of the IOLinkBox. Each IO-Link-Box has an unique serial number. */
	private final String m_serialNumber;

	/**
	 * Find and return a list of all connected IOLink-Boxes.
	 * 
	 * @return The serial numbers of all connected IOLink-Boxes
	 */
	public static List<String> findD2xxBoxes()
	{
		// Enumeration errors are only logged, so the result may be empty but is never null.
		List<String> l_identifiers = new ArrayList<String>();

		try {
			List<Device> iolBoxes = getIOLinkBoxes();

			for (Device d : iolBoxes) {
				try {
					DeviceDescriptor l_deviceDescriptor = d.getDeviceDescriptor();
					String l_serialNumber = l_deviceDescriptor.getSerialNumber();
					l_identifiers.add(l_serialNumber);
				}
				
				catch (FTD2xxException e) {
					// A box whose descriptor cannot be read is skipped, and the rest are still
					// listed.
					LOG.log(Level.SEVERE, "Cannot read DeviceDescriptor from SiLink-Box.", e);
				}
			}
		} 
		
		catch (FTD2xxException e) {
			LOG.log(Level.WARNING, "Error enumerating devices.", e);
		}
		
		return l_identifiers;
	}

	/**
	 * Lists all FTDI devices and returns those which are IOLink-Boxes.
	 *
	 * @return A list of Device objects for any SiLink devices that were found
	 *
	 * @throws FTD2xxException If devices could not be enumerated
	 */
	private static List<Device> getIOLinkBoxes() throws FTD2xxException {
		List<Device> l_ioLinkBoxes = new ArrayList<Device>();

		for (Device d : Service.listDevices()) {
			if (isIOLinkBox(d)) {
				l_ioLinkBoxes.add(d);
			}
		}

		return l_ioLinkBoxes;
	}
	
	/**
	 * Checks if is IOLink-Box.
	 *
	 * @param device the device
	 *
	 * @return true, if contains IOLink-Box
	 */
	private static boolean isIOLinkBox(Device device) {
		// Only FT232R devices are considered, and they are checked before any descriptor is read.
		if (device.getType() != DeviceType.FT_DEVICE_232R) {
			return false;
		}
		
		try {
			// Description and manufacturer must both match exactly, case included. A descriptor
			// error counts as not a box.
			DeviceDescriptor l_deviceDescriptor = device.getDeviceDescriptor();

			//Check for IOL-Box
			if (!l_deviceDescriptor.getProductDescription().equals(IOLBOX_DESCRIPTION)) {
				return false;
			}
			
			//Check for SICK
			if (!l_deviceDescriptor.getManufacturer().equals(IOLBOX_MANUFACTURER)) {
				return false;
			}
			
			return true;
		} 
		
		catch (IllegalStateException e) {
			LOG.log(Level.INFO, "Error obtaining DeviceDescriptor", e);
		}
		
		catch (FTD2xxException e) {
			LOG.log(Level.INFO, "Error obtaining DeviceDescriptor", e);
		}

		return false;
	}
	
	/**
	 * Default constructor.
	 * 
	 * @param serialNumber
	 *        The serial number of the connected FTDI device
	 */
	public D2xxIdentifier(String serialNumber) {
		m_serialNumber = serialNumber;
	}

	/**
	 * Get the Device object from the D2xx library using the serial number of this identifier.
	 *
	 * @return The IOLinkBox device, or null if none matches
	 *
	 * @throws DriverException if an error occurs finding the device
	 */
	Device getDevice() throws DriverException {
		try {
			List<Device> l_boxes = getIOLinkBoxes();

			for (Device d : l_boxes) {		
				// The first box with a matching serial wins. A descriptor error aborts the whole
				// search.
				if (d.getDeviceDescriptor().getSerialNumber().equals(m_serialNumber)) {
					return d;
				}
			}
		} 
		
		catch (FTD2xxException e) {
			// No toString is defined here, so the message shows the default object text.
			throw new DriverException("Error finding IOLinkBox: " + this, e);
		}

		// open() turns this null into a DriverException.
		return null;
	}

	/**
	 * @return The serial string from an unique FTDI device.
	 */
	public String getSerialNumber() {
		return m_serialNumber;
	}

}
