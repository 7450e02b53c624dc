package de.galrivio.sopas.datalogger.api.common;

/**
 * Utility class that holds an unicode codepoint char.<br/>
 * This may be a simple char below UTF-16 or an UTF-32 char (has no
 * direct java representation).<br/>
 * toString() will return the display value, by default the unicode char as string.
 */
public class CharChoice {
    private final int    m_codePoint;
    private final String m_displayValue;

    public CharChoice(int codePoint) {
        // Encodes one code point as a String; a code point above U+FFFF becomes a surrogate pair,
        // and an invalid one makes the String constructor throw IllegalArgumentException.
        this(codePoint, new String(new int[] { codePoint }, 0, 1));
    }

    public CharChoice(int codePoint, String displayValue) {
        m_codePoint = codePoint;
        m_displayValue = displayValue;
    }

    public int getCodePoint() {
        return m_codePoint;
    }

    /**
     * Uses only the code point, so two choices with different display values are equal and hash
     * alike.
     */
    @Override
    public int hashCode() {
        final int l_prime = 31;
        int l_result = 1;
        // Always 31 + codePoint, e.g. ';' (59) gives 90.
        l_result = l_prime * l_result + m_codePoint;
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
        CharChoice l_other = (CharChoice) obj;
        if (m_codePoint != l_other.m_codePoint) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return m_displayValue;
    }
}
