/*
 * Pairs an input string with a number type so the pair can serve as a hash map key. Two keys are
 * equal when their texts are equal and their types share the same class, bounds, default value and
 * physical unit settings, even when the type objects are distinct.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.INumberType;

public class ValueReaderCacheBigIntegerKey {

    private String m_input;

    private INumberType m_numberType;

    public ValueReaderCacheBigIntegerKey(String input, INumberType type) {
        m_input = input;
        m_numberType = type;
    }

    /**
     * Mixes in the same properties that equals compares, using the multiply-by-31 scheme, so equal
     * keys hash alike. The type's getters are called each time, so the hash follows the type's
     * current values.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int l_result = 1;
        l_result = prime * l_result + ((m_input == null) ? 0 : m_input.hashCode());
        l_result = prime * l_result + ((m_numberType == null) ? 0 : m_numberType.getClass().hashCode());
        l_result = prime * l_result + m_numberType.getMaxValue().hashCode();
        l_result = prime * l_result + m_numberType.getMinValue().hashCode();
        l_result = prime * l_result + m_numberType.getDefaultValue().hashCode();
        l_result = prime * l_result + m_numberType.getPhysicalUnit().hashCode();
        l_result = prime * l_result + Boolean.valueOf(m_numberType.hasPhysicalUnit()).hashCode();
        l_result = prime * l_result + Double.valueOf(m_numberType.getPhysicalUnitFactor()).hashCode();
        return l_result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ValueReaderCacheBigIntegerKey l_other = (ValueReaderCacheBigIntegerKey) obj;
        if (m_input == null) {
            if (l_other.m_input != null) {
                return false;
            }
        } else if (!m_input.equals(l_other.m_input)) {
            return false;
        }
        if (m_numberType == null) {
            if (l_other.m_numberType != null) {
                return false;
            }
        } else if (!m_numberType.getClass().equals(l_other.m_numberType.getClass())) {
            return false;
        }
        // Bounds, default value and unit are compared by value through equals, while the unit
        // factor is compared as a primitive double.
        if (!m_numberType.getMaxValue().equals(l_other.m_numberType.getMaxValue())) {
            return false;
        }
        if (!m_numberType.getMinValue().equals(l_other.m_numberType.getMinValue())) {
            return false;
        }
        if (!m_numberType.getDefaultValue().equals(l_other.m_numberType.getDefaultValue())) {
            return false;
        }
        if (!m_numberType.getDefaultValue().equals(l_other.m_numberType.getDefaultValue())) {
            return false;
        }
        if (m_numberType.hasPhysicalUnit() != l_other.m_numberType.hasPhysicalUnit()) {
            return false;
        }
        if (!m_numberType.getPhysicalUnit().equals(l_other.m_numberType.getPhysicalUnit())) {
            return false;
        }
        if (m_numberType.getPhysicalUnitFactor() != l_other.m_numberType.getPhysicalUnitFactor()) {
            return false;
        }

        return true;
    }

}
