/*
 * IntX element placed inside an XByte type. Number and fixed-point attributes come from the
 * superclass, and the name and bit width come from an XByteAttributes.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IIntXType;

final class IntXTypeDescription extends IntegerNumberTypeDescription implements IIntXType
{
    private final XByteAttributes m_xByteAttributes;

    IntXTypeDescription(IntegerNumberAttributes numberAttributes, String name, int width)
    {
        super(numberAttributes);

        m_xByteAttributes = new XByteAttributes(name, width);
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
