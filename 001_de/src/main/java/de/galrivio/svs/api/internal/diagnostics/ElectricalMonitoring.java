/*
 * Caches the present LED current, the operating voltage and the lowest and highest voltages seen,
 * all taken from one structured device variable. update() reads that node once per call and does
 * nothing while the device is disconnected. The constructor does not run it, so values stay 0
 * until it is called; DeviceStatus calls it once during its own construction. Getters return the
 * cached floats without contacting the device.
 */
package de.galrivio.svs.api.internal.diagnostics;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.diagnostics.IElectricalMonitoring;
import de.galrivio.svs.api.internal.Device;

import java.util.logging.Logger;

/**
 * Implementation to retrieve current values of LED current, operating voltage and the lowest/highest occurred voltage
 */
public class ElectricalMonitoring implements IElectricalMonitoring {

	private static final Logger LOGGER = Logger.getLogger(ElectricalMonitoring.class.getName());

	/** variable names */
	private static final String ELECTRICAL_MONITORING_VAR_REF = "ElectricalMonitoring";
	private static final String LED_CURRENT = "LEDsCurrent";
	private static final String OPERATING_VOLTAGE = "OperationVoltage";
	private static final String MINIMAL_OCCURRED_OPERATING_VOLTAGE = "MinimalVoltage";
	private static final String MAXIMAL_OCCURRED_OPERATING_VOLTAGE = "MaximalVoltage";

	private Device m_device;

	private float m_currentLEDcurrent;
	private float m_operatingVoltage;
	private float m_minOccurredOpVoltage;
	private float m_maxOccurredOpVoltage;

	/**
	 * Constructor
	 * 
	 * @param device
	 */
	public ElectricalMonitoring(Device device) {
		m_device = device;
	}

	@Override
	public void update() {
		try {
			if (m_device.isConnected()) {
				IDAVariable l_var = m_device.getVariable(ELECTRICAL_MONITORING_VAR_REF);
				IDANode l_node = l_var.read();

				// Children are taken in order, each narrowed to float. If one fails, earlier
				// fields keep their new values and later ones keep their old values.
				m_currentLEDcurrent = l_node.getChild(LED_CURRENT).getNumber().floatValue();
				m_operatingVoltage = l_node.getChild(OPERATING_VOLTAGE).getNumber().floatValue();
				m_minOccurredOpVoltage = l_node.getChild(MINIMAL_OCCURRED_OPERATING_VOLTAGE).getNumber().floatValue();
				m_maxOccurredOpVoltage = l_node.getChild(MAXIMAL_OCCURRED_OPERATING_VOLTAGE).getNumber().floatValue();
			}
		} catch (DAInvalidTypeException e) {
			LOGGER.severe("Could not update values (invalid type exception): "
					+ e.getMessage());
		} catch (DAException e) {
			LOGGER.severe("Could not update values: " + e.getMessage());
		}
	}

	@Override
	public float getLEDsCurrent() {
		return m_currentLEDcurrent;
	}

	@Override
	public float getOperatingVoltage() {
		return m_operatingVoltage;
	}

	@Override
	public float getMinimalVoltage() {
		return m_minOccurredOpVoltage;
	}

	@Override
	public float getMaximalVoltage() {
		return m_maxOccurredOpVoltage;
	}

}
