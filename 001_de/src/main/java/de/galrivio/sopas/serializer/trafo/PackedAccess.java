package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * A utility class to access sequences/orders of bits within a byte array hidden, e.g. bit 8 to 20.
 * This class is to be used in situations where boolean values are hidden within one or more bytes of a buffer.
 * Meaning: <br/>
 * If there are five boolean values encoded within one byte, there are 8 bits in one byte, but only five are
 * used.
 */
public class PackedAccess
{
	/**
	 * This is the wrapped array itself, not a copy. Every read and write goes straight to it, so
	 * any other holder of the same array sees the changes.
	 */
	private final byte m_packedData[];
	private final boolean m_reverseBytes;
	private int m_offset;
	private int m_count;
	private boolean m_isIOLink;

	/**
	 * Ctor
	 * 
	 * @param packedData
	 *            packed encoded data
	 *            
	 */
	private PackedAccess(final byte[] packedData, final boolean reverseBytes, final boolean isIOLink)
	{
		m_packedData = packedData;
		m_reverseBytes = reverseBytes;
		m_isIOLink = isIOLink;
		
		// A new instance starts with the whole array selected, so IOLink indexing counts from the
		// last byte until selectBytes narrows the view.
		selectAll();
	}

	/**
	 * 'Variant of the ctor', returns a PackedAccess which operates on the given array.
	 * 
	 * @param packedData
	 * @return
	 */
	public static PackedAccess init(final byte[] packedData, final boolean isIOLink)
	{
		return new PackedAccess(packedData, false, isIOLink);
	}

	/**
	 * Same as init(), but with reversed bytes. This is as if calling init(reverseBytes(packedData)).
	 * 
	 * @param packedData
	 *            The data to be wrapped.
	 * @return New instance of the PackedAccess class with reversed byte order.
	 */
	public static PackedAccess initReversed(final byte[] packedData, final boolean isIOLink)
	{
		return new PackedAccess(packedData, true, isIOLink);
	}
	
	/**
	 * The bytes are copied into a new array, so the ByteBuffer variants of init work on that
	 * array; later writes never reach the ByteBuffer.
	 */
	private static byte[] toByteArray(ByteBuffer data){
		final byte[] l_data = new byte[data.getSize()];
		data.copyInto(l_data, 0, 0, data.getSize());
		return l_data;
	}
	
	/**
	 * 'Variant of the ctor', buffers the input and returns the a PackedAccess which operates on it.
	 * 
	 * @param data
	 * @return
	 */
	public static PackedAccess init(final ByteBuffer data, final boolean isIoLink)
	{
		final byte[] l_data = toByteArray(data);
		return init(l_data, isIoLink);
	}

	/**
	 * Same as init(), but with reversed bytes. This is as if calling init(reverseBytes(packedData)).
	 * 
	 * @param data
	 *            The data to be wrapped.
	 * @return New instance of the PackedAccess class with reversed byte order.
	 */
	public static PackedAccess initReversed(final ByteBuffer data, final boolean isIoLink)
	{
		final byte[] l_data = toByteArray(data);
		return initReversed(l_data, isIoLink);
	}

	
	/**
	 * Utility to get the value of a succession bits which are a bit more than a single byte.
	 * 
	 * @param offset
	 *            bit offset
	 * @param size
	 *            bit count
	 * @return value
	 */
	public int getUInt(final int offset, final int size)
	{
		// The limit of 31 keeps the result a non-negative int, because a 32nd bit would land in
		// the int's sign bit after the cast.
		assert (size <= 31);
		return (int) getValue(offset, size, false);
	}

	/**
	 * Like you could it with arrays. Just select a subview of all bytes.
	 * 
	 * @param offset
	 *            Relative offset of the subview to the beginning of the entire packed bytes.
	 * @param count
	 *            How many bytes should be included into the subview?
	 * @return
	 */
	public PackedAccess selectBytes(final int offset, final int count)
	{
		// Both checks run before any field changes, so a rejected call leaves the previous
		// selection in place.
		if (offset < 0 || offset >= m_packedData.length)
		{
			throw new IllegalArgumentException("offset is out of range: " + offset);
		}
		// A subview needs at least one byte and must end inside the array. For example, offset 2
		// with count 3 needs a length of at least 5.
		if (count < 1 || offset + count > m_packedData.length)
		{
			throw new IllegalArgumentException("count is out of range: " + count);
		}
		// offset and count are valid...
		m_offset = offset;
		m_count = count;

		return this;
	}

