/*
 * Gives each named type element the default answer "not an array, basic type or struct", and each
 * toX conversion throws IllegalStateException. A subclass overrides the matching isX and toX pair,
 * as StructTypeDescription does for structs. Callers should therefore check isX before calling
 * toX, or the conversion throws.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

abstract class TypeElementDescription implements ITypeElement {
    
    private final String m_name;
    
    TypeElementDescription(final String name) {
        m_name = name;
    }

    public final String getName() {
        return m_name;
    }

    @Override
    public boolean isArray() {
        return false;
    }

    public IArrayType toArray() {
        throw new IllegalStateException();
    }

    @Override
    public boolean isBasicType() {
        return false;
    }

    public IBasicTypeType toBasicType() {
        throw new IllegalStateException();
    }

    @Override
    public boolean isStruct() {
        return false;
    }

    public IStructType toStruct() {
        throw new IllegalStateException();
    }

}
