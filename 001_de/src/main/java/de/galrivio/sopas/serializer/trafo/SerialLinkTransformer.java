package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

import java.nio.charset.Charset;

/**
 * This class handles the transformation from and to all the types which can be
 * transferred in the SerialLink mode of sensors.
 */
final class SerialLinkTransformer implements ILegacyTransformer2
{
	/**
	 * Selects the 4-byte or 8-byte mask in clearValueInXByteArray.
	 */
	private static final int TYPE_IS_INTEGER = 1;
	private static final int TYPE_IS_LONG = 2;

	/**
	 * ASCII bytes consumed by the most recent decode, read back through getBytesUsed. Each binary
	 * byte travels as two hex characters, high nibble first.
	 */
	private int m_countBytesUsed = 0;
	/**
	 * Binary working copy of the packed xbyte data; null outside xbyte operations.
	 */
	private byte[] m_localXByteArray = null;
	/**
	 * ASCII rendering of m_localXByteArray, two characters per byte, filled only when writing.
	 */
	private byte[] m_localXByteTransformed = null;

	public SerialLinkTransformer ()
	{
	}

	/**
	 * Public method to transform serial link data into basic types.
	 *
	 * @param data
	 *            The byte array with data.
	 * @param typeCode
	 *            The type in which the data should be transformed.
	 * @return The object containing the data in the requested basic type.
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public synchronized Object toBasicType (ByteBuffer data, int startAt, int typeCode) throws ArrayIndexOutOfBoundsException
	{
		// Copy everything from startAt onward, so the private decoder works from index 0 and does
		// its own length check.
		byte[] l_data = new byte[data.getSize () - startAt];
		data.copyInto (l_data, startAt, 0, l_data.length);
		return toBasicType (l_data, typeCode, 0);
	}

	/* see documentation of interface */
	public synchronized void fromBasicType(ByteBuffer dest, Object value, int typeCode)
	{
		// The appended bytes are ASCII hex, twice the binary size of the value.
		dest.append (fromBasicType (value, typeCode));
	}

	/**
	 * Public method to transform serial link data into xbyte array.
	 *
	 * @param data The data to be transformed.
	 * @param typeCodes The types in which the data should be transformed.
	 * @param widths The widths for the different elements.
	 * @return The object containing the data in the requested xbyte type.
	 */
	public synchronized Object[] toXByteType (ByteBuffer data, int startAt, int[] typeCodes, int[] widths)
	{
		// Same copy as toBasicType: the private decoder works from index 0 on the remainder.
		byte[] l_data = new byte[data.getSize () - startAt];
		data.copyInto (l_data, startAt, 0, l_data.length);
		return toXByteType (l_data, typeCodes, 0, widths);
	}

	/* see documentation of interface */
	public synchronized void fromXByteType(ByteBuffer dest, Object[] values, int[] typeCodes, int[] widths)
	{
		dest.append (fromXByteType (values, typeCodes, widths));
	}

	/* see documentation of interface */
	public synchronized String toStringType (ByteBuffer data, int startAt, int len, boolean fixedLength, Charset encoding)
	{
		// Only the len bytes of the string are copied, starting at startAt.
		byte[] l_data = new byte[len];
		data.copyInto (l_data, startAt, 0, len);
		return toStringType (l_data, 0, len, encoding);
	}


	/* see documentation of interface */
	public synchronized void fromStringType (ByteBuffer dest, String value, boolean fixedLength, Charset encoding)
	{
		dest.append (fromStringType (value, encoding));
	}

	/**
	 * Converts an ASCII-coded hex byte into a true byte object.
	 * Example:
	 * "3" (= byte{0x33}) -> byte{0x03}
	 * "A" (= byte{0x41}) -> byte{0x0A}
	 */
	private byte getByteFromAscii (byte crtByte)
	{
		// Accepts 0-9, A-F and a-f. Any other byte decodes as 0 without an error.
		byte l_retByte = 0x00;
		if (crtByte >= 0x30 && crtByte <= 0x39)
		{
			l_retByte = (byte) (crtByte - (byte)0x30);
		}
		else if (crtByte >= 0x41 && crtByte <= 0x46)
		{
			l_retByte = (byte) (crtByte - (byte)0x41 + (byte)0x0A);
		}
		else if (crtByte >= 0x61 && crtByte <= 0x66)
		{
			l_retByte = (byte) (crtByte - (byte)0x61 + (byte)0x0A);
		}
		return l_retByte;
	}

	/**
	 * Get the lower 4 bit of a byte, represented as ASCII.
	 * Example: byte{0x07} -> byte{0x37} for "7"
	 */
	private byte getLowerPartAsAscii (byte value)
	{
		// Nibbles 10 to 15 gain 0x37, giving uppercase letters; for example, 10 + 0x37 = 0x41,
		// which is 'A'.
		byte l_lowerPartAscii = (byte) (value & (byte) 0x0F);
		if (l_lowerPartAscii >= 0x00 && l_lowerPartAscii <= 0x09)
		{
			l_lowerPartAscii += (byte) 0x30;
		}
		else if (l_lowerPartAscii >= 0x0A && l_lowerPartAscii <= 0x0F)
		{
			l_lowerPartAscii += (byte) 0x37;
		}
		return l_lowerPartAscii;
	}

	/**
	 * Get the upper 4 bit of a byte, represented as ASCII.
	 * Example: byte{0x70} -> byte{0x37} for "7"
	 */
	private byte getUpperPartAsAscii (byte value)
	{
		byte l_upperPartAscii = (byte) ((value & 0xF0) >> 4);
		if (l_upperPartAscii >= 0x00 && l_upperPartAscii <= 0x09)
		{
			l_upperPartAscii += (byte) 0x30;
		}
		else if (l_upperPartAscii >= 0x0A && l_upperPartAscii <= 0x0F)
		{
			l_upperPartAscii += (byte) 0x37;
		}
		return l_upperPartAscii;
	}

