/*
 * LInt description; attributes and fixed-point settings come from IntegerNumberTypeDescription.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.ILIntType;

final class LIntTypeDescription extends IntegerNumberTypeDescription implements ILIntType
{
    LIntTypeDescription(IntegerNumberAttributes attributes)
    {
        super(attributes);
    }
}
