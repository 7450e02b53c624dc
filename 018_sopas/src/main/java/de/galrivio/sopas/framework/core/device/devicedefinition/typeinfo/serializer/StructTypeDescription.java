/*
 * Describes a named struct type as an ordered, fixed list of elements. It overrides the struct
 * checks of TypeElementDescription so callers can recognise it and convert it.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class StructTypeDescription extends TypeElementDescription implements IStructType {

    private final List<ITypeElement> m_elements;

    StructTypeDescription(final String name, final List<ITypeElement> elements) {
        super(name);
        // The list is copied before wrapping, so later changes to the caller's list do not alter
        // this struct, and callers of getElements cannot modify it.
        m_elements = Collections.unmodifiableList(new ArrayList<ITypeElement>(elements));
    }

    @Override
    public List<ITypeElement> getElements() {
        return m_elements;
    }

    @Override
    public boolean isStruct() {
        return true;
    }

    @Override
    public IStructType toStruct() {
        return this;
    }

}
