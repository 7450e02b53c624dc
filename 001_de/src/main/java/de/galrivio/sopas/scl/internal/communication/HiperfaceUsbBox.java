package de.galrivio.sopas.scl.internal.communication;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceType;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Service;

import de.galrivio.hiperface.usbbox.CommLink;
import de.galrivio.hiperface.usbbox.ControlLink;
import de.galrivio.hiperface.usbbox.ICommLink;
import de.galrivio.hiperface.usbbox.IControlLink;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a HiPerFace USB-Box.
 */
public class HiperfaceUsbBox {

	private static final Logger LOG = Logger.getLogger(HiperfaceUsbBox.class.getName());

	private final Device m_commDevice;
	private final Device m_controlDevice;
	private final String m_identity;

	/**
	 * Returns a list of connected USB-boxes.
	 * @return A list of connected USB-boxes or an empty list if no UBS-boxes are connected. The list contains no duplicates.
	 */
	public static List<HiperfaceUsbBox> findBoxes() {
		try {
			List<Device> l_blankDevices = new ArrayList<Device>();
			// Only FT2232C devices are probed. Any FTD2xxException, from opening the device or
			// from reading the device descriptor, counts the device as blank.
			for (Device d : Service.listDevicesByType(DeviceType.FT_DEVICE_2232C)) {
				try {
					// Try to open the device in order to see if it is already programmed.
					d.open();
					try {
						// Read the deviceDescriptor if this fails it is not programmed
						d.getEEPROM().readDeviceDescriptor();
					} finally {
						// Closing in finally keeps the probe from leaving a device open, even when
						// reading the descriptor fails.
						d.close();
					}
				} catch (FTD2xxException e) {
					// no firmware
					l_blankDevices.add(d);
				} catch (IllegalStateException e) {
					// A device hit by a driver error is skipped. It is neither blank nor counted
					// toward a box.
					LOG.log(Level.INFO, "Connect failed due to a driver problem.", e);
				} catch (IllegalArgumentException e) {
					LOG.log(Level.INFO, "Connect failed due to a driver problem.", e);
				}
			}

			// The box is built only when exactly two blank devices are found. Index 1 becomes the
			// comm device and index 0 the control device, so the roles depend on enumeration
			// order. The identity is always "*", so findBox only matches "*".
			if (l_blankDevices.size() == 2) {
				/*
				 * Only if exactly two devices are blank, they are treated as one box.
				 */
				return Collections.singletonList(new HiperfaceUsbBox(l_blankDevices.get(1), l_blankDevices.get(0), "*") );
			}
		} catch (FTD2xxException e) {
			LOG.log(Level.INFO, "Error enumerating the FTDI devices.", e);
		} catch (IllegalArgumentException e) {
			LOG.log(Level.INFO, "Error: Illegal argument exception.", e);
		}
		// Reached when the blank count is not two or enumeration failed. The result is never null.
		return Collections.emptyList();
	}

	/**
	 * Returns a HiperfaceUSB-Box with a given identity.
	 * @param identity The identity (see {@link #getIdentity()}).
	 * @return A USB-Box with the given identity or {@code null}
	 */
	public static HiperfaceUsbBox findBox(String identity) {
		// Each call re-enumerates and re-probes every device.
		for (HiperfaceUsbBox l_box : findBoxes()) {
			if (l_box.getIdentity().equals(identity)) {
				return l_box;
			}
		}
		// Also returned for a null identity, since equals(null) is false.
		return null;
	}

	/**
	 * Create a USBBox with the two devices.
	 * @param commDevice One of the devices.
	 * @param controlDevice One of the devices.
	 * @param identity The identity of the box. Must not be {@code null}.
	 */
	private HiperfaceUsbBox(Device commDevice, Device controlDevice, String identity) {
		if (identity == null) {
			throw new IllegalArgumentException("identity must not be null.");
		}
		m_commDevice = commDevice;
		m_controlDevice = controlDevice;
		m_identity = identity;
	}

	public String getIdentity() {
		return m_identity;
	}

	/**
	 * Connects to this USB-Box using the given settings.
	 * <p>
	 * It is not checked, if the USB-Box is already opened.
	 * @param descriptionProvider The description provider.
	 * @param settings The HiPerFace settings.
	 * @param evaluateConditions Defines whether to evaluate the parameter conditions.
	 * @param fireValueChange Defines whether change events should be fired.
	 * @return A HiperfaceConnection object.
	 */
	public HiperfaceConnection<HiperfaceSettings> createConnection(DescriptionProvider descriptionProvider, HiperfaceSettings settings, boolean evaluateConditions, boolean fireValueChange) {
		// The devices are wrapped without checking whether they are already open, so a second call
		// creates a second pair of links on the same devices.
		final IControlLink l_control = new ControlLink(m_controlDevice);
		final ICommLink l_comm = new CommLink(m_commDevice);
		return new HiperfaceConnection<HiperfaceSettings>(descriptionProvider, l_comm, l_control, settings, evaluateConditions, fireValueChange);
	}


}
