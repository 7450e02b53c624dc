/*
 * Wraps the device variables that drive Cartesian data reduction (AG) behind typed getters and
 * setters. Each setter builds a value node for one named variable and writes it to the device, and
 * each getter reads one variable and returns a sentinel (NaN or -1) when the read fails. Enabling
 * or disabling writes the flag and then blocks in the shared ApplyParametersHelper, while the
 * volume and grid values only take effect through applySettings(). Sensor mounting is written only
 * while reduction reads back as enabled.
 */
package de.galrivio.svs.api.internal.ag;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.ag.ICartesianReduction;
import de.galrivio.svs.api.ag.ISensorMounting;
import de.galrivio.svs.api.internal.ApplyParametersHelper;

import java.util.logging.Logger;

public class CartesianReduction implements ICartesianReduction
{
	// Names of the Cartesian data reduction device variables
	private static final String ENABLE_CARTESIAN = "enableCartesian";
	/**
	 * The Z limits of the volume of interest are stored in the variables hMin and hMax, so
	 * readVOIZMin/Max and setVOIZMin/Max use these names.
	 */
	private static final String CARTESIAN_X_MIN  = "cartesianXMin";
	private static final String CARTESIAN_X_MAX  = "cartesianXMax";
	private static final String CARTESIAN_Y_MIN  = "cartesianYMin";
	private static final String CARTESIAN_Y_MAX  = "cartesianYMax";
	private static final String CARTESIAN_H_MIN  = "hMin";
	private static final String CARTESIAN_H_MAX  = "hMax";
	private static final String CARTESIAN_ROWS   = "cartesianRows";
	private static final String CARTESIAN_COLS   = "cartesianCols";
	private static final String CARTESIAN_KTH_MAX = "cartesianKthMax";
	private static final String CARTESIAN_CONFIDENCE_THRESHOLD = "cartesianConfidenceThreshold";
	
	// Set of logger functionalities
	private static final Logger LOGGER = Logger.getLogger(CartesianReduction.class.getName());
	
	// Interface to the device
	private IDADevice m_idaDevice = null;

	public static boolean ms_applyingParams = true;
	
	// Applying params helper
	private ApplyParametersHelper m_param = null;
	
	/**
	 * One mounting object is kept for the life of this instance, and each setSensorMounting call
	 * overwrites some of its fields before writing it. A field that an overload does not set keeps
	 * the value the object already held, for example the tilt when the isFlipped overload is used.
	 */
	private SensorMounting m_sensorMounting;
	
	public CartesianReduction(IDeviceConfiguration config,IDADevice device, ApplyParametersHelper param)
	{
		super();
		m_idaDevice = device;
		m_param = param;
		m_sensorMounting = new SensorMounting();
	}

	@Override
	public boolean enable()
	{
		return setEnableDisable(true);
	}

	@Override
	public boolean disable()
	{
		return setEnableDisable(false);
	}

	/**
     *  Checks whether the Cartesian data reduction algorithm (AG) is enabled or not.
     * 
     *  @return True, if the algorithm is enabled, false otherwise.
     */
	@Override
	public boolean isEnabled()
	{
		// Get variable 'enableCartesian'
		IDAVariable l_var = m_idaDevice.getVariable(ENABLE_CARTESIAN);
		// A failed read is logged and ends as false, so a device error looks the same as
		// "disabled" to setEnableDisable and setSensorMounting.
		try 
		{
			// return its value
			return l_var.read().getBoolean();
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not check whether Cartesian reduction is enabled in device: " + e.getMessage());
			e.printStackTrace();
		}			

		// in case of issues, return false by default
		return false;
	}
	
