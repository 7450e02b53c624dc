/*
 * Holds a six-byte MAC address as a value object, built either by parsing text such as
 * 01-23-45-67-89-ab or from a raw byte array. Both constructors copy the input and getBytes
 * returns a copy, so the held bytes cannot be changed from outside. equals and hashCode compare
 * the byte contents, and toString prints uppercase hex pairs separated by colons.
 */
package de.galrivio.sopas.one.fx.controls.macaddress;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacAddress
{
   private static final Pattern MAC_ADDRESS_PATTERN = Pattern
         .compile("^([0-9A-Fa-f]{2})[:-]([0-9A-Fa-f]{2})[:-]([0-9A-Fa-f]{2})[:-]([0-9A-Fa-f]{2})[:-]([0-9A-Fa-f]{2})[:-]([0-9A-Fa-f]{2})$");

   private final byte[] m_bytes;

   private MacAddress()
   {
      this(new byte[6]);
   }

   private MacAddress(byte[] bytes)
   {
      m_bytes = Arrays.copyOf(bytes, bytes.length);
   }

   public byte[] getBytes()
   {
      return Arrays.copyOf(m_bytes, m_bytes.length);
   }

   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      StringBuffer l_strRet = new StringBuffer();

      for (int i = 0; i < m_bytes.length; i++)
      {
         // Masking with 0xff keeps bytes above 127 positive, so -1 prints as ff rather than a
         // sign-extended value. Single digits are padded, so 10 becomes 0a and later 0A.
         String l_toHexString = Integer.toHexString(m_bytes[i] & 0xff);
         if (l_toHexString.length() == 1)
         {
            l_strRet.append("0");
         }

         l_strRet.append(l_toHexString);
         l_strRet.append(":");
      }

      // This drops the colon appended after the last byte and uppercases the result.
      return l_strRet.substring(0, l_strRet.length() - 1).toUpperCase().toString();
   }

   /**
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + Arrays.hashCode(m_bytes);
      return result;
   }

   /**
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object obj)
   {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      MacAddress other = (MacAddress) obj;
      if (!Arrays.equals(m_bytes, other.m_bytes)) return false;
      return true;
   }

   public static MacAddress fromString(String text) throws MacAddressFormatException
   {
      // Each separator may be a colon or a dash independently, and letters of either case are
      // accepted. Anything else, including surrounding spaces, throws the checked format
      // exception.
      Matcher l_matcher = MAC_ADDRESS_PATTERN.matcher(text);

      if (l_matcher.matches() && l_matcher.groupCount() == 6)
      {
         byte[] l_bytes = new byte[6];
         for (int i = 0; i < l_bytes.length; i++)
         {
            l_bytes[i] = hexStringToByte(l_matcher.group(i + 1));
         }

         return new MacAddress(l_bytes);
      }
      throw new MacAddressFormatException(text);
   }

   public static MacAddress fromBytes(byte[] bytes)
   {
      // Other lengths are rejected here, so both public factories yield exactly six bytes.
      if (bytes.length != 6)
      {
         throw new IllegalArgumentException("A mac address must have exactly 6 bytes!");
      }
      return new MacAddress(bytes);
   }

   private static final byte hexStringToByte(String strValue)
   {
      char[] l_chars = strValue.toCharArray();
      // Two hex digits form one byte. For example, 3c gives 3*16+12 = 60, and FF gives 255, which
      // the cast stores as -1.
      int l_int = convToNum(l_chars[0]) * 16 + convToNum(l_chars[1]);

      return (byte) l_int;
   }

   private static final int convToNum(char sign)
   {
      // -1 marks a character outside 0-9, A-F and a-f, which is then rejected.
      int l_iRet = -1;

      if ((sign >= 'A') && (sign <= 'F'))
      {
         l_iRet = sign - 'A' + 10;
      }
      else if ((sign >= 'a') && (sign <= 'f'))
      {
         l_iRet = sign - 'a' + 10;
      }
      else if ((sign >= '0') && (sign <= '9'))
      {
         l_iRet = sign - '0';
      }

      if (l_iRet == -1)
      {
         throw new IllegalArgumentException("'" + sign + "' is not a valid hex character!");
      }

      return l_iRet;
   }

   public static class MacAddressFormatException extends Exception
   {
      public MacAddressFormatException(String macAddress)
      {
         super(macAddress + " is not a valid mac address!");
      }
   }
}
