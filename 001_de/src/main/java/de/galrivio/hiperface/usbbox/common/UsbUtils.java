/*
 * Static helpers for USB Box telegrams: an XOR checksum, hex text for log messages, a
 * bounds-checked comparison of two byte ranges, and a multi-line hex dump with an ASCII column.
 * The methods share no state, and the private constructor stops the class from being instantiated.
 * Each toHexDump overload ends in the offset/length variant, which relies on toHex for its
 * fixed-width fields.
 */
package de.galrivio.hiperface.usbbox.common;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * <p>
 * Utility class for the USB-access.
 * </p>
 * 
 */
public abstract class UsbUtils {

	private UsbUtils() {
	}

	/**
	 * XOR checksum over the given range.
	 */
	public static byte calculateChecksum(final byte[] data, final int offset, final int length) {
		// Bytes are sign-extended into the int, but the final cast keeps only the low eight bits,
		// so the result is the plain byte XOR. For example, 0x12 ^ 0x34 gives 0x26, and an empty
		// range gives 0.
		int checksum = 0;
		for (int i = offset; i < offset + length; i++) {
			checksum ^= data[i];
		}
		return (byte) checksum;
	}

	public static String formatMessage(String msg, byte[] response, int offset, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			// Bytes are read starting at offset, so offset + count must stay within response.
			sb.append(hexByte(response[i + offset]));
		}
		sb.append(']');
		// The prefix is inserted after the loop so that the separator check only counts hex bytes,
		// giving text such as "msg [12, ab]".
		sb.insert(0, " [");
		sb.insert(0, msg);
		return sb.toString();
	}

	public static String hexByte(byte value) {
		// For a negative byte, toHexString gives eight digits, and for a value below 16 it gives
		// one. Padding with "00" and keeping the last two characters covers both cases: 0x05 gives
		// "05" and (byte) 0xAB gives "ab".
		final String hexString = new StringBuilder("00").append(Integer.toHexString(value)).toString();
		return hexString.substring(hexString.length() - 2);
	}

	public static boolean arrayRangeEquals(byte[] array1, int offset1, byte[] array2, int offset2, int count) {
		// An offset equal to the length is rejected even when count is 0, so an empty array always
		// throws here.
		if ((offset1 < 0) || (offset1 >= array1.length)) {
			String message = String.format("index out of bounds: offset1=%s, array1.length=%s.", offset1, array1.length);
			throw new IllegalArgumentException(message);
		}
		if ((offset2 < 0) || (offset2 >= array2.length)) {
			String message = String.format("index out of bounds: offset2=%s, array2.length=%s.", offset2, array2.length);
			throw new IllegalArgumentException(message);
		}
		if ((offset1 + count) > array1.length) {
			String message = String.format("index out of bounds: offset1=%s, count=%s, array1.length=%s.", offset1, count, array1.length);
			throw new IllegalArgumentException(message);
		}
		if ((offset2 + count) > array2.length) {
			String message = String.format("index out of bounds: offset2=%s, count=%s, array2.length=%s.", offset2, count, array2.length);
			throw new IllegalArgumentException(message);
		}

		for (int i = 0; i < count; i++) {
			if (array1[offset1 + i] != array2[offset2 + i]) {
				return false;
			}
		}
		return true;
	}

	public static String toHexDump(ByteBuffer buffer) {
		final byte[] tmp = new byte[buffer.getSize()];
		buffer.copyInto(tmp, 0, 0, buffer.getSize());
		return toHexDump(tmp, 0, tmp.length);
	}

	public static String toHexDump(byte[] buffer) {
		return toHexDump(buffer, 0, buffer.length);
	}

	/**
	 * Formats the buffer as lines of 16 hex bytes followed by their ASCII representation.
	 */
	public static String toHexDump(byte[] buffer, int offset, int length) {
		final int blockSize = 16;
		final int markEvery = 8;

		final StringBuilder builder = new StringBuilder();
		final StringBuilder ascii = new StringBuilder();

		// The dump is clamped to the bytes available after offset, and blockCount rounds up, so 17
		// bytes produce two lines.
		final int dumpSize = Math.min(length, buffer.length - offset);
		final int blockCount = (dumpSize + blockSize - 1) / blockSize;
		for (int i = 0; i < blockCount; i++) {
			final int blockOffset = i * blockSize;
			builder.append(toHex(blockOffset, 4)).append(": ");
			for (int k = 0; k < blockSize; k++) {
				final int index = blockOffset + k;
				// Past the end, the last line is padded with blanks so that its ASCII column lines
				// up with the full lines above.
				if (index >= dumpSize) {
					builder.append("   ");
					ascii.append(' ');
				} else {
					if (k > 0) {
						// A '-' instead of a space separates the two 8-byte halves of each line.
						if (k % markEvery == 0) {
							builder.append('-');
						} else {
							builder.append(' ');
						}
					}
					final byte b = buffer[offset + index];
					builder.append(toHex(b, 2));
					ascii.append(Character.isISOControl(b) ? '.' : (char) b);
				}
			}
			builder.append("  ").append(ascii).append('\n');
			ascii.setLength(0);
		}
		builder.append(dumpSize).append(" Bytes.");
		return builder.toString();
	}

	/**
	 * Keeps the lowest `length` hex digits, dropping extra leading digits or padding with zeros.
	 * For example, toHex(0x1234, 2) gives "34" and toHex(-1, 2) gives "ff".
	 */
	private static String toHex(int value, int length) {
		final StringBuilder hex = new StringBuilder(Integer.toHexString(value));
		while (hex.length() > length) {
			hex.deleteCharAt(0);
		}
		while (hex.length() < length) {
			hex.insert(0, '0');
		}
		return hex.toString();
	}
}
