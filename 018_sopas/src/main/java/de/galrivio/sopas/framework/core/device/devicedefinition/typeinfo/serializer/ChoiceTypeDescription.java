/*
 * Immutable IChoiceType that pairs a numeric value with its display name; both are fixed at
 * construction and returned unchanged. Only code of the same package can create instances.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IChoiceType;

/**
 * One choice of an enumeration: its value and its label.
 */
final class ChoiceTypeDescription implements IChoiceType
{
    private final int m_value;
    private final String m_name;

    ChoiceTypeDescription(int value, String name)
    {
        m_value = value;
        m_name = name;
    }

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * {@inheritDoc}
     */
    public int getValue()
    {
        return m_value;
    }
}
