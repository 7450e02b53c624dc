package de.galrivio.svs.api.internal.ag;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.ag.IDataROIFilter;
import de.galrivio.svs.api.internal.ApplyParametersHelper;

import java.util.logging.Logger;

/**
 * Wraps the data ROI filter device variables. Each setter writes one variable straight away, and
 * applySettings makes the same helper call as DataThresholdFilter.
 */
public class DataROIFilter implements IDataROIFilter
{
    // Set of logger functionalities
	private static final Logger LOGGER = Logger.getLogger(DataROIFilter.class.getName());
	
	
	// Interface to the device
	private IDADevice m_idaDevice = null;
	
	
	// Names of the device variables
	private static final String ENABLEROIVARNAME     = "enableROIFilter";
	private static final String TOPVARNAME           = "boundsOfROIFilterTopRow";
	private static final String BOTTOMVARNAME        = "boundsOfROIFilterBottomRow";
	private static final String LEFTVARNAME          = "boundsOfROIFilterLeftColumn";
	private static final String RIGHTVARNAME         = "boundsOfROIFilterRightColumn";

	// Applying params helper
	private ApplyParametersHelper m_param = null;

	/**
     * Creates a data ROI filter object.
     * 
     *  @param idaDevice, needed internally to access the physical device
     *  @param param
     *         Helper for applying parameters.
     */
	public DataROIFilter(IDADevice idaDevice, ApplyParametersHelper param)
	{
		// Both references are kept as given. Every call on this object reads or writes the device
		// through m_idaDevice.
		m_idaDevice = idaDevice;
		m_param = param;

	}
	
	/**
	 * Writes the flag without checking the current state and without waiting for parameters to be
	 * applied, unlike CartesianReduction.
	 */
	public boolean setEnableDisable(boolean value)
	{
		boolean res = true;
		
		// Get data ROI filter enable variable
		IDAVariable l_var = m_idaDevice.getVariable(ENABLEROIVARNAME);
		
		// Create a node
		IDANode l_node = l_var.createValue();
		
		try 
		{
			// Set node and value
			l_node.setBoolean(value);
			
			// Write value to device
			l_var.write(l_node);
		} 
		catch (DAException e) 
		{
			// The message names the requested state, so a failed disable is not logged as a failed
			// enable.
			if (value)
			{ 
				LOGGER.severe("Could not enable data ROI filter in device: " + e.getMessage());
			}
			else
			{
				LOGGER.severe("Could not disable data ROI filter in device: " + e.getMessage());
			}
			// Failures are logged without a stack trace and reported only through the false
			// result.
			res = false;
		}

		return res;
	}
	
	/**
     * Enables the ROI filter algorithm in the sensor without the use of the
     * applySettings() method.
     * 
     *  @return True, if the ROI filter has been set successfully, false otherwise.
     */
	@Override
	public boolean enable()
	{
		return setEnableDisable(true);
	}
	
	/**
     * Disables the ROI filter algorithm in the sensor without the use of the
     * applySettings() method.
     * 
     *  @return True, if the ROI filter has been disabled successfully, false otherwise.
     */
	@Override
	public boolean disable()
	{	
		return setEnableDisable(false);
	}
	
	/**
     * Checks whether the ROI filter algorithm is enabled or not.
     * 
     *  @return True, if the ROI filter is enabled, false otherwise.
     */
	@Override
	public boolean isEnabled()
	{
		// Get data ROI filter enable variable
		IDAVariable l_var = m_idaDevice.getVariable(ENABLEROIVARNAME);
		
		// A read failure is logged and reported as false, the same as a disabled filter.
		try 
		{
			return l_var.read().getBoolean();
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not check whether data ROI filter is enabled in device: " + e.getMessage());

		}

		return false;
	}
	
