/*
 * LWord type description; the unmodifiable element list comes from AbstractByteTypeDescription.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.ILWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;

import java.util.List;

final class LWordTypeDescription extends AbstractByteTypeDescription implements ILWordType
{
    LWordTypeDescription(List<IXByteElement> elements)
    {
        super(elements);
    }
}
