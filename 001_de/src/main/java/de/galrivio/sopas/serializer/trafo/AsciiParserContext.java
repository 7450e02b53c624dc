package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Mutable in/out state for one parse. The position is read as the start and written back after the
 * number, the width is in bytes, and the result receives the value.
 */
final class AsciiParserContext
{
   private ByteBuffer m_buf;
   private int m_pos;
   private int m_maxWidth;
   private long m_result;


   /**
    * @return Returns the buf.
    */
   ByteBuffer getBuf()
   {
      return m_buf;
   }


   /**
    * @param buf The buf to set.
    */
   void setBuf(ByteBuffer buf)
   {
      m_buf = buf;
   }


   /**
    * @return Returns the pos.
    */
   int getPos()
   {
      return m_pos;
   }


   /**
    * @param pos The pos to set.
    */
   void setPos(int pos)
   {
      m_pos = pos;
   }


   int getMaxWidth()
   {
      return m_maxWidth;
   }

   void setMaxWidth(int maxWidth)
   {
      m_maxWidth = maxWidth;
   }


   long getResult()
   {
      return m_result;
   }

   void setResult(long result)
   {
      m_result = result;
   }

}
