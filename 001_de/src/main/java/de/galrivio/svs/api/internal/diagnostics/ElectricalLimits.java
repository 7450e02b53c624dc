/*
 * Caches four electrical limit values read from one structured device variable and returns them
 * through getters. update() reads the variable once and takes all four children from that single
 * node. The constructor does not call it, so every field reads 0 until an owner such as
 * DeviceStatus does. The operating-voltage getters ignore the read fields and derive their limits
 * from a fixed 24 V nominal value.
 */
package de.galrivio.svs.api.internal.diagnostics;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.diagnostics.IElectricalLimits;
import de.galrivio.svs.api.internal.Device;

import java.util.logging.Logger;

/**
 * Implementation to retrieve values in regard of electrical limits.
 */
public class ElectricalLimits implements IElectricalLimits {

	private static final Logger LOGGER = Logger.getLogger(ElectricalLimits.class
			.getName());

	/**
	 * Variable names
	 */
	private static final String ELECTRICAL_LIMITS_VAR_REF = "ElectricalLimits";
	private static final String MIN_ALLOWED_LED_CURRENT = "MinAllowedLEDsCurrent";
	private static final String MAX_ALLOWED_LED_CURRENT = "MaxAllowedLEDsCurrent";
	private static final String MIN_ALLOWED_OPERATING_VOLTAGE = "MinAllowedOpVoltage";
	private static final String MAX_ALLOWED_OPERATING_VOLTAGE = "MaxAllowedOpVoltage";

	private Device m_device;

	private float m_minAllowedLEDsCurrent;
	private float m_maxAllowedLEDsCurrent;
	private float m_minAllowedOpVoltage;
	private float m_maxAllowedOpVoltage;

	/**
	 * Constructor
	 * 
	 * @param device
	 */
	public ElectricalLimits(Device device) {
		m_device = device;
	}

	/**
	 * Updates the values read from the device.
	 */
	public void update() {
		try {
			// While disconnected, update() leaves every field unchanged.
			if (m_device.isConnected()) {
				IDAVariable l_var = m_device.getVariable(ELECTRICAL_LIMITS_VAR_REF);
				// A single read gives one snapshot from which all four children are taken.
				IDANode l_node = l_var.read();

				m_minAllowedLEDsCurrent = l_node.getChild(
						MIN_ALLOWED_LED_CURRENT).getNumber().floatValue();
				m_maxAllowedLEDsCurrent = l_node.getChild(
						MAX_ALLOWED_LED_CURRENT).getNumber().floatValue();
				m_minAllowedOpVoltage = l_node.getChild(
						MIN_ALLOWED_OPERATING_VOLTAGE).getNumber().floatValue();
				m_maxAllowedOpVoltage = l_node.getChild(
						MAX_ALLOWED_OPERATING_VOLTAGE).getNumber().floatValue();
			}
		} catch (DAInvalidTypeException e) {
			LOGGER.severe("Could not read electrical limits from device: "
					+ e.getMessage());
		} catch (DAException e) {
			LOGGER.severe("Could not read electrical limits from device: "
					+ e.getMessage());
		}
	}

	@Override
	public float getMinAllowedLEDsCurrent() {
		return m_minAllowedLEDsCurrent;
	}

	@Override
	public float getMaxAllowedLEDsCurrent() {
		return m_maxAllowedLEDsCurrent;
	}

	@Override
	public float getMinAllowedOpVoltage() {
		final float OPTIMAL_OPERATING_VOLTAGE = 24;	// [V]
		final float NEG_TOLERANCE = (float)0.3;
		
		// 24 - 0.3 * 24 gives about 16.8 V in float arithmetic, whatever update() read.
		return OPTIMAL_OPERATING_VOLTAGE - NEG_TOLERANCE*OPTIMAL_OPERATING_VOLTAGE;
	}

	@Override
	public float getMaxAllowedOpVoltage() {
		final float OPTIMAL_OPERATING_VOLTAGE = 24;	// [V]
		final float POS_TOLERANCE = (float)0.2;
		
		// 24 + 0.2 * 24 gives about 28.8 V, whatever update() read.
		return OPTIMAL_OPERATING_VOLTAGE + POS_TOLERANCE*OPTIMAL_OPERATING_VOLTAGE;
	}

}
