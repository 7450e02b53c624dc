/*
 * Static helpers pack a long into four bytes and unpack four bytes into a long, in either byte
 * order, and find a component in an SSP header by board index and component index. A null byte
 * order makes either conversion throw IllegalArgumentException.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate;

import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IBoard;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IComponent;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.ISSPHeader;

public final class Util {
	public static enum ByteOrder
	{
		LITTLE_ENDIAN,
		BIG_ENDIAN,
	}
	
	private Util() { }

  public static byte[] longToBytes(final long value, final ByteOrder byteOrder)
  {
    if( byteOrder == ByteOrder.BIG_ENDIAN )
    {
      // Only the low 32 bits survive: for 0x12345678, big-endian gives 12 34 56 78 and
      // little-endian gives 78 56 34 12.
      return new byte[] { (byte)(value >> 24),
                          (byte)(value >> 16),
                          (byte)(value >>  8),
                          (byte)(value >>  0) };
    }
    else if( byteOrder == ByteOrder.LITTLE_ENDIAN )
    {
      return new byte[] { (byte)(value >>  0),
                          (byte)(value >>  8),
                          (byte)(value >> 16),
                          (byte)(value >> 24) };
    }
    else
    {
      throw new IllegalArgumentException();
    }
  }
  
  public static long bytesToLong(final byte[] bytes, final ByteOrder byteOrder)
  {
    if( bytes.length != 4 )
    {
      throw new IllegalArgumentException();
    }
    else if( byteOrder == ByteOrder.BIG_ENDIAN )
    {
      // Each mask drops the sign extension from the byte cast, so the result always lies in 0 to
      // 0xFFFFFFFF; bytes FF 00 00 01 yield 0xFF000001, not a negative value.
      return 
          ((long)bytes[0] << 24) & 0xFF000000L
        | ((long)bytes[1] << 16) & 0x00FF0000L
        | ((long)bytes[2] <<  8) & 0x0000FF00L
        | ((long)bytes[3] <<  0) & 0x000000FFL;
    }
    else if( byteOrder == ByteOrder.LITTLE_ENDIAN )
    {
      return 
          ((long)bytes[3] << 24) & 0xFF000000L
        | ((long)bytes[2] << 16) & 0x00FF0000L
        | ((long)bytes[1] <<  8) & 0x0000FF00L
        | ((long)bytes[0] <<  0) & 0x000000FFL;
    }
    else
    {
      throw new IllegalArgumentException();
    }
  }

  public static IComponent getComponent(ISSPHeader header, int boardNo, int compNo)
  {
    // Every board with a matching index is searched, and the first component whose index equals
    // compNo is returned; null means no match.
    for( IBoard l_board : header.getBoards() )
    {
      if( l_board.getIndex() == boardNo )
      {
        for( Object l_entry : l_board.getComponents() )
        {
          // A component entry of any other type throws ClassCastException.
          IComponent l_component = (IComponent)l_entry;
          if( l_component.getIndex() == compNo )
          {
            return l_component;
          }
        }
      }
    }
    return null;
  }
}
