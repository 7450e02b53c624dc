/*
 * Int description; attributes and fixed-point settings come from IntegerNumberTypeDescription.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IIntType;

final class IntTypeDescription extends IntegerNumberTypeDescription implements IIntType
{
    IntTypeDescription(IntegerNumberAttributes attributes)
    {
        super(attributes);
    }
}
