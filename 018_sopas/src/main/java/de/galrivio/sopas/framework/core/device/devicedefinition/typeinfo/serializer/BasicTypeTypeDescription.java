/*
 * Named type description wrapping one basic type element. It reports itself as a basic type and
 * returns itself from toBasicType, so callers can test and convert it without a cast.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;

final class BasicTypeTypeDescription extends TypeElementDescription implements IBasicTypeType
{
    private final IBasicTypeElement m_typeElement;

    BasicTypeTypeDescription(String name, IBasicTypeElement typeElement)
    {
        super(name);

        m_typeElement = typeElement;
    }

    /**
     * {@inheritDoc}
     */
    public IBasicTypeElement getType()
    {
        return m_typeElement;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isBasicType()
    {
        return true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public IBasicTypeType toBasicType()
    {
        return this;
    }

}
