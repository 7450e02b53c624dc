/*
 * Base for the byte-sized element-list type descriptions, which differ only in the interface they
 * add.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class AbstractByteTypeDescription implements IAbstractXByteType
{
    private final List<IXByteElement> m_elements;

    AbstractByteTypeDescription(List<IXByteElement> elements)
    {
        // Copying before wrapping means later changes to the caller's list do not show through.
        m_elements = Collections.unmodifiableList(new ArrayList<IXByteElement>(elements));
    }

    /**
     * {@inheritDoc}
     */
    public final List<IXByteElement> getElements()
    {
        return m_elements;
    }
}
