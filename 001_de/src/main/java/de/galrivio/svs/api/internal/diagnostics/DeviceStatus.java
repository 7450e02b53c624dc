/*
 * Gives a device's status. Illumination state and temperature level are read on demand, while
 * electrical limits and electrical monitoring live in sub-objects that share the same Device. The
 * constructor casts the IDevice to Device, builds three sub-objects, then calls update() once to
 * fill the cached values. Each read here is skipped while the device is disconnected, so the value
 * from the last successful read is returned instead (false or null before any read).
 */
package de.galrivio.svs.api.internal.diagnostics;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.diagnostics.IDeviceStatus;
import de.galrivio.svs.api.diagnostics.IElectricalLimits;
import de.galrivio.svs.api.diagnostics.IElectricalMonitoring;
import de.galrivio.svs.api.diagnostics.IIOMonitoring;
import de.galrivio.svs.api.internal.Device;

import java.util.logging.Logger;

/**
 * Retrieves the status from the device.  
 *
 */
public class DeviceStatus implements IDeviceStatus {

	private static final Logger LOGGER = Logger.getLogger(DeviceStatus.class.getName());
	
	private static final String ILLUMINATION_ACTIVE = "illuminationActive";
	private static final String TEMP_LEVEL = "TempLevel";

	private Device m_device;
	
	private boolean m_illuminationActive;
	private String m_temperatureLevel;
	
	private IElectricalLimits m_electricalLimits;
	private IElectricalMonitoring m_electricalMonitoring;
	private IIOMonitoring m_ioMonitoring;

	/**
	 * Constructor
	 * 
	 * @param device to read status from
	 */
	public DeviceStatus( IDevice device ) {
		// An IDevice that is not a Device fails here with a ClassCastException.
		m_device = (Device) device;
		m_electricalLimits = new ElectricalLimits(m_device);
		m_electricalMonitoring = new ElectricalMonitoring(m_device);
		m_ioMonitoring = new IOMonitoring(m_device);

		update();
	}
	
	/**
	 * Performs an update of all values.
	 */
	private void update() {
		// IOMonitoring is not refreshed because it caches nothing and reads the device on every
		// call.
		updateIlluminationActiveValue();
		updateTemperatureLevelValue();
		((ElectricalLimits)m_electricalLimits).update();
		((ElectricalMonitoring)m_electricalMonitoring).update();
	}

	@Override
	public boolean checkIfIlluminationIsActive() {
		// Gives the same result as readIfIlluminationIsActive, including its fresh read.
		return readIfIlluminationIsActive();
	}

	@Override
	public boolean readIfIlluminationIsActive() {
		updateIlluminationActiveValue();
		return m_illuminationActive;
	}

	private void updateIlluminationActiveValue() {
		if( m_device.isConnected() ) {
			try {
				IDAVariable idaVariable = m_device.getVariable(ILLUMINATION_ACTIVE);
				m_illuminationActive = idaVariable.read().getBoolean();
			} catch (DAException e) {
				LOGGER.severe("Could not read illumation status from device: "
						+ e.getMessage());
			}
		}
	}

	@Override
	public String readTemperatureLevel() {
		updateTemperatureLevelValue();

		// Matching ignores case and yields one of four fixed strings: a label "warning" becomes
		// "WARNING", while null or any other label becomes "INVALID".
		if( "GOOD".equalsIgnoreCase(m_temperatureLevel)) {
			return "GOOD";
		} else if( "WARNING".equalsIgnoreCase(m_temperatureLevel) ) {
			return "WARNING";
		} else if( "ERROR".equalsIgnoreCase(m_temperatureLevel) ) {
			return "ERROR";
		} else {
			return "INVALID";
		}
	}
	
	private void updateTemperatureLevelValue() {
		if( m_device.isConnected() ) {
			try {
				IDAVariable idaVariable = m_device.getVariable(TEMP_LEVEL);
				// The variable is a choice; its label text is stored, not its numeric value.
				m_temperatureLevel = idaVariable.read().getChoice().getLabel();
			} catch (DAException e) {
				LOGGER.severe("Could not read temperature level from device: "
						+ e.getMessage());
			}
		}
	}

	@Override
	public IElectricalLimits getElectricalLimits() {
		return this.m_electricalLimits;
	}

	@Override
	public IElectricalMonitoring getElectricalMonitoring() {
		return this.m_electricalMonitoring;
	}
	
	@Override
	public IIOMonitoring getIOMonitoring() {
		return this.m_ioMonitoring;
	}
}
