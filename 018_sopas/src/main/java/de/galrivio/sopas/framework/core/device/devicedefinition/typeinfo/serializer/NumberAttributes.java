/*
 * Bundles the default, minimum and maximum values of a numeric type with an optional physical unit
 * and its factor; NumberTypeDescription delegates its queries to it.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

public class NumberAttributes {
    private final Number m_defaultValue;
    private final Number m_minValue;
    private final Number m_maxValue;
    private final String m_physicalUnit;
    private final double m_physicalUnitFactor;

    NumberAttributes(final Number defaultValue, final Number minValue, final Number maxValue) {
        // Without a unit, the unit is null and the factor is -1.0, so hasPhysicalUnit returns
        // false and getPhysicalUnitFactor returns -1.0.
        this(defaultValue, minValue, maxValue, null, -1.0);
    }

    NumberAttributes(final Number defaultValue, final Number minValue, final Number maxValue, final String physicalUnit,
            final double physicalUnitFactor) {
        m_defaultValue = defaultValue;
        m_minValue = minValue;
        m_maxValue = maxValue;
        m_physicalUnit = physicalUnit;
        m_physicalUnitFactor = physicalUnitFactor;
    }

    Number getDefaultValue() {
        return m_defaultValue;
    }

    Number getMaxValue() {
        return m_maxValue;
    }

    Number getMinValue() {
        return m_minValue;
    }

    boolean hasPhysicalUnit() {
        // Only the unit string decides this; the factor is not checked.
        return m_physicalUnit != null;
    }

    String getPhysicalUnit() {
        return m_physicalUnit;
    }

    double getPhysicalUnitFactor() {
        return m_physicalUnitFactor;
    }
}
