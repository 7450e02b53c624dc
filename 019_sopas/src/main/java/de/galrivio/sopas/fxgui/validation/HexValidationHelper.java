/*
 * Static helpers for hex text: classifying characters, formatting bytes as spaced hex pairs,
 * normalising typed hex into pairs, and stripping other characters. Both upper and lower case
 * digits count as hex.
 */
package de.galrivio.sopas.fxgui.validation;

public class HexValidationHelper {

    public static final char[] HEX_CHARACTER = "0123456789ABCDEF".toCharArray();
    public static final char SPACE = ' ';

    public static boolean isHexCharacter(char character) {
        if (character >= '0' && character <= '9'
            || character >= 'A' && character <= 'F'
            || (character >= 'a' && character <= 'f')) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSpace(char c) {
        if(c == SPACE) {
            return true;
        }

        return false;
    }

    public static String toHexString(byte[] bytes) {
        char[] l_hexChars = new char[bytes.length * 3];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns a negative byte into 0–255, so -1 gives FF. For example, {0x1F, -1}
            // becomes "1F FF " with a trailing space.
            v = bytes[j] & 0xFF;
            l_hexChars[j * 3] = HEX_CHARACTER[v >>> 4];
            l_hexChars[j * 3 + 1] = HEX_CHARACTER[v & 0x0F];
            l_hexChars[j * 3 + 2] = SPACE;
        }

        return new String(l_hexChars);
    }

    public static String toHexString(String in) {
        StringBuilder l_hexStringBuilder = new StringBuilder();
        int l_charsAdded = 0;
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);

            if(isSpace(c)) {
                continue;
            }

            if (!isHexCharacter(c)) {
                // Any character other than a space or a hex digit makes the whole result null.
                return null;
            }

            // Inserts a space before the third, fifth and each later odd-numbered digit, grouping
            // the digits in pairs. "abc" yields "ab c", and the odd count then pads it to "ab c0";
            // letter case is kept.
            if (l_charsAdded != 0 && l_charsAdded % 2 == 0) {
                l_hexStringBuilder.append(' ');
            }

            l_hexStringBuilder.append(c);
            l_charsAdded++;
        }

        if (l_charsAdded % 2 != 0) {
            l_hexStringBuilder.append(("0"));
        }

        return l_hexStringBuilder.toString();
    }

    public static String removeNonHexCharacters(String strValue, boolean removeSpaces) {
        StringBuilder l_result = new StringBuilder();

        for (char c : strValue.toCharArray()) {
            // Spaces survive only when removeSpaces is false.
            if (isHexCharacter(c) || (!removeSpaces && isSpace(c))) {
                l_result.append(c);
            }
        }

        return l_result.toString();
    }
}
