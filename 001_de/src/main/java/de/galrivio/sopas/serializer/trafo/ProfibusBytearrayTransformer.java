/*
 * Converts between Java values and big-endian byte sequences chosen by an integer type code, and
 * packs or unpacks several values as bit fields of given widths. The public interface methods copy
 * from a ByteBuffer into a local array and call private overloads that work on byte arrays; the
 * serializing methods append their result to the destination buffer. Reads store the bytes they
 * consumed in m_countBytesUsed for getBytesUsed. Bit-field work goes through the scratch array
 * m_localXByteArray, which must be set up by a prepare method before readFromXByte or writeToXByte
 * use it. All public transforms are synchronized on this instance, which getSync also returns.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

import java.math.BigInteger;
import java.nio.charset.Charset;

/**
 * Transformer class to deserialize/serialize Bytearray bit data from/to Basic and X Byte Data
 * structures.
 *
 * <p><b>Note:</b> only fot internal use within package serializer
 */
final class ProfibusBytearrayTransformer implements ILegacyTransformer2 {

  /*
   * member variables
   */
  private int m_countBytesUsed = 0;

  /**
   * Scratch buffer for bit-field reads and writes, shared by the XByte helpers; when it is null
   * the read and write helpers return without doing anything.
   */
  private byte[] m_localXByteArray;

  /*
   * constants
   */
  private static final int TYPE_IS_INTEGER = 1;
  /**
   * Tells clearValueInXByteArray to build an 8-byte clear mask; TYPE_IS_INTEGER selects a 4-byte
   * one.
   */
  private static final int TYPE_IS_LONG = 2;

  /**
   * Creates a new transformer.
   */
  public ProfibusBytearrayTransformer() {}

  /**
   * Copies everything from startAt to the end of the buffer and decodes at offset 0, so
   * getBytesUsed afterwards counts bytes from startAt.
   */
  @Override
  public synchronized Object toBasicType(ByteBuffer data, int startAt, int typeCode) throws ArrayIndexOutOfBoundsException {
    byte[] l_data = new byte[data.getSize() - startAt];
    data.copyInto(l_data, startAt, 0, l_data.length);
    return toBasicType(l_data, typeCode, 0);
  }

  /**
   * Appends the big-endian encoding of value; m_countBytesUsed is not changed by writes.
   */
  @Override
  public synchronized void fromBasicType(ByteBuffer dest, Object value, int typeCode) {
    dest.append(fromBasicType(value, typeCode));
  }

  /**
   * Copies the rest of the buffer; if startAt is at the end the copy is empty and the private
   * overload throws ArrayIndexOutOfBoundsException.
   */
  @Override
  public synchronized Object[] toXByteType(ByteBuffer data, int startAt, int[] typeCodes, int[] widths) {
    byte[] l_data = new byte[data.getSize() - startAt];
    data.copyInto(l_data, startAt, 0, l_data.length);
    return toXByteType(l_data, typeCodes, 0, widths);
  }

  /**
   * Appends the packed bit fields built by the private fromXByteType.
   */
  @Override
  public synchronized void fromXByteType(ByteBuffer dest, Object[] values, int[] typeCodes, int[] widths) {
    dest.append(fromXByteType(values, typeCodes, widths));
  }

  /**
   * Copies exactly len bytes, then decodes them and cuts the text at the first NUL character;
   * bytes used is still reported as len.
   */
  @Override
  public synchronized String toStringType(ByteBuffer data, int startAt, int len, boolean fixedLength, Charset encoding) {
    byte[] l_data = new byte[len];
    data.copyInto(l_data, startAt, 0, len);
    return toStringType(l_data, 0, len, encoding);
  }

  /**
   * Appends the encoded characters with no terminator or padding.
   */
  @Override
  public synchronized void fromStringType(ByteBuffer dest, String value, boolean fixedLength, Charset encoding) {
    dest.append(fromStringType(value, encoding));
  }
  
