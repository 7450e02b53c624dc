package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * Array of one child type with a maximum length, a fixed-or-variable flag and an optional default
 * value, which only the second constructor sets.
 */
final class ArrayTypeDescription extends TypeElementDescription implements IArrayType
{
    private final ITypeElement m_childType;
    private final int m_maxLength;
    private final boolean m_fixedLength;
    private final String m_defaultValue;

    ArrayTypeDescription(String name, ITypeElement childType, int maxLength, boolean fixedLength)
    {
        super(name);

        m_childType = childType;
        m_maxLength = maxLength;
        m_fixedLength = fixedLength;
        m_defaultValue = null;
    }

    ArrayTypeDescription(String name, ITypeElement childType, int maxLength, boolean fixedLength,
            String defaultValue)
    {
        super(name);

        m_childType = childType;
        m_maxLength = maxLength;
        m_fixedLength = fixedLength;
        m_defaultValue = defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    public ITypeElement getChildType()
    {
        return m_childType;
    }

    /**
     * {@inheritDoc}
     */
    public int getMaxLength()
    {
        return m_maxLength;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isFixedLength()
    {
        return m_fixedLength;
    }

	/**
	 * Fixed at 16 for every array description.
	 */
	public LengthBits getLengthBits() {
		return LengthBits._16;
	}

	/**
	 * Null unless a default value was given to the constructor.
	 */
	public String getDefaultValue() {
		return m_defaultValue;
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public boolean isArray()
    {
        return true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public IArrayType toArray()
    {
        return this;
    }

}
