/*
 * Wraps a struct type with an optional default value, so one object can serve as either a method
 * parameter type or a return value type.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IParameterType;
import de.galrivio.sopas.typesystem.definition.IReturnValueType;
import de.galrivio.sopas.typesystem.definition.IStructType;

final class StructContainerDescription implements IParameterType, IReturnValueType {

    private final IStructType m_struct;
    private String            m_defaultValue;

    public StructContainerDescription(final IStructType struct, final String defaultValue) {
        m_struct = struct;
        m_defaultValue = defaultValue;
    }

    @Override
    public IStructType getStruct() {
        return m_struct;
    }

    @Override
    public boolean hasDefaultValue() {
        // A null default value means there is none, and getDefaultValue then returns null.
        return m_defaultValue != null;
    }

    @Override
    public String getDefaultValue() {
        return m_defaultValue;
    }

}
