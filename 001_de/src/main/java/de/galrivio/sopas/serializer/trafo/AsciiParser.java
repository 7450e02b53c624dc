/*
 * Parses one integer from ASCII bytes in the context's buffer, starting at its stored position and
 * skipping leading spaces. A leading '+' or '-' selects signed decimal, and anything else is read
 * as hexadecimal digits. Either path stores the value with setResult and moves the position to the
 * space that ended the number, or to the buffer end. It throws IllegalArgumentException on an
 * unexpected character, on a decimal without a sign, or on a value too wide for getMaxWidth bytes.
 */
package de.galrivio.sopas.serializer.trafo;

final class AsciiParser implements IAsciiParser
{
   private static final String ILLEGAL_CHARACTER = "Illegal character: ";
   private static final String ERR_OUT_OF_RANGE = "Out of range";
   private static final String MISSING_SIGN = "Missing sign";
   private static final int LOCALBUF_SIZE = 16;

   AsciiParser()
   {
   }

   @Override
   public void parse(AsciiParserContext context)
   {
      int l_pos = context.getPos();
      byte b;
      // The first non-space byte, still held in b, chooses decimal when it is a sign and
      // hexadecimal otherwise.
      while((b = context.getBuf().getByteAt(l_pos)) == ' ') //skip whitespace
         l_pos++;
      context.setPos(l_pos);

      if(b == '+' || b == '-')
         parseDecimal(context);
      else
         parseHex(context);
   }

   private void parseDecimal(AsciiParserContext context)
   {
      long l_ret = 0;
      int l_pos = context.getPos();
      final int l_bufSize = context.getBuf().getSize();
      boolean l_parsingStarted = false;
      // Null until a sign byte is read; the last '+' or '-' seen wins, wherever it stands among
      // the digits.
      Boolean l_isNegative = null;
      LOOP:
      while(true)
      {
         if(l_pos >= l_bufSize)
            break LOOP; //end of buffer
         byte l_byte = context.getBuf().getByteAt(l_pos);
         l_pos++;
         if(l_byte >= '0' && l_byte <= '9')
         {
            l_ret *= 10;
            l_ret += l_byte - '0';
            l_parsingStarted = true;
         }
         else if(l_byte == ' ')
         {
            if(l_parsingStarted)
            {
               // Steps back so the stored position points at the terminating space.
               l_pos--;
               break LOOP; //number terminated by WS
            }
            else
            {
               //skip whitespace
            }
         }
         else if(l_byte == '+')
         {
            l_parsingStarted = true;
            l_isNegative = Boolean.FALSE;
         }
         else if(l_byte == '-')
         {
            l_parsingStarted = true;
            l_isNegative = Boolean.TRUE;
         }
         else
         {
            throw new IllegalArgumentException(ILLEGAL_CHARACTER);
         }
      }
      if(l_isNegative == Boolean.TRUE)
         l_ret = -l_ret;
      else if(l_isNegative == null)
         throw new IllegalArgumentException(MISSING_SIGN); //Decimals must be signed
      // For widths under 8 bytes the value must fit in a signed field of that many bytes: with
      // width 1, +127 >> 7 is 0 and passes, +128 >> 7 is 1 and fails, -128 >> 7 is -1 and passes,
      // and -129 >> 7 is -2 and fails.
      if((l_ret >= 0 && context.getMaxWidth() < 8 && ((l_ret >> ((8 * context.getMaxWidth()) - 1)) != 0)) ||
         (l_ret < 0 && context.getMaxWidth() < 8 && ((l_ret >> ((8 * context.getMaxWidth()) - 1)) != -1)))
      {
         throw new IllegalArgumentException(ERR_OUT_OF_RANGE);
      }
      context.setResult(l_ret);
      context.setPos(l_pos);
   }

   private void parseHex(AsciiParserContext context)
   {
      long l_ret = 0;
      final byte[] l_localBuf = new byte[LOCALBUF_SIZE];
      final int l_startPos = context.getPos();
      int l_pos = l_startPos;
      int l_charCnt = 0;
      final int l_bufSize = context.getBuf().getSize();
      boolean l_parsingStarted = false;
      LOOP:
      while(true)
      {
         // Refills the 16-byte window each time the offset from the start reaches a multiple of
         // 16, copying fewer bytes near the buffer end.
         if((l_pos - l_startPos) % LOCALBUF_SIZE == 0)
            context.getBuf().copyInto(l_localBuf, l_pos, 0, Math.min(LOCALBUF_SIZE, l_bufSize - l_pos));
         if(l_pos >= l_bufSize) //end of buffer
            break LOOP;
         byte l_byte = l_localBuf[(l_pos - l_startPos) % LOCALBUF_SIZE];
         l_pos ++;
         if(l_byte >= '0' && l_byte <= '9')
         {
            // Zeros before the first non-zero digit are not counted; letters always count because
            // they are non-zero.
            if(l_byte != '0' || l_ret != 0) //don't count leading zeros
               l_charCnt++;
            l_ret <<= 4;
            l_ret |= (l_byte - '0') & 0xfL;
            l_parsingStarted = true;
         }
         else if(l_byte >= 'A' && l_byte <= 'F')
         {
            l_ret <<= 4;
            l_ret |= (l_byte - 'A' + 10) & 0xfL;
            l_parsingStarted = true;
            l_charCnt++;
         }
         else if(l_byte == ' ')
         {
            if(l_parsingStarted)
            {
               l_pos --;
               break LOOP; //number terminated by WS
            }
            else
            {
               //skip whitespace
            }
         }
         else
         {
            // Lowercase hex letters also end up here.
            throw new IllegalArgumentException(ILLEGAL_CHARACTER);
         }
      }
      // Allows two counted digits per byte, with no sign check: for width 1, 00FF counts 2 and
      // passes, while 100 counts 3 and fails.
      if(l_charCnt > context.getMaxWidth() * 2)
         throw new IllegalArgumentException(ERR_OUT_OF_RANGE);
      context.setResult(l_ret);
      context.setPos(l_pos);
   }
}
