package de.galrivio.sopas.div06.firmwareupdate;

import de.galrivio.sopas.div06.firmwareupdate.model.IFwStored;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IBoard;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IComponent;
import de.galrivio.sopas.div06.firmwareupdate.ssp.ISSPHeader;

import java.util.ArrayList;
import java.util.List;

public final class Util
{
    public enum ByteOrder
    {
        LITTLE_ENDIAN,
        BIG_ENDIAN,
    }
    
    private Util()
    {
    }
    
    /**
     * Returns the first match in header order, or null when no board and component index pair
     * matches.
     */
    public static IComponent getComponent(ISSPHeader header, int board, int component)
    {
        // boards sharing the same index are all searched
        for (final IBoard l_board : header.getBoards())
        {
            if (l_board.getIndex() == board)
            {
                for (final IComponent l_component : l_board.getComponents())
                {
                    if (l_component.getIndex() == component)
                    {
                        return l_component;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Converts a long value into a byte array.
     * @param value long value.
     * @param byteOrder indicates if the bytes should be ordered in network byte order (big-endian) or not.
     * @return byte array.
     */
    public static byte[] longToBytes(long value, ByteOrder byteOrder)
    {
        final byte[] l_ret;
        if (byteOrder == ByteOrder.BIG_ENDIAN)
        {
            // Only the low 32 bits of value are written; higher bits are dropped. Example:
            // 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
            l_ret = new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) (value >> 0) };
        }
        else if (byteOrder == ByteOrder.LITTLE_ENDIAN)
        {
        	// Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        	l_ret = new byte[] { (byte) (value >> 0), (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
        }
        else
        {
            // A null byteOrder fails both comparisons and ends here.
            throw new IllegalArgumentException();
        }
        
        return l_ret;
    }

    /**
     * Converts bytes into a long value.
     * @param bytes    Array of exactly four bytes.
     * @param byteOrder if the bytes are ordered in network byte order (big-endian) or not.
     * @return long value.
     */
    public static long bytesToLong(byte[] bytes, ByteOrder byteOrder)
    {
        long l_ret;

        if (bytes.length != 4)
            throw new IllegalArgumentException();

        if (byteOrder == ByteOrder.BIG_ENDIAN)
        {
            // Each mask undoes the sign extension of the byte cast, e.g. byte 0xFF becomes -1L and
            // masks to 0xFF000000, so the result stays in 0..0xFFFFFFFF and is never negative.
            l_ret =       ((long) bytes[0] << 24) & 0x00000000FF000000L;
            l_ret = l_ret | (((long) bytes[1] << 16) & 0x0000000000FF0000L);
            l_ret = l_ret | (((long) bytes[2] << 8)  & 0x000000000000FF00L);
            l_ret = l_ret | (((long) bytes[3] << 0)  & 0x00000000000000FFL);
        }
        else if (byteOrder == ByteOrder.LITTLE_ENDIAN)
        {
        	l_ret =       ((long) bytes[3] << 24) & 0x00000000FF000000L;
            l_ret = l_ret | (((long) bytes[2] << 16) & 0x0000000000FF0000L);
            l_ret = l_ret | (((long) bytes[1] << 8)  & 0x000000000000FF00L);
            l_ret = l_ret | (((long) bytes[0] << 0)  & 0x00000000000000FFL);
        }
        else
        {
            throw new IllegalArgumentException();
        }

        return l_ret;
    }
    
    private static final char CHAR_NOT_INITIALIZED = (char) 255;
    
    /**
     * Checks if the firmware passed has already been initialized (flashed for the first time).<br>
     * This check is based on the content of the version string read from the device.<br>
     * @param fwStored  the firmware stored to the device.
     * @return <code>true</code> if the firmware is initialized, <code>false</code> otherwise.
     */
    public static boolean isInitialized(IFwStored fwStored)
    {
        boolean l_ret = false;
        
        final String l_versionInt = fwStored.getVersionInt();
        // A null or empty version string also counts as not initialized.
        if (l_versionInt != null && l_versionInt.length() > 0 && l_versionInt.charAt(0) != CHAR_NOT_INITIALIZED)
        {
            l_ret = true;
        }
        
        return l_ret;
    }
    
    /**
     * Compares a device type value with the list of expected device types from the SSP file.
     * @param deviceValue   device type value.
     * @param sspValues     list of values from the SSP file.
     * @return list of matching values.
     */
    public static List<String> matchProductCode(String deviceValue, List<String> sspValues)
    {
        // May hold several matches; it is empty, not null, when either argument is null.
        ArrayList<String> l_ret = new ArrayList<String>();
        if (deviceValue != null && sspValues != null)
        {
            // do a regex match with each of the supported devices
            for (final String l_sspValue : sspValues)
            {
                // An SSP value is used as a pattern: '.' is literal and '?' matches any single
                // character. matches() needs the whole string, so "AB?.1" matches "ABX.1" but not
                // "ABX.12".
                final String l_regexSspDeviceType = l_sspValue.replace(".", "\\.").replace("?", ".");
                if (deviceValue.matches(l_regexSspDeviceType))
                {
                    l_ret.add(l_sspValue);
                }
            }
        }
        
        // TODO: decide which module is best fit
        
        return l_ret;
    }

}
