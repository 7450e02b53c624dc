package de.galrivio.svs.api.internal.preprocessing;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.internal.ApplyParametersHelper;
import de.galrivio.svs.api.preprocessing.IDataDynamicMode;

import java.util.logging.Logger;

/**
 * Dynamic Mode filter.
 */
public class DataDynamicMode implements IDataDynamicMode {

    /**
     * Shared by all instances. A failed device access is logged here at severe level; callers see
     * only a false result or -1.
     */
    private static final Logger         LOGGER 				        = Logger.getLogger(DataDynamicMode.class.getName());

	/** Storing the connected device. */
    private IDADevice m_idaDevice;

	/** Device variable name of the setting of the dynamic mode filter enabling. */
	private static final String ENABLEDYNMODEVARNAME = "enableDynamicDistanceFilter";

	/** Device variable name of the threshold setting of the dynamic mode filter. */
	private static final String DISTANCETHRESHOLDVARNAME = "dynamicDistanceThres";

	/** Helper class reference. */
	private ApplyParametersHelper m_param;

	/**
	 * Constructor with device instance.
	 * @param device    Connected device to be used for reading/writing data to
     *                  the device.
	 * @param param     reference to {@code ApplyParametersHelper}.
	 */
	public DataDynamicMode(IDADevice device, ApplyParametersHelper param) {
        m_idaDevice = device;
		m_param     = param;
	}

	/**
	 * Enabling and disabling the dynamic mode filter.
	 * If parameter is true, then it should get enabled in the device. Otherwise it should be disabled.
	 * @return true: success, false: error
	 */
	public boolean setEnableDisable(boolean value) {
		// Starts true and is cleared only in the catch block, so a write that returns normally
		// counts as success.
		boolean res             = true;

		IDAVariable l_var       = m_idaDevice.getVariable(ENABLEDYNMODEVARNAME);
	    // A new node is created from the variable on every call, so no value from an earlier write
	    // is carried over.
	    IDANode l_node          = l_var.createValue();

        try {
            // This only writes the enable flag into the device variable. applySettings is a
            // separate call.
            l_node.setBoolean( value );
            l_var.write( l_node );
        } catch ( DAException e ) {
            // The message depends on the requested state, so the log shows whether enabling or
            // disabling failed.
            if (value) {
                LOGGER.severe("Could not enable dynamic mode in device: " + e.getMessage());
            } else {
                LOGGER.severe("Could not disable dynamic mode in device: " + e.getMessage());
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
    IDAVariable l_var = m_idaDevice.getVariable(ENABLEDYNMODEVARNAME);

    // A read failure also yields false, so callers cannot tell a disabled filter from a failed
    // read.
    boolean res = false;
    try {
      IDANode l_node = l_var.read();
      res = l_node.getBoolean();
    } catch (DAException e) {
      LOGGER.severe("Could not check whether dynamic mode is enabled in device: " + e.getMessage());
      res = false;
    }

    return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean applySettings() {
		// Delegates to the shared helper. DataIPFilter.applySettings makes the same call, so
		// either one applies the settings of both filters.
		return m_param.invokeApplyFilterSettings();
	}
	
	/**
	 * Storing the threshold value of the dynamic mode filter.
	 * The value should be sent to the device.
	 * @return true: success, false: error
	 */
	@Override
	public boolean setDistanceThreshold(int value) {
        boolean         res   = true;
		IDAVariable     l_var       = m_idaDevice.getVariable(DISTANCETHRESHOLDVARNAME);
	    IDANode         l_node      = l_var.createValue();

        try {
            // The value is passed on unchecked. Any DAException from setting or writing it makes
            // this method return false.
            l_node.setNumber(value);
            l_var.write(l_node);
        } catch (DAException e) {
            LOGGER.severe("Could not set dynamic mode parameter " + DISTANCETHRESHOLDVARNAME  + " in device: " + e.getMessage());
            res = false;
        }
		return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int readDistanceThreshold() {
		IDAVariable l_var = m_idaDevice.getVariable(DISTANCETHRESHOLDVARNAME);
        try {
            IDANode l_node = l_var.read();
            // intValue narrows whatever Number the device returns, dropping any fraction.
            return l_node.getNumber().intValue();
        } catch (DAException e) {
            LOGGER.severe("Could not read dynamic mode parameter " + DISTANCETHRESHOLDVARNAME  + " in device: " + e.getMessage());
            // -1 marks a failed read. The exception is logged and not rethrown.
            return -1;
        }
	}

}
