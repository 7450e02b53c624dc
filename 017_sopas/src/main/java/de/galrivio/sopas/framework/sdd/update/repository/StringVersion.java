/*
 * Orders versions first by type through Version, then, for equal types, by the version string
 * ignoring case with the operands swapped, so "b" sorts before "a". A same-typed plain Version
 * counts as smaller.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

class StringVersion extends Version {

    private static final int BOTH_ARE_EQUAL = 0;
    private static final int OTHER_IS_LESS = 1;

    private final String m_version;

    public StringVersion(VersionType versionType, String version) {
        super(versionType);
        m_version = version;
    }

    @Override
    public int compareTo(Version other) {
        int l_superCompare = super.compareTo(other);

        if (l_superCompare == BOTH_ARE_EQUAL){
            if (other instanceof StringVersion){
                return ((StringVersion) other).m_version.compareToIgnoreCase(m_version);
            }
            return OTHER_IS_LESS;
        }
        return l_superCompare;
    }
}
