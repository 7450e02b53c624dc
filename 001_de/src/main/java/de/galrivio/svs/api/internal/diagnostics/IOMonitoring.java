/*
 * Reports digital-output overload and per-pin output errors by reading device variables on every
 * call, with no cached state and no connection check. Any read failure is logged and reported as
 * true, so to the caller it looks the same as an overload or a pin error.
 */
package de.galrivio.svs.api.internal.diagnostics;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.diagnostics.IIOMonitoring;
import de.galrivio.svs.api.digitalio.DigitalIOPins;
import de.galrivio.svs.api.internal.Device;

import java.util.logging.Logger;

public class IOMonitoring implements IIOMonitoring {

	private static final Logger LOGGER = Logger.getLogger(IOMonitoring.class.getName());

	/** variable names */
	private static final String DIGITAL_OUTPUT_OVERLOAD = "doutOverload";
	private static final String DIGITAL_OUTPUT_PIN_ERROR = "doutPinError";

	private static final String INVALID_STRING = "invalid";
	
	private Device m_device;

	/**
	 * 
	 * @param device
	 */
	public IOMonitoring(Device device) {
		m_device = device;
	}

	@Override
	public boolean readDigitalOutOverload() {
		try {
			IDAVariable l_var = m_device.getVariable(DIGITAL_OUTPUT_OVERLOAD);

			// Returns the device flag directly; the fallback true below is reached only after a
			// caught exception.
			return l_var.read().getBoolean();
		} catch (DAInvalidTypeException e) {
			LOGGER.severe("Could not read digital out overload values (invalid type exception): "
					+ e.getMessage());
		} catch (DAException e) {
			LOGGER.severe("Could not read digital out overload values: "
					+ e.getMessage());
		}
		return true;
	}

	@Override
	public boolean hasOutputPinError(final DigitalIOPins pin) {
		try {
			IDAVariable l_var = m_device.getVariable(DIGITAL_OUTPUT_PIN_ERROR);

			// read out element from array
			String l_elementName = getOutputPinErrorName(pin);
			// A pin without an output mapping is reported as having an error, without the array
			// being read.
			if( l_elementName.equalsIgnoreCase(INVALID_STRING) ) return true;
			
			IDANode l_arrayNode = l_var.read();

			// The variable is an array node addressed by element name; for example, INOUT3 reads
			// the child "out3".
			return l_arrayNode.getChild(l_elementName).getBoolean();
		} catch (DAInvalidTypeException e) {
			LOGGER.severe("Could not read digital out pin error values (invalid type exception): "
					+ e.getMessage());
			return true;
		} catch (DAException e) {
			LOGGER.severe("Could not read digital out pin error values: "
					+ e.getMessage());
			return true;
		}
	}

	/**
	 * Maps the four INOUT pins to "out1" through "out4"; any other constant yields "invalid".
	 */
	private String getOutputPinErrorName( final DigitalIOPins pin ) {
		switch( pin ) {
			case INOUT1: return "out1";
			case INOUT2: return "out2";
			case INOUT3: return "out3";
			case INOUT4: return "out4";
		}
		return INVALID_STRING;
	}
}
