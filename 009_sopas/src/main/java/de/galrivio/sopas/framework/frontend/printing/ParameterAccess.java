/*
 * Reads values from a remote device and turns them into display strings for printing: parameter
 * labels, formatted parameter values, unit labels, condition states, device name, serial number
 * and text resources. Each value call reads the device variable again through the device given at
 * construction. Units, unit selectors, number formats and localized texts come from the shared
 * common context, and localized parameter names come from the device configuration taken from that
 * context. Device read failures are logged and give null, or an empty string for the device name
 * and serial number, instead of an exception.
 */
package de.galrivio.sopas.framework.frontend.printing;

import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.IDAUnitSelector;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.integration.internal.IInternalResources;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.util.DeviceUtils;

import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Internal helper class. Simplifies reading device parameters, units, conditions and text resources.
 */

public final class ParameterAccess implements IParameterAccess {
    
    /**
     * Logger of this class.
     */
    private static final Logger LOG = Logger.getLogger(ParameterAccess.class.getName());

    /**
     * Variable names read by getDeviceName and getSerialNumber; the device name is the Name child
     * of the DeviceIdent structure.
     */
    private static final String VAR_DEVICEIDENT = "DeviceIdent";
    private static final String VAR_SERIAL = "SerialNumber";
    /**
     * String constant for Name.
     */
    private static final String PATH_NAME = "Name";

    /**
     * Remote device.
     */
    private final IDADevice m_device;
    /**
     * Device configuration.
     */
    private final IDeviceObject m_deviceObject;
    /**
     * Common context (see {@link de.galrivio.sopas.device.integration.internal.InternalCommonContext}).
     */
    private final InternalCommonContext m_internalCommonContext;

