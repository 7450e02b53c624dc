/*
 * A thin wrapper over java.util.Base64. Encoding uses the basic encoder, which pads and adds no
 * line breaks, while decoding uses the MIME decoder so that line-wrapped text can be read back.
 */
package de.galrivio.sopas.utils;

/**
 * Converts byte arrays to their Base64 text (RFC 4648, with padding) and back.
 */
public final class Base64 {

	/**
	 * Private, because the class has only static methods.
	 */
	private Base64() {
	}

	/**
	 * @param bytes the bytes to encode
	 * @return the Base64 text of the bytes
	 */
	public static String byteArrayToBase64(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * @param text Base64 text; line breaks and other white space are ignored
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the text is no valid Base64
	 */
	public static byte[] base64ToByteArray(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
