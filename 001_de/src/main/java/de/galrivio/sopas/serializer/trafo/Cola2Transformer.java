/*
 * Converts Java values to and from bytes by numeric type code: whole values in a configurable byte
 * order, several values packed bit by bit at given widths, and strings. One byte-array output
 * stream sits under both a big-endian and a little-endian writer, and one input stream, repointed
 * at the source buffer per call, sits under both readers. The to* methods record how many bytes
 * they consumed; getBytesUsed returns that count once and clears it, so it must follow a to* call.
 * The conversion methods lock on this, the object getSync returns, so a caller can hold the lock
 * across both calls.
 */
package de.galrivio.sopas.serializer.trafo;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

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

final class Cola2Transformer implements ILegacyTransformer2
{
   private DataOutput m_dos;
   private DataOutput m_dos4LittleEndian;
   private ByteArrayOutputStream m_bos;
   private DataInput m_dis;
   private DataInput m_dis4LittleEndian;
   private XByteArrayInputStream m_bis;
   private final TransformerFactory.ByteOrder m_byteOrder;
   /**
    * Null means no count is pending; getBytesUsed asserts that it is set.
    */
   private Integer m_cntBytesUsed;
   
   @SuppressWarnings("synthetic-access")
   public Cola2Transformer(TransformerFactory.ByteOrder byteOrder)
   {
      m_byteOrder = byteOrder;

      m_bos = new ByteArrayOutputStream(); 
      m_bis = new XByteArrayInputStream(); 

      // Both writers and both readers wrap the same pair of streams, so either byte order writes
      // into m_bos and reads from wherever m_bis was last pointed.
      m_dos4LittleEndian = new LittleEndianDataOutputStream(m_bos);
      m_dis4LittleEndian = new LittleEndianDataInputStream(m_bis);
      m_dos = new DataOutputStream(m_bos);
      m_dis = new DataInputStream(m_bis);
   }


   public Cola2Transformer()
   {
      this(TransformerFactory.ByteOrder.LITTLE_ENDIAN); //default is little endian
   }

   
   @Override
   public synchronized Object toBasicType(ByteBuffer data, int startAt, int typeCode) throws ArrayIndexOutOfBoundsException
   {
      return toBasicType(data, startAt, typeCode, false);
   }

   private Object toBasicType(ByteBuffer data, int startAt, int typeCode, boolean fromXBytes) throws ArrayIndexOutOfBoundsException
   {
      Object l_ret = null;
      // Set before reading, so an unknown code leaves -1 here, and code 0 reports 0 bytes while
      // returning null.
      m_cntBytesUsed = calcBytesUsed(typeCode);
      m_bis.replaceBuffer(data, startAt);
      try
      {
         switch(typeCode)
         {
            case 0:
               l_ret = null;
               break;
            case 1:
               l_ret = m_dis.readBoolean();
               break;
            case 2:
               l_ret = m_dis.readByte();
               break;
            case 3:
               // fromXBytes forces the big-endian reader because toXByteType passes in bytes that
               // are already ordered most significant first.
               l_ret = m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes ? (Short)m_dis4LittleEndian.readShort() : (Short)m_dis.readShort(); 
               break;
            case 4:
               l_ret = m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes ? (Integer)m_dis4LittleEndian.readInt() : (Integer)m_dis.readInt(); 
               break;
            case 5:
               l_ret = m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes ? (Long)m_dis4LittleEndian.readLong() : (Long)m_dis.readLong();
               break;
            case 6:
            case 72:
               // Unsigned codes widen into the next larger box; for example, byte 0xFF is returned
               // as Short 255.
               l_ret = (short) m_dis.readUnsignedByte();
               break;
            case 7:
            case 73:
               l_ret = m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes ? (Integer) m_dis4LittleEndian.readUnsignedShort() : m_dis.readUnsignedShort();
               break;
            case 8:
            {
               long l = m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes ? (long) m_dis4LittleEndian.readInt() : (long) m_dis.readInt();
               // Reads a signed int and masks it to 32 bits when negative; for example, bytes FF
               // FF FF FF give -1 and then 4294967295.
               l_ret =  l >= 0 ? Long.valueOf(l) : Long.valueOf(l & 0xffffffffL);
            }
               break;
            case 9:
            {
               final byte[] l_bytesReceived = new byte[9]; //with an additional 0-byte for the sign bit
               // Little-endian fills the array from the end, so the first byte read becomes the
               // least significant; index 0 stays 0, allowing values up to 2^64-1.
               if(m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes)
                  for(int i = 8; i >= 1; i--)
                     l_bytesReceived[i] = m_dis.readByte();
               else
                  for(int i = 1; i <= 8; i++)
                     l_bytesReceived[i] = m_dis.readByte();
               l_ret = new BigInteger(l_bytesReceived);
            }
               break;
            case 10:
               l_ret = m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes ? (Float) m_dis4LittleEndian.readFloat() : (Float) m_dis.readFloat();
               break;
            case 11:
               l_ret = m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes ? (Double) m_dis4LittleEndian.readDouble() : (Double) m_dis.readDouble();
               break;
            default:
               throw new IllegalArgumentException("Unknown type");
         }
      }
      catch(EOFException ex)
      {
         // Running out of source bytes is reported as the index error this method declares.
         throw new ArrayIndexOutOfBoundsException(ex.getMessage());
      }
      catch(IOException ex)
      {
         ex.printStackTrace();
         l_ret = null;
      }
      return l_ret;
   }

   
   @Override
   public synchronized int getBytesUsed()
   {
      Assert.evalAssertion(m_cntBytesUsed != null);
      final int l_ret = m_cntBytesUsed;
      // Clears the count after reading it, so a second call without another to* call finds null.
      m_cntBytesUsed = null;
      return l_ret;
   }


