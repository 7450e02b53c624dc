/*
 * Enum16 description; EnumTypeDescription stores the choices and default, and this class adds only
 * its interface.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;

import java.util.List;

final class Enum16TypeDescription extends EnumTypeDescription implements IEnum16Type
{
    Enum16TypeDescription(List<IChoiceType> choices, int defaultValue)
    {
        super(choices, defaultValue);
    }
}
