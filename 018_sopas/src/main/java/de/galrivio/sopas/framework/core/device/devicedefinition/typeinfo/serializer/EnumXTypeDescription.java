/*
 * Describes an EnumX element that sits inside an XByte type. It combines the inherited choices and
 * default with a name and a bit width held in XByteAttributes.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;

import java.util.List;

final class EnumXTypeDescription extends EnumTypeDescription implements IEnumXType
{
    private final XByteAttributes m_xByteAttributes;

    EnumXTypeDescription(List<IChoiceType> choices, int defaultValue, String name, int width)
    {
        super(choices, defaultValue);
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
