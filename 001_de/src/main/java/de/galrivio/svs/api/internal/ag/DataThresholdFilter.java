package de.galrivio.svs.api.internal.ag;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.ag.IDataThresholdFilter;
import de.galrivio.svs.api.internal.ApplyParametersHelper;

import java.util.logging.Logger;

/**
 * Threshold filter whose device variable names come from its type. The same class serves the
 * distance, confidence and intensity filters.
 */
public class DataThresholdFilter implements IDataThresholdFilter<Integer>
{
    // Set of logger functionalities
	private static final Logger LOGGER = Logger.getLogger(DataThresholdFilter.class.getName());
	
	// Interface to the device
	private IDADevice m_idaDevice;

	// Applying params helper
	private ApplyParametersHelper m_param;
	
	private DataThresholdFilterType m_type;
	
	/**
     * Creates a data threshold filter object with a given data threshold filter type.
     * 
     *  @param type
     *         The filter type.
     */
	public DataThresholdFilter(DataThresholdFilterType type, IDADevice idaDevice, ApplyParametersHelper param)
	{
		// The type is fixed at construction and picks every device variable this object touches.
		m_type = type;

		m_idaDevice = idaDevice;
		m_param = param;
		
	}
	
	/**
     * Returns the filter type of this threshold filter.
     * 
     *  @return Threshold filter type.
     */
	@Override
	public DataThresholdFilterType getType()
	{
		return m_type;
	}

	/**
     * Enables the data threshold filter algorithm in the sensor without the use of
     * the applySettings() method.
     * 
     *  @return True, if the filter has been set successfully, false otherwise.
     */
	@Override
	public boolean enable()
	{
		return setEnableDisable(true);
	}

	/**
     * Disables the data threshold filter algorithm in the sensor without the use
     * of the applySettings() method.
     * 
     *  @return True, if the filter has been disabled successfully, false otherwise.
     */
		
	@Override
	public boolean disable()
	{	
		return setEnableDisable(false);
	}

	/**
	 * Writes the enable flag without comparing it to the current state, so each call writes again.
	 */
	public boolean setEnableDisable(boolean value)
	{
		boolean res = true;
		String l_variableName = getEnableFilterVariableName();

		// get data threshold filter variable
		IDAVariable l_var = m_idaDevice.getVariable(l_variableName);

		// create a node
		IDANode l_node = l_var.createValue();

		// set the node
		try 
		{
			// Set node and value
			l_node.setBoolean(value);
			
			// Write value to device
			l_var.write(l_node);
		} 
		catch (DAException e) 
		{	
			if (value)
			{
				LOGGER.severe("Could not enable data threshold filter in device: " + e.getMessage());
			}
			else
			{
				LOGGER.severe("Could not disable data threshold filter in device: " + e.getMessage());
			}
			
			// set error flag to false
			res = false;
		}

		// return success state
		return res;
	}
	
	/**
     * Checks whether the data threshold algorithm is enabled or not.
     * 
     *  @return True, if the filter is enabled, false otherwise.
     */
	@Override
	public boolean isEnabled()
	{
		String l_variableName = getEnableFilterVariableName();

		// Get data threshold filter variable
		IDAVariable l_var = m_idaDevice.getVariable(l_variableName);
		
		// A read failure is logged and reported as false, the same as a disabled filter.
		try 
		{
			return l_var.read().getBoolean();
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not check whether data threshold filter is enabled in device: " + e.getMessage());
			return false;
		}
		
	}
	
	
	@Override
	/**
     * Sets the lower threshold for the data threshold filter.
     * 
     *  @param value
     *         Value for the data threshold (lower bound).
     *  @return True, if the data threshold filter has been set
     *           successfully, false otherwise.
     */
	public boolean setLowerThreshold(Integer value)
	{
		String l_variableName = getMinFilterVariableName();
		
		return setThreshold(value, l_variableName);
	}
	
	@Override
	/**
     * Sets the upper threshold for the data threshold filter.
     * 
     *  @param value
     *         Value for the data threshold (upper bound).
     *  @return True, if the data threshold filter has been
     *          set successfully, false otherwise.
     */
	
	public boolean setUpperThreshold(Integer value)
	{
		String l_variableName = getMaxFilterVariableName();

		return setThreshold(value, l_variableName);
	}
	
