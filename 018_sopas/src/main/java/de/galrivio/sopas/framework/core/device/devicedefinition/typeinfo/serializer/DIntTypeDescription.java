/*
 * DInt description; attributes and fixed-point settings come from IntegerNumberTypeDescription.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IDIntType;

final class DIntTypeDescription extends IntegerNumberTypeDescription implements IDIntType
{
    DIntTypeDescription(IntegerNumberAttributes attributes)
    {
        super(attributes);
    }
}