    /**
     *
     * @param device Remote Device.
     * @param internalCommonContext Common context (see {@link de.galrivio.sopas.device.integration.internal.InternalCommonContext}).
     */
    public ParameterAccess(IDADevice device, InternalCommonContext internalCommonContext) {
        LOG.log(Level.FINEST, "Instance created");
        this.m_device = device;
        this.m_internalCommonContext = internalCommonContext;
        // The device configuration reference is captured once here and used by every later
        // getParameterLabel call.
        m_deviceObject = this.m_internalCommonContext.getDeviceObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParameterLabel(String parameterName, String location) {
        String result = null;
        LOG.log(Level.FINEST, "Get label for parameter={0} at location={1}.", new String[]{parameterName, location});
        // A null or empty location gives the parameter's own localized name; otherwise the device
        // is read to find the named child of the parameter's current value.
        if (location != null && !"".equals(location)) {
            LOG.log(Level.FINEST, "Location specified. Read node name.");
            try {
                // The whole variable is read just to reach one child; its name is appended, e.g.
                // localized name "Speed" and child "max" give "Speed.max".
                IDANode l_node = m_device.getVariable(parameterName).read().getChild(location);
                // A missing child leaves the label null.
                if (l_node != null) {
                    result = DeviceUtils.getLocalizedParameterName(m_deviceObject, parameterName) + "." + l_node.getName();
                }
            } catch (DAException e) {
                // On a read failure the label stays null; there is no fallback to the unlocalized
                // name.
                LOG.log(Level.SEVERE, "Could not read parameter {0}.", parameterName);
            }
        } else {
            LOG.log(Level.FINEST, "No location specified, search localized parameter name");
            result = DeviceUtils.getLocalizedParameterName(m_deviceObject, parameterName);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParameterValue(String parameterName, String location, String numberFormatRef, String unitRef,
            String unitSelectorRef, String boolText) {
        String l_result = null;
        LOG.log(Level.FINEST, "Get value for parameter={0} at location={1}.", new String[]{parameterName, location});

        try {
            IDANode l_node = null;
            // The node is either the named child at location or the whole variable value,
            // following the same location rule as getParameterLabel.
            if (location != null && !"".equals(location)) {
                l_node = m_device.getVariable(parameterName).read().getChild(location);
            } else {
                l_node = m_device.getVariable(parameterName).read();
            }

            // A missing child returns null before any type handling.
            if (l_node == null) return null;
            
            // Types are tested in the order boolean, choice, number, string; a node matching none
            // of them leaves the result null.
            if (l_node.isBoolean()) {
                boolean l_value = l_node.getBoolean();

                if (boolText == null) {
                    LOG.log(Level.FINE, "Bool variable has no names for the values. Return True/False instead");
                    l_result = Boolean.valueOf(l_value).toString();
                } else {
                    String l_enum[];
                    // boolText holds the false text, then the true text, separated by a semicolon,
                    // e.g. "Off;On" yields "On" for true. "Off;" splits into one part because
                    // trailing empty strings are dropped, so it falls back to "true"/"false" like
                    // "A;B;C".
                    l_enum = boolText.split(";");
                    if (l_enum.length != 2) {
                        LOG.log(Level.WARNING,
                                "Bool variable has incorrect name specification for the values. Return True/False instead");
                        l_result = Boolean.valueOf(l_value).toString();
                    } else {
                        if (l_value) {
                            l_result = l_enum[1];
                        } else {
                            l_result = l_enum[0];
                        }
                    }
                }
            } else if (l_node.isChoice()) {
                // build the resource key from the unlocalized choice label...
                String l_unlocalizedLabel = l_node.getChoice().getLabel();
                // e.g. parameter "Mode" with choice label "Fast" gives the key
                // TX_CID_CHOICE_Mode_Fast.
                String l_resourceKey = "TX_CID_CHOICE_" + parameterName + "_" + l_unlocalizedLabel;
                // ... and localize it, falling back to the unlocalized label
                IInternalResources l_resources = m_internalCommonContext.getResources();
                l_result = l_resources.getText(l_resourceKey, l_unlocalizedLabel);

            } else if (l_node.isNumber()) {
                Number l_value = l_node.getNumber();
                NumberFormat l_numberFormat = null;

                DAUnit l_unit = null;

                // prefer unit ref to unit selector reference (selector may not exist)
                if (unitRef != null) {
                    // A unitRef the context cannot resolve falls through to the selector below, so
                    // both references can be given at once.
                    l_unit = m_internalCommonContext.getDAUnit(unitRef);
                }
                // unit not found?
                if (l_unit == null) {
                    // try unit selector...
                    if (unitSelectorRef != null) {
                        IDAUnitSelector l_unitSelector = m_internalCommonContext.getDAUnitSelector(unitSelectorRef);
                        if (l_unitSelector != null) {
                            // The unit is whichever one the selector has current at the time of
                            // this call.
                            l_unit = l_unitSelector.getCurrentUnit();
                        } else {
                            LOG.log(Level.SEVERE, "UnitSelector {0} not found.", unitSelectorRef);
                        }
                    }
                }
                
                // unit conversion
                if (l_unit != null) {
                    LOG.log(Level.FINEST, "Calculate presentation value.");
                    // The raw device number is converted to the unit's presentation value before
                    // formatting; without a unit the raw value is formatted.
                    l_value = l_unit.toPresentationValue(l_value);
                }
                // Look for external NumberFormat
                if (numberFormatRef != null) {
                    LOG.log(Level.FINEST, "Look for external NumberFormat");
                    // An explicit numberFormatRef takes precedence over the unit's own format; if
                    // it cannot be resolved, the unit's format is used instead.
                    l_numberFormat = m_internalCommonContext.getNumberFormat(numberFormatRef);
                    if (l_numberFormat == null) {
                        LOG.log(Level.SEVERE, "NumberFormat {0} not found.", numberFormatRef);
                    }
                }
                // no external formatter, let look for one in the unit
                if ((l_numberFormat == null) && (l_unit != null)) {
                    LOG.log(Level.FINEST, "No separate NumberFormat is specified, look for NumberFormat at the unit.");
                    l_numberFormat = l_unit.getNumberFormat();
                }

                if (l_numberFormat != null) {
                    LOG.log(Level.FINEST, "Format value.");
                    l_result = l_numberFormat.format(l_value);
                } else {
                    // With no format at all, Number.toString is used, e.g. a Double prints as
                    // "12.5" whatever the locale.
                    l_result = l_value.toString();
                }

            } else if (l_node.isString()) {
                l_result = l_node.getString();
            }

        } catch (DAException e) {
            // Read or access failures return null, as do missing nodes and unsupported node types.
            LOG.log(Level.SEVERE, "Could not read parameter {0}.", parameterName);
        }

        return l_result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUnitLabel(String unitRef) {
        LOG.log(Level.FINEST, "Get label of unit {0}.", unitRef);
        String l_result = null;
        // Returns null and logs when the context knows no unit under that reference.
        DAUnit l_unit = m_internalCommonContext.getDAUnit(unitRef);
        if (l_unit != null) {
            l_result = l_unit.getLabel();
        } else {
            LOG.log(Level.SEVERE, "Unit {0} not found.", unitRef);
        }
        return l_result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUnitLabelFromSelector(String unitSelectorRef) {
        LOG.log(Level.FINEST, "Get label of current unit from unit selector {0}.", unitSelectorRef);
        String l_result = null;
        IDAUnitSelector l_unitselector = m_internalCommonContext.getDAUnitSelector(unitSelectorRef);
        if (l_unitselector != null) {
            // The label is that of the unit the selector has current at call time.
            l_result = l_unitselector.getCurrentUnit().getLabel();
        } else {
            LOG.log(Level.SEVERE, "Unit {0} not found.", unitSelectorRef);
        }
        return l_result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getConditionState(String toolConditionName) {
        boolean l_state = false;
        // An unknown condition name is logged and reported as false, which callers cannot tell
        // apart from a condition whose state is false.
        IDACondition l_condition = m_device.getCondition(toolConditionName);
        if (l_condition != null) {
            l_state = l_condition.getState();
        } else {
            LOG.log(Level.SEVERE, new StringBuilder("The ToolCondition ").append(toolConditionName).
                    append(" doesn't exist.").toString());
        }
        return l_state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        try {
            // Returns an empty string rather than null when the read fails.
            return m_device.getVariable(VAR_DEVICEIDENT).read().getChild(PATH_NAME).getString();
        } catch (DAException e) {
            LOG.log(Level.SEVERE, "Can't determine device name");
            return "";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSerialNumber() {
        try {
            // Returns an empty string rather than null when the read fails.
            return m_device.getVariable(VAR_SERIAL).read().getString();
        } catch (DAException e) {
            LOG.log(Level.SEVERE, "Can't determine serial number");
            return "";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTextResource(String resKey) {
        // No fallback text is passed here, unlike the choice lookup in getParameterValue.
        return m_internalCommonContext.getResources().getText(resKey);
    }
}
