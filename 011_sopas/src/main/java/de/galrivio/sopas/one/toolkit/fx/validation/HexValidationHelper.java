package de.galrivio.sopas.one.toolkit.fx.validation;

/**
 * Helper class for hex and ascii conversions
 */
public class HexValidationHelper {
    /**
     * Hex character array
     */
    public static final char[] HEX_CHARACTER = "0123456789ABCDEF".toCharArray();
    
    /**
     * Space character
     */
    public static final char SPACE = ' ';

    /**
     * Checks if the given character is a valid hex character
     * [0-9], [A-F] and [a-f]
     * 
     * @param character char to check
     * 
     * @return <code>true</code> if valid hex character, <code>false</code> else
     */
    public static boolean isHexCharacter(char character) {
        if (    (character >= '0' && character <= '9') ||
                (character >= 'A' && character <= 'F') ||
                (character >= 'a' && character <= 'f')) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks if the given character is a space
     * <code>[ ]</code>
     * 
     * @param c char to check
     * 
     * @return <code>true</code> if character is a space, <code>false</code> else
     */
    public static boolean isSpace(char c) {
        if (c == ' ') {
            return true;
        }
        return false;
    }
    
    /**
     * Converts the given byte array to a space separated hex string
     * 
     * @param bytes array of bytes
     * 
     * @return the hex string
     */
    public static String toHexString(byte[] bytes) {
        // Three chars per byte, with a space after every byte including the last: {0x0A, 0xFF}
        // gives "0A FF ". An empty array gives "".
        char[] l_hexChars = new char[bytes.length * 3];
            for (int j = 0; j < bytes.length; j++) {
                // Masking makes negative bytes index the table: (byte) -1 becomes 255, giving
                // "FF".
                int v = bytes[j] & 0xFF;
                l_hexChars[j * 3] = HEX_CHARACTER[v >>> 4];
                l_hexChars[j * 3 + 1] = HEX_CHARACTER[v & 0x0F];
                l_hexChars[j * 3 + 2] = HexValidationHelper.SPACE;
            }
        return new String(l_hexChars);
    }

    /**
     * Converts the given string to a space separated hex string
     * 
     * @param in string to convert
     * 
     * @return null or the hex string
     */
    public static String toHexString(String in) {
        StringBuilder l_hexStringBuilder = new StringBuilder();
        int l_charsAdded = 0;
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            // Spaces in the input are skipped; any other character that is not hex makes the whole
            // result null.
            if (!HexValidationHelper.isSpace(c)) {
                if (HexValidationHelper.isHexCharacter(c)) {
                    // A space goes before every odd-numbered digit after the first pair, so digits
                    // are grouped in pairs and letter case is kept: "abc" becomes "ab c".
                    if (l_charsAdded != 0 && l_charsAdded % 2 == 0) {
                        l_hexStringBuilder.append(HexValidationHelper.SPACE);
                    }
                    l_hexStringBuilder.append(c);
                    l_charsAdded++;
                } else {
                    return null;
                }
            }
        }
        // An odd digit count is padded with a trailing zero, so "abc" ends as "ab c0". Input with
        // no hex digits gives "".
        if (l_charsAdded % 2 != 0) {
            l_hexStringBuilder.append("0");
        }
        return l_hexStringBuilder.toString();
    }

    /**
     * Removes all characters except 0-9, A-F, a-f from the hex string
     * Space is handled according to {@link #isSpace(char)}
     * 
     * @param strValue to remove non hex characters
     * @param removeSpace <code>true</code> remove space, <code>false</code> keep space
     * 
     * @return string with only hex chars
     */
    public static String removeNonHexCharacters(String strValue, boolean removeSpace) {
        StringBuilder l_result = new StringBuilder();

        for (char c : strValue.toCharArray()) {
            if (isHexCharacter(c)) {
                l_result.append(c);
            } else if (!removeSpace) {
                if (isSpace(c)) {
                    l_result.append(c);
                }
            }
        }

        return l_result.toString();
    }
}
