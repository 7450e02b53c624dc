/*
 * Works out a control group's user level range and visibility condition from the group's
 * visibility constraints, falling back to the device when constraints are absent. For a user level
 * bound the number from the constraints is mapped to UserLevel and then to DAUserLevel. If there
 * are no constraints, or the number maps to no UserLevel, the device's user level list supplies
 * the bound instead.
 */
package de.galrivio.sopas.framework.frontend.controlcontainer.context;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.util.List;

/**
 * Configuration of a control group. Provides access to high and low user level, visibility condition, ...
 * 
 */
public final class ControlGroupConfiguration implements IControlGroupConfiguration {
    /**
     * Used only for fallbacks and condition lookup.
     */
    private final IDADevice m_device;
    /**
     * May be null; every getter checks it first.
     */
    private final VisibilityConstraints m_visibilityConstraints;

    /**
     * Constructor.
     * 
     * @param controlGroupInfo
     * @param device
     */
    public ControlGroupConfiguration(final ControlGroupInfo controlGroupInfo, final IDADevice device) {
        m_device = device;
        m_visibilityConstraints = controlGroupInfo.getVisibilityConstraints();
    }

    /**
     * {@inheritDoc}
     */
    public DAUserLevel getMaxUserLevel() {
        if (m_visibilityConstraints != null) {
            // The stored number is unboxed, then checked against the known levels; a number
            // fromInt does not recognise gives null and drops to the fallback.
            UserLevel l_maxUserLevel = UserLevel.fromInt(m_visibilityConstraints.getMaxUserLevel().intValue());
            if (l_maxUserLevel != null) {
                int l_intValue = l_maxUserLevel.intValue();
                return DAUserLevel.fromInteger(l_intValue);
            }
        }
        List<?> l_choices = m_device.getUserLevels();
        // Takes the last entry of the device's user levels as the highest, so it relies on that
        // list's order. An empty list throws IndexOutOfBoundsException here.
        return (DAUserLevel) l_choices.get(l_choices.size() - 1);
    }

    /**
     * {@inheritDoc}
     */
    public DAUserLevel getMinUserLevel() {
        if (m_visibilityConstraints != null) {
            UserLevel l_minUserLevel = UserLevel.fromInt(m_visibilityConstraints.getMinUserLevel().intValue());
            if (l_minUserLevel != null) {
                int l_intValue = l_minUserLevel.intValue();
                return DAUserLevel.fromInteger(l_intValue);
            }
        }
        List<?> l_choices = m_device.getUserLevels();
        // Takes the first entry as the lowest, the counterpart of the max fallback.
        return (DAUserLevel) l_choices.get(0);
    }

    /**
     * {@inheritDoc}
     */
    public IDACondition getVisibilityCondition() {
        if (m_visibilityConstraints != null) {
            String l_viewConditionName = m_visibilityConstraints.getViewConditionName();
            if (l_viewConditionName != null) {
                // Resolves the named condition on the device; what comes back for an unknown name
                // is up to the device.
                return m_device.getCondition(l_viewConditionName);
            }
        }
        return null;
    }

}