  /*
   * Transforms a Byte Data Structure to a Basic Data Structure and saves the number of transformed bytes in member variable 
   * m_countBytesUsed, for external calls. Private method can be accessed by external calls with synchonized(getSync());
   *
   * @param data Byte Data Structure to transform
   * @param typeCode Type of data
   * @param startAt Start position in data to begin transformation
   * @return Basic Data Structure
   * @throws ArrayIndexOutOfBoundsException
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings("BIT_ADD_OF_SIGNED_BYTE")
  private Object toBasicType(byte[] data, int typeCode, int startAt) throws ArrayIndexOutOfBoundsException {
    // Each case checks that enough bytes follow startAt, assembles the value most significant byte
    // first, and records how many bytes it consumed.
    Object currentValue = null;

    byte byteValue = 0;
    byte[] byteArray = null;
    short shortValue = 0;
    int intValue = 0;
    long longValue = 0;
    float floatValue = 0;
    double doubleValue = 0;

    if (data == null) {
      throw new NullPointerException();
    }

    switch(typeCode) {

    // Type code 0 yields null and consumes nothing, like code 9.
    case 0: currentValue = null;
    m_countBytesUsed = 0;
    break;

    case 1:
      if (data == null || data.length < 1 || startAt < 0 || startAt > data.length - 1) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // Only 0x00 maps to false and 0xFF to true; any other byte leaves the result null while
      // still counting one byte.
      byteValue = data[startAt];
      if (byteValue == 0x00) {
        currentValue = new Boolean(false);
      } else if (byteValue == (byte)0xFF) {
        currentValue = new Boolean(true);
      }
      m_countBytesUsed = 1;
      break;

    case 2:
      if (data == null || data.length < 1 || startAt < 0 || startAt > data.length - 1) {
        throw new ArrayIndexOutOfBoundsException();
      }
      byteValue = data[startAt];
      currentValue = new Byte(byteValue);
      m_countBytesUsed = 1;
      break;

    case 3:
      if (data == null || data.length < 2 || startAt < 0 || startAt > data.length - 2) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // Shift-and-add loop; negative bytes get 256 added to use their unsigned value. Example:
      // 0x12, 0xF0 gives 0x12, then 0x1200 + 240 = 0x12F0 = 4848.
      for (int j = startAt; j < startAt+2; j++) {
        shortValue = (short)(shortValue << 8);
        if (data[j]<0) {
          shortValue += (short)(256 + data[j]);
        } else {
          shortValue += (short)data[j];
        }
      }
      currentValue = new Short(shortValue);
      m_countBytesUsed = 2;
      break;

    case 4:
      if (data == null || data.length < 4 || startAt < 0 || startAt > data.length - 4) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // Same loop over four bytes; the int wraps into two's complement, so FF FF FF FE gives -2.
      for (int j = startAt; j < startAt+4; j++) {
        intValue = intValue << 8;
        if (data[j]<0) {
          intValue += 256 + data[j];
        } else {
          intValue += (int)data[j];
        }
      }
      currentValue = new Integer(intValue);
      m_countBytesUsed = 4;
      break;

    case 5:
      if (data == null || data.length < 8 || startAt < 0 || startAt > data.length - 8) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // Eight bytes assembled into a long the same way, so the top bit of the first byte is the
      // sign.
      for (int j = startAt; j < startAt+8; j++) {
        longValue = longValue << 8;
        if (data[j]<0) {
          longValue += 256 + data[j];
        } else {
          longValue += (long)data[j];
        }
      }
      currentValue = new Long(longValue);
      m_countBytesUsed = 8;
      break;

    case 6: case 72:
      // convert signed byte to unsigned byte
      // array only contains one byte
      if (data == null || data.length < 1 || startAt < 0 || startAt > data.length - 1) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // The byte is widened with its sign and 256 is added when negative, so 0xF0 (-16) becomes
      // 240.
      shortValue = (short)data[startAt];
      if (shortValue < 0) {
        shortValue = (short)(shortValue + 256);
      }
      currentValue = new Short(shortValue);
      m_countBytesUsed = 1;
      break;

    case 7: case 73:
      // convert signed short to unsigned short
      // array contains two bytes
      if (data == null || data.length < 2 || startAt < 0 || startAt > data.length - 2) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // Two bytes accumulated in an int stay in 0..65535, e.g. FF FF gives 65535, which is
      // returned as Integer.
      for (int j = startAt; j < startAt+2; j++) {
        intValue = intValue << 8;
        if (data[j]<0) {
          intValue += 256 + data[j];
        } else {
          intValue += (int)data[j];
        }
      }
      if (intValue < 0) {
        intValue += 65536;
      }
      currentValue = new Integer(intValue);
      m_countBytesUsed = 2;
      break;

    case 8:
      // convert signed int to unsigned int
      // array contains four bytes
      if (data == null || data.length < 4 || startAt < 0 || startAt > data.length - 4) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // Four bytes accumulated in a long stay in 0..4294967295, e.g. FF FF FF FF gives 4294967295.
      for (int j = startAt; j < startAt+4; j++) {
        longValue = longValue << 8;
        if (data[j]<0) {
          longValue += 256 + data[j];
        } else {
          longValue += (long)data[j];
        }
      }
      if (longValue < 0) {
        longValue += 16777216L; // 256*256*256
      }
      currentValue = new Long(longValue);
      m_countBytesUsed = 4;
      break;

    case 9: currentValue = null;
    m_countBytesUsed = 0;
    break;

    case 10:
      // convert to float
      // array contains four bytes
      if (data == null || data.length < 4 || startAt < 0 || startAt > data.length - 4) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // Bytes are assembled as for an int, then the low 32 bits are read as an IEEE 754 float, so
      // 3F 80 00 00 gives 1.0f.
      for (int j = startAt; j < startAt+4; j++) {
        longValue = longValue << 8;
        if (data[j]<0) {
          longValue += 256 + data[j];
        } else {
          longValue += (long)data[j];
        }
      }
      floatValue = Float.intBitsToFloat((int)longValue);
      currentValue = new Float(floatValue);
      m_countBytesUsed = 4;
      break;

    case 11:
      // convert to double
      // array contains 8 bytes
      if (data == null || data.length < 8 || startAt < 0 || startAt > data.length - 8) {
        throw new ArrayIndexOutOfBoundsException();
      }
      for (int j = startAt; j < startAt+8; j++) {
        longValue = longValue << 8;
        if (data[j]<0) {
          longValue += 256 + data[j];
        } else {
          longValue += (long)data[j];
        }
      }
      // The eight assembled bytes are read as an IEEE 754 double bit pattern, so 3F F0 00 00 00 00
      // 00 00 gives 1.0.
      doubleValue = Double.longBitsToDouble(longValue);
      currentValue = new Double(doubleValue);
      m_countBytesUsed = 8;
      break;

    case 18:
      // convert to byte[] with length 1
      if (data == null || data.length < 1 || startAt < 0 || startAt > data.length - 1) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // Byte-array codes 18 to 21 return a new array of 1, 2, 4 or 8 bytes, so the result does not
      // share storage with data.
      byteArray = new byte[1];
      byteArray[0] = data[startAt];
      currentValue = new byte[] {byteArray[0]};

      m_countBytesUsed = 1;
      break;

    case 19:
      // convert to byte[] with length 2
      if (data == null || data.length < 2 || startAt < 0 || startAt > data.length - 2) {
        throw new ArrayIndexOutOfBoundsException();
      }
      byteArray = new byte[2];
      byteArray[0] = data[startAt];
      byteArray[1] = data[startAt+1];
      currentValue = new byte[] {byteArray[0], byteArray[1]};

      m_countBytesUsed = 2;
      break;

    case 20:
      // convert to byte[] with length 4
      if (data == null || data.length < 4 || startAt < 0 || startAt > data.length - 4) {
        throw new ArrayIndexOutOfBoundsException();
      }
      byteArray = new byte[4];
      byteArray[0] = data[startAt];
      byteArray[1] = data[startAt+1];
      byteArray[2] = data[startAt+2];
      byteArray[3] = data[startAt+3];
      currentValue = new byte[] {byteArray[0], byteArray[1], byteArray[2],byteArray[3]};

      m_countBytesUsed = 4;
      break;

    case 21:
      // convert to byte[] with length 8
      if (data == null || data.length < 8 || startAt < 0 || startAt > data.length - 8) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // Eight bytes from startAt copied into a new array.
      currentValue = new byte[]{
          data[startAt],
          data[startAt+1],
          data[startAt+2],
          data[startAt+3],
          data[startAt+4],
          data[startAt+5],
          data[startAt+6],
          data[startAt+7]};

      m_countBytesUsed = 8;
      break;

    // Unknown type codes reset the count to zero and throw.
    default: currentValue = null;
    m_countBytesUsed = 0;
    throw new IllegalArgumentException();
    }
    return currentValue;
  }

  /**
   * Number of bytes consumed by the last transformation.
   *
   * @return number of bytes used
   */
  @Override
  public synchronized int getBytesUsed() {
    // Holds the count from the last toBasicType, toXByteType or toStringType; writes do not change
    // it, so after a read then a write it still shows the read.
    return m_countBytesUsed;
  }

