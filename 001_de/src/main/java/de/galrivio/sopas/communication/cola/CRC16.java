/*
 * Computes the two check bytes of a CSB telegram with a bitwise CRC-16 loop over the data. The
 * ByteBuffer overload copies the buffer's content into an array and passes it to the array
 * overload, so both return the same bytes for the same content.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * The CRC16 check sum that ends every CSB telegram (CRC-16 with the polynomial 0x1021 and the
 * start value 0xFFFF), high byte first.
 */
final class CRC16 {

	private static final int POLYNOMIAL = 0x1021;
	private static final int START_VALUE = 0xFFFF;

	private CRC16() {
	}

	/**
	 * @param data the checked bytes
	 * @return the two CRC bytes, high byte first
	 */
	static byte[] calcCRC16(final byte[] data) {
		int l_crc = START_VALUE;
		for (int i = 0; i < data.length; i++) {
			// Each byte is XORed into bits 8 to 15 of the register; the eight shifts then XOR in
			// the polynomial whenever bit 15 was set before the shift.
			l_crc ^= (data[i] & 0xFF) << 8;
			for (int j = 0; j < 8; j++) {
				l_crc = ((l_crc & 0x8000) != 0) ? (l_crc << 1) ^ POLYNOMIAL : l_crc << 1;
			}
		}
		// The register is never masked, so it grows past 16 bits, but only bits 0 to 15 reach the
		// two cast bytes. Empty data leaves the start value, giving 0xFF, 0xFF.
		return new byte[] { (byte) (l_crc >> 8), (byte) l_crc };
	}

	/**
	 * @param data the checked bytes
	 * @return the two CRC bytes, high byte first
	 */
	static byte[] calcCRC16(final ByteBuffer data) {
		final byte[] l_bytes = new byte[data.getSize()];
		data.copyInto(l_bytes, 0, 0, data.getSize());
		return calcCRC16(l_bytes);
	}
}