	/**
	 * Private method to transform serial link data into basic types.
	 *
	 * @param data
	 *            The byte array with data.
	 * @param typeCode
	 *            The type in which the data should be transformed.
	 * @param startAt
	 *            The position in the array where to start.
	 * @return The object containing the data in the requested basic type.
	 * @throws ArrayIndexOutOfBoundsException
	 */
	private Object toBasicType (byte[] data, int typeCode, int startAt) throws ArrayIndexOutOfBoundsException
	{
		Object l_currentValue = null;
		byte l_highPart = (byte) 0x00;
		byte l_lowPart = (byte) 0x00;
		byte l_bValue = 0;
		byte[] l_bArray = null;
		short l_sValue = 0;
		int l_iValue = 0;
		long l_lValue = 0;
		float l_fValue = 0;
		double l_dValue = 0;
		byte[] l_byteValue = null;

		if (data == null)
		{
			throw new NullPointerException ();
		}

		// Each case checks that its full character count fits from startAt, decodes hex pairs most
		// significant byte first, and records that count in m_countBytesUsed.
		switch (typeCode)
		{
			case 1:
				if (data.length < 2 || startAt < 0 || startAt > data.length - 2)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_bValue = (byte) (l_highPart << 4);
				l_bValue += l_lowPart;
				// Only "00" and "01" map to a Boolean. Any other pair leaves the result null while
				// still consuming two characters.
				if (l_bValue == (byte) 0x00)
				{
					l_currentValue = Boolean.FALSE;
				}
				else if (l_bValue == (byte) 0x01)
				{
					l_currentValue = Boolean.TRUE;
				}
				m_countBytesUsed = 2;
				break;
			case 2:
				if (data.length < 2 || startAt < 0 || startAt > data.length - 2)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_bValue = (byte) (l_highPart << 4);
				l_bValue += l_lowPart;
				// Signed: "FF" gives -1.
				l_currentValue = new Byte (l_bValue);
				m_countBytesUsed = 2;
				break;
			case 3:
				if (data.length < 4 || startAt < 0 || startAt > data.length - 4)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_sValue = (short) (l_highPart << 4);
				l_sValue += l_lowPart;
				// Example: "1234" gives 0x12 shifted to 0x1200, plus 0x34, which is 4660.
				l_sValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 2]);
				l_lowPart = getByteFromAscii (data[startAt + 3]);
				l_sValue += (short) (l_highPart << 4);
				l_sValue += l_lowPart;