   @Override
   public synchronized void fromBasicType(ByteBuffer dest, Object value, int typeCode)
   {
      fromBasicType(dest, value, typeCode, false);
   }

   @SuppressWarnings("boxing")
   private void fromBasicType(ByteBuffer dest, Object value, int typeCode, boolean fromXBytes)
   {
      // Drops the previous call's bytes, since m_bos is shared by every writer and only this
      // value's bytes may be appended to dest.
      m_bos.reset();
      try
      {
         switch(typeCode)
         {
            case 0:
               break;
            case 1:
            {
               final boolean b = (Boolean) value; //throws ClassCastException
               m_dos.writeBoolean(b);
            }
               break;
            case 2:
            case 6:
            case 72:
               // Only the low 8 bits of intValue are written, so the signed and unsigned byte
               // codes share one encoding.
               m_dos.writeByte(((Number)value).intValue()); //throws ClassCastException
               break;
            case 3:
            case 7:
            case 73:
               if(m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes)
                  m_dos4LittleEndian.writeShort(((Number)value).intValue()); //throws ClassCastException
               else
                  m_dos.writeShort(((Number)value).intValue()); //throws ClassCastException
               break;
            case 4:
            // Code 8 writes intValue, which is the low 32 bits, so 4294967295L is written as FF FF
            // FF FF.
            case 8:
               if(m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes)
                  m_dos4LittleEndian.writeInt(((Number)value).intValue()); //throws ClassCastException
               else
                  m_dos.writeInt(((Number)value).intValue()); //throws ClassCastException
               break;
            case 5:
               if(m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes)
                  m_dos4LittleEndian.writeLong(((Number)value).longValue()); //throws ClassCastException
               else
                  m_dos.writeLong(((Number)value).longValue()); //throws ClassCastException
               break;
            case 9:
            {
               final BigInteger l_bigInt = (BigInteger)value; //throws ClassCastException
               final byte[] l_byteArray = l_bigInt.toByteArray();
               // toByteArray gives minimal big-endian two's complement; a 9-byte result only
               // carries an extra leading 0 sign byte, which the offset skips.
               final int l_offset = l_byteArray.length > 8 ? 1 : 0;
               final byte[] l_bytesToWrite = new byte[8];
               // Copies the bytes right-aligned into 8 bytes with zero fill: 255 gives {0x00,0xFF}
               // and fills indexes 6 and 7, while 2^63 gives 9 bytes whose last 8 fill indexes 0
               // to 7.
               for(int i = 8 - (l_byteArray.length - l_offset); i <= 7; i++)
                  l_bytesToWrite[i] = l_byteArray[i-(8-l_byteArray.length)];
               if(m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes)
                  for(int i = 7; i >= 0; i--)
                     m_dos.writeByte(l_bytesToWrite[i]);
               else
                  for(int i = 0; i <= 7; i++)
                     m_dos.writeByte(l_bytesToWrite[i]);
            }
               break;
            case 10:
               if(m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes)
                  m_dos4LittleEndian.writeFloat(((Number)value).floatValue()); //throws ClassCastException
               else
                  m_dos.writeFloat(((Number)value).floatValue()); //throws ClassCastException
               break;
            case 11:
               if(m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !fromXBytes)
                  m_dos4LittleEndian.writeDouble(((Number)value).doubleValue()); //throws ClassCastException
               else
                  m_dos.writeDouble(((Number)value).doubleValue()); //throws ClassCastException
               break;
            default:
               throw new IllegalArgumentException("Unknown type");
         }
      }
      catch(IOException ex) 
      {
         ex.printStackTrace(); 
         m_bos.reset(); //reset as data might have been written
      }
      // After an IOException the stream was reset, so nothing is appended; code 0 likewise appends
      // nothing.
      dest.append(m_bos.toByteArray());
   }


