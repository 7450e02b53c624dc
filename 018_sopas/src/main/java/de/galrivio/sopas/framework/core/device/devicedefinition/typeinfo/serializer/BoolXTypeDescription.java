/*
 * Describes a BoolX bit element with a default value. Its name and width are held in an
 * XByteAttributes, with the width fixed at 1 bit; note that the constructor takes the default
 * before the name.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IBoolXType;

final class BoolXTypeDescription implements IBoolXType
{
    private final XByteAttributes m_xByteAttributes;
    private final boolean m_defaultValue;

    BoolXTypeDescription(boolean defaultValue, String name)
    {
        m_xByteAttributes = new XByteAttributes(name, 1);
        m_defaultValue = defaultValue;
    }

    /**
     * @return the default value
     */
    public boolean getDefaultValue()
    {
        return m_defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return m_xByteAttributes.getName();
    }

    /**
     * {@inheritDoc}
     */
    public int getWidth()
    {
        return m_xByteAttributes.getWidth();
    }
}
