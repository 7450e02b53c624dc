/*
 * Version kinds, declared in ranking order, each with the letter that prefixes its version
 * strings.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

public enum VersionType {
    NO_TYPE(""),
    NORMAL("V"),
    SPECIAL("S"),
    TEST("T");

    private final String m_typeCharacter;

    private VersionType(String typeCharacter) {
        m_typeCharacter = typeCharacter;
    }

    /**
     * Matches the letter ignoring case, so 'v' and 'V' both give NORMAL; 'R' maps to NORMAL too,
     * and an unmatched letter gives NO_TYPE.
     */
    public static VersionType valueOf(char firstCharacter) {
        if (firstCharacter == 'R'){				// Versionen mit 'R' gelten als normale Versionen
            return NORMAL;
        }

        for (VersionType l_type : VersionType.values()) {
            String l_firstCharAsString = String.valueOf(firstCharacter);
            if (l_type.m_typeCharacter.equalsIgnoreCase(l_firstCharAsString)){
                return l_type;
            }
        }

        return NO_TYPE;
    }

    /**
     * Drops the length of the type's prefix; for example, NORMAL turns "V2.1" into "2.1".
     */
    public String skipTypeCharacter(String version){
        return version.substring(m_typeCharacter.length());
    }
}