    /**
    *   Enables / disables the Cartesian data reduction algorithm (AG) in the sensor
    *   without the use of the applySettings() method.
    *   The Polar 2D reduction has to be disabled before calling this method.
    * 
    *  @param value
    *         Enable/disable flag. True enables the AG, while false disables it.
    *  @return False if there is an issue, true otherwise.
    */
	public boolean setEnableDisable(boolean value)
	{
		// Check the inputs
		if (this.isEnabled() == value)
		{
			if (value)
				LOGGER.warning("Cartesian data reduction is already enabled. Returning false.");
			else
				LOGGER.warning("Cartesian data reduction is already disabled. Returning false.");
			// A request that matches the current state is a no-op but still returns false. For
			// example, enable() on an enabled device returns false. Because isEnabled() reports
			// read errors as false, disable() after a failed read also returns false with the
			// "already disabled" warning.
			return false;
		}			
		
		// Get variable 'enableCartesian'
		IDAVariable l_var = m_idaDevice.getVariable(ENABLE_CARTESIAN);
		
		// Create a node
		IDANode l_node = l_var.createValue();

		try 
		{
			// Set node value to input boolean value
			l_node.setBoolean(value);
			
			// Write value to device
			l_var.write(l_node);
		}
		catch (DASRTException e) 
		{
			// A DASRTException is reported as a likely clash with the Polar 2D reduction, without
			// a stack trace.
			LOGGER.warning("Could not enable Cartesian reduction in device, check if Polar 2D reduction is enabled.");
			return false;
		}
		catch (DAException e) 
		{
			LOGGER.severe("Could not enable Cartesian reduction in device: " + e.getMessage());
			e.printStackTrace();
			return false;	
		}

		// The call returns true only when the write succeeded and the helper's wait also reports
		// success.
		return m_param.waitWhileParamsAreApplied();
	}
	
    /**
     * Applies pending Cartesian data reduction settings. Note that this might take several seconds. 
     * 
     *  @return True, if applying was successful, false otherwise.
     */
	@Override
	public boolean applySettings()
	{
		// Writing the VOI, grid, sensitivity and threshold variables does not apply them. The
		// helper call here does that step, and it may block for several seconds.
		return m_param.applyAGCartesianSettings();
	}
	
	//set/readVOIXMin
	
	@Override
	public float readVOIXMin() 
	{
		return readFloatVariable(CARTESIAN_X_MIN);
	}
	
	@Override
	public boolean setVOIXMin(float value)
	{
		return setNumberVariable(CARTESIAN_X_MIN, value);
	}
	
	//set/readVOIXMax
	
	@Override
	public float readVOIXMax() 
	{
		return readFloatVariable(CARTESIAN_X_MAX);
	}
	
	@Override
	public boolean setVOIXMax(float value)
	{
		return setNumberVariable(CARTESIAN_X_MAX, value);
	}
	
	//set/readVOIYMin
	
	@Override
	public float readVOIYMin() 
	{
		return readFloatVariable(CARTESIAN_Y_MIN);
	}
	
	@Override
	public boolean setVOIYMin(float value)
	{
		return setNumberVariable(CARTESIAN_Y_MIN, value);
	}
	
	//set/readVOIYMax
	
	@Override
	public float readVOIYMax() 
	{
		return readFloatVariable(CARTESIAN_Y_MAX);
	}
	
	@Override
	public boolean setVOIYMax(float value)
	{
		return setNumberVariable(CARTESIAN_Y_MAX, value);
	}
	
	//set/readVOIZMin	
	
	@Override
	public float readVOIZMin() 
	{
		return readFloatVariable(CARTESIAN_H_MIN);
	}
	
	@Override
	public boolean setVOIZMin(float value)
	{
		return setNumberVariable(CARTESIAN_H_MIN, value);
	}
	
	//set/readVOIZMax	
	
	@Override
	public float readVOIZMax() 
	{
		return readFloatVariable(CARTESIAN_H_MAX);
	}
	
	@Override
	public boolean setVOIZMax(float value)
	{
		return setNumberVariable(CARTESIAN_H_MAX, value);
	}
	
	//set/readNumRows
	
	@Override
	public int readNumRows()
	{
		return readIntVariable(CARTESIAN_ROWS);
	}
	
	@Override
	public boolean setNumRows(int numRows)
	{
		return setNumberVariable(CARTESIAN_ROWS, numRows);
	}
	
	//set/readNumCols
	
	@Override
	public int readNumCols()
	{
		return readIntVariable(CARTESIAN_COLS);
	}

	@Override
	public boolean setNumCols(int numCols)
	{
		return setNumberVariable(CARTESIAN_COLS, numCols);
	}
	
	//set/readSensitivity
	
	@Override
	public Sensitivity readSensitivity() 
	{
		// A failed read yields -1, which is passed to Sensitivity.valueOf like any other byte.
		byte variable = readByteVariable(CARTESIAN_KTH_MAX);
		return Sensitivity.valueOf(variable);
	}
	
