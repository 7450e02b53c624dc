package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

import java.nio.charset.Charset;

/**
 * ByteBuffer-based counterpart of ILegacyTransformer. The from methods append to a destination
 * buffer instead of returning a new array, and sizes are given in bits rather than bytes.
 * toXByteType and fromXByteType take a bit offset per element, measured from the start of the
 * packed format, alongside each element's bit width. toBasicType may use only part of the data
 * when dstBitSize is smaller. Because getBytesUsed reports only the last operation, a caller
 * sharing one instance must read it before the next call.
 */
interface ILegacyTransformer2 {
    /**
     * @return the sync object of this transformer
     */
    Object getSync();

    /**
     * Number of bytes used by the last operation performed by this transformer.
     * @return byte count
     */
    int getBytesUsed();

    /**
     * Interpret bytes as a basic data type.
     * Doesn't support XByteType.
     *
     * @param srcData Data to parse
     * @param srcBytePos Index into src data to start conversion at
     * @param dstBitSize Maximum size of converted data, subset of the passed data might be used if this is lower
     * @return Value of data type.
     * @exception ArrayIndexOutOfBoundsException if offset or dstBitSize are out of bounds
     */
    Object toBasicType(ByteBuffer srcData, int srcBytePos, int dstBitSize) throws ArrayIndexOutOfBoundsException;

    /**
     * Transform a basic data type into byte value.
     * Don't use for XByteType.
     *
     * @param dstData Data buffer to append the converted value to
     * @param srcData Data to convert
     * @param srcBitSize Size in bits of converted data that appears in dstData.
     */
    void fromBasicType(ByteBuffer dstData, Object srcData, int srcBitSize);

    /**
     * Interpret bytes starting at srcBytePos as XByteType elements.
     * Move the bits according to srcBitOffset[] and record them in the result.
     *
     * @param srcData Data to parse
     * @param srcBytePos Index into src data to start conversion at
     * @param srcBitOffset Offset of a XByteType from the start of the packed format in bits
     * @param dstBitSize Width of the individual XByteTypes to parse. Arrays first entry must not be 0
     * @return Converted value of byteValue as XByteType type.
     * @exception ArrayIndexOutOfBoundsException if offset or size are out of bounds
     */
    Object[] toXByteType(ByteBuffer srcData, int srcBytePos,  int[] srcBitOffset, int[] dstBitSize);

    /**
     * Transform XByteType into a byte value.
     *
     * @param dstData Data buffer to append the converted value to
     * @param srcData XByteType data to convert
     * @param srcBitOffset Offset of a XByteType from the start of the packed format in bits
     * @param srcBitSize Width of the individual XByteTypes
     */
    void fromXByteType(ByteBuffer dstData, Object[] srcData, int[] srcBitOffset, int[] srcBitSize);

    /**
     * Interpret bytes data as string, returns null if invalid byte data is found.
     * @param srcData Data to interpret.
     * @param srcOffset Index into src data to start conversion at
     * @param srcLength Number of bytes to consider
     * @param lengthPrefixed If true, byteValue also contains the length's byte count as first entry.
     * @param strCharset Charset of the string
     * @return Converted value of byteValue. Null if invalid value.
     * @exception ArrayIndexOutOfBoundsException if offset or length are out of bounds
     */
    String toStringType(ByteBuffer srcData, int srcOffset, int srcLength, boolean lengthPrefixed, Charset strCharset);

    /**
     * Transform string into a byte value.
     * @param dstData Data buffer to append the converted value to
     * @param srcData Data to convert.
     * @param lengthPrefix If true, first byte of the data will be the value's length
     * @param strCharset Charset of the string
     */
    void fromStringType(ByteBuffer dstData, String srcData, boolean lengthPrefix, Charset strCharset);
}