   /***
    * This method allows for n BITs per input, packed consecutively into the target buffer
    */
   @Override
   public synchronized void fromXByteType(ByteBuffer dest, Object[] values, int[] typeCodes, int[] widths)
   {
      if(values == null || typeCodes == null || widths == null || typeCodes.length != values.length ||
         widths.length != values.length)
      {
         throw new ArrayIndexOutOfBoundsException("invalid input data");
      }
      int l_overAllWidth = 0;
      for(int i = 0; i <  widths.length; i++)
         l_overAllWidth += widths[i];
      final BitSet l_bitSet = new BitSet(l_overAllWidth);
      final ByteBuffer l_buf = new ByteBuffer();
      int l_bitPos = 0;
      // Each value becomes big-endian bytes, is reversed to least significant first, and its bits
      // go to consecutive positions starting with bit 0. For example, with code 6 and widths 4 and
      // 4, the values 3 and 5 set bits 0,1 and 4,6, which gives the single byte 0x53.
      for(int i = 0; i < values.length; i++)
      {
         l_buf.reset();
         fromBasicType(l_buf, values[i], typeCodes[i], true);
         invertBytes(l_buf);
         // All 8 bits of each last byte are copied, so bits above the width spill into the next
         // slot; the next value overwrites them, and for the last value bitsetToBytebuffer stops
         // at the overall width.
         bytebufferToBitset(l_buf, l_bitSet, 0, l_bitPos, widths[i]);
         l_bitPos += widths[i];
      }
      bitsetToBytebuffer(l_bitSet, dest, 0, l_overAllWidth);
   }

   /**
    * Reverses order of bytes.
    */
   private static void invertBytes(ByteBuffer buf)
   {
      if(buf.getSize() <= 1)
         return;
      final ByteBuffer l_tmp = new ByteBuffer();
      for(int i = buf.getSize()-1; i >= 0; i--)
         l_tmp.append(buf.getByteAt(i));
      buf.reset();
      buf.append(l_tmp);
   }

   /**
    * @param srcBitPos Source bit offset
    * @param bitWidth number of bits to copy
    */
   private static void bitsetToBytebuffer(BitSet src, ByteBuffer dst, int srcBitPos, int bitWidth)
   {
      // Emits ceil(bitWidth/8) bytes, taking bit j of each byte from position i+j; in a partial
      // last byte the upper bits stay 0, so 12 bits give 2 bytes and the second holds 4 bits.
      for(int i = 0; i < bitWidth; i+=8) //for each byte
      {
         byte l_byte = 0;
         for(int j = 0; j < 8 && i + j < bitWidth; j++) //for each bit
         {
            final boolean l_bit = src.get(srcBitPos+i+j);
            l_byte |= l_bit?(1 << j):0;
         }
         dst.append(l_byte);
      }
   }

   /**
    * @param dstBitPos Target bit offset
    * @param bitWidth number of bits to copy
    */
   private static void bytebufferToBitset(ByteBuffer src, BitSet dst, int srcBytePos, int dstBitPos, int bitWidth)
   {
      // Reads ceil(bitWidth/8) bytes from srcBytePos and copies all 8 bits of each, so up to 7
      // bits past bitWidth may be set.
      for(int i = 0; i < bitWidth; i+=8) //for each byte
      {
         byte l_byte = src.getByteAt(srcBytePos+i/8);
         for(int j = 0; j < 8; j++) //for each bit
         {
            final boolean l_bit = ((l_byte >> j) & 0x1) == 1;
            dst.set(dstBitPos + i + j, l_bit);
         }
      }
   }


