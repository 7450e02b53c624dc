/*
 * Byte type description; the unmodifiable element list and its getter come from
 * AbstractByteTypeDescription.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IByteType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;

import java.util.List;

final class ByteTypeDescription extends AbstractByteTypeDescription implements IByteType
{
    ByteTypeDescription(List<IXByteElement> elements)
    {
        super(elements);
    }
}
