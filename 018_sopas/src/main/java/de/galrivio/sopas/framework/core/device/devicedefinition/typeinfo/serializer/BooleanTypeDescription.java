/*
 * Holds only the default value of a boolean type; unlike BoolXTypeDescription it has no name or
 * width.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IBooleanType;

final class BooleanTypeDescription implements IBooleanType
{
    private boolean m_defaultValue;

    BooleanTypeDescription(boolean defaultValue)
    {
        m_defaultValue = defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    public boolean getDefaultValue()
    {
        return m_defaultValue;
    }
}