	/**
	 * The bound is written as given. It is not checked here against the other bounds or against
	 * any range.
	 */
	private boolean setValue(int value, String variableName)
	{
		boolean res = true;
		
		// Get data ROI filter roi variable
		IDAVariable l_var = m_idaDevice.getVariable(variableName);
		
		// Create a node
		IDANode l_node = l_var.createValue();
		
		try 
		{
			// Set node and value
			l_node.setNumber(value);
			// Write value to device
			l_var.write(l_node);
		} 
		catch (DAException e) 
		{
		
			LOGGER.severe("Could not set data ROI filter "+ variableName + " in device: " + e.getMessage());
		
			// set error flag
			res = false;
		}

		return res;
	}

	/**
     * Sets the upper bound (top row) for the data ROI filter.
     * 
     *  @param value
     *         Value for the surrounding region of interest (upper bound).
     *  @return Flag, which indicates whether the data ROI filter has been
     *          set successfully or not.
     */
	@Override
	public boolean setTopRow(int value)
	{
		return setValue(value, TOPVARNAME);
	}
	
	/**
     * Sets the lower bound (bottom row) for the data ROI filter.
     * 
     *  @param value
     *         Value for the surrounding region of interest (lower bound).
     *  @return Flag, which indicates whether the data ROI filter has been
     *          set successfully or not.
     */
	@Override
	public boolean setBottomRow(int value)
	{
		return setValue(value, BOTTOMVARNAME);
	}
	
	/**
     * Sets the left bound (left column / start column) for the data ROI filter.
     * 
     *  @param value
     *         Value for the surrounding region of interest (left bound).
     *  @return Flag, which indicates whether the data ROI filter has been
     *          set successfully or not.
     */
	@Override
	public boolean setLeftColumn(int value)
	{
		return setValue(value, LEFTVARNAME );
	}
	
	/**
     * Sets the right bound (right column / last column) for the data ROI filter.
     * 
     *  @param value
     *         Value for the surrounding region of interest (right bound).
     *  @return Flag, which indicates whether the data ROI filter has been
     *          set successfully or not.
     */
	@Override
	public boolean setRightColumn(int value)
	{
		return setValue(value, RIGHTVARNAME );
	}
	
	private int getValue(String variableName)
	{
		// Get data ROI filter roi variable
		IDAVariable l_var = m_idaDevice.getVariable(variableName);

		// intValue narrows the device number, so a non-integral value is truncated toward zero.
		try
		{
			IDANode l_node = l_var.read();
			
			// return the value
			return l_node.getNumber().intValue();
		} 
		catch (DAException e) 
		{
			LOGGER.severe("Could not get data ROI filter "+ variableName + " in device: " + e.getMessage());
		}
		// Return -1, which corresponds to an invalid value
		return -1;
	}
	
	/**
     * Gets the upper bound (top row) for the data ROI filter.
     * 
     *  @return Value for the surrounding region of interest (upper bound).
     */
	@Override
	public int getTopRow()
	{
		
		return getValue(TOPVARNAME);
	}
	
	/**
     * Gets the lower bound (bottom row) for the data ROI filter.
     * 
     *  @return Value for the surrounding region of interest (lower bound).
     */
	@Override
	public int getBottomRow()
	{
		return getValue(BOTTOMVARNAME);
	}
	
	/**
     * Gets the left bound (left column / start column) for the data ROI filter.
     * 
     *  @return Value for the surrounding region of interest (left bound).
     */
	@Override
	public int getLeftColumn()
	{
		return getValue(LEFTVARNAME);
	}
	
	/**
     * Gets the right bound (right column / last column) for the data ROI filter.
     * 
     *  @return Value for the surrounding region of interest, (right bound).
     */
	@Override
	public int getRightColumn()
	{
		return getValue(RIGHTVARNAME);
	}   
    
    

	/**
     * Applies pending filter settings. Note that this might take several seconds. 
     * 
     *  @return True, if applying was successful, false otherwise.
     */
	@Override
	public boolean applySettings()
	{
		// Returns whatever the helper reports; DataThresholdFilter.applySettings makes the same
		// call.
		return m_param.invokeApplyFilterSettings();
	}

}
