/*
 * Takes plain NumberAttributes, so unlike the integer descriptions it has no fixed-point settings.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.ILRealType;

final class LRealTypeDescription extends NumberTypeDescription implements ILRealType
{
    LRealTypeDescription(NumberAttributes attributes)
    {
        super(attributes);
    }
}
