package de.galrivio.sopas.serializer.trafo;

import java.nio.charset.Charset;

/**
 * A collection of transformation methods between bytes and data types.
 */

public interface ILegacyTransformer {

    /**
     * Interpret the bytes as given data type.
     * Doesn't support XByteType.
     *
     * @param byteValue Value in bytes.
     * @param byteOffset Offset within byte value.
     * @param byteLength Length of value in byte.
     * @return Value of data type.
     * @exception ArrayIndexOutOfBoundsException if offset or length are out of bounds
     */
    Object toBasicType(byte[] byteValue, int byteOffset, int byteLength) throws ArrayIndexOutOfBoundsException;

    /**
     * Number of bytes used by the last operation performed by this transformer.
     * @return byte count
     */
    int getBytesUsed();

    /**
     * @return the sync object of this transformer
     */
    Object getSync();

    /**
     * Transform a basic data type into byte value.
     * Doesn't support XByteType.
     *
     * @param basicValue Value to transform.
     * @param byteCount Size of byteResult in bytes.
     * @return Byte value representing basicValue.
     */
    byte[] fromBasicType(Object basicValue, int byteCount);

    /**
     * Interpret bytes as an XByteType.
     *
     * @param byteValue Data to interpret.
     * @param byteOffset Offsets of the elements
     * @param byteLength number of bytes after offset to consider
     * @param bitLength Widths of the elements in bits
     *
     * @return Converted value of byteValue as XByte type.
     * @exception ArrayIndexOutOfBoundsException if offset or length are out of bounds
     */
    Object[] toXByteType(byte[] byteValue, int[] byteOffset, int byteLength, int[] bitLength)
            throws ArrayIndexOutOfBoundsException;

    /**
     * Transform XByteType into a byte value.
     *
     * @param xByteValue XByteType Data to transform.
     * @param xByteType XByteType descrption.
     * @param bitSize Widths of the elements in bits
     * @return Byte value representing xByteValue.
     */
    byte[] fromXByteType(Object[] xByteValue, int[] xByteType, int[] bitSize);

    /**
     * Interpret bytes data as string, returns null if invalid byte data is found.
     * @param byteValue Data to interpret.
     * @param byteOffset Offset within byte value.
     * @param byteLength Number of bytes to consider
     * @param lengthPrefixed If true, byteValue also contains the length's byte count as first entry.
     * @param strCharset Charset of the string
     * @return Converted value of byteValue. Null if invalid value.
     * @exception ArrayIndexOutOfBoundsException if offset or length are out of bounds
     */
    String toStringType(byte[] byteValue, int byteOffset, int byteLength, boolean lengthPrefixed, Charset strCharset)
            throws ArrayIndexOutOfBoundsException;

    /**
     * Transform string into a byte value.
     * @param stringValue String to transform.
     * @param lengthPrefix If true, first byte of the data will be the value's length
     * @param strCharset Charset of the string
     *
     * @return Byte value representing stringValue.
     */
    byte[] fromStringType(String stringValue, boolean lengthPrefix, Charset strCharset);
}
