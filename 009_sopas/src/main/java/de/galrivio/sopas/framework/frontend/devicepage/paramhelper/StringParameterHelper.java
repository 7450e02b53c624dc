package de.galrivio.sopas.framework.frontend.devicepage.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.paramhelper.ParameterInfo;
import de.galrivio.sopas.framework.frontend.services.interfaces.IParameterWriter;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * This class implements various convenience functions to obtain parameter
 * values as strings and to write new values to parameters. Object values of parameters
 * can be converted into strings for presentation to the user using value type information
 * from a type label child of the parameter. Strings from the user can be converted
 * into parameter values of the appropriate types, thus do respect the data type of
 * the parameter to be modified. Similarly, string representations of the minimum and maximum
 * parameter values can be obtained. Thus, this parameter helper provides everything needed
 * for edit fields on the GUI that present string information to the user, obtain values
 * as strings from the user, valid check the input and pass the input as parameter value
 * to the device object.<br>
 * Not all parameters carry value type check flags, e.g. SOPAS parameters
 * Therefore, the {@link ParameterHelperFactory#createStringParameterHelper} factory methods
 * should be used for instantiating.
 */
public class StringParameterHelper {
    /**
     * Every operation is forwarded to this delegate. The _parameter and _location fields are
     * copied from it once, in the constructor.
     */
    private final DefaultStringParameterHelper m_delegate;

    /** Convenience reference to the parameter of this parameter helper. */
    protected final IDeviceParameter _parameter;
    /** Path to the parameter of this parameter helper. */
    protected final String _location;

    /** Contructor
     * @param paramSetter interface to set parameter values
     * @param device device object
     * @param parameter parameter object
     * @param location path to the parameter
     */
    public StringParameterHelper(IParameterWriter paramSetter,
                                 IDeviceObject device,
                                 IDeviceParameter parameter,
                                 String location) {
        // Only this constructor, the one taking the frontend writer, tolerates an unknown type
        // code. Here an IllegalArgumentException from getType becomes type 0, so the helper can
        // still be built for parameters without a recognized type.
        this.m_delegate = new DefaultStringParameterHelper(paramSetter, device, parameter, location, null, null) {
            /**
             * @see de.galrivio.sopas.framework.core.paramhelper.ParameterHelper#getType()
             */
            @Override
            protected int getType() {
                try {
                    // Only IllegalArgumentException is swallowed; any other exception still
                    // propagates.
                    return super.getType();
                } catch (IllegalArgumentException e) {}
                // unknown type code
                return 0;
            }
        };
        // Read back from the delegate after construction, so these fields always match what the
        // delegate holds.
        this._parameter = this.m_delegate.getParameter();
        this._location = this.m_delegate.getLocation();
    }

    /**
     * Contructor.
     * @param paramSetter interface to set parameter values
     * @param device device object
     * @param parameter parameter object
     * @param location path to the parameter
     */ 
    public StringParameterHelper(de.galrivio.sopas.framework.core.paramhelper.IParameterWriter paramSetter,
                                 IDeviceObject device,
                                 IDeviceParameter parameter,
                                 String location) {
       // No getType override here, so an IllegalArgumentException from getType reaches callers.
       m_delegate = new DefaultStringParameterHelper(paramSetter, device, parameter, location, null, null);
       _parameter = m_delegate.getParameter();
       _location = m_delegate.getLocation();
    }

    /**
     * Constructor.
     * @param paramSetter interface to set parameter values
     * @param device device object
     * @param parameter parameter object
     * @param location path to the parameter
     * @param unit the unit to use for this parameter, if {@code null} the default unit is used.
     * @param format the number format to use for this parameter, if {@code null} the default format is used.
     */
    public StringParameterHelper(de.galrivio.sopas.framework.core.paramhelper.IParameterWriter paramSetter,
                                 IDeviceObject device,
                                 IDeviceParameter parameter,
                                 String location,
                                 IUnit unit, NumberFormat format) {
        // A null unit or a null format selects the default.
        m_delegate = new DefaultStringParameterHelper(paramSetter, device, parameter, location, unit, format);
        _parameter = m_delegate.getParameter();
        _location = m_delegate.getLocation();
    }

    /**
     * Contructor. Sets boolean mapper on creation
     * @param paramSetter interface to set parameter values
     * @param device device object
     * @param parameter parameter object
     * @param location path to the parameter
     * @param trueKey resource key for internal translation of true value
     * @param falseKey resource key for internal translation of false value
     */
    public StringParameterHelper(de.galrivio.sopas.framework.core.paramhelper.IParameterWriter paramSetter,
            IDeviceObject device,
            IDeviceParameter parameter,
            String location,
            String trueKey, String falseKey) {
        // The mapper uses the default resource owner. A null key falls back to the text of true or
        // false.
        m_delegate = new DefaultStringParameterHelper(paramSetter, device, parameter, location, new BooleanMapper(trueKey, falseKey));
        _parameter = m_delegate.getParameter();
        _location = m_delegate.getLocation();
    }

    /**
     * Returns the unit for the value of the parameter, it there is any.
     * @return A {@link IUnit} object or {@code null}.
     */
    public IUnit getUnit() {
    	return m_delegate.getUnit();
    }
    
    /**
     * Returns a conversion format for converting the values of the parameter into
     * textual form.
     * @return A number format.
     */
    public NumberFormat getNumberFormat() {
        return m_delegate.getNumberFormat();
    }

    /**
     * Returns the current parameter value after being formatted as a string.
     * @return The current parameter value formatted as a string.
     * @throws TypeCheckException when the value does not fit.
     */
    public String getStringValue() throws TypeCheckException {
        return m_delegate.getStringValue();
    }
    
    /**
     * Sets the value of the parameter given as a string. The undo info generated
     * will cause the parameter to be set to the old value as a string.
     * For unspecific/unbounded parameters any string can be set as new value.
     * @param newValue The new parameter value as string.
     * @return true if the update was successful.
     * @throws ParseException if the new value string cannot be parsed appropriately.
     */
    public boolean setStringValue(final String newValue) throws ParseException {
        return m_delegate.setStringValue(newValue);
    }
    
    /**
     * undoLocator is forwarded unchanged to the delegate.
     */
    public boolean setStringValue(String newValue, Object undoLocator) throws ParseException {
        return m_delegate.setStringValue(newValue, undoLocator);
    }

    /**
     * @see de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper#setStringValue(java.lang.String, java.lang.String, java.awt.Component)
     */
    public boolean setStringValue(String newValue, String parameterDisplayName, Component editElement) throws ParseException {
        // editElement is used to derive the undo info, so it should be a component on a device
        // page.
        return m_delegate.setStringValue(newValue, parameterDisplayName, editElement);
    }

    /**
	 * Sets the new parameter value and undo information. The undo information is expected to undo the parameter change delayed until a device page can
	 * take over the undo stack.
	 * 
	 * @param newValue The new value to be set.
	 * @param undoInfo undo information object returned by factory
	 * @return <code>true</code> on success.
     * @throws ParseException if the new value string cannot be parsed appropriately.
	 */
    public boolean setStringValue(String newValue, IUndoInfo undoInfo) throws ParseException {
        return m_delegate.setStringValue(newValue, undoInfo);
    }
    
    /**
     * Returns the maximum value of the parameter in its internal object type.
     * @return The maximum value.
     */
    public Object getMaxValue() {
        return m_delegate.getMaxValue();
    }
    
    /**
     * Returns the minimum value of the parameter in its internal object type.
     * @return The minimum value.
     */
    public Object getMinValue() {
        return m_delegate.getMinValue();
    }
    
    /**
     * Returns the default value of the parameter in its internal object type.
     * @return The default value, possibly null.
     */
    public Object getDefaultValue() {
        return m_delegate.getDefaultValue();
    }
    
    /**
     * Returns the value of the parameter in its internal object type.
     * @return The current parameter value as an object.
     * @throws TypeCheckException when the type of the parameter is not determined
     * or the parameter value is <code>null</code>.
     */
    public Object getParameterValue() throws de.galrivio.sopas.framework.common.TypeCheckException {
        return m_delegate.getParameterValue();
    }
    
    /**
     * Sets the parameter value.
     * @param newValue The new parameter value as an object (of appropriate type).
     * @param undoLocator ignored
     * @return true if the update was successful.
     */
    public boolean setParameterValue(Object newValue, Object undoLocator) {
        // undoLocator is forwarded unchanged to the delegate.
        return m_delegate.setParameterValue(newValue, undoLocator);
    }

    /**
     * The maximum length of the string representation of this parameter, i.e.
     * for creating an edit field of adequate size.
     * @return The maximum length of the string resp. -1, if unbounded.
     */
    public int getMaxLength() {
        return m_delegate.getMaxLength();
    }
    
    /** 
     * Returns the parameter information object related to this parameter helper.
     * @return The parameter info 
     */
    public ParameterInfo getParameterInfo() {
        // Returns the delegate itself rather than a separate object, so the info reflects the
        // delegate's current state.
        return m_delegate;
    }
}
