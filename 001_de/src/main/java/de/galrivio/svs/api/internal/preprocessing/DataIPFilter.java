package de.galrivio.svs.api.internal.preprocessing;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.internal.ApplyParametersHelper;
import de.galrivio.svs.api.preprocessing.IDataIPFilter;

import java.util.logging.Logger;

/**
 * Isolated Pixel filter.
 */
public class DataIPFilter implements IDataIPFilter {

    /**
     * Shared by all instances. Device access failures are logged at severe level and reach callers
     * only as false or -1.
     */
    private static final Logger         LOGGER                      = Logger.getLogger(DataIPFilter.class.getName());

	/** Storing the connected device. */
    private IDADevice m_idaDevice;

	/** Device variable name of the setting of the Isolated Pixel filter enabling. */
	private static final String ENABLEIPVARNAME = "enableIsolatedPixelFilter";

	/** Device variable name of the threshold setting of the Isolated Pixel filter. */
	private static final String DISTANCETHRESHOLDVARNAME = "isolatedPixelDistanceThres";

	/** Helper class reference. */
	private ApplyParametersHelper m_param;

	/**
	 * Constructor.
	 * @param device connected device used for reading/writing data.
	 * @param param reference to {@code ApplyParametersHelper}.
	 */
	public DataIPFilter( IDADevice device, ApplyParametersHelper param) {
        m_idaDevice = device;
		m_param     = param;
	}

	/**
	 * Enabling and disabling the Isolated Pixel filter.
	 * If parameter is true, then it should get enabled in the device. Otherwise it should be disabled.
	 *
	 * @return true: success, false: error
	 */
	public boolean setEnableDisable(boolean value) {
		// Cleared only when setBoolean or write throws, so any normal return counts as success.
		boolean res             = true;

		IDAVariable l_var       = m_idaDevice.getVariable(ENABLEIPVARNAME);
        // A fresh node is built from the variable on each call, so no earlier value is reused.
        IDANode l_node          = l_var.createValue();

		try {
            // Writing the flag does not call applySettings. That is a separate step.
            l_node.setBoolean( value );
            l_var.write( l_node );
        } catch ( DAException e ) {
            // The two messages tell apart a failed enable from a failed disable.
            if (value) {
                LOGGER.severe("Could not enable IP filter in device: " + e.getMessage());
            } else {
                LOGGER.severe("Could not disable IP filter in device: " + e.getMessage());
            }
            res = false;
        }

		return res;
	}
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public boolean enable() {
		return setEnableDisable(true);
	}



	/**
	 * {@inheritDoc} 
	 */
	@Override
	public boolean disable() {
		return setEnableDisable(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled() {
        IDAVariable l_var = m_idaDevice.getVariable(ENABLEIPVARNAME);

        // A failed read returns false, the same result as a disabled filter.
        boolean res = false;
        try {
            IDANode l_node = l_var.read();
            res = l_node.getBoolean();
        } catch (DAException e) {
            LOGGER.severe("Could not check whether IP filter is enabled in device: " + e.getMessage());
            res = false;
        }

        return res;
	}
	
	/**
	 * Apply the settings to the camera.
	 * @return true: success, false: error
	 */
	@Override
	public boolean applySettings() {
		// Uses the same helper call as DataDynamicMode.applySettings, so both filters are applied
		// together.
		return m_param.invokeApplyFilterSettings();
	}
	
	/**
	 * Storing the threshold value of the Isolated Pixel filter.
	 * The value should be sent to the device.
	 * @return true: success, false: error
	 */
	@Override
	public boolean setDistanceThreshold( int value ) {
		boolean         res                 = true;
		IDAVariable     l_var               = m_idaDevice.getVariable(DISTANCETHRESHOLDVARNAME);
        IDANode l_node = l_var.createValue();

        try {
            // No range check is done here. A DAException while setting or writing the value turns
            // into a false result.
            l_node.setNumber(value);
            l_var.write(l_node);
        } catch (DAException e) {
            LOGGER.severe("Could not set IP filter parameter " + DISTANCETHRESHOLDVARNAME  + " in device: " + e.getMessage());
            res = false;
        }
		return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int readDistanceThreshold( ) {
		IDAVariable l_var = m_idaDevice.getVariable(DISTANCETHRESHOLDVARNAME);
        try {
            IDANode l_node = l_var.read();
            // intValue narrows the device Number to int, dropping any fraction.
            return l_node.getNumber().intValue();
        } catch (DAException e) {
            LOGGER.severe("Could not read IP filter parameter " + DISTANCETHRESHOLDVARNAME  + " in device: " + e.getMessage());
            // -1 is the failure marker. The exception is logged and swallowed.
            return -1;
        }
	}

}
