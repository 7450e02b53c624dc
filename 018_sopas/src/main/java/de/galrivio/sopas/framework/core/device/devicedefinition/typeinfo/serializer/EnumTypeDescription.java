/*
 * Holds the choice list and the integer default value shared by the enum type descriptions.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;

import java.util.Collections;
import java.util.List;

abstract class EnumTypeDescription implements IEnumType
{
    private final List<IChoiceType> m_choices;
    private final int m_defaultValue;

    EnumTypeDescription(List<IChoiceType> choices, int defaultValue)
    {
        // Wraps the caller's list without copying it, so later changes to that list still show
        // through the returned view.
        m_choices = Collections.unmodifiableList(choices);
        m_defaultValue = defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    public final List<IChoiceType> getChoices()
    {
        return m_choices;
    }

    /**
     * {@inheritDoc}
     */
    public final int getDefaultValue()
    {
        return m_defaultValue;
    }
}