  /**
   * Synchronization object, for synchronization with mutexes
   *
   * @return this instance
   */
  @Override
  public Object getSync() {
    // Returns the same monitor the synchronized methods lock, so a caller holding
    // synchronized(getSync()) can run a transform and then getBytesUsed with no other thread's
    // call in between.
    return this;
  }

  /**
   * Transforms a Basic Data Structure to a Byte Data Structure
   *
   * @param givenValue Basic Data Structure to transform
   * @param typeCode Type of data
   * @return Byte Data Structure
   */
  private byte[] fromBasicType(Object givenValue, int typeCode) {
    // Mirrors toBasicType: writes the value most significant byte first; a value of the wrong
    // wrapper class fails at its cast with ClassCastException.
    byte[] dataArray = null;
    Boolean boolValue = null;
    boolean boolVal = false;
    Byte byteValue = null;
    Short shortValue = null;
    short shortVal = 0;
    Integer intValue = null;
    int intVal = 0;
    Long longValue = null;
    long longVal = 0;
    Float floatValue = null;
    float floatVal = 0;
    Double doubleValue = null;
    double doubleVal = 0;

    // A null value throws even for codes 0 and 9.
    if (givenValue == null) {
      throw new NullPointerException();
    }

    switch(typeCode) {

    // Codes 0 and 9 produce no bytes and return null.
    case 0: case 9: break;

    // true is written as 0xFF and false as 0x00, the two values toBasicType accepts.
    case 1:  boolValue = (Boolean) givenValue;
    dataArray = new byte[1];
    boolVal = boolValue.booleanValue();
    if (boolVal) {
      dataArray[0] = (byte)0xFF;
    } else {
      dataArray[0] = (byte)0x00;
    }
    break;

    case 2: byteValue = (Byte) givenValue;
    dataArray = new byte[1];
    dataArray[0] = byteValue.byteValue();
    break;

    case 3: shortValue = (Short) givenValue;
    dataArray = new byte[2];
    shortVal = shortValue.shortValue();
    // High byte first: 0x12F0 is written as 12 F0.
    dataArray[0] = (byte)(shortVal >> 8);
    dataArray[1] = (byte)(shortVal & 0xFF);
    break;

    case 4: intValue = (Integer) givenValue;
    dataArray = new byte[4];
    intVal = intValue.intValue();
    dataArray[0] = (byte)(intVal >> 24);
    dataArray[1] = (byte)((intVal >> 16) & 0xFF);
    dataArray[2] = (byte)((intVal >> 8) & 0xFF);
    dataArray[3] = (byte)(intVal & 0xFF);
    // Four bytes from the top: 0x12345678 is written as 12 34 56 78.
    break;

    case 5: longValue = (Long) givenValue;
    dataArray = new byte[8];
    longVal = longValue.longValue();
    dataArray[0] = (byte)(longVal >> 56);
    dataArray[1] = (byte)((longVal >> 48) & 0xFF);
    dataArray[2] = (byte)((longVal >> 40) & 0xFF);
    dataArray[3] = (byte)((longVal >> 32) & 0xFF);
    dataArray[4] = (byte)((longVal >> 24) & 0xFF);
    dataArray[5] = (byte)((longVal >> 16) & 0xFF);
    dataArray[6] = (byte)((longVal >> 8) & 0xFF);
    dataArray[7] = (byte)(longVal & 0xFF);
    break;

    // An unsigned byte arrives as a Short; only its low 8 bits are kept, so 240 gives 0xF0 and 256
    // gives 0x00.
    case 6: case 72:
    shortValue = (Short) givenValue;
    dataArray = new byte[1];
    shortVal = shortValue.shortValue();
    dataArray[0] = (byte)(shortVal & 0xFF);
    break;

    // An unsigned 16-bit value arrives as an Integer; its low 16 bits are kept, so 65535 gives FF
    // FF.
    case 7: case 73:
    intValue = (Integer) givenValue;
    dataArray = new byte[2];
    intVal = intValue.intValue();
    dataArray[0] = (byte)(intVal >> 8);
    dataArray[1] = (byte)(intVal & 0xFF);
    break;

    // An unsigned 32-bit value arrives as a Long; its low 32 bits are written.
    case 8:
      longValue = (Long) givenValue;
      dataArray = new byte[4];
      longVal = longValue.longValue();
      dataArray[0] = (byte)((longVal >> 24) & 0xFF);
      dataArray[1] = (byte)((longVal >> 16) & 0xFF);
      dataArray[2] = (byte)((longVal >> 8) & 0xFF);
      dataArray[3] = (byte)(longVal & 0xFF);
      break;

    // The float's IEEE 754 bits are written big-endian, so 1.0f gives 3F 80 00 00.
    case 10: floatValue = (Float) givenValue;
    dataArray = new byte[4];
    floatVal = floatValue.floatValue();
    intVal = Float.floatToIntBits(floatVal);
    dataArray[0] = (byte)(intVal >> 24);
    dataArray[1] = (byte)((intVal >> 16) & 0xFF);
    dataArray[2] = (byte)((intVal >> 8) & 0xFF);
    dataArray[3] = (byte)(intVal & 0xFF);
    break;

    // The double's IEEE 754 bits are written big-endian, so 1.0 gives 3F F0 followed by six zero
    // bytes.
    case 11: doubleValue = (Double) givenValue;
    dataArray = new byte[8];
    doubleVal = doubleValue.doubleValue();
    longVal = Double.doubleToLongBits(doubleVal);
    dataArray[0] = (byte)(longVal >> 56);
    dataArray[1] = (byte)((longVal >> 48) & 0xFF);
    dataArray[2] = (byte)((longVal >> 40) & 0xFF);
    dataArray[3] = (byte)((longVal >> 32) & 0xFF);
    dataArray[4] = (byte)((longVal >> 24) & 0xFF);
    dataArray[5] = (byte)((longVal >> 16) & 0xFF);
    dataArray[6] = (byte)((longVal >> 8) & 0xFF);
    dataArray[7] = (byte)(longVal & 0xFF);
    break;

    // Byte-array codes return the given array itself, whole, even when longer than 1, 2, 4 or 8
    // bytes; a shorter array throws ClassCastException.
    case 18: dataArray = (byte[]) givenValue;
    if (dataArray == null || dataArray.length < 1) {
      throw new ClassCastException();
    }
    break;

    case 19: dataArray = (byte[]) givenValue;
    if (dataArray == null || dataArray.length < 2) {
      throw new ClassCastException();
    }
    break;

    case 20: dataArray = (byte[]) givenValue;
    if (dataArray == null || dataArray.length < 4) {
      throw new ClassCastException();
    }
    break;	

    case 21: dataArray = (byte[]) givenValue;
    if (dataArray == null || dataArray.length < 8) {
      throw new ClassCastException();
    }
    break;	

    // Unknown type codes throw IllegalArgumentException.
    default: throw new IllegalArgumentException();
    }

    return dataArray;
  }

