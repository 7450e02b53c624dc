package de.galrivio.sopas.framework.common.datatypes;

import java.io.IOException;
import java.io.OutputStream;

public interface IReadOnlyByteArray
{
   // === query =======================================

   /**
    * Number of bytes currently in the arry.
    */
   int getSize();

   /**
    * Get byte at the given index.
    */
   byte getByteAt(int p_index);


   /**
    * Create an array with exactly the read only data that went in.
    * @return New array.
    */
   byte[] toByteArray();


   /**
    * Writes all bytes, in index order, to the given stream.
    */
   void writeTo(OutputStream p_stream) throws IOException;
}
