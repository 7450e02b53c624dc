/*
 * Reads and writes bit fields in a packed byte array, addressed by flat bit offsets. calcByteIndex
 * maps each offset to a byte, and offset modulo 8 picks the bit, counted from the least
 * significant bit. getValue and setValue build multi-bit integers one bit at a time through
 * getBool and setBool, lowest bit first. All writes land in the wrapped array that getBuffer
 * returns.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

public class HiperfacePackedAccess {
	private final byte[] m_packedData;
	private final boolean m_reverseBytes;

	private HiperfacePackedAccess(byte[] packedData, boolean reverseBytes) {
		m_packedData  = packedData;
		m_reverseBytes = reverseBytes;
	}

	public static HiperfacePackedAccess init(byte[] packedData) {
		return new HiperfacePackedAccess(packedData, false);
	}

	public static HiperfacePackedAccess initReversed(byte[] packedData) {
		return new HiperfacePackedAccess(packedData, true);
	}

	private static byte[] toByteArray(ByteBuffer data) {
		byte[] l_data = new byte[data.getSize()];
		data.copyInto(l_data, 0, 0, data.getSize());
		return l_data;
	}

	public static HiperfacePackedAccess init(ByteBuffer data) {
		return init(toByteArray(data));
	}

	public static HiperfacePackedAccess initReversed(ByteBuffer data) {
		return initReversed(toByteArray(data));
	}

	/**
	 * Size is asserted to be at most 31, so the unsigned result fits a non-negative int.
	 */
	public int getUInt(int offset, int size) {
		assert  size <= 31;
		return (int) getValue(offset, size, false);
	}

	/**
	 * The default order puts bit 0 in the last byte, and the reversed order puts it in the first.
	 * Example with 2 bytes: bit 9 maps to index 2 - (1 + 1) = 0 by default, or to index 1 when
	 * reversed.
	 */
	private int calcByteIndex(int bitPos) {
		if (m_reverseBytes) {
			return (bitPos / 8);
		}
		return m_packedData.length - (1 + bitPos / 8);
	}

	public boolean getBool(int offset) {
		int l_bytePosition = calcByteIndex(offset);
		if ((((int)m_packedData[l_bytePosition]) & (1 << (offset % 8))) != 0) {
			return true;
		}
		return false;
	}

	public void setBool(int offset, boolean value) {
		int l_bytePosition = calcByteIndex(offset);
		if (value) {
			m_packedData[l_bytePosition] |= (1 << (offset % 8));
		} else {
			m_packedData[l_bytePosition] &= ~(1 << (offset % 8));
		}
	}

	/**
	 * For signed fields the top bit is a two's-complement sign. With width 4 and bits 1111, the
	 * lower three bits sum to 7 and then 8 is subtracted, giving -1.
	 */
	public long getValue(int pos, int width, boolean signed) {
		int l_valueBits;
		long l_result = 0;
		l_valueBits = width - (signed?1:0);
		for (int i = 0; i < l_valueBits; ++i) {
			if (getBool(pos + i)) {
				l_result += (1L << i);
			}
		}
		if ((signed) && (getBool(pos + width - 1))) {
			l_result -= (1L << l_valueBits);
		}
		
		return l_result;
	}

	/**
	 * Throws ArithmeticException if the value does not fit the width. Writing -1 with signed width
	 * 4 sets the low three bits of -1 (111) plus the sign bit, so getValue reads back -1.
	 */
	public HiperfacePackedAccess setValue(int pos, int width, long longValue, boolean signed) {
		int l_valueBits;
		long l_minVal;
		long l_maxVal;
		if (signed) {
			l_maxVal = (1L << (width - 1)) - 1L;
			l_minVal = -(1L << (width - 1));
		} else {
			l_maxVal = (1L << width) - 1L;
			l_minVal = 0L;
		}
		if ((longValue < l_minVal) || (longValue > l_maxVal)) {
			throw new ArithmeticException();
		}
		l_valueBits = width - (signed?1:0);
		for (int i = 0; i < l_valueBits; ++i) {
			setBool(pos + i, (longValue & (1L << i)) != 0);
		}
		if (signed) {
			setBool(pos + width - 1, longValue < 0);
		}
		return this;
	}

	public byte[] getBuffer() {
		return m_packedData;
	}

	@Override
	public String toString() {
		StringBuilder l_string = new StringBuilder();
		l_string.append("[PackedAccess Buffer=\"");
		for (byte b : m_packedData) {
			for (int i = 7; i >= 0; i--) {
				byte l_mask = (byte)(1 << i);
				char l_binDigit = ((b & l_mask) != 0) ? '1' : '0';
				l_string.append(l_binDigit);
			}
		}
		l_string.append("\"]");
		return l_string.toString();
	}
}