  /**
   * Packs the values as bit fields: field i starts at the sum of the earlier widths, and bit 0 is
   * the least significant bit of byte 0.
   */
  private byte[] fromXByteType(Object[] values, int[] typeCodes, int[] widths) {

    int usedBytes = 0;
    int totalBits = 0;
    int startPosition = 0;

    // check for empty parameters
    if (values == null || typeCodes == null || widths == null) {
      // Any null array throws before any work is done.
      throw new NullPointerException();
    }

    // values, typeCodes and widths must have the same length
    if (typeCodes.length != widths.length) {
      // The three arrays must be equally long, since field i uses values[i], typeCodes[i] and
      // widths[i].
      throw new ArrayIndexOutOfBoundsException();
    }
    if (typeCodes.length != values.length) {
      throw new ArrayIndexOutOfBoundsException();
    }
    if (values.length != widths.length) {
      throw new ArrayIndexOutOfBoundsException();
    }

    // count all bits of X Byte Data
    totalBits = 0;
    for (int i = 0; i < widths.length; i++) {
      totalBits = totalBits+widths[i];
    }

    // if all element widths are 0, there is no data to transform
    if (totalBits == 0)
      return null;

    // A total of zero bits returns null before this point; otherwise the total is rounded up to
    // whole bytes, so widths 1, 3 and 12 make 16 bits and 2 bytes, while 17 bits need 3.
    usedBytes = (totalBits + 7) / 8;

    // A fresh buffer filled with 0xFF is made; writes clear only their own field bits, so bits
    // past the last field stay 1.
    unprepareXByte();
    prepareXByteForWriting(usedBytes);

    // transform
    startPosition = 0;
    // Fields are written in array order, each at the bit position after the previous one.
    for (int i = 0; i < values.length; i++) {
      writeToXByte(values[i], typeCodes[i], startPosition, widths[i]);
      startPosition = startPosition + widths[i];
    }

    // The scratch array becomes the result; later transforms assign a new array to the field
    // instead of changing this one.
    return getXByteData();
  }

