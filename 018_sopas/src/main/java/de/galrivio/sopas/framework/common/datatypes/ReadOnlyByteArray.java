/*
 * Holds an immutable copy of a byte sequence: each constructor copies its input into a private
 * array, and every accessor either reads that array or hands out a fresh copy, so neither the
 * caller's source nor a returned array can change the stored bytes. Equality and hashing compare
 * contents, so two instances built from equal bytes behave the same as map keys.
 */
package de.galrivio.sopas.framework.common.datatypes;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ReadOnlyByteArray
implements IReadOnlyByteArray
{
   private final byte[] m_data;

   // === constructor ===============================================

   public ReadOnlyByteArray(final byte[] p_data)
   {
      // Cloning detaches the stored bytes from the caller's array.
      m_data = p_data.clone();
   }

   public ReadOnlyByteArray(final ByteBuffer p_data)
   {
      m_data = new byte[p_data.getSize()];
      // getSize() already reads the length of the array just allocated from the buffer's size.
      p_data.copyInto(m_data, 0, 0, getSize());
   }

   public ReadOnlyByteArray(final byte[] p_source, final int p_start, final int p_length)
   {
      m_data = new byte[p_length];
      // Throws IndexOutOfBoundsException when p_start plus p_length runs past the end of the
      // source.
      System.arraycopy(p_source, p_start, m_data, 0, p_length);
   }

   // === query ===================================================================

   @Override
   public byte getByteAt(final int index)
   {
      return m_data[index];
   }

   @Override
   public int getSize()
   {
      return m_data.length;
   }

   /**
    * Create an array with exactly the read only data that went in.
    * @return New array.
    */
   @Override
   public byte[] toByteArray()
   {
      return m_data.clone();
   }

   @Override
   public void writeTo(OutputStream p_stream) throws IOException
   {
      p_stream.write(m_data);
   }

   @Override
   public String toString()
   {
      return new String(m_data);
   }

   // === hashcode & equals =======================================================

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Example for bytes {1, 2}: the helper gives 31*1+1 = 32, then 31*32+2 = 994, and this line
      // yields 31+994 = 1025.
      result = prime * result + hashCode(m_data);
      return result;
   }

   private static int hashCode(byte[] a)
   {
      if (a == null)
         return 0;

      int result = 1;
      for (byte element : a)
         result = 31 * result + element;

      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Because the classes must match exactly, a subclass instance never equals a plain
      // ReadOnlyByteArray, even with the same bytes.
      if (getClass() != obj.getClass())
         return false;
      final ReadOnlyByteArray other = (ReadOnlyByteArray) obj;
      if (!Arrays.equals(m_data, other.m_data))
         return false;
      return true;
   }

   // === action ==================================================================

   public void copyInto(byte[] p_dest, int p_iStart, int p_iSize)
   {
      // Copies from index 0 onward, and a p_iSize larger than the stored length throws
      // IndexOutOfBoundsException.
      System.arraycopy(m_data, 0, p_dest, p_iStart, p_iSize);
   }
}
