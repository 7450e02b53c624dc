/*
 * Immutable pair of a variant name and its Ident, both final and stored without checks, with a
 * readable toString.
 */
package de.galrivio.sopas.framework.common.extender.variants.xml;

import de.galrivio.sopas.framework.sdd.database.Ident;

public final class VariantInfo
{
    // === fields ==================================================================

    private final String m_name;
    private final Ident m_ident;

    // === constructor =============================================================

    public VariantInfo(String p_name, Ident p_ident)
    {
        m_name = p_name;
        m_ident = p_ident;
    }

    // === query ===================================================================

    /**
     * {@link #m_name} getter.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * {@link #m_ident} getter.
     */
    public Ident getIdent()
    {
        return m_ident;
    }

    // === ...to-String ============================================================

    @Override
    public String toString()
    {
        // For name A the text is "[VariantInfo: Name=A Ident=", then the Ident's own toString,
        // then "]". A null field appears as null through StringBuilder.append.
        final StringBuilder sb = new StringBuilder();
        sb.append("[VariantInfo: ");
        sb.append("Name=").append(m_name).append(" ");
        sb.append("Ident=").append(m_ident).append("]");

        return sb.toString();
    }
}
