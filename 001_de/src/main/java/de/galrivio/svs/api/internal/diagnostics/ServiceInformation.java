/*
 * Caches the power-on count, daily operating hours and total operating hours read from three
 * device variables. The constructor runs update() once, and later device changes appear only after
 * another update(). The reads run in that order inside one try block, so a failure stops the
 * remaining reads and leaves those fields at their earlier values, 0 if never read.
 */
package de.galrivio.svs.api.internal.diagnostics;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.diagnostics.IServiceInformation;
import de.galrivio.svs.api.internal.Device;

import java.util.logging.Logger;

public class ServiceInformation implements IServiceInformation {

	private static final Logger LOGGER = Logger.getLogger(ServiceInformation.class.getName());

	/**
	 * variable names
	 */
	private static final String POWERONCOUNT_VAR = "PowerOnCnt";
	private static final String DAILYOPHOURS_VAR = "DailyOpHours";
	private static final String OPHOURS_VAR = "OpHours";

	private long m_powerOnCounter;
	private float m_dailyOpHours;
	private float m_operatingHours;

	private Device m_device;

	public ServiceInformation(Device device) {
		m_device = device;

		update();
	}

	@Override
	public void update() {
		try {
			IDAVariable variable;
			variable = m_device.getVariable(POWERONCOUNT_VAR);
			// The count is kept as a long, while both hour values are narrowed to float.
			m_powerOnCounter = variable.read().getNumber().longValue();

			variable = m_device.getVariable(DAILYOPHOURS_VAR);
			m_dailyOpHours = variable.read().getNumber().floatValue();

			variable = m_device.getVariable(OPHOURS_VAR);
			m_operatingHours = variable.read().getNumber().floatValue();
		} catch (DAInvalidTypeException e) {
			LOGGER.severe("Could not update values (invalid type exception): "
					+ e.getMessage());
		} catch (DAException e) {
			LOGGER.severe("Could not update values: " + e.getMessage());
		}
	}

	/**
	 * Getters return cached values without contacting the device.
	 */
	@Override
	public long getNumberOfPowerOnCycles() {
		return m_powerOnCounter;
	}

	@Override
	public float getDailyOperatingHours() {
		return m_dailyOpHours;
	}

	@Override
	public float getOperatingHours() {
		return m_operatingHours;
	}

}
