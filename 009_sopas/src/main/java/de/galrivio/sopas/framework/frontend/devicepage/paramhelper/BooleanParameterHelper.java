package de.galrivio.sopas.framework.frontend.devicepage.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.TypeCode;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides convenience functions to set and get boolean values for
 * device parameters. All parameters of a device object use a beans-like naming
 * convention (like "getFooBar" and "setFooBar", where "FooBar" is the name of
 * the parameter). The text resources for these parameters are (by convention)
 * named like "FooBarText", "FooBarToolTip" or "FooBarUnit", but they need not
 * be. Thus, a parameter name (the "FooBar" part above) can not be inferred
 * safely from the name of a datamember or a getter or setter function.<br>
 * Use this parameter helper for boolean parameters.
 */
public class BooleanParameterHelper extends de.galrivio.sopas.framework.core.paramhelper.ParameterHelper {
    private static final Logger LOG = Logger.getLogger(BooleanParameterHelper.class.getName());

    /**
     * Default constructor.
     * 
     * @param parameterWriter interface used to set the parameter values.
     * @param device  device object
     * @param parameter parameter object
     * @param location path to the parameter
     */
    public BooleanParameterHelper(IParameterWriter parameterWriter, IDeviceObject device,
                                    IDeviceParameter parameter, String location) {
        super(parameterWriter, device, parameter, location);
        // Runs during construction, so an overriding checkType executes before subclass fields are
        // initialized. A non-boolean parameter makes construction fail with
        // IllegalArgumentException.
        checkType();
    }
    
	/**
	 * Checks if type information matches the parameter type checked for.
	 */
	protected void checkType() {
	    // An absent TypeCode property gives null, which is rejected below. A property that is not
	    // an Integer fails the cast with ClassCastException.
	    final Integer l_typeCode = (Integer) m_parameter.getProperty(m_location, "TypeCode");
	    if ((l_typeCode != null) && (l_typeCode.intValue() == TypeCode.BOOL)) {
	        return;
	    }

	    String l_msg = FrontendResources.getMessage("PARAMHELPER_ERR_NOT_BOOLEAN_3", 
	                                   new Object[] {m_parameter.getName(), m_location, l_typeCode});
	    // Logged before throwing, so the rejection is recorded even if a caller catches the
	    // exception.
	    LOG.log(Level.SEVERE, l_msg);
	    throw new IllegalArgumentException(l_msg);
	}

	/**
	 * Returns the current value of the parameter managed by this parameter helper,
	 * cast to Boolean.
	 * @return The current parameter value.
	 * @throws TypeCheckException if value does not match type expected.
	 */
	public boolean getBooleanValue() throws TypeCheckException {
	    final Object l_paramValue = this.getParameterValue();
	    // instanceof is false for null, so a null value also throws TypeCheckException.
	    if(!(l_paramValue instanceof Boolean)) {
	        LOG.log(Level.SEVERE, "The current parameter value is not a Boolean.");
	        throw new TypeCheckException();
	    }
	    return ((Boolean)l_paramValue).booleanValue();
	}

    /**
	 * Calls setParameterValue (in base class) with the given parameter in wrapped form. Returns
	 * true if the update was successful.
	 * @param newValue The new value.
	 * @return true if the update was successful.
	 */
	public boolean setBooleanValue(final boolean newValue) {
	    // No undo info is passed here; the base class decides what undo record, if any, is made.
	    return this.setParameterValue(Boolean.valueOf(newValue));
	}
    
    /**
     * Sets the new parameter value ensuring that undo information is created. The undo information is built to
	 * undo the parameter change delayed until a device page can take over the undo stack.
     * 
     * @param newValue The new value to be set.
     * @param undoLocator ignored
     * @return <code>true</code> on success.
     */
    public boolean setBooleanValue(boolean newValue, Object undoLocator) {
        // undoLocator is not used.
        final Boolean l_internalValue = Boolean.valueOf(newValue);
        // The old value is read before the write so the undo record holds the value to restore.
        final IUndoInfo l_undoInfo = m_undoInfoFactory.createUndoInfo(getDevice(),
                                                                          getParameter(),
                                                                          getOldValue(),
                                                                          l_internalValue);
        return setParameterValue(l_internalValue, l_undoInfo);
    }

    /**
     * Sets the new parameter value with undo information built from the given display name
     * and the component used to change the value.
     *
     * @param newValue The new value to be set.
     * @param parameterDisplayName localized name of edited parameter
     * @param editElement the component used to change the parameter value
     * @return <code>true</code> on success.
     */
    public boolean setBooleanValue(boolean newValue, String parameterDisplayName, Component editElement) {
        final Boolean l_internalValue = Boolean.valueOf(newValue);
        // The old value must be non-null here, because toString is called on it directly.
        final IUndoInfo l_undoInfo = m_undoInfoFactory.createUndoInfo(parameterDisplayName,
                                                                      getOldValue().toString(),
                                                                      l_internalValue.toString(),
                                                                      editElement);
        return setParameterValue(Boolean.valueOf(newValue), l_undoInfo);
    }
    
    /**
	 * Sets the new parameter value and undo information. The undo information is expected to undo the parameter change delayed until a device page can
	 * take over the undo stack.
	 * 
	 * @param newValue The new value to be set.
     * @param undoInfo undo information created by a factory
	 * @return <code>true</code> on success.
	 */
	public boolean setBooleanValue(boolean newValue, IUndoInfo undoInfo) {
	    // The caller supplies undoInfo; it is passed on unchanged.
	    return setParameterValue(Boolean.valueOf(newValue), undoInfo);
	}
}