				l_currentValue = new Short (l_sValue);
				m_countBytesUsed = 4;
				break;
			case 4:
				if (data.length < 8 || startAt < 0 || startAt > data.length - 8)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_iValue = l_highPart << 4;
				l_iValue += l_lowPart;
				l_iValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 2]);
				l_lowPart = getByteFromAscii (data[startAt + 3]);
				l_iValue += l_highPart << 4;
				l_iValue += l_lowPart;
				l_iValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 4]);
				l_lowPart = getByteFromAscii (data[startAt + 5]);
				l_iValue += l_highPart << 4;
				l_iValue += l_lowPart;
				l_iValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 6]);
				l_lowPart = getByteFromAscii (data[startAt + 7]);
				l_iValue += l_highPart << 4;
				l_iValue += l_lowPart;

				l_currentValue = new Integer (l_iValue);
				m_countBytesUsed = 8;
				break;
			case 5:
				if (data.length < 16 || startAt < 0 || startAt > data.length - 16)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				// 16 characters make 8 bytes. Shifting before each add leaves the first pair in
				// the top byte.
				for (int i = startAt; i < startAt + 16; i += 2)
				{
					l_lValue <<= 8;
					l_highPart = getByteFromAscii (data[i]);
					l_lowPart = getByteFromAscii (data[i + 1]);
					l_lValue += (long) (l_highPart << 4);
					l_lValue += (long) l_lowPart;
				}
				l_currentValue = new Long (l_lValue);
				m_countBytesUsed = 16;
				break;
			case 6:
			case 72:
				if (data.length < 2 || startAt < 0 || startAt > data.length - 2)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				// One byte is read into a wider type without sign extension, so "FF" gives 255
				// rather than -1.
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_sValue = (short) (l_highPart << 4);
				l_sValue += l_lowPart;

				l_currentValue = new Short (l_sValue);
				m_countBytesUsed = 2;
				break;
			case 7:
			case 73:
				if (data.length < 4 || startAt < 0 || startAt > data.length - 4)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				// Two bytes into an int, range 0 to 65535.
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_iValue = l_highPart << 4;
				l_iValue += l_lowPart;
				l_iValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 2]);
				l_lowPart = getByteFromAscii (data[startAt + 3]);
				l_iValue += l_highPart << 4;
				l_iValue += l_lowPart;

				l_currentValue = new Integer (l_iValue);
				m_countBytesUsed = 4;
				break;
			case 8:
				if (data.length < 8 || startAt < 0 || startAt > data.length - 8)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				// Four bytes into a long, range 0 to 2^32 - 1.
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_lValue = (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 2]);
				l_lowPart = getByteFromAscii (data[startAt + 3]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 4]);
				l_lowPart = getByteFromAscii (data[startAt + 5]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 6]);
				l_lowPart = getByteFromAscii (data[startAt + 7]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;

				l_currentValue = new Long (l_lValue);
				m_countBytesUsed = 8;
				break;
			case 10:
				if (data.length < 8 || startAt < 0 || startAt > data.length - 8)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_lValue = (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 2]);
				l_lowPart = getByteFromAscii (data[startAt + 3]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 4]);
				l_lowPart = getByteFromAscii (data[startAt + 5]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 6]);
				l_lowPart = getByteFromAscii (data[startAt + 7]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;

				// The low 32 bits are reinterpreted as an IEEE 754 single. For example, "3F800000"
				// gives 1.0f.
				l_fValue = Float.intBitsToFloat ((int) l_lValue);

				l_currentValue = new Float (l_fValue);
				m_countBytesUsed = 8;
				break;
			case 11:
				if (data.length < 16 || startAt < 0 || startAt > data.length - 16)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_lValue = (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 2]);
				l_lowPart = getByteFromAscii (data[startAt + 3]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 4]);
				l_lowPart = getByteFromAscii (data[startAt + 5]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 6]);
				l_lowPart = getByteFromAscii (data[startAt + 7]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 8]);
				l_lowPart = getByteFromAscii (data[startAt + 9]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 10]);
				l_lowPart = getByteFromAscii (data[startAt + 11]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 12]);
				l_lowPart = getByteFromAscii (data[startAt + 13]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;
				l_lValue <<= 8;
				l_highPart = getByteFromAscii (data[startAt + 14]);
				l_lowPart = getByteFromAscii (data[startAt + 15]);
				l_lValue += (long) (l_highPart << 4);
				l_lValue += (long) l_lowPart;

				// Example: "3FF0000000000000" gives 1.0.
				l_dValue = Double.longBitsToDouble (l_lValue);

				l_currentValue = new Double (l_dValue);
				m_countBytesUsed = 16;
				break;
			case 0:
			case 9:
				// Types 0 and 9 carry no data: nothing is consumed and null is returned.
				m_countBytesUsed = 0;
				break;
			case 18:
				if (data.length < 2 || startAt < 0 || startAt > data.length - 2)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				// Types 18 to 21 return 1, 2, 4 or 8 raw bytes, using two characters per byte.
				l_bArray = new byte[1];
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_bValue = (byte) (l_highPart << 4);
				l_bValue += l_lowPart;
				l_bArray[0] = l_bValue;
				l_byteValue = new byte[]
				{ l_bArray[0] };
				l_currentValue = l_byteValue;
				m_countBytesUsed = 2;
				break;
			case 19:
				if (data.length < 4 || startAt < 0 || startAt > data.length - 4)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				l_bArray = new byte[2];
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_bValue = (byte) (l_highPart << 4);
				l_bValue += l_lowPart;
				l_bArray[0] = l_bValue;
				l_highPart = getByteFromAscii (data[startAt + 2]);
				l_lowPart = getByteFromAscii (data[startAt + 3]);
				l_bValue = (byte) (l_highPart << 4);
				l_bValue += l_lowPart;
				l_bArray[1] = l_bValue;
				l_byteValue = new byte[]
				{ l_bArray[0], l_bArray[1] };
				l_currentValue = l_byteValue;
				m_countBytesUsed = 4;
				break;
			case 20:
				if (data.length < 8 || startAt < 0 || startAt > data.length - 8)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				l_bArray = new byte[4];
				l_highPart = getByteFromAscii (data[startAt + 0]);
				l_lowPart = getByteFromAscii (data[startAt + 1]);
				l_bValue = (byte) (l_highPart << 4);
				l_bValue += l_lowPart;
				l_bArray[0] = l_bValue;
				l_highPart = getByteFromAscii (data[startAt + 2]);
				l_lowPart = getByteFromAscii (data[startAt + 3]);
				l_bValue = (byte) (l_highPart << 4);
				l_bValue += l_lowPart;
				l_bArray[1] = l_bValue;
				l_highPart = getByteFromAscii (data[startAt + 4]);
				l_lowPart = getByteFromAscii (data[startAt + 5]);
				l_bValue = (byte) (l_highPart << 4);
				l_bValue += l_lowPart;
				l_bArray[2] = l_bValue;
				l_highPart = getByteFromAscii (data[startAt + 6]);
				l_lowPart = getByteFromAscii (data[startAt + 7]);
				l_bValue = (byte) (l_highPart << 4);
				l_bValue += l_lowPart;
				l_bArray[3] = l_bValue;
				l_byteValue = new byte[]
				{ l_bArray[0], l_bArray[1], l_bArray[2], l_bArray[3] };
				l_currentValue = l_byteValue;
				m_countBytesUsed = 8;
				break;
			case 21:
				if (data.length < 16 || startAt < 0 || startAt > data.length - 16)
				{
					throw new ArrayIndexOutOfBoundsException ();
				}
				l_bArray = new byte[8];
				int l_iIndex = 0;
				for (int i = startAt; i < startAt + 16; i += 2)
				{
					l_highPart = getByteFromAscii (data[i]);
					l_lowPart = getByteFromAscii (data[i + 1]);
					l_bValue = (byte) (l_highPart << 4);
					l_bValue += l_lowPart;
					l_bArray[l_iIndex++] = l_bValue;
				}
				l_byteValue = new byte[]
				{ l_bArray[0], l_bArray[1], l_bArray[2], l_bArray[3], l_bArray[4], l_bArray[5], l_bArray[6], l_bArray[7] };
				l_currentValue = l_byteValue;
				m_countBytesUsed = 16;
				break;
			default:
				/*
				 * Unknown type, thus throw an IllegalArgumentException.
				 */
				m_countBytesUsed = 0;
				// The count was cleared just before, so getBytesUsed does not report a stale value
				// after this exception.
				throw new IllegalArgumentException ();
		}
		return l_currentValue;
	}

	/* see documentation of interface */
	public synchronized int getBytesUsed ()
	{
		// ASCII bytes consumed by the last toBasicType, toXByteType or toStringType call.
		return m_countBytesUsed;
	}

	/* see documentation of interface */
	public Object getSync ()
	{
		// Returns the same monitor the synchronized methods lock. A caller holding it can run a
		// conversion and then getBytesUsed without another thread changing the count in between.
		return this;
	}

	/**
	 * Private method to transform all types in the property map into a basic
	 * byte array.
	 *
	 * @param givenValue
	 *            The value which should be transformed. Only the basic types or
	 *            a byte array are allowed to be given.
	 * @param typeCode
	 *            The type style in which the data is given.
	 * @throws NullPointerException
	 *             If the given value is null.
	 * @throws IllegalArgumentException
	 *             If the type code is unknown.
	 * @return The ASCII-coded bytes of the value.
	 */
	private byte[] fromBasicType (Object givenValue, int typeCode)
	{
		byte l_highPart = (byte) 0x00;
		byte l_lowPart = (byte) 0x00;
		byte[] l_dataArray = null;
		byte[] l_givenArray = null;

		Boolean l_boolValue = null;
		boolean l_boolVal = false;
		Byte l_bValue = null;
		byte l_bVal = 0;
		Short l_sValue = null;
		short l_sVal = 0;
		Integer l_iValue = null;
		int l_iVal = 0;
		Long l_lValue = null;
		long l_lVal = 0;
		Float l_fValue = null;
		float l_fVal = 0;
		Double l_dValue = null;
		double l_dVal = 0;

		if (givenValue == null)
		{
			throw new NullPointerException ();
		}

		// Each cast follows the type code, so a value of another class throws ClassCastException.
		switch (typeCode)
		{
			case 1:
				l_boolValue = (Boolean) givenValue;
				l_dataArray = new byte[2];
				// Booleans are written as "00" or "01".
				l_dataArray[0] = (byte) 0x30;
				l_boolVal = l_boolValue;
				if (l_boolVal)
				{
					l_dataArray[1] = (byte) 0x31;
				}
				else
				{
					l_dataArray[1] = (byte) 0x30;
				}
				break;
			case 2:
				l_bValue = (Byte) givenValue;
				l_dataArray = new byte[2];
				l_bVal = l_bValue;
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[0] = l_highPart;
				l_dataArray[1] = l_lowPart;
				break;
			case 3:
				l_sValue = (Short) givenValue;
				l_dataArray = new byte[4];
				l_sVal = l_sValue;
				// High byte first, matching toBasicType.
				l_bVal = (byte) (l_sVal >> 8);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[0] = l_highPart;
				l_dataArray[1] = l_lowPart;

				l_bVal = (byte) (l_sVal & 0x00FF);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[2] = l_highPart;
				l_dataArray[3] = l_lowPart;

				break;
			case 4:
				l_iValue = (Integer) givenValue;
				l_dataArray = new byte[8];
				l_iVal = l_iValue;
				l_bVal = (byte) (l_iVal >> 24);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[0] = l_highPart;
				l_dataArray[1] = l_lowPart;

				l_bVal = (byte) ((l_iVal >> 16) & 0x000000FF);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[2] = l_highPart;
				l_dataArray[3] = l_lowPart;

				l_bVal = (byte) ((l_iVal >> 8) & 0x000000FF);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[4] = l_highPart;
				l_dataArray[5] = l_lowPart;

				l_bVal = (byte) (l_iVal & 0x000000FF);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[6] = l_highPart;
				l_dataArray[7] = l_lowPart;

				break;
			case 5:
				l_lValue = (Long) givenValue;
				l_dataArray = new byte[16];
				l_lVal = l_lValue;
				int l_index = 56;
				for (int i = 0; i < 16; i += 2)
				{
					// l_index walks 56, 48 and so on down to 0, so the most significant byte is
					// emitted first.
					l_bVal = (byte) ((l_lVal >> l_index) & 0x00000000000000FFL);
					l_highPart = getUpperPartAsAscii (l_bVal);
					l_lowPart = getLowerPartAsAscii (l_bVal);
					l_dataArray[i] = l_highPart;
					l_dataArray[i + 1] = l_lowPart;
					l_index -= 8;
				}
				break;
			case 6:
			case 72:
				l_sValue = (Short) givenValue;
				l_dataArray = new byte[2];
				l_sVal = l_sValue;
				// Only the low 8 bits are written; higher bits of the Short are dropped. For
				// example, 0x0123 becomes "23".
				l_bVal = (byte) (l_sVal & 0x00FF);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[0] = l_highPart;
				l_dataArray[1] = l_lowPart;
				break;
			case 7:
			case 73:
				l_iValue = (Integer) givenValue;
				l_dataArray = new byte[4];
				l_iVal = l_iValue;
				// Only bits 0 to 15 are written. For example, 0x12345 becomes "2345".
				l_bVal = (byte) (l_iVal >> 8);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[0] = l_highPart;
				l_dataArray[1] = l_lowPart;

				l_bVal = (byte) (l_iVal & 0x000000FF);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[2] = l_highPart;
				l_dataArray[3] = l_lowPart;
				break;
			case 8:
				l_lValue = (Long) givenValue;
				l_dataArray = new byte[8];
				l_lVal = l_lValue;
				// Only the low 32 bits of the Long are written, as 8 characters.
				l_bVal = (byte) ((l_lVal >> 24) & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[0] = l_highPart;
				l_dataArray[1] = l_lowPart;

				l_bVal = (byte) ((l_lVal >> 16) & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[2] = l_highPart;
				l_dataArray[3] = l_lowPart;

				l_bVal = (byte) ((l_lVal >> 8) & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[4] = l_highPart;
				l_dataArray[5] = l_lowPart;

				l_bVal = (byte) (l_lVal & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[6] = l_highPart;
				l_dataArray[7] = l_lowPart;

				break;
			case 10:
				l_fValue = (Float) givenValue;
				l_dataArray = new byte[8];
				l_fVal = l_fValue;
				// Raw IEEE 754 bits, high byte first. For example, 1.0f gives "3F800000".
				l_iVal = Float.floatToIntBits (l_fVal);

				l_bVal = (byte) (l_iVal >> 24);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[0] = l_highPart;
				l_dataArray[1] = l_lowPart;

				l_bVal = (byte) ((l_iVal >> 16) & 0x000000FF);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[2] = l_highPart;
				l_dataArray[3] = l_lowPart;

				l_bVal = (byte) ((l_iVal >> 8) & 0x000000FF);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[4] = l_highPart;
				l_dataArray[5] = l_lowPart;

				l_bVal = (byte) (l_iVal & 0x000000FF);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[6] = l_highPart;
				l_dataArray[7] = l_lowPart;

				break;
			case 11:
				l_dValue = (Double) givenValue;
				l_dataArray = new byte[16];
				l_dVal = l_dValue;
				// Example: 1.0 gives "3FF0000000000000".
				l_lVal = Double.doubleToLongBits (l_dVal);

				l_bVal = (byte) ((l_lVal >> 56) & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[0] = l_highPart;
				l_dataArray[1] = l_lowPart;

				l_bVal = (byte) ((l_lVal >> 48) & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[2] = l_highPart;
				l_dataArray[3] = l_lowPart;

				l_bVal = (byte) ((l_lVal >> 40) & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[4] = l_highPart;
				l_dataArray[5] = l_lowPart;

				l_bVal = (byte) ((l_lVal >> 32) & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[6] = l_highPart;
				l_dataArray[7] = l_lowPart;

				l_bVal = (byte) ((l_lVal >> 24) & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[8] = l_highPart;
				l_dataArray[9] = l_lowPart;

				l_bVal = (byte) ((l_lVal >> 16) & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[10] = l_highPart;
				l_dataArray[11] = l_lowPart;

				l_bVal = (byte) ((l_lVal >> 8) & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[12] = l_highPart;
				l_dataArray[13] = l_lowPart;

				l_bVal = (byte) (l_lVal & 0x00000000000000FFL);
				l_highPart = getUpperPartAsAscii (l_bVal);
				l_lowPart = getLowerPartAsAscii (l_bVal);
				l_dataArray[14] = l_highPart;
				l_dataArray[15] = l_lowPart;

				break;
			case 0:
			case 9:
				// Types 0 and 9 produce no bytes; null is returned.
				break;
			case 18:
				l_givenArray = (byte[]) givenValue;
				// Types 18 to 21 need at least 1, 2, 4 or 8 bytes, and extra bytes are ignored. A
				// shorter array throws ClassCastException.
				if (l_givenArray.length < 1)
				{
					throw new ClassCastException ();
				}
				l_dataArray = new byte[2];
				l_dataArray[0] = getUpperPartAsAscii (l_givenArray[0]);
				l_dataArray[1] = getLowerPartAsAscii (l_givenArray[0]);
				break;
			case 19:
				l_givenArray = (byte[]) givenValue;
				if (l_givenArray.length < 2)
				{
					throw new ClassCastException ();
				}
				l_dataArray = new byte[4];
				l_dataArray[0] = getUpperPartAsAscii (l_givenArray[0]);
				l_dataArray[1] = getLowerPartAsAscii (l_givenArray[0]);
				l_dataArray[2] = getUpperPartAsAscii (l_givenArray[1]);
				l_dataArray[3] = getLowerPartAsAscii (l_givenArray[1]);
				break;
			case 20:
				l_givenArray = (byte[]) givenValue;
				if (l_givenArray.length < 4)
				{
					throw new ClassCastException ();
				}
				l_dataArray = new byte[8];
				l_dataArray[0] = getUpperPartAsAscii (l_givenArray[0]);
				l_dataArray[1] = getLowerPartAsAscii (l_givenArray[0]);
				l_dataArray[2] = getUpperPartAsAscii (l_givenArray[1]);
				l_dataArray[3] = getLowerPartAsAscii (l_givenArray[1]);
				l_dataArray[4] = getUpperPartAsAscii (l_givenArray[2]);
				l_dataArray[5] = getLowerPartAsAscii (l_givenArray[2]);
				l_dataArray[6] = getUpperPartAsAscii (l_givenArray[3]);
				l_dataArray[7] = getLowerPartAsAscii (l_givenArray[3]);
				break;
			case 21:
				l_givenArray = (byte[]) givenValue;
				if (l_givenArray.length < 8)
				{
					throw new ClassCastException ();
				}
				l_dataArray = new byte[16];
				for (int j = 0; j < 8; ++j)
				{
					l_dataArray[2 * j] = getUpperPartAsAscii (l_givenArray[j]);
					l_dataArray[2 * j + 1] = getLowerPartAsAscii (l_givenArray[j]);
				}
				break;
			default:
				/*
				 * Unknown type, thus throw an IllegalArgumentException.
				 */
				throw new IllegalArgumentException ();
		}
		return l_dataArray;
	}

	/**
	 * Private method to transform all types in the property array into an xbyte
	 * array.
	 *
	 * @param values
	 *            The array of objects which should be transformed.
	 * @param typeCodes
	 *            The array of type codes of the corresponding objects.
	 * @param widths
	 *            The width of each single object.
	 * @throws NullPointerException
	 *             If one of the given parameters are null.
	 * @throws ArrayIndexOutOfBoundsException
	 *             If the given arrays (typeCode or width) does not have the
	 *             same length or their length is different to that of the given
	 *             objects array.
	 * @return The ASCII-coded xbyte data, or null if the total width is zero.
	 */
	private byte[] fromXByteType (Object[] values, int[] typeCodes, int[] widths)
	{
		int l_usedBytes = 0;
		int l_totalBits = 0;
		int l_startPosition = 0;

		/* Check the given parameters */
		if (values == null || typeCodes == null || widths == null)
		{
			throw new NullPointerException ();
		}
		if (typeCodes.length != widths.length || typeCodes.length != values.length || values.length != widths.length)
		{
			throw new ArrayIndexOutOfBoundsException ();
		}

		for (int i = 0; i < widths.length; ++i)
		{
			l_totalBits += widths[i];
		}

		if (l_totalBits == 0)
		{
			// An all-zero width layout produces null rather than an empty array.
			return null;
		}

		// Total bits are rounded up to whole bytes. For example, widths {1, 5, 3} sum to 9 bits,
		// giving 2 bytes, which are sent as 4 ASCII characters.
		l_usedBytes = ((l_totalBits + 7) / 8);

		// Drop any state left by an earlier read or write before allocating fresh arrays.
		unprepareXByte ();
		prepareXByteForWriting (l_usedBytes);

		l_startPosition = 0;
		// Fields are packed back to back from bit 0 in array order, so each position is the sum of
		// the widths before it.
		for (int i = 0; i < values.length; ++i)
		{
			writeToXByte (values[i], typeCodes[i], l_startPosition, widths[i]);
			l_startPosition += widths[i];
		}
		return getXByteData ();
	}

	/**
	 * Private method to transform from xbyte data to other types.
	 *
	 * @param data
	 *            The data array from which the xbyte data should be transformed
	 *            out.
	 * @param typeCodes
	 *            The array of type codes which describes the needed
	 *            transformation.
	 * @param startAt
	 *            The index in the array where the transformation should start.
	 * @param widths
	 *            The array with the different widths of the elements to be
	 *            transformed.
	 * @throws ArrayIndexOutOfBoundsException
	 *             If then number of xbyte elemens needed go beyond the border
	 *             of the given data array (including the starting point).
	 * @throws NullPointerException
	 *             If one of the three given arrays are null.
	 * @return An array with objects, which are the parts, transformed from
	 *         xbyte data type.
	 */
	private Object[] toXByteType (byte[] data, int[] typeCodes, int startAt, int[] widths) throws ArrayIndexOutOfBoundsException
	{
		int l_usedBytes = 0;
		int l_totalBits = 0;
		int l_startPosition = 0;
		byte[] l_usedXBytes = null;
		Object[] l_xbyteObjects = null;

		/* Check the parameters */
		if (data == null || typeCodes == null || widths == null)
		{
			throw new NullPointerException ();
		}
		if (startAt < 0 || startAt >= data.length)
		{
			throw new ArrayIndexOutOfBoundsException ();
		}
		if (typeCodes.length != widths.length)
		{
			throw new ArrayIndexOutOfBoundsException ();
		}

		l_totalBits = 0;
		for (int i = 0; i < widths.length; ++i)
		{
			l_totalBits += widths[i];
		}
		if (l_totalBits == 0)
		{
			return null;
		}
		// Each packed byte takes two ASCII characters. For example, 9 bits need 2 bytes, so 4
		// characters are consumed.
		l_usedBytes = (((l_totalBits + 7) / 8) * 2);
		if (startAt + l_usedBytes > data.length)
		{
			throw new ArrayIndexOutOfBoundsException ();
		}

		/* Copy the relevant data */
		l_usedXBytes = new byte[l_usedBytes];
		// Only the xbyte slice is decoded; data after it is left for the caller.
		for (int i = 0; i < l_usedBytes; ++i)
		{
			l_usedXBytes[i] = data[startAt + i];
		}

		unprepareXByte ();
		// prepareXByteForReading needs an even length, which l_usedBytes always is.
		prepareXByteForReading (l_usedXBytes);
		l_xbyteObjects = new Object[typeCodes.length];
		l_startPosition = 0;
		for (int i = 0; i < typeCodes.length; ++i)
		{
			l_xbyteObjects[i] = readFromXByte (typeCodes[i], l_startPosition, widths[i]);
			l_startPosition += widths[i];
		}
		// The count of ASCII characters consumed is set only after every field has been read, so
		// an exception leaves the previous count.
		m_countBytesUsed = l_usedBytes;
		return l_xbyteObjects;
	}

	/**
	 * Private method to prepare the system for reading of objects in xbyte
	 * array.
	 *
	 * @param data
	 *            The data array where the xbyte elements are included.
	 */
	private void prepareXByteForReading (byte[] data)
	{
		int l_iCount = 0;
		byte l_highPart = 0;
		byte l_lowPart = 0;
		byte l_bValue = 0;
		int i = 0;

		if (data == null)
		{
			m_localXByteArray = null;
			return;
		}

		// Two ASCII characters make one binary byte. An odd data length would make the last pair
		// read past the end.
		m_localXByteArray = new byte[data.length / 2];

		for (i = 0; i < data.length; i += 2)
		{
			l_highPart = getByteFromAscii (data[i + 0]);
			l_lowPart = getByteFromAscii (data[i + 1]);
			l_bValue = (byte) (l_highPart << 4);
			l_bValue += l_lowPart;
			m_localXByteArray[l_iCount++] = l_bValue;
		}
		m_localXByteTransformed = null;
	}

	/**
	 * Private method to prepare the system for writing of objects in xbyte
	 * array.
	 *
	 * @param length
	 *            The wanted length for the local data array.
	 */
	private void prepareXByteForWriting (int length)
	{
		// The array starts all zero, so bits not covered by any field go out as 0.
		m_localXByteArray = new byte[length];
		for (int i = 0; i < length; ++i)
		{
			m_localXByteArray[i] = 0;
		}
		// The ASCII form is twice the binary length.
		m_localXByteTransformed = new byte[2 * length];
	}

	/**
	 * Private method to get the current xbyte data.
	 *
	 * @return The current xbyte data, ASCII-coded.
	 */
	private byte[] getXByteData ()
	{
		// Rendering to ASCII happens only here, after all fields have been written.
		transformXByteArray ();
		return m_localXByteTransformed;
	}

	/**
	 * Private method to 'leave' the xbyte mode. All used variables are nulled.
	 */
	private void unprepareXByte ()
	{
		m_localXByteArray = null;
		m_localXByteTransformed = null;
	}

	/**
	 * Private method to transform the xbyte array into an ASCII-coded string
	 * representation.
	 */
	private void transformXByteArray ()
	{
		int l_iCount = 0;
		byte l_highPart = 0;
		byte l_lowPart = 0;

		// Each byte becomes two characters, byte 0 first, so the lowest bits of the packed data
		// lead on the wire.
		for (int i = 0; i < m_localXByteArray.length; ++i)
		{
			l_highPart = getUpperPartAsAscii (m_localXByteArray[i]);
			l_lowPart = getLowerPartAsAscii (m_localXByteArray[i]);
			m_localXByteTransformed[l_iCount++] = l_highPart;
			m_localXByteTransformed[l_iCount++] = l_lowPart;
		}
	}

	/**
	 * Transforms a single byte to a hexstring.
	 * 
	 * @param crtByte
	 *            the byte to be transformed.
	 * @return a string containing the hex representation of the byte.
	 */
	private String transformByteToHexString (byte crtByte)
	{
		byte l_part = 0;
		char[] l_result = new char[2];

		// The unsigned shift plus mask keeps the nibble in 0..15 despite the sign-extended byte.
		// For example, 0xA5 gives "A5".
		l_part = (byte) (crtByte >>> 4);
		l_part &= 0x0F;
		if (l_part < 10)
		{
			l_result[0] = (char) (0x30 + l_part);
		}
		else
		{
			l_result[0] = (char) (0x41 + l_part - 10);
		}
		l_part = (byte) (crtByte & 0x0F);
		if (l_part < 10)
		{
			l_result[1] = (char) (0x30 + l_part);
		}
		else
		{
			l_result[1] = (char) (0x41 + l_part - 10);
		}
		return new String (l_result);
	}

	/**
	 * Private method to read out objects out of the previously prepared xbyte
	 * array.
	 *
	 * @param typeCode
	 *            The type of the object to be read. Unknown types yield null.
	 * @param pos
	 *            The position in the xbyte array where to start.
	 * @param width
	 *            The width of the object.
	 * @throws ArrayIndexOutOfBoundsException
	 *             If the requested position with given width goes beyond the
	 *             border of the previously filled array.
	 * @return The object from the previously prepared xbyte array, or null if
	 *         no array has been prepared.
	 */
	@SuppressWarnings("boxing")
    private Object readFromXByte (int typeCode, int pos, int width) throws ArrayIndexOutOfBoundsException
	{
		Object l_currentValue = null;
		byte[] l_objectBytes = null;
		int l_startBytePosition = 0;
		long l_lValue;
		int l_iValue;
		long l_lMask = 0;
		String l_strValue = "";

		/* If no array has been given, return null directly. */
		if (m_localXByteArray == null)
		{
			// Reading before any prepare returns null instead of throwing.
			return null;
		}

		/* Check if the location is possible with given array */
		if (pos < 0 || pos >= 8 * m_localXByteArray.length || width < 0 || ((pos + width - 1) >= 8 * m_localXByteArray.length))
		{
			throw new ArrayIndexOutOfBoundsException ();
		}

		/* Get the needed object bytes */
		l_objectBytes = getXObjectBytes (pos, width);
		if (l_objectBytes == null)
		{
			throw new ArrayIndexOutOfBoundsException ();
		}
		// Bit pos lives at bit pos % 8 of byte pos / 8, where bit 0 is the least significant. This
		// value is the first bit number of that byte, so pos minus it is the offset 0..7 inside
		// the byte.
		l_startBytePosition = (pos / 8) * 8;

		/* Create the mask for the current object position. */
		l_lMask = createObjectMask (width);

		switch (typeCode)
		{
			case 1:
				if (width != 1)
				{
					/* Width for a boolean has to be 1. */
					throw new ArrayIndexOutOfBoundsException ();
				}
				// Only bit 0 is tested after the shift, so the sign extension of the byte during
				// >>>= has no effect on the result.
				l_objectBytes[0] >>>= (pos - l_startBytePosition);
				if ((l_objectBytes[0] & 0x01) == (byte) 0x00)
				{
					l_currentValue = Boolean.FALSE;
				}
				else if ((l_objectBytes[0] & 0x01) == (byte) 0x01)
				{
					l_currentValue = Boolean.TRUE;
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// Object bytes are little-endian, with index 0 holding the lowest bits, so they
				// are walked from the last one to build the hex string most significant first. For
				// example, bytes {0x34, 0x12} give "1234".
				for (int i = l_objectBytes.length - 1; i >= 0; --i)
				{
					l_strValue += transformByteToHexString (l_objectBytes[i]);
				}
				try
				{
					l_lValue = Long.parseLong (l_strValue, 16);
				}
				catch (NumberFormatException e)
				{
					l_lValue = 0L;
				}
				// Drop the bits below the field inside its first byte, then keep only width bits.
				// For example, pos 11 and width 6 give offset 3 and mask 0x3F. Types 2 to 8 all
				// come back as Long, whatever their basic size.
				l_lValue >>>= (pos - l_startBytePosition);
				l_lValue &= (l_lMask);
				/* sign extension */
				if (((l_lValue >>> (width - 1)) & 1) == 1)
				{
					// Signed types 2 to 5 are sign-extended from the field width: when bit width-1
					// is set, subtracting 2^width gives the negative value. For example, width 4
					// with raw bits 1110 (14) becomes 14 - 16 = -2.
					l_lValue -= (1L << width);
				}
				l_currentValue = new Long (l_lValue);
				break;
			case 6:
			case 7:
			case 8:
				for (int i = l_objectBytes.length - 1; i >= 0; --i)
				{
					l_strValue += transformByteToHexString (l_objectBytes[i]);
				}
				try
				{
					l_lValue = Long.parseLong (l_strValue, 16);
				}
				catch (NumberFormatException e)
				{
					l_lValue = 0L;
				}
				// Types 6 to 8 get no sign extension, so the result stays between 0 and 2^width -
				// 1.
				l_lValue >>>= (pos - l_startBytePosition);
				l_lValue &= (l_lMask);
				l_currentValue = new Long (l_lValue);
				break;
			case 72:
			case 73:
				for (int i = l_objectBytes.length - 1; i >= 0; --i)
				{
					l_strValue += transformByteToHexString (l_objectBytes[i]);
				}
				try
				{
					l_iValue = (int) Long.parseLong (l_strValue, 16);
				}
				catch (NumberFormatException e)
				{
					l_iValue = 0;
				}
				// Types 72 and 73 pass through an int and come back as Integer, also without sign
				// extension.
				l_iValue >>>= (pos - l_startBytePosition);
				l_iValue &= (int) (l_lMask);
				l_currentValue = new Integer (l_iValue);
				break;
			
		}

		return l_currentValue;
	}

	/**
	 * Private method to write objects into the prepared xbyte array.
	 *
	 * @param value
	 *            The value which should be written into the array.
	 * @param typeCode
	 *            The type of the object. Unknown types are ignored.
	 * @param pos
	 *            The position where to place the object.
	 * @param width
	 *            The number of bits needed to store the value.
	 * @throws ArrayIndexOutOfBoundsException
	 *             If the requested position with given width goes beyond the
	 *             border of the previously defined array.
	 * @throws NullPointerException
	 *             'value' is null.
	 * @throws ClassCastException
	 *             The given 'value' is of wrong type.
	 */
	@SuppressWarnings("boxing")
    private void writeToXByte (Object value, int typeCode, int pos, int width) throws ArrayIndexOutOfBoundsException
	{
		byte[] l_objectBytes = null;
		int l_startBytePosition = 0;
		long l_lValue;
		int l_iValue;
		long l_lMask = 0;

		if (value == null)
		{
			throw new NullPointerException ();
		}

		/* If no array has been given, return directly. */
		if (m_localXByteArray == null)
		{
			// Without a prepared array, the write is skipped without error.
			return;
		}

		/* Check if the location is possible with given array */
		if (pos < 0 || pos >= 8 * m_localXByteArray.length || width < 0 || ((pos + width - 1) >= 8 * m_localXByteArray.length))
		{
			throw new ArrayIndexOutOfBoundsException ();
		}

		l_startBytePosition = (pos / 8) * 8;
		l_lMask = createObjectMask (width);

		switch (typeCode)
		{
			case 1:
				if (width != 1)
				{
					/* Width for a boolean has to be 1. */
					throw new ArrayIndexOutOfBoundsException ();
				}
				Boolean l_obValue = (Boolean) value;
				l_objectBytes = new byte[1];

				/* First thing, get the bits before the wanted position */
				l_objectBytes[0] = (byte) 0xFE; /* 1111 1110 */
				// Build a byte with only the target bit cleared: each step shifts the zero left
				// and fills a one behind it. For example, offset 3 runs 0xFE, 0xFD, 0xFB, 0xF7.
				for (int i = l_startBytePosition; i < pos; ++i)
				{
					l_objectBytes[0] <<= 1;
					l_objectBytes[0] += 0x01;
				}

				/*
				 * Now make the 'hole' in the xbyte array at the given position.
				 */
				int l_startByteNumber = pos / 8;
				m_localXByteArray[l_startByteNumber] &= l_objectBytes[0];

				/*
				 * Now set the wanted value with offset equal to wanted position
				 */
				if (l_obValue)
				{
					l_objectBytes[0] = 0x01;
				}
				else
				{
					l_objectBytes[0] = 0x00;
				}
				l_objectBytes[0] <<= (pos - l_startBytePosition);

				/* Fill the object bytes into the given array */
				m_localXByteArray[l_startByteNumber] |= l_objectBytes[0];
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				Long l_olValue = (Long) value; /* throws ClassCastException */
				// The field range is cleared first because fillObjectBytesInXByteArray only ORs.
				// Without this, any bit already set in the range would stay set.
				clearValueInXByteArray (pos, width, TYPE_IS_LONG);
				l_lValue = l_olValue;
				// Mask to width before shifting, so the upper bits of a negative value do not
				// spill into neighbouring fields; for example, -1 with width 4 becomes 0xF. The
				// value is then split into little-endian bytes, the order readFromXByte reads
				// back.
				l_lValue &= l_lMask;
				l_lValue <<= (pos - l_startBytePosition);
				l_objectBytes = new byte[8];
				l_objectBytes[0] = (byte) (l_lValue & 0xFF);
				l_objectBytes[1] = (byte) ((l_lValue >> 8) & 0xFF);
				l_objectBytes[2] = (byte) ((l_lValue >> 16) & 0xFF);
				l_objectBytes[3] = (byte) ((l_lValue >> 24) & 0xFF);
				l_objectBytes[4] = (byte) ((l_lValue >> 32) & 0xFF);
				l_objectBytes[5] = (byte) ((l_lValue >> 40) & 0xFF);
				l_objectBytes[6] = (byte) ((l_lValue >> 48) & 0xFF);
				l_objectBytes[7] = (byte) ((l_lValue >> 56) & 0xFF);
				fillObjectBytesInXByteArray (l_objectBytes, pos, width);
				break;
			case 6:
			case 7:
			case 8:
				l_olValue = (Long) value; /* throws ClassCastException */
				clearValueInXByteArray (pos, width, TYPE_IS_LONG);
				l_lValue = l_olValue;
				l_lValue &= l_lMask;
				l_lValue <<= (pos - l_startBytePosition);
				l_objectBytes = new byte[8];
				l_objectBytes[0] = (byte) (l_lValue & 0xFF);
				l_objectBytes[1] = (byte) ((l_lValue >> 8) & 0xFF);
				l_objectBytes[2] = (byte) ((l_lValue >> 16) & 0xFF);
				l_objectBytes[3] = (byte) ((l_lValue >> 24) & 0xFF);
				l_objectBytes[4] = (byte) ((l_lValue >> 32) & 0xFF);
				l_objectBytes[5] = (byte) ((l_lValue >> 40) & 0xFF);
				l_objectBytes[6] = (byte) ((l_lValue >> 48) & 0xFF);
				l_objectBytes[7] = (byte) ((l_lValue >> 56) & 0xFF);
				fillObjectBytesInXByteArray (l_objectBytes, pos, width);
				break;
			case 72:
			case 73:
				// The shifted field must fit in 32 bits here, as only four bytes are produced and
				// ORed in.
				Integer l_oiValue = (Integer) value; /* throws ClassCastException */
				clearValueInXByteArray (pos, width, TYPE_IS_INTEGER);
				l_iValue = l_oiValue;
				l_iValue &= (int) l_lMask;
				l_iValue <<= (pos - l_startBytePosition);
				l_objectBytes = new byte[4];
				l_objectBytes[0] = (byte) (l_iValue & 0xFF);
				l_objectBytes[1] = (byte) ((l_iValue >> 8) & 0xFF);
				l_objectBytes[2] = (byte) ((l_iValue >> 16) & 0xFF);
				l_objectBytes[3] = (byte) ((l_iValue >> 24) & 0xFF);
				fillObjectBytesInXByteArray (l_objectBytes, pos, width);
				break;
			
		}
	}

	/**
	 * Private method which clears the value at the given bit position in the
	 * xByte array.
	 * 
	 * @param pos
	 *            the bit position at which array should be cleared.
	 * @param width
	 *            the bitwidth of the object which is to be cleared.
	 * @param objectType
	 *            the type of the object. Allowed values:
	 *            TYPE_IS_INTEGER, TYPE_IS_LONG
	 */

	private void clearValueInXByteArray (int pos, int width, int objectType)
	{
		long l_lValue = 0;
		byte[] l_objectBytes = null;

		int l_startBytePosition = (pos / 8) * 8;
		long l_lMask = createObjectMask (width);

		/* First thing, get the bits before the wanted position */
		l_lValue = ~l_lMask;
		for (int i = l_startBytePosition; i < pos; ++i)
		{
			l_lValue <<= 1;
			l_lValue += 0x00000001;
		}

		// Only 4 or 8 mask bytes exist, so the field plus its offset must fit in 32 or 64 bits.
		// The loop below takes one mask byte per touched array byte.
		if (objectType == TYPE_IS_INTEGER)
		{
			l_objectBytes = new byte[4];
			l_objectBytes[0] = (byte) (l_lValue & 0xFF);
			l_objectBytes[1] = (byte) ((l_lValue >> 8) & 0xFF);
			l_objectBytes[2] = (byte) ((l_lValue >> 16) & 0xFF);
			l_objectBytes[3] = (byte) ((l_lValue >> 24) & 0xFF);
		}
		else if (objectType == TYPE_IS_LONG)
		{
			l_objectBytes = new byte[8];
			l_objectBytes[0] = (byte) (l_lValue & 0xFF);
			l_objectBytes[1] = (byte) ((l_lValue >> 8) & 0xFF);
			l_objectBytes[2] = (byte) ((l_lValue >> 16) & 0xFF);
			l_objectBytes[3] = (byte) ((l_lValue >> 24) & 0xFF);
			l_objectBytes[4] = (byte) ((l_lValue >> 32) & 0xFF);
			l_objectBytes[5] = (byte) ((l_lValue >> 40) & 0xFF);
			l_objectBytes[6] = (byte) ((l_lValue >> 48) & 0xFF);
			l_objectBytes[7] = (byte) ((l_lValue >> 56) & 0xFF);
		}
		else
		{
			// Any other object type is rejected before the array is touched.
			throw new RuntimeException ("illegal typecode: " + objectType);
		}

		if (m_localXByteArray == null)
		{
			return;
		}

		/*
		 * Now make the 'hole' in the xbyte array at the given position.
		 */
		int l_startByteNumber = pos / 8;
		int l_endByteNumber = (pos + width - 1) / 8;
		// Touches bytes pos / 8 through (pos + width - 1) / 8 inclusive. For example, pos 6 with
		// width 5 touches bytes 0 and 1.
		for (int i = l_startByteNumber; i < (l_endByteNumber + 1); ++i)
		{
			m_localXByteArray[i] &= l_objectBytes[i - l_startByteNumber];
		}
	}

	/**
	 * Private method to return the xobject bytes at the given position and
	 * width from the whole xbyte array.
	 *
	 * @param pos
	 *            The bit position where the object starts in the local xbyte
	 *            array.
	 * @param width
	 *            The width of the object.
	 * @return An array with the bytes needed for the object.
	 */
	private byte[] getXObjectBytes (int pos, int width)
	{
		byte[] l_objectBytes = null;
		int l_startByteNumber;
		int l_endByteNumber;

		/* If no array has been given, return null directly. */
		if (m_localXByteArray == null)
		{
			return null;
		}

		l_startByteNumber = pos / 8;
		l_endByteNumber = (pos + width - 1) / 8;

		// Same byte span as the writers use: pos 6 with width 5 copies bytes 0 and 1.
		l_objectBytes = new byte[l_endByteNumber - l_startByteNumber + 1];
		for (int i = 0; i < l_endByteNumber - l_startByteNumber + 1; ++i)
		{
			l_objectBytes[i] = m_localXByteArray[i + l_startByteNumber];
		}
		return l_objectBytes;
	}

	/**
	 * Private method to create a mask, where from the LSB side 'width' number
	 * of bits are one.
	 *
	 * @param width
	 *            The number of ones which have to be included in the return
	 *            value.
	 * @return The mask with needed ones.
	 */
	private long createObjectMask (int width)
	{
		long l_lMask = 0;

		// Example: width 5 gives 0x1F. Width 0 gives 0, and any width of 64 or more gives all
		// ones.
		for (int i = 0; i < width; ++i)
		{
			l_lMask <<= 1;
			l_lMask += 0x00000001;
		}
		return l_lMask;
	}

	/**
	 * Private method to fill an array of bytes containing an object into the
	 * big xbyte array. The given bytes are combined with the already inside
	 * lying data with a simple OR.
	 * 
	 * @param objectBytes
	 *            The array of bytes to be filled into the big array.
	 * @param pos
	 *            The position where to place the object.
	 * @param width
	 *            The width of the object.
	 */
	private void fillObjectBytesInXByteArray (byte[] objectBytes, int pos, int width)
	{
		int l_startByteNumber;
		int l_endByteNumber;

		if (m_localXByteArray == null)
		{
			return;
		}

		if (objectBytes == null)
		{
			return;
		}

		l_startByteNumber = pos / 8;
		l_endByteNumber = (pos + width - 1) / 8;
		// OR only, so the target bits must already be zero; writeToXByte clears them before
		// calling this.
		for (int i = l_startByteNumber; i < l_endByteNumber + 1; ++i)
		{
			m_localXByteArray[i] |= objectBytes[i - l_startByteNumber];
		}
	}

	/**
	 * Private method to transfer the string into byte representation.
	 * 
	 * @param value
	 *            the string to be transformed.
	 * @return a byte array containing the ASCII binary representation of the
	 *         wanted string.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings ({"BIT_ADD_OF_SIGNED_BYTE", "INT_BAD_COMPARISON_WITH_SIGNED_BYTE"})
	private byte[] fromStringType (String value, Charset encoding)
	{
		/*
		 * Check each char if it's representation fit's into one byte. If no,
		 * throw an illegal argument exception.
		 */
		byte[] l_ret = value.getBytes (encoding);
		for (int i = 0; i < l_ret.length; ++i)
		{
			// Bytes are signed, so any byte of 0x80 or above is negative and fails the first test.
			// The accepted range is therefore 0x20 to 0x7F, and an empty string yields an empty
			// array.
			if ((l_ret[i] < (byte) 0x20) || l_ret[i] > (byte) 0x7f)
			{
				throw new IllegalArgumentException ("Illegal value: " + value);
			}
		}
		return l_ret;
	}

	/**
	 * Private method to transform the given data into a string.
	 * 
	 * @param data
	 *            The data which should be transformed.
	 * @param startAt
	 *            The position in 'data' where to start for real data.
	 * @param stringLength
	 *            The length of the string to be read.
	 * @return A string with the read data.
	 * @throws ArrayIndexOutOfBoundsException
	 *             If the wanted string length exceeds the 'data' length.
	 */
	private String toStringType (byte[] data, int startAt, int stringLength, Charset encoding) throws ArrayIndexOutOfBoundsException
	{
		/* Check the parameters */
		if (data.length < stringLength)
		{
			throw new ArrayIndexOutOfBoundsException ();
		}

		try
		{
			// The public caller always passes startAt 0 on its own copy of the string bytes.
			return new String (data, startAt, stringLength, encoding);
		}
		finally
		{
			// Set in finally, so the count is updated even when decoding throws.
			m_countBytesUsed = stringLength;
		}
	}

}
