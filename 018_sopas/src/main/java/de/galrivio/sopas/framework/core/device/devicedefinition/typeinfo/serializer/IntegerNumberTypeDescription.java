/*
 * Base of the integer descriptions. It keeps its own typed reference to the attributes so the
 * fixed-point getters can read them without a cast.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IIntegerNumberType;

public abstract class IntegerNumberTypeDescription extends NumberTypeDescription implements IIntegerNumberType
{
    private final IntegerNumberAttributes m_attributes;

    public IntegerNumberTypeDescription(IntegerNumberAttributes attributes)
    {
        super(attributes);

        m_attributes = attributes;
    }

    /**
     * {@inheritDoc}
     */
    public String getFixedPointBase()
    {
        return m_attributes.getFixedPointBase();
    }

    /**
     * {@inheritDoc}
     */
    public Integer getFixedPointPosition()
    {
        return m_attributes.getFixedPointPosition();
    }
}
