package de.galrivio.sopas.framework.frontend.devicepage.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;

import java.text.NumberFormat;

/**
 * Factory for creating parameter helpers.
 */
public class ParameterHelperFactory {

    /**
     * A single writer is shared by every helper this factory creates.
     */
    private final IParameterWriter m_parameterWriter;

    /**
     * Constructor.
     * @param parameterWriter An object supporting access to controller objects.
     */
    public ParameterHelperFactory(IParameterWriter parameterWriter) {
        // The writer is not checked for null; a null writer is handed to each helper.
        m_parameterWriter = parameterWriter;
    }
    /**
     * Instantiates a {@link BooleanParameterHelper}.
     * @param device A device object.
     * @param parameter A parameter object, typically used to hold auto-generated undo info.
     * @param location fully qualified name of the parameter to be handled here
     * @return A parameter helper matching the help.
     */
    public BooleanParameterHelper createBooleanParameterHelper(IDeviceObject device, IDeviceParameter parameter, String location) {
        // Throws IllegalArgumentException when the parameter's TypeCode is not the boolean code,
        // because the helper checks its type in its constructor.
        return new BooleanParameterHelper(m_parameterWriter ,device, parameter, location);
    }

    /**
     * Instantiates a choice parameter helper.
     * @param device A device object.
     * @param parameter A parameter object, typically used to hold auto-generated undo info.
     * @param location fully qualified name of the parameter referenced
     * @param trueKey resource key for internal translation of true value
     * @param falseKey resource key for internal translation of false value
     * @return A parameter helper matching the help.
     */
    public de.galrivio.sopas.framework.core.paramhelper.ChoiceParameterHelper createChoiceParameterHelper(IDeviceObject device,
                                                             IDeviceParameter parameter,
                                                             String location,
                                                             String trueKey, String falseKey) {
        // Returns the core choice helper directly, not the frontend wrapper ChoiceParameterHelper.
        return new de.galrivio.sopas.framework.core.paramhelper.ChoiceParameterHelper(m_parameterWriter, device, parameter,
                                                                                  location, trueKey, falseKey);
    }

    /**
     * Instantiates a string parameter helper.
     * @param device A device object.
     * @param parameter A parameter object, typically used to hold auto-generated undo info.
     * @param location fully qualified name of the parameter referenced
     * @return A parameter helper matching the help.
     */
    public de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper createStringParameterHelper(IDeviceObject device, IDeviceParameter parameter, String location) {
        // A null unit and a null format mean the default unit and the default number format are
        // used.
        return new DefaultStringParameterHelper(m_parameterWriter, device, parameter, location, null, null);
    }

    /**
     * Instantiates a string parameter helper.
     * @param device A device object.
     * @param parameter A parameter object, typically used to hold auto-generated undo info.
     * @param location fully qualified name of the parameter referenced
     * @param trueKey resource key for internal translation of true value
     * @param falseKey resource key for internal translation of false value
     * @return A parameter helper matching the help.
     */
    public de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper createStringParameterHelper(IDeviceObject device,
                                                             IDeviceParameter parameter,
                                                             String location,
                                                             String trueKey, String falseKey) {
        // The mapper resolves its labels through the default resource owner, not the device. A
        // null key yields the plain text of true or false.
        return new DefaultStringParameterHelper(m_parameterWriter, device, parameter, location, new BooleanMapper(trueKey, falseKey));
    }

    /**
     * Instantiates a string parameter helper.
     * @param device A device object.
     * @param parameter A parameter object, typically used to hold auto-generated undo info.
     * @param location fully qualified name of the parameter referenced
     * @param unit the unit to use for this parameter, if {@code null} the default unit is used.
     * @param format the number format to use for this parameter, if {@code null} the default format is used.
     * @return A parameter helper matching the help.
     */
    public de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper createStringParameterHelper(IDeviceObject device,
                                                             IDeviceParameter parameter,
                                                             String location,
                                                             IUnit unit, NumberFormat format) {
        // Either unit or format may be null to select the default.
        return new DefaultStringParameterHelper(m_parameterWriter, device, parameter, location, unit, format);
    }
}
