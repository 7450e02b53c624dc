/*
 * Base for numeric type descriptions that answer every value-range and physical-unit query by
 * delegating to one NumberAttributes object. The getters are final, so subclasses such as
 * RealTypeDescription cannot change these answers.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.INumberType;

abstract class NumberTypeDescription implements INumberType {
    /**
     * Must not be null, since every getter dereferences it.
     */
    private final NumberAttributes m_attributes;

    NumberTypeDescription(final NumberAttributes attributes) {
        m_attributes = attributes;
    }
    
    public final Number getDefaultValue() {
        return m_attributes.getDefaultValue();
    }

    public final Number getMinValue() {
        return m_attributes.getMinValue();
    }

    public final Number getMaxValue() {
        return m_attributes.getMaxValue();
    }

    public final boolean hasPhysicalUnit() {
        return m_attributes.hasPhysicalUnit();
    }

    public final String getPhysicalUnit() {
        return m_attributes.getPhysicalUnit();
    }

    public final double getPhysicalUnitFactor() {
        return m_attributes.getPhysicalUnitFactor();
    }

}
