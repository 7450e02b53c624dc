/*
 * Adapts an older unit to the public unit type. Labels and formats come from it, and device and
 * presentation values are converted through its base-unit conversions. getFactor exposes a linear
 * factor when one can be found.
 */
package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.control.apiimpl.UnitImpl;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.frontend.unit.LinearUnit;
import de.galrivio.sopas.framework.frontend.unit.config.UnitSelectorProxy;

import java.text.NumberFormat;

/**
 * Adapter implementation for the unit. This adapter delegates to an instance of <code>IUnit</code>.
 *
 */
public class DAUnitAdapter extends UnitImpl {

    // The old API unit delegated to.
    private final IUnit m_unit;

    /**
     * Standard constructor.
     *
     * @param unit the unit delegating to.
     */
    public DAUnitAdapter(IUnit unit) {
        m_unit = unit;
    }

    IUnit getUnit() {
        return m_unit;
    }

    @Override
    public String getLabel() {
        return m_unit.getLabel();
    }

    @Override
    public NumberFormat getNumberFormat() {
        return m_unit.getNumberFormat();
    }

    @Override
    public Number toDeviceValue(Number presentationValue) {
        // Device values are the wrapped unit's base-unit values; toPresentationValue converts in
        // the opposite direction.
        return m_unit.toBaseUnit(presentationValue);
    }

    @Override
    public Number toPresentationValue(Number deviceValue) {
        return m_unit.fromBaseUnit(deviceValue);
    }
    
    public Double getFactor() {
        if (m_unit instanceof LinearUnit) {
            return ((LinearUnit)m_unit).getFactor();
        }
        else if (m_unit instanceof UnitSelectorProxy) {
            // Asks the selector for its current unit at call time, so the factor can differ
            // between calls if the selection changes.
            IUnit l_currentUnit = ((UnitSelectorProxy)m_unit).getCurrentUnit();
            if (l_currentUnit instanceof LinearUnit) {
                return ((LinearUnit)l_currentUnit).getFactor();
            }
        }
        // Null for units that are not linear, including a selector whose current unit is not
        // linear.
        return null;
    }

}