	/**
     * Reads the lower threshold of the data threshold filter.
     * 
     *  @return Lower threshold of data threshold filter.
     */
	
	@Override
	public Integer readLowerThreshold()
	{
		String l_variableName = getMinFilterVariableName();

		return readThreshold(l_variableName);	
	}
	
	@Override
	/**
     * Reads the upper threshold of the data threshold filter.
     * 
     *  @return Upper threshold of data threshold filter.
     */
	
	public Integer readUpperThreshold()
	{
		String l_variableName = getMaxFilterVariableName();

		return readThreshold(l_variableName);	
	}
	
	
	private String getEnableFilterVariableName()
	{
		String l_variableName = "";
		
		// A null type makes this switch throw NullPointerException. INVALID only logs, and the
		// name keeps its initial value.
		switch (m_type)
		{
			case DISTANCE:
		
				l_variableName ="enableDistanceFilter";			
		
				break;
			case CONFIDENCE:
		
				l_variableName = "enableConfidenceFilter";			
		
				break;
			case INTENSITY:
		
				l_variableName ="enableIntensityFilter";			
		
				break;
			case INVALID:
			
				LOGGER.severe("Filter type is not properly set.");
			
				break;
        default:
				break;
		}
		
		return l_variableName;
	}
	
	private String getMinFilterVariableName()
	{
		String l_variableName = "";
		
		switch (m_type)
		{
			case DISTANCE:
		
				l_variableName = "minDistanceThreshold";			
		
				break;
			case CONFIDENCE:
		
				l_variableName = "minConfidenceThreshold";			
		
				break;
			case INTENSITY:
		
				l_variableName = "minIntensityThreshold";			
		
				break;
			case INVALID:
			
				LOGGER.severe("Filter type is not properly set.");
			
				break;
        default:
				break;
		}
		
		return l_variableName;
	}
	
	private String getMaxFilterVariableName()
	{
		String l_variableName = "";
		
		switch (m_type)
		{
			case DISTANCE:
		
				l_variableName = "maxDistanceThreshold";			
		
				break;
			case CONFIDENCE:
		
				l_variableName = "maxConfidenceThreshold";			
		
				break;
			case INTENSITY:
		
			l_variableName = "maxIntensityThreshold";			
		
			break;
			case INVALID:
			
				LOGGER.severe("Filter type is not properly set.");
			
				break;
        default:
				break;
		}
		
		return l_variableName;
	}
	
	
	/**
	 * The current device value is read first and written only when it differs, so an unchanged
	 * threshold costs no write.
	 */
	private boolean setThreshold(Integer value, String variableName)
	{
		boolean res = false;
		// A null value throws NullPointerException at the comparison, which the DAException
		// handler does not catch.
		try 
		{
			// get data threshold filter variable
			IDAVariable l_var = m_idaDevice.getVariable(variableName);
			// The read is inside the try, so a failed read also returns false and nothing is
			// written.
			IDANode l_node = l_var.read();
			
			// check if already in sync with f/w
			if (l_node.getNumber().intValue() == value.intValue())
			{
				res = true;
			}
			else
			{
				// nope, not in sync. Update firmware
				l_node.setNumber(value.intValue());
				// The node returned by the read is written back instead of a fresh one from
				// createValue.
				l_var.write(l_node);
				
				res = true;
			}
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not set threshold: "+ e.getMessage());
		}
		
		return res; 
	}
	
	/**
	 * Returns -1 after a failed read, which cannot be told apart from a stored threshold of -1.
	 */
	private Integer readThreshold(String variableName)
	{
		try 
		{
			// get data threshold filter variable
			IDAVariable l_var = m_idaDevice.getVariable(variableName);
			IDANode l_node = l_var.read();
			return l_node.getNumber().intValue();
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not set threshold: "+ e.getMessage());
		}	
		
		return -1;
	}

	/**
     * Applies pending filter settings. Note that this might take several seconds. 
     * 
     *  @return True, if applying was successful, false otherwise.
     */
	@Override
	public boolean applySettings() 
	{
		// Makes the same helper call as DataROIFilter.applySettings and returns the helper's
		// result.
		return m_param.invokeApplyFilterSettings();
	}
}