  /**
   * Unpacks bit fields laid out as in fromXByteType and returns one object per type code: Boolean
   * for 1, Long for 2 to 8, Integer for 72 and 73, and null for any other code.
   */
  private Object[] toXByteType(byte[] data, int[] typeCodes, int startAt, int[] widths) throws ArrayIndexOutOfBoundsException {
    int usedBytes = 0;
    int totalBits = 0;
    int startPosition = 0;
    byte[] usedXBytes = null;
    Object[] xbyteObjects = null;

    // check for empty parameters
    if (data == null || typeCodes == null || widths == null) {
      // Any null argument throws before any work is done.
      throw new NullPointerException();
    }

    // check if startAt out of range
    if (startAt < 0 || startAt >= data.length) {
      // startAt must index an existing byte, so an empty data array always throws.
      throw new ArrayIndexOutOfBoundsException();
    }

    // typeCodes and widths must have the same length
    if (typeCodes.length != widths.length) {
      // Each type code needs a width at the same index.
      throw new ArrayIndexOutOfBoundsException();
    }

    // count all bits of X Byte Data
    totalBits = 0;
    for (int i = 0; i < widths.length; i++) {
      totalBits = totalBits+widths[i];
    }

    // if all element widths are 0, there is no data to transform
    if (totalBits == 0)
      return null;

    // Zero total bits return null before this point; otherwise bits are rounded up to bytes as in
    // fromXByteType.
    usedBytes = (totalBits + 7) / 8;

    // copy data to usedXBytes
    // check if startAt and usedBytes is within data
    if (startAt + usedBytes > data.length) {
      // All packed bytes must lie inside data from startAt onwards.
      throw new ArrayIndexOutOfBoundsException();
    }
    // Only the bytes holding the fields are copied, so the bit positions below start at zero.
    usedXBytes = new byte[usedBytes];
    for (int i = 0; i < usedBytes; i++) {
      usedXBytes[i] = data[startAt+i];
    }

    // The scratch array is replaced by a copy of the packed bytes, which readFromXByte then reads.
    unprepareXByte();
    prepareXByteForReading(usedXBytes);

    xbyteObjects = new Object[typeCodes.length];
    startPosition = 0;
    // transform data
    for (int i = 0; i < typeCodes.length; i++) {
      // Each field is read at the running bit position, advanced by its width.
      xbyteObjects[i] = readFromXByte(typeCodes[i], startPosition, widths[i]);
      startPosition = startPosition + widths[i];
    }
    // The count is only updated after every field has been read; a throw leaves the earlier value.
    m_countBytesUsed = usedBytes;
    return xbyteObjects;
  }

  /**
   * Copies the input into a new scratch array, so it does not share storage with the caller's
   * bytes; null input clears the scratch array.
   */
  private void prepareXByteForReading(byte[] data) {
    if (data == null) {
      m_localXByteArray = null;
      return;
    }
    m_localXByteArray = new byte[data.length];
    for (int i=0; i < data.length; i++) {
      m_localXByteArray[i] = data[i];
    }
    return;
  }

  /**
   * Every bit starts as 1; writeToXByte clears each field's bits before setting them.
   */
  private void prepareXByteForWriting(int length) {
    m_localXByteArray = new byte[length];
    for (int i=0; i < length; i++) {
      m_localXByteArray[i] = (byte)0xFF;
    }
    return;
  }

  /**
   * Returns the scratch array reference itself.
   */
  private byte[] getXByteData() {
    return m_localXByteArray;
  }
	
  /**
   * Drops the scratch array so no bits from an earlier transform carry over.
   */
  private void unprepareXByte() {
    m_localXByteArray = null;
  }
	
  /**
   * Converts a byte into a two-character uppercase hex string.
   */
  private String transformByteToHexString(byte crtByte) {
    // The byte is promoted to int with its sign before the unsigned shift, so the high nibble is
    // masked after the cast. Example: 0xA7 shifts to 0x0FFFFFFA, casts to 0xFA, masks to 10 and
    // gives 'A'; the low nibble 7 gives '7', making "A7".
    byte part = 0;
    char[] result = new char[2];
    part = (byte)(crtByte >>> 4);
    part = (byte)(part & 0x0F);
    if (part < 10) {
      result[0] = (char)('0'+part);
    } else {
      result[0] = (char)('A'+ (part-10));
    }
    part = (byte)(crtByte & 0x0F);
    if (part < 10) {
      result[1] = (char)('0'+part);
    } else {
      result[1] = (char)('A'+ (part-10));
    }
    return new String(result);
  }

