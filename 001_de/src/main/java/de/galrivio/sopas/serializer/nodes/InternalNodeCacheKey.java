/*
 * Value object that combines a type element, a parent node, an element name and a default value so
 * that keys built from equal parts compare and hash alike, as needed for a hash-map key. hashCode
 * and equals read the same four fields, and each treats null as a value equal only to another
 * null.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.typesystem.definition.ITypeElement;

public class InternalNodeCacheKey {

    /**
     * Assigned only in the constructor; changing a field while the key sits in a hash-based
     * collection would break lookups.
     */
    private ITypeElement m_typeElement;

    private IInternalNode m_parent;

    private String m_elementName;

    private String m_defaultValue;

    public InternalNodeCacheKey(ITypeElement typeElement, IInternalNode parent, String name, String defValue) {
        m_typeElement = typeElement;
        m_parent = parent;
        m_elementName = name;
        m_defaultValue = defValue;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int l_result = 1;
        // Starts at 1 and folds in each field as 31 * result + hash, with null counting 0; with
        // all four fields null the result is 31^4 = 923521.
        l_result = prime * l_result + ((m_defaultValue == null) ? 0 : m_defaultValue.hashCode());
        l_result = prime * l_result + ((m_elementName == null) ? 0 : m_elementName.hashCode());
        l_result = prime * l_result + ((m_parent == null) ? 0 : m_parent.hashCode());
        l_result = prime * l_result + ((m_typeElement == null) ? 0 : m_typeElement.hashCode());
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
        // Comparing exact classes, not using instanceof, means a subclass instance never equals a
        // plain key, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        InternalNodeCacheKey l_other = (InternalNodeCacheKey) obj;
        if (m_defaultValue == null) {
            if (l_other.m_defaultValue != null) {
                return false;
            }
        } else if (!m_defaultValue.equals(l_other.m_defaultValue)) {
            return false;
        }
        if (m_elementName == null) {
            if (l_other.m_elementName != null) {
                return false;
            }
        } else if (!m_elementName.equals(l_other.m_elementName)) {
            return false;
        }
        // When the parent is a LazyNode, its equals and hashCode build its delegate first.
        if (m_parent == null) {
            if (l_other.m_parent != null) {
                return false;
            }
        } else if (!m_parent.equals(l_other.m_parent)) {
            return false;
        }
        if (m_typeElement == null) {
            if (l_other.m_typeElement != null) {
                return false;
            }
        } else if (!m_typeElement.equals(l_other.m_typeElement)) {
            return false;
        }
        return true;
    }

}
