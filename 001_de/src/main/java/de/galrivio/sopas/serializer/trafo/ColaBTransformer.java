/*
 * Converts between Java values and fixed-width binary encodings chosen by integer type codes, in
 * big- or little-endian order, and also handles bit-packed groups of fields and raw strings. Reads
 * point one reusable input stream at the caller's ByteBuffer and store the consumed byte count in
 * m_cntBytesUsed. getBytesUsed hands that count out once and clears it, so each read needs exactly
 * one getBytesUsed call before the next read. Writes encode into a shared ByteArrayOutputStream,
 * which is reset per call, and append its bytes to the destination. Public methods synchronize on
 * the instance because the streams and the counter are shared state.
 */
package de.galrivio.sopas.serializer.trafo;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import de.galrivio.sopas.serializer.trafo.TransformerFactory.ByteOrder;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.BitSet;

final class ColaBTransformer implements ILegacyTransformer2 {
  /**
   * Pool of temporary ByteBuffers; each getObject below is paired with a putObject in a finally
   * block, so buffers go back to the pool even when an exception is thrown.
   */
  private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);
  /**
   * Both output views write into the same m_bos, so one reset and one toByteArray cover whichever
   * view a type code uses.
   */
  private DataOutput              m_dos;
  private DataOutput              m_dos4LittleEndian;
  private ByteArrayOutputStream   m_bos;
  /**
   * Both input views read from the same m_bis, so rebinding it in toBasicType redirects either
   * reader.
   */
  private DataInput               m_dis;
  private DataInput               m_dis4LittleEndian;
  private XByteArrayInputStream   m_bis;
  private final ByteOrder         m_byteOrder;
  /**
   * Null means no count is pending; toBasicType, toXByteType and toStringType set it, and
   * getBytesUsed consumes it.
   */
  private Integer                 m_cntBytesUsed;

  public ColaBTransformer(final ByteOrder byteOrder) {
    m_byteOrder = byteOrder;

    m_bos = new ByteArrayOutputStream();
    m_bis = new XByteArrayInputStream();

    m_dos4LittleEndian = new LittleEndianDataOutputStream(m_bos);
    m_dis4LittleEndian = new LittleEndianDataInputStream(m_bis);

    m_dos = new DataOutputStream(m_bos);
    m_dis = new DataInputStream(m_bis);
  }

  public ColaBTransformer() {
    this(TransformerFactory.ByteOrder.BIG_ENDIAN);                           //falls nicht anders angegeben
  }

  @Override
  public synchronized Object toBasicType(final ByteBuffer data, final int startAt, final int typeCode) throws ArrayIndexOutOfBoundsException {
    return toBasicType(data, startAt, typeCode, false);
  }

  /**
   * fromXBytes forces big-endian reads, because the bit-packed path has already put the bytes in
   * big-endian order. The counter is set from the type code before reading, so it is the type's
   * width (-1 for an unknown code), not the number of bytes actually read.
   */
  private Object toBasicType(final ByteBuffer data, final int startAt, final int typeCode, final boolean fromXBytes) throws ArrayIndexOutOfBoundsException {
    Object l_ret = null;

    m_cntBytesUsed = calcBytesUsed(typeCode);

    m_bis.replaceBuffer(data, startAt);

    try {
      switch (typeCode) {
          case 1:
            l_ret = m_dis.readBoolean();
            break;
          case 2:
            l_ret = m_dis.readByte();
            break;
          case 3:
            l_ret = m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes ? m_dis4LittleEndian.readShort() : m_dis.readShort();
            break;
          case 4:
            l_ret = m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes ? m_dis4LittleEndian.readInt() : m_dis.readInt();
            break;
          case 5:
            l_ret = m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes ? m_dis4LittleEndian.readLong() : m_dis.readLong();
            break;
          case 6:
          case 72:
            // The unsigned byte is widened to a Short, e.g. 0xFF gives 255 instead of -1.
            l_ret = (short) m_dis.readUnsignedByte();
            break;
          case 7:
          case 73:
            l_ret = m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes ? m_dis4LittleEndian.readUnsignedShort() : m_dis.readUnsignedShort();
            break;
          case 8:
            long l = m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes ? m_dis4LittleEndian.readInt() : m_dis.readInt();
            // A signed int widened to long is masked back to its unsigned value, e.g. 0xFFFFFFFF
            // reads as -1 and becomes 4294967295.
            l_ret = l >= 0 ? l : l & 0x00000000FFFFFFFFL;
            break;
          case 9:
            BigInteger l_bigInteger;
            byte[] l_bytesReceived = new byte[9]; //eine Stelle mehr, damit BigInteger nicht auf falsches Vorzeichen reinfaellt

            // The little-endian loop fills from index 8 down, so the first byte read ends up least
            // significant; index 0 stays zero in both branches.
            if (m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes) {
              for (int i = 8; i >= 1; --i) {
                l_bytesReceived[i] = m_dis.readByte();
              }
            }
            else {
              for (int i = 1; i <= 8; ++i) {
                l_bytesReceived[i] = m_dis.readByte();
              }
            }

            l_bigInteger = new BigInteger(l_bytesReceived);
            l_ret = l_bigInteger;
            break;
          case 10:
            l_ret = m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes ? m_dis4LittleEndian.readFloat() : m_dis.readFloat();
            break;
          case 11:
            l_ret = m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes ? m_dis4LittleEndian.readDouble() : m_dis.readDouble();
            break;
          // Code 0 consumes nothing and yields null.
          case 0:
            l_ret = null;
            break;
          default:
            throw new IllegalArgumentException("Unknown type");
      }
    }
    catch (EOFException ex) {
      throw new ArrayIndexOutOfBoundsException(ex.getMessage());
    }
    catch (IOException ex) {
      ex.printStackTrace();
      l_ret = null;
    }

    return l_ret;
  }

  @Override
  public synchronized int getBytesUsed() {
    Assert.evalAssertion(m_cntBytesUsed != null);
    final int l_ret = m_cntBytesUsed;
    m_cntBytesUsed = null;
    return l_ret;
  }

  @Override
  public synchronized void fromBasicType(final ByteBuffer dest, final Object value, final int typeCode) {
    fromBasicType(dest, value, typeCode, false);
  }

  /**
   * Values are cast to Number, BigInteger or Boolean, so a mismatched object throws
   * ClassCastException; writeByte keeps only the low 8 bits, e.g. 300 becomes 0x2C.
   */
  private void fromBasicType(final ByteBuffer dest, final Object value, final int typeCode, final boolean fromXBytes) {
    m_bos.reset();

    try {
      switch (typeCode) {
          case 1:
            boolean b = (Boolean) value;
            m_dos.writeBoolean(b);
            break;
          case 2:
          case 6:
          case 72:
            m_dos.writeByte(((Number) value).intValue());
            break;
          case 3:
          case 7:
          case 73:
            if (m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes)
              m_dos4LittleEndian.writeShort(((Number) value).intValue());
            else
              m_dos.writeShort(((Number) value).intValue());
            break;
          case 4:
          case 8:
            if (m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes)
              m_dos4LittleEndian.writeInt(((Number) value).intValue());
            else
              m_dos.writeInt(((Number) value).intValue());
            break;
          case 5:
            if (m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes)
              m_dos4LittleEndian.writeLong(((Number) value).longValue());
            else
              m_dos.writeLong(((Number) value).longValue());
            break;
          case 9:
            BigInteger l_bigInt = (BigInteger) value;
            // toByteArray is minimal two's complement, so a positive value with its top bit set
            // gains a leading zero byte; the offset skips it. Trace 2^64-1: 9 bytes [00,FF×8],
            // offset 1, the loop runs i=0..7 copying index i+1. Trace 258: [01,02], offset 0,
            // slots 6 and 7 get 01 and 02, and slots 0 to 5 stay zero.
            byte[] l_byteArray = l_bigInt.toByteArray();
            int l_offset = l_byteArray.length > 8 ? 1 : 0;
            byte[] l_bytesToWrite = new byte[8];

            for (int i = 8 - (l_byteArray.length - l_offset); i <= 7; ++i) {
              l_bytesToWrite[i] = l_byteArray[i - (8 - l_byteArray.length)];
            }

            // Little-endian order is produced by writing the same 8 bytes in reverse, one at a
            // time, through the big-endian stream.
            if (m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes)
              for (int i = 7; i >= 0; --i) {
                m_dos.writeByte(l_bytesToWrite[i]);
              }
            else
              for (int i = 0; i <= 7; ++i) {
                m_dos.writeByte(l_bytesToWrite[i]);
              }
            break;
          case 10:
            if (m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes)
              m_dos4LittleEndian.writeFloat(((Number) value).floatValue());
            else
              m_dos.writeFloat(((Number) value).floatValue());
            break;
          case 11:
            if (m_byteOrder == ByteOrder.LITTLE_ENDIAN && !fromXBytes)
              m_dos4LittleEndian.writeDouble(((Number) value).doubleValue());
            else
              m_dos.writeDouble(((Number) value).doubleValue());
            break;
          case 0:
            break;
          default:
            throw new IllegalArgumentException("Unknown type");
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
      m_bos.reset();
    }

    dest.append(m_bos.toByteArray());
  }

  @Override
  public synchronized void fromXByteType(final ByteBuffer dest, final Object[] values, final int[] typeCodes, final int[] widths) {
    if (values == null || typeCodes == null || widths == null || typeCodes.length != values.length || widths.length != values.length)
      throw new ArrayIndexOutOfBoundsException("invalid input data");

    int l_overAllWidth = 0;

    for (int i = 0; i < widths.length; i++) {
      l_overAllWidth += widths[i];
    }

    BitSet l_bitSet = new BitSet(l_overAllWidth);
    ByteBuffer l_buf = (ByteBuffer) RECYCLE_BIN.getObject();

    try {
      for (int l_bitPos = 0, i = 0; i < values.length; i++) {
        l_buf.reset();

        fromBasicType(l_buf, values[i], typeCodes[i], true);
        invertBytes(l_buf);
        // Whole bytes are copied, so bits past widths[i] spill over; the next field starts at
        // l_bitPos+widths[i] and overwrites them, and bitsetToBytebuffer never emits spill past
        // the total width.
        bytebufferToBitset(l_buf, l_bitSet, 0, l_bitPos, widths[i]);
        l_bitPos += widths[i];
      }
    }
    finally {
      RECYCLE_BIN.putObject(l_buf);
    }

    // Emits ceil(total/8) bytes, least significant bit first.
    bitsetToBytebuffer(l_bitSet, dest, 0, l_overAllWidth);
  }

  /**
   * 12345678 --> 87654321
   */
  private static void invertBytes(final ByteBuffer buf) {
    if (buf.getSize() <= 1)
      return;

    ByteBuffer l_tmp = (ByteBuffer) RECYCLE_BIN.getObject();

    try {
      for (int i = buf.getSize() - 1; i >= 0; i--) {
        l_tmp.append(buf.getByteAt(i));
      }

      buf.reset();
      buf.append(l_tmp);
    }
    finally {
      RECYCLE_BIN.putObject(l_tmp);
    }
  }

  /**
   * Packs bits LSB-first into bytes; a final partial byte has zero upper bits, and a width of 0
   * appends nothing.
   */
  private static void bitsetToBytebuffer(final BitSet src, final ByteBuffer dst, final int srcBitPos, final int bitWidth) {
    for (int i = 0; i < bitWidth; i += 8) {
      int l_byte = 0;

      for (int j = 0; j < 8; j++) {
        if (i + j < bitWidth) {
          boolean l_bit = src.get(srcBitPos + i + j);
          l_byte |= l_bit ? 1 << j : 0;
        }
        else
          break;
      }

      dst.append((byte) l_byte);
    }
  }

  /**
   * Always copies all 8 bits of each of ceil(bitWidth/8) source bytes, even when bitWidth is not a
   * multiple of 8.
   */
  private static void bytebufferToBitset(final ByteBuffer src, final BitSet dst, final int srcBytePos, final int dstBitPos, final int bitWidth) {
    for (int i = 0; i < bitWidth; i += 8) {
      byte l_byte = src.getByteAt(srcBytePos + i / 8);

      for (int j = 0; j < 8; j++) {
        boolean l_bit = ((l_byte >> j) & 1) == 1;
        dst.set(dstBitPos + i + j, l_bit);
      }
    }
  }

  @Override
  public synchronized Object[] toXByteType(final ByteBuffer data, final int startAt, final int[] typeCodes, final int[] widths) throws ArrayIndexOutOfBoundsException {
    if (data == null || typeCodes == null || widths == null || startAt < 0 || data.getSize() < 1 || typeCodes.length != widths.length)
      throw new ArrayIndexOutOfBoundsException("invalid input data");

    int l_overAllWidth = 0;

    for (int i = 0; i < widths.length; i++) {
      l_overAllWidth += widths[i];
    }

    BitSet l_bitSet = new BitSet(l_overAllWidth);
    bytebufferToBitset(data, l_bitSet, startAt, 0, l_overAllWidth);
    Object[] l_ret = new Object[widths.length];

    for (int l_bitPos = 0, i = 0; i < l_ret.length; i++) {
      ByteBuffer l_buf = (ByteBuffer) RECYCLE_BIN.getObject();

      try {
        bitsetToBytebuffer(l_bitSet, l_buf, l_bitPos, widths[i]);
        // Sign-extends or zero-pads the field to its type's width before the bytes are reversed
        // into big-endian order.
        expand(l_buf, typeCodes[i], widths[i]);
        invertBytes(l_buf);
        l_ret[i] = toBasicType(l_buf, 0, typeCodes[i], true);
        l_bitPos += widths[i];
      }
      finally {
        RECYCLE_BIN.putObject(l_buf);
      }
    }

    // Overrides the per-field counts that toBasicType left behind with the packed total, e.g. 12
    // bits gives 2 bytes.
    m_cntBytesUsed = (l_overAllWidth + 7) / 8;
    return l_ret;
  }

  /**
   * Only codes 2 to 5 are treated as signed. The sign bit is bit (width-1)%8 of the last byte,
   * e.g. bit 3 when the width is 12.
   */
  private static void expand(final ByteBuffer buf, final int typeCode, final int bitWidth) {
    boolean l_isSignedType = typeCode == 2 || typeCode == 3 || typeCode == 4 || typeCode == 5;
    int l_signBit = (buf.getByteAt(buf.getSize() - 1) >> ((bitWidth - 1) % 8)) & 1;
    boolean l_isNegative = l_isSignedType && l_signBit == 1;

    if (l_isNegative && bitWidth % 8 > 0) {
      ByteBuffer l_tmp = (ByteBuffer) RECYCLE_BIN.getObject();

      try {
        l_tmp.append(buf, 0, buf.getSize() - 1);
        // For width 12: 0xFF>>4 = 0x0F, inverted, sets bits 4 to 7 of the partial byte to ones.
        final int l_mask = ~(0xFF >> 8 - bitWidth % 8);
        l_tmp.append((byte) (buf.getByteAt(buf.getSize() - 1) | l_mask));
        buf.reset();
        buf.append(l_tmp);
      }
      finally {
        RECYCLE_BIN.putObject(l_tmp);
      }
    }

    // Pads with 0xFF or 0x00 up to the type width, e.g. a 2-byte, 12-bit int (code 4) grows to 4
    // bytes.
    for (int i = buf.getSize(); i < calcBytesUsed(typeCode); i++) {
      buf.append(l_isNegative ? (byte) 0xFF : (byte) 0x00);
    }
  }

  @Override
  public synchronized void fromStringType(final ByteBuffer dest, final String value, final boolean fixedLength, final Charset encoding) {
    dest.append(value.getBytes(encoding));
  }

  @Override
  public Object getSync() {
    // Returning this lets callers lock the same monitor that the synchronized methods use.
    return this;
  }

  @Override
  public synchronized String toStringType(final ByteBuffer buffer, final int startAt, final int len, final boolean fixedLength, final Charset encoding) {
    byte[] l_bytes = new byte[len];
    buffer.copyInto(l_bytes, startAt, 0, len);

    try {
      return new String(l_bytes, encoding);
    }
    finally {
      // Set in finally, so the count is recorded even if building the String throws.
      m_cntBytesUsed = len;
    }
  }

  /**
   * Byte width per type code, or -1 for an unknown code; FastCola2Transformer also uses it to
   * advance positions.
   */
  static int calcBytesUsed(final int typeCode) {
    switch (typeCode) {
      case 0:
        return 0;
      case 1:
      case 2:
      case 6:
      case 72:
        return 1;
      case 3:
      case 7:
      case 73:
        return 2;
      case 4:
      case 8:
      case 10:
        return 4;
      case 11:
      case 5:
      case 9:
        return 8;
      default:
        return -1;
    }
  }

  public ByteOrder getByteOrder() {
    return m_byteOrder;
  }
}