  /**
   * Reads a value of the given type from the local X byte array.
   *
   * @param typeCode Type of data
   * @param pos Bit position of the value
   * @param width Bit width of the value
   * @return the read value, or null if nothing could be read
   * @throws ArrayIndexOutOfBoundsException
   */
  private Object readFromXByte(int typeCode, int pos, int width) throws ArrayIndexOutOfBoundsException {
    // Works on m_localXByteArray, which toXByteType prepares before calling this.
    Object currentValue = null;
    byte[] objectBytes = null;
    int startBytePosition = 0;
    long longValue = 0;
    long mask = 0;
    String strValue = "";
    int intValue = 0;

    // With no scratch array nothing is read and null is returned.
    if (m_localXByteArray == null)
      return null;

    // check if pos and width outside of XByteArray
    if (pos < 0 || pos >= 8*m_localXByteArray.length ||
        width < 0 || pos+width-1 >= 8*m_localXByteArray.length) {
      // The field must lie wholly inside the array: with 2 bytes (16 bits), pos 10 and width 6 end
      // at bit 15 and pass, while width 7 throws.
      throw new ArrayIndexOutOfBoundsException();
    }

    // get object bytes from global XByte array
    objectBytes = getXObjectBytes(pos, width);
    if (objectBytes == null) {
      throw new ArrayIndexOutOfBoundsException();
    }

    // calculate start position of first byte
    startBytePosition = (pos/8)*8;

    // compute mask
    mask = createObjectMask(width);

    // read bytes into object
    switch(typeCode) {

    // A boolean field must be exactly one bit; its byte is shifted down by the bit offset and bit
    // 0 is tested.
    case 1:
      if (width != 1) {
        throw new ArrayIndexOutOfBoundsException();
      }
      objectBytes[0] = (byte)(objectBytes[0] >>> (pos-startBytePosition));      
      if ((objectBytes[0] & 1) == 0) {
        currentValue = new Boolean(false);
      } else if ((objectBytes[0] & 1) == 1) {
        currentValue = new Boolean(true);
      }
      break;

    case 6: case 7: case 8:  // unsigned case
      // Hex digits are joined from the last byte to the first, so the lowest byte ends up least
      // significant: bytes 34 12 give "1234". Example: pos 10, width 6, byte 1 = 0xB4 gives 180,
      // shifted right 2 is 45, masked with 63 stays 45.
      for (int i = objectBytes.length-1; i >= 0; i--) {
        strValue = strValue + transformByteToHexString(objectBytes[i]);
      }
      try {
        longValue = new BigInteger(strValue, 16).longValue();
      }
      catch (NumberFormatException nfe) {
        // If the hex text cannot be parsed the value becomes 0.
        longValue = 0;
      }
      longValue = longValue >>> (pos-startBytePosition);
      longValue = longValue & mask;
      currentValue = new Long(longValue);
      break;

    case 2: case 3: case 4: case 5:  // signed case
      for (int i = objectBytes.length-1; i >= 0; i--) {
        strValue = strValue + transformByteToHexString(objectBytes[i]);
      }
      try {
        longValue = new BigInteger(strValue, 16).longValue();
      }
      catch (NumberFormatException nfe) {
        longValue = 0;
      }
      longValue = longValue >>> (pos-startBytePosition);
      // After masking, if the field's top bit is set, 2 to the power of width is subtracted to get
      // the negative value: width 4 with bits 1110 gives 14 - 16 = -2.
      longValue = longValue & mask;
 
      // check if number is negative
      if (((longValue >>> (width-1)) & 1) == 1) {
        // generate negative number
        longValue = longValue - (1L << width);
      }

      currentValue = new Long(longValue);
      break;

    case 72: case 73:  // unsigned case
      for (int i = objectBytes.length-1; i >= 0; i--) {
        strValue = strValue + transformByteToHexString(objectBytes[i]);
      }
      try {
        // Same little-endian hex assembly, parsed as a long and narrowed to int before the shift
        // and mask.
        intValue = (int)Long.parseLong(strValue, 16);
      }
      catch (NumberFormatException nfe) {
        intValue = 0;
      }
      intValue = intValue >>> (pos-startBytePosition);
      intValue = intValue & (int)mask;
      currentValue = new Integer(intValue);
      break;
    }
    // Type codes not handled above leave the result null.
    return currentValue;
  }