   /***
    * This method allows for n BITs per value, packed consecutively from byte startAt of the source buffer
    */
   @Override
   public synchronized Object[] toXByteType(ByteBuffer data, int startAt, int[] typeCodes, int[] widths) throws ArrayIndexOutOfBoundsException
   {
      if(data == null || typeCodes == null || widths == null || startAt < 0 || data.getSize() < 1 || typeCodes.length != widths.length)
      {
         throw new ArrayIndexOutOfBoundsException("invalid input data");
      }
      int l_overAllWidth = 0;
      for(int i = 0; i <  widths.length; i++)
         l_overAllWidth += widths[i];
      final BitSet l_bitSet = new BitSet(l_overAllWidth);
      // The whole packed field is loaded once from startAt, and each value's bits are then cut out
      // at its running bit position.
      bytebufferToBitset(data, l_bitSet, startAt, 0, l_overAllWidth);
      final Object[] l_ret = new Object[widths.length]; 
      int l_bitPos = 0;
      for(int i = 0; i < l_ret.length; i++)
      {
         final ByteBuffer l_buf = new ByteBuffer();
         bitsetToBytebuffer(l_bitSet, l_buf, l_bitPos, widths[i]);
         // Order matters: expand sign-extends and pads while the bytes are still least significant
         // first, and invertBytes then makes them big-endian for the fromXBytes read.
         expand(l_buf, typeCodes[i], widths[i]);
         invertBytes(l_buf);
         l_ret[i] = toBasicType(l_buf, 0, typeCodes[i], true);
         l_bitPos += widths[i];
         new ByteBuffer();
      }
      // Set after the loop because each toBasicType call above overwrote it with one value's size;
      // for example, widths 4, 4 and 5 report (13+7)/8 = 2 bytes.
      m_cntBytesUsed = (l_overAllWidth + 7) / 8;
      return l_ret;
   }   

   /**
    * Adds necessary bit-changes, for correct bit width, and the value of a 2-complement signed byte array.
    * Sign extension: Appends 0 for unsigned and positive values of the most significant byte.
    * Appends 1s (and modifies the most signif. original byte) for negative, sign preserving values.   
    */
   private static void expand(ByteBuffer buf, int typeCode, int bitWidth)
   {
      final boolean l_isSignedType = typeCode == 2 || typeCode == 3 || typeCode == 4 || typeCode == 5;
      // Here the last byte is the most significant one, and its bit (bitWidth-1)%8 is the value's
      // top bit.
      final int l_signBit = (buf.getByteAt(buf.getSize()-1) >> ((bitWidth-1) % 8)) & 0x1;
      final boolean l_isNegative = l_isSignedType && l_signBit == 1;
      if(l_isNegative && bitWidth % 8 > 0)
      {
         final ByteBuffer l_tmp = new ByteBuffer();
         @SuppressWarnings("unused")
         ByteBuffer l_three = new ByteBuffer();
         l_tmp.append(buf, 0, buf.getSize()-1);
         // Sets every bit above the sign bit; for example, with width 4 the mask ~0x0F turns byte
         // 0x0C into 0xFC, which reads as -4 for code 2.
         final int l_mask = ~(0xff >> (8 - (bitWidth % 8)));
         l_tmp.append((byte)(buf.getByteAt(buf.getSize()-1) | l_mask));
         buf.reset();
         buf.append(l_tmp);
         l_three = new ByteBuffer();
      }
      // Pads up to the type's size with 0xFF for negative values and 0x00 otherwise; for example,
      // code 3 with width 8 turns byte 0x80 into 80 FF, which reads as short -128 after inversion.
      for(int i = buf.getSize(); i < calcBytesUsed(typeCode); i++)
         buf.append(l_isNegative?(byte)0xff:(byte)0x00);
   }   


   @Override
   public synchronized void fromStringType(ByteBuffer dest, String value, boolean fixedLength, Charset encoding)
   {
      // Appends the encoded bytes with no length prefix or terminator.
      dest.append(value.getBytes(encoding));
   }

   @Override
   public Object getSync()
   {
      return this;
   }


   @Override
   public synchronized String toStringType(ByteBuffer buffer, int startAt, int len, boolean fixedLength, Charset encoding)
   {
      final byte[] l_bytes = new byte[len];
      buffer.copyInto(l_bytes, startAt, 0, len);
      try
      {
         return new String(l_bytes, encoding);
      }
      finally
      {
         // The finally records len as the consumed count once the copy has succeeded, for
         // getBytesUsed to report.
         m_cntBytesUsed = len;
      }
   }

   
   static int calcBytesUsed(int typeCode)
   {
      switch(typeCode)
      {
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
         case 5:
         case 9:
         case 11:
            return 8;
      }   
      // -1 marks an unknown code; toBasicType stores it before its switch rejects the code.
      return -1;
   }
   
   public TransformerFactory.ByteOrder getByteOrder()
   {
      return m_byteOrder;
   }
}
