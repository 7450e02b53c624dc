/*
 * Pairs a default value input string with a type object to form a key for the cache map in
 * DefaultValueCache. Two keys match when their inputs are equal and their types have the same
 * class. Matching uses the class, not the identity, so distinct type objects of one class share an
 * entry for the same input. For INumberType the max and min values must also match. hashCode mixes
 * the same fields that equals compares, so equal keys always hash alike.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.INumberType;

/**
 * One entry in the cache map.
 */
final class DefaultValueKey 
{
    private Object m_type;
    private String m_input;
    
    /**
     * Default constructor.
     * @param input input string (as contained in the definition)
     * @param type type that corresponded to it
     */
    public DefaultValueKey(String input, Object type)
    {
        m_type = type;
        m_input = input;
    }

    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int l_result = 1;
        l_result = PRIME * l_result + ((m_input == null) ? 0 : m_input.hashCode());
        // Only the class of the type enters the hash, not the instance, in line with the class
        // comparison in equals.
        l_result = PRIME * l_result + ((m_type == null) ? 0 : m_type.getClass().hashCode());
        if (m_type instanceof INumberType)
        {
            INumberType l_numberType = (INumberType) m_type;
            // The bounds are hashed without a null check, so number types used as keys need
            // non-null max and min values.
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
        final DefaultValueKey l_other = (DefaultValueKey) obj;
        if (m_input == null)
        {
            if (l_other.m_input != null)
                return false;
        }
        else if (!m_input.equals(l_other.m_input))
            return false;
        if (m_type == null)
        {
            if (l_other.m_type != null)
                return false;
        }
        else
        {
            // The classes must be identical, not merely related. For example, two INumberType
            // objects of one class with input "5" and bounds 0..10 are equal keys, while bounds
            // 0..20 on one of them make them unequal.
            if (m_type.getClass() != l_other.m_type.getClass())
                return false;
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
            
        }
        return true;
    }
}