  /**
   * Works on the scratch array prepared by fromXByteType; codes 2 to 8 need a Long and 72 and 73
   * an Integer, and any other code writes nothing.
   */
  private void writeToXByte(Object value, int typeCode, int pos, int width) throws ArrayIndexOutOfBoundsException {
    byte[] objectBytes = null;
    int int32Object = 0;
    Long longObject = null;
    long longValue = 0;
    long mask = 0;
    int startBytePosition = 0;

    // check for empty parameter
    if (value == null) {
      // A null value throws even when there is no scratch array.
      throw new NullPointerException();
    }
    // With no scratch array nothing is written.
    if (m_localXByteArray == null)
      return;

    // check if pos and width outside of XByteArray
    if (pos < 0 || pos >= 8*m_localXByteArray.length ||
        width < 0 || pos+width-1 >= 8*m_localXByteArray.length) {
      // Same range rule as readFromXByte: the field's last bit pos + width - 1 must be inside the
      // array.
      throw new ArrayIndexOutOfBoundsException();
    }

    // calculate start position of first byte
    startBytePosition = (pos/8)*8;

    // Width low one bits, used to cut the value down to the field size.
    mask = createObjectMask(width);

    // create object bytes for writing into global XByte data string
    switch(typeCode) {

    // A boolean field must be exactly one bit wide.
    case 1: // Boolean into XByte
      if (width != 1) {
        throw new ArrayIndexOutOfBoundsException();
      }
      Boolean boolObject = (Boolean)value;
      objectBytes = new byte[1];
      // Builds a byte whose only zero bit is the target: start at 1111 1110 and, for each bit
      // below pos in this byte, shift left and add 1. For pos 10 (offset 2) this gives 1111 1101
      // and then 1111 1011.
      objectBytes[0] = (byte)0xFE; // 1111 1110 
      for (int i = startBytePosition; i < pos; i++) {
        objectBytes[0] = (byte)(objectBytes[0] << 1);
        objectBytes[0] = (byte)(objectBytes[0] + 1);
      }
      // clear this byte within global XByte data string
      int startByteNumber = pos / 8;
      // ANDing with that byte clears only the target bit and keeps its neighbours.
      m_localXByteArray[startByteNumber] = (byte)(m_localXByteArray[startByteNumber] & objectBytes[0]);

      // transform value
      if (boolObject.booleanValue() == false) {
        // The boolean becomes 0 or 1 before it is shifted to the bit offset and ORed in.
        objectBytes[0] = 0;
      } else {  
        objectBytes[0] = 1;
      }
      objectBytes[0] = (byte)(objectBytes[0] << (pos-startBytePosition));
      // write value into global XByte data string
      m_localXByteArray[startByteNumber] = (byte)(m_localXByteArray[startByteNumber] | objectBytes[0]);

      // The boolean case is finished here and skips the shared byte splitting below.
      return;

    // A signed value keeps only its low width bits in two's complement, e.g. -2 with width 4
    // becomes 1110, then is shifted to its bit offset.
    case 2:  case 3: case 4: case 5:  // signed
      longObject = (Long)value;
      // Field bits are cleared first because the following OR can only set bits.
      clearValueInXByteArray(pos, width, TYPE_IS_LONG); 
      longValue = longObject.longValue();
      longValue = longValue & mask;
      longValue = longValue << (pos-startBytePosition);
      objectBytes = new byte[8];
      // The shifted value is split least significant byte first, so objectBytes[0] lines up with
      // byte pos/8 of the scratch array.
      objectBytes[0] = (byte)(longValue & 0xFF);
      objectBytes[1] = (byte)((longValue >> 8) & 0xFF);
      objectBytes[2] = (byte)((longValue >> 16) & 0xFF);
      objectBytes[3] = (byte)((longValue >> 24) & 0xFF);
      objectBytes[4] = (byte)((longValue >> 32) & 0xFF);
      objectBytes[5] = (byte)((longValue >> 40) & 0xFF);
      objectBytes[6] = (byte)((longValue >> 48) & 0xFF);
      objectBytes[7] = (byte)((longValue >> 56) & 0xFF);
      fillObjectBytesInXByteArray(objectBytes, pos, width);
      break;

    // Unsigned values are masked, shifted and split the same way; bits above the width are
    // dropped, so 300 in an 8-bit field stores 44.
    case 6: case 7:  case 8:  // unsigned 
      longObject = (Long)value;
      clearValueInXByteArray(pos, width, TYPE_IS_LONG); 
      longValue = longObject.longValue();
      longValue = longValue & mask;
      longValue = longValue << (pos-startBytePosition);
      objectBytes = new byte[8];
      objectBytes[0] = (byte)(longValue & 0xFF);
      objectBytes[1] = (byte)((longValue >> 8) & 0xFF);
      objectBytes[2] = (byte)((longValue >> 16) & 0xFF);
      objectBytes[3] = (byte)((longValue >> 24) & 0xFF);
      objectBytes[4] = (byte)((longValue >> 32) & 0xFF);
      objectBytes[5] = (byte)((longValue >> 40) & 0xFF);
      objectBytes[6] = (byte)((longValue >> 48) & 0xFF);
      objectBytes[7] = (byte)((longValue >> 56) & 0xFF);

      fillObjectBytesInXByteArray(objectBytes, pos, width);
      break;

    // The Integer version uses a 4-byte split and a 4-byte clear mask.
    case 72: case 73:  // unsigned
      Integer intObject = (Integer)value;
      clearValueInXByteArray(pos, width, TYPE_IS_INTEGER); 
      int32Object = intObject.intValue();
      // The mask is narrowed to int, so widths of 32 or more keep all 32 bits.
      int32Object = int32Object & (int)mask;
      int32Object = int32Object << (pos-startBytePosition);
      objectBytes = new byte[4];
      objectBytes[0] = (byte)(int32Object & 0xFF);
      objectBytes[1] = (byte)((int32Object >> 8) & 0xFF);
      objectBytes[2] = (byte)((int32Object >> 16) & 0xFF);
      objectBytes[3] = (byte)((int32Object >> 24) & 0xFF);

      fillObjectBytesInXByteArray(objectBytes, pos, width);
      break;
    }
    return;
  }

