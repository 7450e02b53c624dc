/*
 * Reads seven identification variables from a Device and caches them as strings for plain getters.
 * The constructor calls update() once, so an instance holds values as soon as it exists; later
 * device changes are seen only after another update(). All reads run in a fixed order inside one
 * try block, so the first failure stops the rest. Fields read before it hold new values, while
 * fields after it keep their previous values, which are null if no read has succeeded yet.
 */
package de.galrivio.svs.api.internal.diagnostics;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.diagnostics.IDeviceInformation;
import de.galrivio.svs.api.internal.Device;

import java.util.logging.Logger;

public class DeviceInformation implements IDeviceInformation {

	private static final Logger LOGGER = Logger.getLogger(DeviceInformation.class.getName());

	/**
	 * variable names
	 */
	private static final String MANUFACTURER_VAR = "Manufacturer";
	private static final String DEVICETYPE_VAR = "DeviceType";
	private static final String ORDERNUMBER_VAR = "OrderNumber";
	private static final String FIRMWARE_VERSION_VAR = "FirmwareVersion";
	private static final String DEVICE_IDENT_VAR = "DeviceIdent";
	private static final String IOCONTROLLER_VERSION_VAR = "IoControllerVersion";
	private static final String SERIAL_NUMBER_VAR = "SerialNumber";

	private Device m_device;

	private String m_manufacturer;
	private String m_deviceType;
	private String m_orderNumber;
	private String m_firmwareVersion;
	private String m_ioControllerVersion;
	private String m_serialNumber;
	private String m_deviceIdentName;
	private String m_deviceIdentVersion;
	
	public DeviceInformation(Device device) {
		m_device = device;

		update();
	}
	
	@Override
	public void update() {
		try {
			IDAVariable variable;
			variable = m_device.getVariable(MANUFACTURER_VAR);
			m_manufacturer = variable.read().getString();

			variable = m_device.getVariable(DEVICETYPE_VAR);
			m_deviceType = variable.read().getString();

			variable = m_device.getVariable(ORDERNUMBER_VAR);
			m_orderNumber = variable.read().getString();

			variable = m_device.getVariable(FIRMWARE_VERSION_VAR);
			m_firmwareVersion = variable.read().getString();

			variable = m_device.getVariable(DEVICE_IDENT_VAR);
			// DeviceIdent is a structured value read twice, once per child, so Name and Version
			// come from separate reads of the device.
			m_deviceIdentName = variable.read().getChild("Name").getString();
			m_deviceIdentVersion = variable.read().getChild("Version").getString();

			variable = m_device.getVariable(IOCONTROLLER_VERSION_VAR);
			m_ioControllerVersion = variable.read().getString();

			variable = m_device.getVariable(SERIAL_NUMBER_VAR);
			m_serialNumber = variable.read().getString();
		} catch (DAInvalidTypeException e) {
			LOGGER.severe("Could not read data information from device: "
					+ e.getMessage());
		} catch (DAException e) {
			LOGGER.severe("Could not read data information from device: "
					+ e.getMessage());
		}
	}

	@Override
	public String getManufacturer() {
		return m_manufacturer;
	}

	@Override
	public String getDeviceType() {
		return m_deviceType;
	}

	@Override
	public String getOrderNumber() {
		return m_orderNumber;
	}

	@Override
	public String getFirmwareVersion() {
		return m_firmwareVersion;
	}

	@Override
	public String getDeviceIdentName() {
		return m_deviceIdentName;
	}

	@Override
	public String getDeviceIdentVersion() {
		return m_deviceIdentVersion;
	}

	@Override
	public String getIoControllerVersion() {
		return m_ioControllerVersion;
	}

	@Override
	public String getSerialNumber() {
		return m_serialNumber;
	}
}