	@Override
	public boolean setSensitivity(Sensitivity sensitivity)
	{
		// The enum's numeric value is boxed and written as a plain Number, so the stored byte
		// matches what readSensitivity decodes.
		return setNumberVariable(CARTESIAN_KTH_MAX, sensitivity.getValue());
	}
	
	@Override
	public short readConfidenceThresholdInPercent()
	{
		return readShortVariable(CARTESIAN_CONFIDENCE_THRESHOLD);
	}
	
	@Override
	public boolean setConfidenceThresholdInPercent(short thresh)
	{
		return setNumberVariable(CARTESIAN_CONFIDENCE_THRESHOLD, thresh);
	}

	private float readFloatVariable(String varName)
	{
		IDAVariable l_var = m_idaDevice.getVariable(varName);
		// NaN marks a failed read. Callers must test it with Float.isNaN, because NaN never
		// compares equal, even to itself.
		float retval = Float.NaN;
		
		try 
		{
			// getNumber() may hold any numeric type, and floatValue() converts it. Wider or
			// integer device types are narrowed or widened here without a check.
			retval= l_var.read().getNumber().floatValue();			
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not read device variable: " + varName + "\nReason: " + e.getMessage());
			e.printStackTrace();
		}
		
		return retval;
		
	}
	
	private byte readByteVariable(String varName)
	{
		IDAVariable l_var = m_idaDevice.getVariable(varName);
		// -1 is the failure sentinel, but a stored value of -1 returns the same result, so the log
		// is the only way to tell them apart.
		byte retval = -1;
		
		try 
		{
			retval= l_var.read().getNumber().byteValue();			
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not read device variable: " + varName + "\nReason: " + e.getMessage());
			e.printStackTrace();
		}
		
		return retval;
		
	}
	
	private int readIntVariable(String varName)
	{
		IDAVariable l_var = m_idaDevice.getVariable(varName);
		// The same -1 sentinel is used here, so a device value of -1 cannot be told apart from a
		// read error.
		int retval = -1;
		
		try 
		{
			retval= l_var.read().getNumber().intValue();			
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not read device variable: " + varName + "\nReason: " + e.getMessage());
			e.printStackTrace();
		}
		
		return retval;
		
	}
	
	private short readShortVariable(String varName)
	{
		IDAVariable l_var = m_idaDevice.getVariable(varName);
		// The same -1 sentinel is used for short reads, as in the other helpers.
		short retval = -1;
		
		try 
		{
			retval= l_var.read().getNumber().shortValue();			
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not read device variable: " + varName + "\nReason: " + e.getMessage());
			e.printStackTrace();
		}
		
		return retval;
		
	}
	
	/**
	 * Primitive int, short, byte and float arguments arrive boxed. The method returns true as soon
	 * as the write call returns without a DAException: it does not read the value back, and it
	 * does not apply it.
	 */
	private boolean setNumberVariable(String varName, Number value)
	{
		IDAVariable l_var = m_idaDevice.getVariable(varName);
		IDANode l_node = l_var.createValue();
		
		try 
		{
			l_node.setNumber(value);
			l_var.write(l_node);
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not write variable " + varName + " to device. Reason: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	@Override
	public ISensorMounting readSensorMounting()
	{
		return m_sensorMounting.readFromDevice(m_idaDevice);
	}

	@Override
	public boolean setSensorMounting(float height, float angle, float tilt)
	{
		// The enable flag is read from the device on every call, so mounting cannot be staged
		// before enable() has succeeded.
		if (this.isEnabled())
		{
			m_sensorMounting.setMountingHeight(height);
			m_sensorMounting.setMountingAngle(angle);
			m_sensorMounting.setSensorTilt(tilt);
			// The whole mounting object, including any fields left over from earlier calls, is
			// written in one go, and its result is returned directly.
			return m_sensorMounting.writeToDevice(m_idaDevice);
		}
		else
		{
			LOGGER.warning("Data reduction has to be enabled before setting the mounting");
			return false;
		}
	}

	@Override
	public boolean setSensorMounting(float height, float angle, boolean isFlipped)
	{
		if (this.isEnabled())
		{
			m_sensorMounting.setMountingHeight(height);
			m_sensorMounting.setMountingAngle(angle);
			m_sensorMounting.setIsFlipped(isFlipped);
			return m_sensorMounting.writeToDevice(m_idaDevice);
		}
		else
		{
			LOGGER.warning("Data reduction has to be enabled before setting the mounting");
			return false;
		}
	}

	
}
