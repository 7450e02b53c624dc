/*
 * Converts byte arrays to uppercase hex text and back, two digits per byte.
 */
package de.galrivio.sopas.util;

public class HexConverter {
    private final static char[] HEX_ARRAY="0123456789ABCDEF".toCharArray();

    private HexConverter() {
    }

    public static String bytesToHexString(byte[] bytes) {
        char[] l_hexChars= new char[bytes.length * 2];
        for(int j=0; j < bytes.length; j++) {
            // Masking turns a negative byte such as -1 into 255, so both nibble indexes stay
            // within 0..15.
            int v= bytes[j] & 0xFF;
            l_hexChars[j * 2]= HEX_ARRAY[v >>> 4];
            l_hexChars[j * 2 + 1]= HEX_ARRAY[v & 0x0F];
        }
        return new String(l_hexChars);
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Whitespace and hyphens are removed first; an odd trailing digit is then dropped by the
        // halving below, so "abc" gives one byte.
        String l_trimmed = hexString.replaceAll("\\s","").replaceAll("\\-", "").toLowerCase();
        byte[] l_ret= new byte[l_trimmed.length()/2];
        for (int i = 0; i < l_ret.length; i++) {
            l_ret[i] = (byte) ((Character.digit(l_trimmed.charAt(2*i), 16) << 4 )
                    + Character.digit(l_trimmed.charAt(2 * i + 1), 16));
        }
        return l_ret;
    }
}
