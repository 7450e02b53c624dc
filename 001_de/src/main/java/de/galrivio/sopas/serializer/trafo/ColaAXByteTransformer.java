package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

/**
 * This class handles CoLa A XByte type transformations.
 *
 */
final class ColaAXByteTransformer {

	// CoLa A / XByte constants
	private static final int XBYTE_ELEMENT_MIN_WIDTH = 1;
	private static final int XBYTE_ELEMENT_MAX_WIDTH = 16;

	/* storage sizes used when clearing values in XByte */
	private static final int TYPE_IS_INTEGER = 1;
	private static final int TYPE_IS_LONG = 2;
	// CoLa A / XByte constants (end) 

	private static final RecycleBin RECYCLE_BIN_BYTEBUFFER = RecycleBin.getInstance(0);
	private static final InternalSIntType INTERNAL_SINT_TYPE = new InternalSIntType();
	
	/**
	 * The transformer.
	 */
	private final IByteArrayTransformer m_transformer;
	/**
	 * Counts the number of bytes used within current {@link #toXByteType(ByteBuffer, int, int[], int[]) call}.
	 */
	private int m_countBytesUsed = 0;
	/**
	 * Local XByte array.
	 */
	private byte[] m_localXByteArray;
	
	/**
	 * Transformed XByte array.
	 */
	private byte[] m_localXByteTransformed;

	/**
	 * Constructs a new instance of this transformer.
	 * 
	 * @param transformer The transformer to use.
	 */
	ColaAXByteTransformer(IByteArrayTransformer transformer) {
		m_transformer = transformer;
	}

	/** 
	 * 
	 * Converts a set of bits from one XByte to Java types, and writes them to a ByteBuffer.
	 * 
	 * @param dest the {@link ByteBuffer} to which the data must be appended
	 * @param values the values to be transformed
	 * @param typeCodes the array of type codes as defined in the CoLa-A native api
	 * @param widths the array of widths for each element
	 */
	void fromXByteType(ByteBuffer dest, Object[] values, int[] typeCodes, int[] widths) {
		if  (values == null || 
				typeCodes == null ||
				widths == null) {
			throw new NullPointerException();
		}
		
		if ((typeCodes.length != widths.length) ||
				(typeCodes.length != values.length) ||
				(values.length != widths.length)) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		for (int i = 0; i < typeCodes.length; i++) {
			if (values[i] == null) {
				throw new NullPointerException();
			}
			
			if (widths[i] < XBYTE_ELEMENT_MIN_WIDTH || widths[i] > XBYTE_ELEMENT_MAX_WIDTH) {
				throw new IllegalArgumentException("Invalid width for XByte element: " +
						widths[i]);
			}
			
			validateXByteElement(typeCodes[i], values[i]);
		}
		
		int l_usedBytes = 0;
		int l_totalBits = 0;
		int l_startPosition = 0;

		l_totalBits = 0;
		
		for (int i = 0; i < widths.length; i++) {
			l_totalBits += widths[i];
		}
		
		// This is only reached with empty arrays, since every width is at least 1. In that case
		// nothing is appended to dest.
		if (l_totalBits == 0) {
			return;
		}
		
		// calculate the required number of bytes, rounding the bit count up to whole bytes
		l_usedBytes = ((l_totalBits + 7) / 8);

		// free the old local XByte array; alloc new array, but fill with zeros
		unprepareXByte();
		prepareXByteForWriting(l_usedBytes);
		
		l_startPosition = 0;
		
		// Elements are packed one after another from bit 0 in array order, e.g. widths {1, 8, 3}
		// occupy bits 0, 1-8 and 9-11.
		for (int i = 0; i < values.length; i++) {
			writeToXByte(values[i], typeCodes[i], l_startPosition, widths[i]);
			l_startPosition += widths[i];
		}
		
		dest.append(getXByteData());
	}
	