  /**
   * Builds a little-endian AND mask with zeros exactly at the field's bits, counted from the start
   * of its first byte. Example: pos 10, width 6: ~0x3F ends in 1100 0000; two shifts each adding a
   * one give 0000 0011, clearing bits 2 to 7 of byte 1.
   */
  private void clearValueInXByteArray(int pos, int width, int typeCode) {
    long longValue = 0;
    byte[] objectBytes = null;
    int startBytePosition = (pos/8)*8;
    long mask = createObjectMask(width);

    longValue = ~mask;

    for (int i = startBytePosition; i < pos; i++) {
      longValue = longValue << 1;
      longValue = longValue + 1;
    }

    if (typeCode == TYPE_IS_INTEGER) {
      // transform long into byte[]
      objectBytes = new byte[4];
      // typeCode here is one of the two TYPE_IS constants, which picks a 4 or 8 byte mask.
      objectBytes[0] = (byte)(longValue & 0xFF);
      objectBytes[1] = (byte)((longValue >> 8) & 0xFF);
      objectBytes[2] = (byte)((longValue >> 16) & 0xFF);
      objectBytes[3] = (byte)((longValue >> 24) & 0xFF);
    } else if (typeCode == TYPE_IS_LONG) {
      // transform long into byte[]
      objectBytes = new byte[8];
      objectBytes[0] = (byte)(longValue & 0xFF);
      objectBytes[1] = (byte)((longValue >> 8) & 0xFF);
      objectBytes[2] = (byte)((longValue >> 16) & 0xFF);
      objectBytes[3] = (byte)((longValue >> 24) & 0xFF);
      objectBytes[4] = (byte)((longValue >> 32) & 0xFF);
      objectBytes[5] = (byte)((longValue >> 40) & 0xFF);
      objectBytes[6] = (byte)((longValue >> 48) & 0xFF);
      objectBytes[7] = (byte)((longValue >> 56) & 0xFF);	
    }
    
    // clear this byte within global XByte data string
    if (m_localXByteArray == null) {
      // With no scratch array there is nothing to clear.
      return;
    }
    int startByteNumber = pos / 8;
    int endByteNumber = (pos+width-1)/8;
    // Only the bytes from pos/8 to the byte of the last bit are ANDed, each with the mask byte at
    // the same relative index.
    for (int i = startByteNumber; i < endByteNumber+1; i++) {
      m_localXByteArray[i] = (byte)(m_localXByteArray[i] & objectBytes[i-startByteNumber]);
    }
    return;
  }

  /**
   * Returns a new array with the bytes that hold the field: pos 10 and width 6 give only byte 1,
   * while pos 6 and width 4 give bytes 0 and 1.
   */
  private byte[] getXObjectBytes(int pos, int width) {
    int startByteNumber = 0;
    int endByteNumber = 0;
    byte[] objectBytes = null;

    if (m_localXByteArray == null)
      return null;

    startByteNumber = pos / 8;
    endByteNumber = (pos+width-1)/8;
    objectBytes = new byte[endByteNumber-startByteNumber+1];

    for (int i = 0; i < endByteNumber-startByteNumber+1; i++) {
      objectBytes[i] = m_localXByteArray[i+startByteNumber];
    }
    return objectBytes;
  }

  /**
   * Builds width low one bits by shifting and adding 1: width 6 gives 0x3F, width 0 gives 0, and
   * width 64 sets every bit.
   */
  private long createObjectMask(int width) {
    long mask = 0;

    for (int i = 0; i < width; i++) {
      mask = mask << 1;
      mask = mask + 1;
    }
    return mask;
  }

  /**
   * ORs the value bytes into the spanned bytes; this needs clearValueInXByteArray to have zeroed
   * the field first, since the 0xFF fill would otherwise survive.
   */
  private void fillObjectBytesInXByteArray(byte[] objectBytes, int pos, int width) {
    if (m_localXByteArray == null) {
      return;
    }
    if (objectBytes == null) {
      return;
    }
    
    // OR object bytes with mask
    int startByteNumber = pos / 8;
    int endByteNumber = (pos+width-1)/8;
    for (int i = startByteNumber; i < endByteNumber+1; i++) {
      m_localXByteArray[i] = (byte)(m_localXByteArray[i] | objectBytes[i-startByteNumber]);
    }
    return;
  }
  
  /**
   * Encodes the text with the given charset and adds no length prefix or terminator.
   */
  private byte[] fromStringType(String value, Charset encoding) {
    return value.getBytes(encoding);
  }

  private String toStringType(byte[] data, int startAt, int stringLength, Charset encoding) throws ArrayIndexOutOfBoundsException {
    if (data.length < stringLength) {
      // Throws when data holds fewer bytes than stringLength.
      throw new ArrayIndexOutOfBoundsException();
    }
    // The text is cut at the first NUL character, so "AB" followed by two NUL bytes gives "AB"
    // while the full length still counts as consumed.
    String newValue = new String(data, startAt, stringLength, encoding);
    if (newValue.indexOf(0) != -1) {
      newValue = newValue.substring(0, newValue.indexOf(0));
    }
    m_countBytesUsed = stringLength;
    return newValue;
  }
}
