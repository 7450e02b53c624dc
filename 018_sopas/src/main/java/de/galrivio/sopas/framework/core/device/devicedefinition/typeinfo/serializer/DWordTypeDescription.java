/*
 * DWord type description; the unmodifiable element list comes from AbstractByteTypeDescription.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IDWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;

import java.util.List;

final class DWordTypeDescription extends AbstractByteTypeDescription implements IDWordType
{
    DWordTypeDescription(List<IXByteElement> elements)
    {
        super(elements);
    }
}