	/**
	 * The default "subview" which the ctor selects. This method reselects the entire underlying byte array.
	 * 
	 * @return
	 */
	public PackedAccess selectAll()
	{
		m_offset = 0;
		m_count = m_packedData.length;

		return this;
	}

	/**
	 * Returns the current offset (in bytes). Note that this an offset relation to the first byte of the providede
	 * packed data bytes.
	 * 
	 * @return The current offset.
	 */
	public int getOffset()
	{
		return m_offset;
	}

	/**
	 * Gets the selected number of bytes.
	 * 
	 * @return
	 */
	public int getCount()
	{
		return m_count;
	}

	/**
	 * Calculates the index to the byte that contains the target bit, from the specified pos parameter. All offsets here
	 * a "bit offsets", that is, it is not a byte offset, but a bit offset! This method first translates the desired bit
	 * offset into the byte offset that contains the bit at the desired position.
	 * 
	 * In IOLink mode the selected subview is used; otherwise the index is counted from the start of the
	 * array if the m_reverseBytes flag is set, or from its end if not.
	 * 
	 * @param bitOffset
	 *            the desired bit position
	 * @return the byte index.
	 */
	private int calcByteIndex(int bitOffset)
	{
		// In IOLink mode bit 0 lies in the last selected byte, and higher bits move to lower
		// indices. With offset 2 and count 4, bits 0-7 map to index 5 and bits 8-15 to index 4.
		if (m_isIOLink) {
			// IOLINK: LSB most right, MSB most left
			int l_lsbPosition = m_offset + m_count - 1;
			int l_byteOffsetForBitPos = bitOffset / 8;
			
			return l_lsbPosition - l_byteOffsetForBitPos;
		}
		else {
			// SCAN or PROCESS: LSB most left, MSB most right
			if (m_reverseBytes) {
				// Bits 0-7 are in byte 0, bits 8-15 in byte 1, and so on. The subview is not used
				// on this path.
				return bitOffset / 8;
			}
			else
			{
				// Bit 0 sits in the last byte of the whole array. For a 4-byte array, bit 10 maps
				// to index 4 - (1 + 1) = 2. A bit beyond the array gives an index outside it, and
				// the array access throws.
				return m_packedData.length - (1 + bitOffset / 8);
			}
		}
	}

