/*
 * Maps the string values of a channel map onto the serial-line and byte-order enums used by the
 * settings builders. Each resolver except resolveByteOrder throws a message-less
 * IllegalArgumentException on any unlisted value, including null. resolveByteOrder never fails and
 * falls back to big-endian.
 */
package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

final class Util
{
    private Util(){}

    /**
     * Only the eleven listed rates are accepted, matched as exact decimal text, so "9600 " with a
     * trailing space or "09600" throws.
     */
    static Baudrate resolveBaudrate(String baudrate)
    {
        if (      "1200".equals(baudrate)) return Baudrate._1200;
        else if ( "2400".equals(baudrate)) return Baudrate._2400;
        else if ( "4800".equals(baudrate)) return Baudrate._4800;
        else if ( "9600".equals(baudrate)) return Baudrate._9600;
        else if ("19200".equals(baudrate)) return Baudrate._19200;
        else if ("38400".equals(baudrate)) return Baudrate._38400;
        else if ("57600".equals(baudrate)) return Baudrate._57600;
        else if ("115200".equals(baudrate)) return Baudrate._115200;
        else if ("230400".equals(baudrate)) return Baudrate._230400;
        else if ("460800".equals(baudrate)) return Baudrate._460800;
        else if ("921600".equals(baudrate)) return Baudrate._921600;
        else throw new IllegalArgumentException();
    }


    static Databits resolveDatabits(String databits)
    {
        if (      "5".equals(databits)) return Databits._5;
        else if ( "6".equals(databits)) return Databits._6;
        else if ( "7".equals(databits)) return Databits._7;
        else if ( "8".equals(databits)) return Databits._8;
        else throw new IllegalArgumentException();
    }


    static Parity resolveParity(String parity)
    {
        // Matching ignores case, so "None" and "EVEN" are accepted.
        if ("none".equalsIgnoreCase(parity))      return Parity.NONE;
        else if ("even".equalsIgnoreCase(parity)) return Parity.EVEN;
        else if ("odd".equalsIgnoreCase(parity))  return Parity.ODD;
        else throw new IllegalArgumentException();
    }


    static Stopbits resolveStopbits(String stopbits)
    {
        if ("1".equalsIgnoreCase(stopbits)) return Stopbits._1;
        else if ("2".equalsIgnoreCase(stopbits)) return Stopbits._2;
        else throw new IllegalArgumentException();
    }


    /**
     * Any value other than "little_endian" in some case, including null or a misspelling, yields
     * BIG_ENDIAN.
     */
    static ByteOrder resolveByteOrder(String byteorder)
    {
        if ("Little_Endian".equalsIgnoreCase(byteorder)) return ByteOrder.LITTLE_ENDIAN;
        else return ByteOrder.BIG_ENDIAN;
    }


}
