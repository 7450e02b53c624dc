/*
 * Cache key like DefaultValueKey that also carries a DefaultValueBuilder. The input string and the
 * type class are compared in the same way. Number types also compare their max and min values and
 * ignore the builder. All other types must also have equal builders, which under
 * DefaultValueBuilder.equals means the same class and the same two boolean flags. The builder
 * stays out of hashCode, and the contract still holds because equal keys always agree on input,
 * type class and bounds.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.INumberType;

final class DefaultValueKeyWithBuilder
{
    private Object m_type;
    private String m_input;
    private DefaultValueBuilder m_builder;

    public DefaultValueKeyWithBuilder(DefaultValueBuilder builder, String input, Object type)
    {
        m_type = type;
        m_input = input;
        m_builder = builder;
    }

    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int l_result = 1;
        l_result = PRIME * l_result + ((m_input == null) ? 0 : m_input.hashCode());
        l_result = PRIME * l_result + ((m_type == null) ? 0 : m_type.getClass().hashCode());
        if (m_type instanceof INumberType)
        {
            INumberType l_numberType = (INumberType) m_type;
            l_result = PRIME * l_result + l_numberType.getMaxValue().hashCode();
            l_result = PRIME * l_result + l_numberType.getMinValue().hashCode();
        }
        return l_result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final DefaultValueKeyWithBuilder l_other = (DefaultValueKeyWithBuilder) obj;
        // input: if null, only null matches; otherwise the inputs must be equal.
        if (m_input == null ? l_other.m_input != null : !m_input.equals(l_other.m_input))
        {
            return false;
        }
        // Only a null builder against a non-null one is rejected here. A non-null builder is
        // compared further down, and only for non-number types.
        if (m_builder == null)
        {
            if (l_other.m_builder != null)
                return false;
        }

        if (m_type == null)
        {
            if (l_other.m_type != null)
            {
                return false;
            }
        }
        else
        {
            if (!m_type.getClass().equals(l_other.m_type.getClass()))
            {
                return false;
            }
            // Example: two number types of one class with bounds -5..5 and input "3" are equal
            // keys even when one builder uses advanced strings and the other does not.
            if (m_type instanceof INumberType)
            {
                final INumberType l_numberType = (INumberType) m_type;
                final INumberType l_otherNumberType = (INumberType) l_other.m_type;
                if (!l_numberType.getMaxValue().equals(l_otherNumberType.getMaxValue()) ||
                        !l_numberType.getMinValue().equals(l_otherNumberType.getMinValue()))
                {
                    return false;
                }
            }
            // non-number types: the builders have to match as well.
            else if (!m_builder.equals(l_other.m_builder))
            {
                return false;
            }
        }
        return true;
    }
}
