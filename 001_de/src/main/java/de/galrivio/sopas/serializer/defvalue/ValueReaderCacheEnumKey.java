/*
 * Serves as the cache key for enum parses: an input string plus an enum type. Keys are matched by
 * the type's class and its list of choice names and values rather than by object identity.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;

import java.util.List;

public class ValueReaderCacheEnumKey {
    
    private String m_input;
    
    private IEnumType m_enumType;

    public ValueReaderCacheEnumKey(String input, IEnumType type) {
        m_input = input;
        m_enumType = type;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int l_result = 1;
        l_result = prime * l_result + ((m_input == null) ? 0 : m_input.hashCode());
        l_result = prime * l_result + ((m_enumType == null) ? 0 : m_enumType.getClass().hashCode());
        // Each choice's name and value feed the hash in list order, so the same choices in a
        // different order usually hash differently.
        List<IChoiceType> l_choices = m_enumType.getChoices();
        for (IChoiceType l_iChoiceType : l_choices) {
            l_result = prime * l_result + l_iChoiceType.getName().hashCode();
            l_result = prime * l_result + l_iChoiceType.getValue();
        }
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        ValueReaderCacheEnumKey l_other = (ValueReaderCacheEnumKey) obj;
        if (m_input == null) {
            if (l_other.m_input != null) {
                return false;
            }
        } else if (!m_input.equals(l_other.m_input)) {
            return false;
        }
        if (m_enumType == null) {
            if (l_other.m_enumType != null) {
                return false;
            }
        } else if (m_enumType.getClass() != l_other.m_enumType.getClass()) {
            return false;
        }
        List<IChoiceType> l_choices = m_enumType.getChoices();
        List<IChoiceType> l_otherChoices = l_other.m_enumType.getChoices();
        // Choices are compared pairwise by position, so equality needs the same count, order,
        // case-sensitive names and values; for example, A=1,B=2 and B=2,A=1 give different keys.
        if (l_choices.size() != l_otherChoices.size()) {
            return false;
        }
        for (int i = 0; i < l_choices.size(); i++) {
            IChoiceType l_choiceType = l_choices.get(i);
            IChoiceType l_otherChoiceType = l_otherChoices.get(i);
            if(!l_choiceType.getName().equals(l_otherChoiceType.getName())) {
                return false;
            }
            if(l_choiceType.getValue() != l_otherChoiceType.getValue()) {
                return false;
            }
        }
        return true;
    }

}