	/**
	 * Read a single bit from underlying byte array. Note that this method behaves as described in the docs (class, ctor
	 * and other methods) and does not support any byte order.
	 * 
	 * @param offset
	 * @return
	 */
	public boolean getBool(int offset)
	{
		// Within a byte, offset % 8 counts from the least significant bit, so offset 10 tests mask
		// 0x04 of its byte.
		final int l_bytePosition = calcByteIndex(offset);
		// Shift to the bit position and look if it's enabled...
		if ((m_packedData[l_bytePosition] & (1 << (offset % 8))) != 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Write a single bit into the underlying byte array. Note that this method behaves as described in the docs
	 * (class, ctor and other methods) and does not support any byte order.
	 * 
	 * @param offset
	 * @param value
	 */
	public void setBool(int offset, boolean value)
	{
		// Only the addressed bit changes; the other seven bits of the byte are kept.
		final int l_bytePosition = calcByteIndex(offset);
		// Shift to the right'ish bit position...
		if (value) {
			m_packedData[l_bytePosition] |= (1 << (offset % 8));
		}
		else {
			m_packedData[l_bytePosition] &= ~(1 << (offset % 8));
		}
	}

	/**
	 * A more generic method which returns a value as long, though the data type does not need to be long. Note that
	 * signed numbers can be read as well and the signedness of the value does not really matter with this method.
	 * 
	 * @param pos
	 *            Bit-position relative to the start of the underlying byte array (0 means first bit of the first byte).
	 * @param width
	 *            Width of the desired "value type" in bits.
	 * @param signed
	 *            Is the value signed (more or less const)?
	 * @return The value extracted at the specified position with the specified width.
	 */
	public long  getValue(final int pos, final int width, final boolean signed)
	{
		long l_buffer = 0;
		
		// If we have a signed value, e.g. -1 encoded in bits, then we must store
		// this value as a "long -1", but -1 as long contians all bits being set, so you need to
		// treat the result as signed value.
		if( signed && getBool(pos + width -1 /* MSB of the buffer */) ){
			l_buffer = (long)-1; // Contains all bits, even those not being read.
		}
		
		// Every one of the width bits is written explicitly, so the preset ones remain only above
		// width for a negative signed value. For example, 8 bits holding 0xFE read as -2 when
		// signed and 254 when unsigned.
		for (int i = 0; i < width; i++)
		{
			if (getBool(pos + i))
			{
				l_buffer |= (1L << i);
			}
			else
			{
				l_buffer &= ~(1L << i);
			}
		}
		
		return l_buffer;
	}

	/**
	 * A more generic method which takes a value as long, though the data type does not need to be long. Note that
	 * signed numbers can be stored as well and the signedness of the value declaration does not really matter.
	 * 
	 * @param pos
	 *            Bit-position relative to the start of the underlying byte array (0 means first bit of the first byte).
	 * @param width
	 *            Width of the desired "value type" in bits.
	 * @param longValue
	 *            The value to store as long.
	 * @param signed
	 *            Is the value signed (more or less const)?
	 * @return The PackedAccess which was referred to in this function call. This pattern allows for sequential writes
	 *         to prevent source line clutter.
	 */
	public PackedAccess setValue(final int pos, final int width, final long longValue, final boolean signed)
	{
		// Range checks apply only below 64 bits; at width 64 every long fits. A signed width of 4
		// allows -8 to 7, and an unsigned width of 4 allows 0 to 15.
		final long l_maxVal;
		final long l_minVal;
	
		// Validate the value size to fit into the specified width.
		if (width < java.lang.Long.SIZE)
		{
			if (signed)
			{
				l_maxVal = (1L << (width - 1)) - 1;
				l_minVal = -(1L << (width - 1));
			}
			else
			{
				l_maxVal = (1L << width) - 1L;
				l_minVal = 0L;
			}
			if (longValue < l_minVal || longValue > l_maxVal)
			{
				// This throws before any bit is written, so the buffer stays unchanged on an
				// out-of-range value.
				throw new ArithmeticException();
			}
		}		
		
		// For signed values the top bit is set from the sign, so the loop writes only the lower
		// width - 1 bits. For example, -3 in 4 bits stores the low bits 101 and then sign bit 1,
		// giving 1101.
		int l_valueBits = width - ((signed) ? 1 : 0);
		
		// Store all value bits into the byte array, except the minus bit in case of a negative value!
		for (int i = 0; i < l_valueBits; i++)
		{
			setBool(pos + i, (longValue & (1L << i)) != 0);
		}
		// If the value is now negative, set this bit if requested.
		if(signed){
			setBool(pos + width -1/* minus bit */, longValue < 0); 
		}

		return this;
	}

	/**
	 * Returns the underlying buffer. The underlying source byte array does NEVER get copied anywhere! This method
	 * provides access to the real memory block to prevent heavy buffer copying, so the bits can be read and modified
	 * in place.
	 * 
	 * @return
	 */
	public byte[] getBuffer()
	{
		return m_packedData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		final StringBuilder l_string = new StringBuilder();

		l_string.append("[PackedAccess Buffer=\"");

		// This prints every byte of the whole array regardless of the subview, most significant
		// bit first.
		for (byte b : m_packedData)
		{
			for (int i = 7; i >= 0; i--)
			{
				byte l_mask = (byte) (1 << i);
				char l_binDigit = (b & l_mask) != 0 ? '1' : '0';
				l_string.append(l_binDigit);
			}
		}

		l_string.append("\"]");

		return l_string.toString();
	}
	
	public static void main(String[] args) {
		System.out.println(toSigned(0xA0, false));
		System.out.println(toSigned(0xA3, false));
		System.out.println(toSigned(0xA4, false));
	}
	
	private static long toSigned(int unsigned, boolean isIoLink){
		return init(new byte[1], isIoLink).setValue(0, 8, unsigned, false).getValue(0, 8, true);
	}
}