	/**
	 * Converts a byte array to a XByte array of Java type objects.
	 * <p><b>THIS METHOD MAY MODIFY {@link #m_countBytesUsed}.</b>
	 * 
	 * @param data serialized data
	 * @param startAt position in data to start at (offset)
	 * @param typeCodes provides type codes (CoLa A Interface)
	 * @param widths provides length (number of bits to use)
	 * @return decoded object
	 * @throws IndexOutOfBoundsException if attempting to read out of data boundaries
	 * @see #getBytesUsed()
	 */
	Object[] toXByteType(ByteBuffer data, int startAt, int[] typeCodes, int[] widths) {
		if  (data == null || 
				typeCodes == null ||
				widths == null) {
			throw new NullPointerException();
		}
		
		if (typeCodes.length != widths.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		for (int i = 0; i < typeCodes.length; i++) {
			if (widths[i] < XBYTE_ELEMENT_MIN_WIDTH || widths[i] > XBYTE_ELEMENT_MAX_WIDTH) {
				throw new IllegalArgumentException("Invalid width for XByte element: " +
						widths[i]);
			}
			// The same four type codes are accepted as in validateXByteElement.
			if ((typeCodes[i] != 5) && 
					(typeCodes[i] != 8) && 
					(typeCodes[i] != 73) &&
					(typeCodes[i] != 1)) {
				throw new IllegalArgumentException("Invalid type code for XByte element: "
							+ typeCodes[i]);
			}
		}
		
		if (startAt < 0 || startAt >= data.getSize()) {
			throw new IllegalArgumentException("Invalid value for startAt: " + startAt);
		}
		
		// a leading blank must be available
		if (
				data.getByteAt(startAt) != ' ') { 
			throw new IllegalArgumentException("String doesn't start with blank");
		}
		
		int l_byteLength = getByteLength(widths);
		// convert to bytearray, so we can be sure to have at least the
		// specified length
		ByteBuffer l_tmpBuf = (ByteBuffer) RECYCLE_BIN_BYTEBUFFER.getObject();
		try {
			// one context is reused for all elements; only its buffer is switched
			TransformerContext l_context = new TransformerContext();
			l_context.setType(INTERNAL_SINT_TYPE);
			l_context.setPos(startAt);
			// One element is read from data and written into l_tmpBuf for each XByte byte, e.g.
			// widths {3, 8} give 11 bits, so two elements. The context position keeps advancing
			// through data across iterations.
			for (int i = 0; i < l_byteLength; i++) {
				l_context.setBuffer(data);
				m_transformer.deserialize(l_context);
				l_context.setBuffer(l_tmpBuf);
				m_transformer.serialize(l_context);
			}
			// okay now we have the data as bytearray, copy them
			byte[] l_newArray = new byte[l_tmpBuf.getSize()];
			l_tmpBuf.copyInto(l_newArray, 0, 0, l_tmpBuf.getSize());
			// l_tmpBuf is parsed from offset 0, not startAt, because it holds only the
			// re-serialized elements.
			Object[] l_ret = toXByte0(l_newArray, typeCodes, 0, widths);
			// This overwrites the count that createXBytesBuffer set, so getBytesUsed reports how
			// far the context advanced in data from startAt.
			m_countBytesUsed = l_context.getPos() - startAt;
			return l_ret;
		} finally {
			// The buffer goes back to the bin even when parsing throws, so a failed call does not
			// lose it.
			RECYCLE_BIN_BYTEBUFFER.putObject(l_tmpBuf);
		}
	}
	
	/** Counts the number of bytes used within current {@link #toXByteType(ByteBuffer, int, int[], int[])} call.
	 * @return number of bytes
	 */
	int getBytesUsed() {
		return m_countBytesUsed;
	}
	
	/**
	 * Computes the number of bytes needed to hold all elements.
	 * 
	 * @param widths the widths of the elements in bits
	 * @return the number of bytes
	 */
	private int getByteLength(int[] widths) {
		int l_bitCnt = 0;
		for (int i = 0; i < widths.length; i++) {
			l_bitCnt += widths[i];
		}
		// round up to whole bytes
		return ((l_bitCnt + 7) / 8);
	}
	
	/**
	 * Decodes the XByte elements from the given data.
	 * 
	 * @param data serialized data
	 * @param typeCodes provides type codes (CoLa A Interface)
	 * @param startAt position in data to start at (offset)
	 * @param widths provides length (number of bits to use)
	 * @return decoded object
	 * @throws IndexOutOfBoundsException if attempting to read out of data boundaries
	 * @see #getBytesUsed()
	 */
	private Object[] toXByte0(byte[] data, int[] typeCodes, int startAt, int[] widths) {
		int l_usedBytes = 0;
		int l_totalBits = 0;
		int l_startPosition = 0;
		byte[] l_usedXBytes = null;
		Object[] l_xbyteObjects = null;

		l_totalBits = 0;
		
		for (int i = 0; i < widths.length; i++) {
			l_totalBits += widths[i];
		}
		
		if (l_totalBits == 0) {
			return null;
		}
		
		// calculate the required number of bytes : two input bytes for one output byte
		l_usedBytes = (((l_totalBits + 7) / 8) * 2);
		
		// The check compares digit count with data length, since data still holds text at this
		// point.
		if (startAt + l_usedBytes > data.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		l_usedXBytes = createXBytesBuffer(data, startAt, l_usedBytes);

		// free the old local XByte array, prepare new one for reading
		unprepareXByte();
		prepareXByteForReading(l_usedXBytes);
		
		l_xbyteObjects = new Object[typeCodes.length];
		l_startPosition = 0;
		
		for (int i = 0; i < typeCodes.length; i++) {
			l_xbyteObjects[i] = readFromXByte(typeCodes[i], l_startPosition, widths[i]);
			l_startPosition += widths[i];
		}
		
		return l_xbyteObjects;
	}
	
	/**
	 * Parses the blank separated values in data into a buffer of ASCII hex digits.
	 * 
	 * @param data the serialized data
	 * @param startAt position in data to start at
	 * @param usedBytes the number of hex digits required
	 * @return the hex digits, or null if none were produced
	 * @throws NumberFormatException if a value cannot be parsed
	 */
	private byte[] createXBytesBuffer(byte[] data, int startAt, int usedBytes) 
		throws NumberFormatException {
		byte[] l_usedBytesArray = null;
		int l_crtBytes = 0;
		boolean l_isDecimalValue = false;
		String l_strValue = "";
		String l_crtShortValue = "";
		String l_xBytes = "";
		int l_index = 0;
		short l_sValue = 0;

		l_index = startAt;

		// Tokens are read until at least usedBytes hex digits are collected. Each token runs up to
		// the next blank or the end of data.
		do {
			l_strValue = "";
			l_isDecimalValue = false;
			
			do {
				// A leading sign marks the token as decimal. '+' is dropped and '-' is kept for
				// parsing. Unsigned tokens are read as hex.
				if (data[l_index] == '+') {
					l_isDecimalValue = true;
				} else {
					if (data[l_index] == '-') {
						l_isDecimalValue = true;
					}
					
					l_strValue = l_strValue + String.valueOf((char)data[l_index]);
				}
				l_index++;
			} while ((l_index < data.length) && (data[l_index] != ' '));
			
			l_strValue = l_strValue.trim();
			
			try {
				if (l_isDecimalValue == true) {
					l_sValue = Short.parseShort(l_strValue,10);
				} else {
					l_sValue = (short)Integer.parseInt(l_strValue,16);
				}
			} catch (NumberFormatException e) {
				throw e;
			}

			l_crtShortValue = Integer.toHexString(l_sValue);
			
			// A single digit is padded so that each value gives at least two hex digits, e.g. 5
			// becomes "05".
			if (l_crtShortValue.length() == 1) {
				l_crtShortValue = "0" + l_crtShortValue;
			}
			
			l_xBytes = l_xBytes + l_crtShortValue;
			l_crtBytes += l_crtShortValue.length();	
			l_index++;
		} while (l_crtBytes < usedBytes);
		
		if (l_xBytes.length() > 0) {
			l_usedBytesArray = l_xBytes.getBytes();
			// The final l_index++ stepped past the separating blank, hence the -1.
			m_countBytesUsed = l_index - startAt - 1;
		}
		return l_usedBytesArray;
	}	
	
	/** Converts pairs of ASCII hex digits into the local XByte array.
	 * @param data the hex digits
	 */
	private void prepareXByteForReading(byte[] data) {
		int l_count = 0;
		int i = 0;
		
		if (data == null) {
			m_localXByteArray = null;
			return;
		}
		
		m_localXByteArray = new byte[data.length / 2];

		// The high nibble comes first, so "A5" becomes 0xA5. Pairs are read two at a time, so data
		// is expected to have an even length.
		for (i = 0; i < data.length; i += 2) {
			byte l_highPart = getByteFromAscii(data[i]);
			byte l_lowPart = getByteFromAscii(data[i+1]);
			byte l_bValue = (byte)(l_highPart << 4);
			l_bValue = (byte)(l_bValue + l_lowPart);
			m_localXByteArray[l_count++] = l_bValue;
		}
		
		m_localXByteTransformed = null; // allow gc to do its job 
	}
	
	/**
	 * Allocates zero filled arrays for writing.
	 * 
	 * @param length the number of XByte bytes
	 */
	private void prepareXByteForWriting(int length) {
		m_localXByteArray = new byte[length];
		for (int i = 0; i < length; i++) {
			m_localXByteArray[i] = 0;
		}
		// Each XByte byte becomes a blank plus two hex digits, so the output is three times the
		// length.
		m_localXByteTransformed = new byte[3 * length];
	}
	
	/**
	 * @return the transformed XByte data
	 */
	private byte[] getXByteData() {
		transformXByteArray();
		return m_localXByteTransformed;
	}
	
	private void unprepareXByte() {
		m_localXByteArray = null;
		m_localXByteTransformed = null;
	}
	
	/** Writes each byte as a blank followed by two hex digits.
	 * 
	 */
	private void transformXByteArray() {
		int l_count = 0;
		for (int i = 0; i < m_localXByteArray.length; i++) {
			byte l_highPart = getUpperPartAsAscii(m_localXByteArray[i]);
			byte l_lowPart = getLowerPartAsAscii(m_localXByteArray[i]);
			
			// For example, 0x82 becomes " 82".
			m_localXByteTransformed[l_count++] = ' ';
			m_localXByteTransformed[l_count++] = l_highPart;
			m_localXByteTransformed[l_count++] = l_lowPart;
		}
	}
	/**
	 * This methods translates the byte given in its hexadecimal equivalent.
	 *	example: crtByte = -126 will return "82"
	 * 
	 * @param crtByte the byte to translate
	 * @return two hex digits
	 */
	private String transformByteToHexString(byte crtByte) {
		byte l_part = 0;
		
		char [] l_result = new char[2];
		
		// The byte is promoted to a sign-extended int before the shift, so the nibble must be
		// masked, e.g. -126 shifts to ...F8 and masking gives 8.
		l_part = (byte) (crtByte >>> 4);
		l_part &= 0xF;
		
		if (l_part < 10) {
			l_result[0] = (char) ('0' + l_part);			//0x30
		} else {
			l_result[0] = (char) ('A' + l_part - 10); 	//0x41
		}
		
		l_part = (byte) (crtByte & 0xF);
		
		if (l_part < 10) {
			l_result[1] = (char) (0x30 + l_part);		
		} else {
			l_result[1] = (char) (0x41 + l_part - 10);
		}
		return new String(l_result);
	}
	
	/**
	 * Read Java types from one XByte element
	 * 
	 * @param typeCode the type code
	 * @param pos the position, as defined in the CoLa-A native api
	 * @param width the width, as defined in the CoLa-A native api
	 * @return the Java object corresponding to the type code
	 * @throws ArrayIndexOutOfBoundsException In case of errors
	 */
	private Object readFromXByte(int typeCode, int pos, int width) 
		throws ArrayIndexOutOfBoundsException {
		Object l_currentValue = null;
		byte[] l_objectBytes = null;
		int l_startBytePosition = 0;
		long l_lMask = 0;
		String l_strValue = "";
		
		if (m_localXByteArray == null) {
			return null;
		}
		
		if (pos < 0 || pos >= m_localXByteArray.length * 8 || width < 0 ||
				(pos + width - 1) >= m_localXByteArray.length * 8) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		l_objectBytes = getXObjectBytes(pos, width);
		
		if (l_objectBytes == null) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		// This is the bit index where the element's first byte starts. The element is shifted
		// right by pos minus this value.
		l_startBytePosition = (pos / 8) * 8;
		l_lMask = createObjectMask(width);
		
		int l_iValue;
		
		switch (typeCode) {
			case 2:
			case 3:
			case 4:
			case 5: // sign extended value
				l_strValue = "";
				// Bytes are reversed so the string is most significant byte first. This means bit
				// 0 is the lowest bit of the first byte. With width at most 16 plus an offset
				// below 8, the value spans at most 3 bytes and fits an int.
				for (int i = l_objectBytes.length -1; i >= 0; i--) {
					l_strValue += transformByteToHexString(l_objectBytes[i]);
				}
				try {
					l_iValue = Integer.parseInt(l_strValue,16);
				} catch (NumberFormatException e) {
					l_iValue = 0;
				}
				
				l_iValue >>>= (pos - l_startBytePosition);
				l_iValue &= (int)l_lMask;
				
				// If the top bit of the field is set, the value is sign extended, e.g. width 4
				// with raw 0b1110 (14) gives 14 - 16 = -2.
				if (((l_iValue >>> (width - 1)) & 0x01) == 1) {
					l_iValue -= (1 << width);
				}
				
				l_currentValue = new Integer(l_iValue);
				break;
				
			case 6:
			case 7:
			case 8: // unsigned value
				l_strValue = "";
				for (int i = l_objectBytes.length -1; i >= 0; i--) {
					l_strValue += transformByteToHexString(l_objectBytes[i]);
				}
				
				try {
					l_iValue = Integer.parseInt(l_strValue,16);
				} catch (NumberFormatException e) {
					l_iValue = 0;
				}
				
				l_iValue >>>= (pos - l_startBytePosition);
				l_iValue &= (int)l_lMask;
				
				l_currentValue = new Integer(l_iValue);
				break;
				
			// Masked values are decoded exactly like unsigned ones.
			case 72:
			case 73:
				l_strValue = "";
				for (int i = l_objectBytes.length -1; i >= 0; i--) {
					l_strValue += transformByteToHexString(l_objectBytes[i]);
				}
				
				try {
					l_iValue = Integer.parseInt(l_strValue,16);
				} catch (NumberFormatException e) {
					l_iValue = 0;
				}
				
				l_iValue >>>= (pos - l_startBytePosition);
				l_iValue &= (int)l_lMask;
				
				l_currentValue = new Integer(l_iValue);
				break;
				
			case 1: // boolean
				// A boolean must occupy exactly one bit.
				if (width != 1) {
					throw new ArrayIndexOutOfBoundsException();
				}
				
				l_objectBytes[0] >>>= (pos - l_startBytePosition);
				
				if ((l_objectBytes[0] & 0x01) == 0) {
					l_currentValue = Boolean.FALSE;
				} else if ((l_objectBytes[0] & 0x01) == 1) {
					l_currentValue = Boolean.TRUE;
				}
				break;
		}
		
		// Type codes not handled by the switch yield null.
		return l_currentValue;
	}
	/**
	 * Write Java types to one XByte element
	 * 
	 * @param value the value to write
	 * @param typeCode the type code, as defined in the CoLa-A api
	 * @param pos the position in the final XByte, as defined in the CoLa-A api
	 * @param width the width of the bits, as defined in the CoLa-A api
	 * @throws ArrayIndexOutOfBoundsException in case of errors
	 */
	private void writeToXByte(Object value, int typeCode, int pos, int width) 
		throws ArrayIndexOutOfBoundsException {
		byte[] l_objectBytes = null;
		int l_startBytePosition = 0;
		long l_lMask = 0;
		
		if (value == null) {
			throw new NullPointerException();
		}
		
		if (m_localXByteArray == null) {
			return;
		}
		
		if (pos < 0 || pos >= m_localXByteArray.length * 8 || width < 0 ||
				(pos + width - 1) >= m_localXByteArray.length * 8) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		l_startBytePosition = (pos / 8) * 8;
		l_lMask = createObjectMask(width);
		
		Number l_objValue;
		Integer l_oiValue;
		Boolean l_obValue;
		long l_lValue;
		int l_iValue;
		
		switch (typeCode) {
			case 2:
			case 3:
			case 4:
			case 5:
				try {
					l_objValue = (Number) value;
				} catch (ClassCastException e) {
					throw e;
				}
				
				// Bits of the field are cleared first and then ORed in, so old content in the same
				// bytes outside the field survives.
				clearValueInXByteArray(pos, width, TYPE_IS_LONG);
				
				l_lValue = l_objValue.longValue();
				// The value is masked to the width and moved to its bit offset, e.g. pos 11, width
				// 4, value 9: mask 0xF, offset 3, giving 0x48 in byte 1.
				l_lValue &= l_lMask;
				l_lValue <<= (pos - l_startBytePosition);
				
				// Bytes are little endian. fillObjectBytesInXByteArray uses only as many as the
				// field spans.
				l_objectBytes = new byte[8];

				l_objectBytes[0] = (byte) ((l_lValue) & 0xFF);
				l_objectBytes[1] = (byte) ((l_lValue >> 8) & 0xFF);
				l_objectBytes[2] = (byte) ((l_lValue >> 16) & 0xFF);
				l_objectBytes[3] = (byte) ((l_lValue >> 24) & 0xFF);
				l_objectBytes[4] = (byte) ((l_lValue >> 32) & 0xFF);
				l_objectBytes[5] = (byte) ((l_lValue >> 40) & 0xFF);
				l_objectBytes[6] = (byte) ((l_lValue >> 48) & 0xFF);
				l_objectBytes[7] = (byte) ((l_lValue >> 56) & 0xFF);
				
				fillObjectBytesInXByteArray(l_objectBytes, pos, width);
				break;

			case 6:
			case 7:
			case 8:
				try {
					l_objValue = (Number) value;
				} catch (ClassCastException e) {
					throw e;
				}
				
				clearValueInXByteArray(pos, width, TYPE_IS_LONG);
				
				l_lValue = l_objValue.longValue();
				l_lValue &= l_lMask;
				l_lValue <<= (pos - l_startBytePosition);
				
				l_objectBytes = new byte[8];

				l_objectBytes[0] = (byte) ((l_lValue) & 0xFF);
				l_objectBytes[1] = (byte) ((l_lValue >> 8) & 0xFF);
				l_objectBytes[2] = (byte) ((l_lValue >> 16) & 0xFF);
				l_objectBytes[3] = (byte) ((l_lValue >> 24) & 0xFF);
				l_objectBytes[4] = (byte) ((l_lValue >> 32) & 0xFF);
				l_objectBytes[5] = (byte) ((l_lValue >> 40) & 0xFF);
				l_objectBytes[6] = (byte) ((l_lValue >> 48) & 0xFF);
				l_objectBytes[7] = (byte) ((l_lValue >> 56) & 0xFF);
				
				fillObjectBytesInXByteArray(l_objectBytes, pos, width);
				break;
				
			case 72:
			case 73:
				try {
					l_oiValue = (Integer) value;
				} catch (ClassCastException e) {
					throw e;
				}
				
				clearValueInXByteArray(pos, width, TYPE_IS_INTEGER);
				
				l_iValue = l_oiValue.intValue();
				l_iValue &= (int)l_lMask;
				l_iValue <<= (pos - l_startBytePosition);
				
				l_objectBytes = new byte[4];

				l_objectBytes[0] = (byte) ((l_iValue) & 0xFF);
				l_objectBytes[1] = (byte) ((l_iValue >> 8) & 0xFF);
				l_objectBytes[2] = (byte) ((l_iValue >> 16) & 0xFF);
				l_objectBytes[3] = (byte) ((l_iValue >> 24) & 0xFF);
				
				fillObjectBytesInXByteArray(l_objectBytes, pos, width);
				break;
				
			case 1: // boolean
				if (width != 1) {
					throw new ArrayIndexOutOfBoundsException();
				}
				
				try {
					l_obValue = (Boolean) value;
				} catch (ClassCastException e) {
					throw e;
				}
				
				l_objectBytes = new byte[1];
				
				// 0xFE clears bit 0. Each loop step shifts it and fills a 1 from below, e.g.
				// offset 2 gives 0xFB, so only the target bit is cleared.
				l_objectBytes[0] = (byte)0xFE;
				
				for (int i = l_startBytePosition; i < pos; i++) {
					l_objectBytes[0] <<= 1;
					l_objectBytes[0] += 1;
				}
				
				int l_startByteNumber = pos / 8;
				
				m_localXByteArray[l_startByteNumber] &= l_objectBytes[0];
				
				if (l_obValue) {
					l_objectBytes[0] = 0x01;
				} else {
					l_objectBytes[0] = 0x00;
				}
				
				l_objectBytes[0] <<= (pos - l_startBytePosition);
				
				m_localXByteArray[l_startByteNumber] |= l_objectBytes[0];
				
				break;
		}
	}
	
	/**
	 * Clears the value in the {@link #m_localXByteArray XByte array} where the Java type value has been inserted.
	 * 
	 * @param pos the position of the Java type value
	 * @param width the number of bits allocated for the Java type value
	 * @param typeCode {@link #TYPE_IS_INTEGER} or {@link #TYPE_IS_LONG}, describing the size of the Java value
	 */
	private void clearValueInXByteArray(int pos, int width, int typeCode) {
		long l_lValue = 0;
		byte[] l_objectBytes = null;
		int l_startBytePosition = (pos / 8) * 8;
		long l_lMask = createObjectMask(width);
		
		// The inverted mask has zeros in the low width bits. Shifting in ones for each offset bit
		// moves the zeros onto the field, e.g. width 4, offset 3 gives low byte 0x87, which zeros
		// bits 3 to 6.
		l_lValue = ~l_lMask;
		
		for (int i = l_startBytePosition; i < pos; i++) {
			l_lValue <<= 1;
			l_lValue += 1;
		}
		
		if (typeCode == TYPE_IS_INTEGER) {
			l_objectBytes = new byte[4];
			
			l_objectBytes[0] = (byte) ((l_lValue) & 0xFF);
			l_objectBytes[1] = (byte) ((l_lValue >> 8) & 0xFF);
			l_objectBytes[2] = (byte) ((l_lValue >> 16) & 0xFF);
			l_objectBytes[3] = (byte) ((l_lValue >> 24) & 0xFF);
		} else if (typeCode == TYPE_IS_LONG) {
			l_objectBytes = new byte[8];

			l_objectBytes[0] = (byte) ((l_lValue) & 0xFF);
			l_objectBytes[1] = (byte) ((l_lValue >> 8) & 0xFF);
			l_objectBytes[2] = (byte) ((l_lValue >> 16) & 0xFF);
			l_objectBytes[3] = (byte) ((l_lValue >> 24) & 0xFF);
			l_objectBytes[4] = (byte) ((l_lValue >> 32) & 0xFF);
			l_objectBytes[5] = (byte) ((l_lValue >> 40) & 0xFF);
			l_objectBytes[6] = (byte) ((l_lValue >> 48) & 0xFF);
			l_objectBytes[7] = (byte) ((l_lValue >> 56) & 0xFF);
		}
		
		if (m_localXByteArray == null) {
			return;
		}
		
		int l_startByteNumber = pos / 8;
		
		int l_endByteNumber = (pos + width - 1) / 8;
		
		// Only the bytes from the field's first to its last bit are touched.
		for (int i = l_startByteNumber; i < l_endByteNumber + 1; i++) {
			m_localXByteArray[i] &= l_objectBytes[i - l_startByteNumber];
		}
	}
	
	/**
	 * Retrieves the bytes corresponding to the Java type value, from the XByte array
	 * @param pos the position of the Java type value
	 * @param width the number of bits allocated for the Java type value
	 * @return the bytes corresponding to the Java type value
	 */
	private byte[] getXObjectBytes(int pos, int width) {
		byte[] l_objectBytes = null;
		
		if (m_localXByteArray == null) {
			return null;
		}
		
		int l_startByteNumber = pos / 8;
		int l_endByteNumber = (pos + width - 1) / 8;
		
		l_objectBytes = new byte[l_endByteNumber - l_startByteNumber + 1];
		
		for (int i = 0; i < l_endByteNumber - l_startByteNumber + 1; i++) {
			l_objectBytes[i] = m_localXByteArray[i + l_startByteNumber];
		}
		
		return l_objectBytes;
	}
	
	/**
	 * Creates the value mask
	 * 
	 * @param width the width of the bits for the read/written value
	 * @return the mask corresponding to the width of the bits
	 */
	private long createObjectMask(int width) {
		long l_lMask = 0;
		
		// The mask has width low bits set, e.g. width 4 gives 0xF.
		for (int i = 0; i < width; i++) {
			l_lMask <<= 1;
			l_lMask += 1;
		}
		
		return l_lMask;
	}
	
	/**
	 * Inserts the bits corresponding to the value to write, in the final XByte array
	 * 
	 * @param objectBytes the value to write
	 * @param pos the position of the value
	 * @param width the width of the bits for the value to write
	 */
	private void fillObjectBytesInXByteArray(byte[] objectBytes, int pos, int width) {
		if (m_localXByteArray == null) {
			return;
		}
		
		if (objectBytes == null) {
			return;
		}
		
		int l_startByteNumber = pos / 8;
		int l_endByteNumber = (pos + width - 1) / 8;
	
		for (int i = l_startByteNumber; i < l_endByteNumber + 1; i++) {
			m_localXByteArray[i] |= objectBytes[i - l_startByteNumber];
		}
	}
	
	/**
	 * Converts an ASCII hex digit to its value; other characters give 0.
	 * 
	 * @param crtByte the ASCII hex digit
	 * @return the value of the digit
	 */
	private byte getByteFromAscii(byte crtByte) {
		byte l_retByte = 0;
		
		// Characters that are not hex digits decode to 0.
		if (crtByte >= 0x30 && crtByte <= 0x39) {		//if the current byte is between '0' and '9'
			l_retByte = (byte) (crtByte - 0x30);
		} else if (crtByte >= 0x41 && crtByte <= 0x46) { //if the current byte is between 'A' and 'F'
			l_retByte = (byte) (crtByte - 0x41 + 10);	
		} else if (crtByte >= 0x61 && crtByte <= 0x66) { //if the current byte is between 'a' and 'f'
			l_retByte = (byte) (crtByte - 0x61 + 10);
		}
		
		return l_retByte;
	}
	private byte getLowerPartAsAscii(byte value) {
		byte l_lowerPartAscii = (byte)(value & 0x0F);
	
		if (l_lowerPartAscii >= 0 && l_lowerPartAscii <= 9) {	//if the current byte is between '0' and '9'
			l_lowerPartAscii = (byte)(l_lowerPartAscii + 0x30);
		} else if (l_lowerPartAscii >= 10 && l_lowerPartAscii <= 15) { //if the current byte is between 'A' and 'F'
			// Adding 0x37 maps 10..15 to 'A'..'F', so output digits are uppercase.
			l_lowerPartAscii = (byte)(l_lowerPartAscii + 0x37);	
		}		
		
		return l_lowerPartAscii;
	}
	private byte getUpperPartAsAscii(byte value) {
		// Masking in int before shifting keeps the result in 0..15 even for negative bytes.
		byte l_upperPartAscii = (byte)((value & 0xF0) >> 4);

		if (l_upperPartAscii >= 0 && l_upperPartAscii <= 9) {	//if the current byte is between '0' and '9'
			l_upperPartAscii = (byte)(l_upperPartAscii + 0x30);
		} else if (l_upperPartAscii >= 10 && l_upperPartAscii <= 15) { //if the current byte is between 'A' and 'F'
			l_upperPartAscii = (byte)(l_upperPartAscii + 0x37);	
		}		
		
		return l_upperPartAscii;
	}
	/**
	 * Checks whether an XByte supports the value passed as argument. Direct mapping requires right-hand side parameter
	 * to be an integer (Java type).
	 * 
	 * @param typeCode the type code
	 * @param value the value to check
	 * @throws IllegalArgumentException if the value does not fit the type code
	 */
	private static void validateXByteElement(int typeCode, Object value) throws IllegalArgumentException {
		Class<?> l_klazz = value.getClass();
		if (
				// sign extended value
			    (typeCode == 5 && l_klazz == Integer.class) ||
				// unsigned value
			    (typeCode == 8 && l_klazz == Integer.class) ||
				// masked value
				(typeCode == 73 && l_klazz == Integer.class) || 
				// boolean 
				(typeCode == 1 && l_klazz == Boolean.class)) {
			
			return;
			
		}
		throw new IllegalArgumentException("Invalid xbyte element: " + l_klazz.getName() + " / " + typeCode);
	}
}
