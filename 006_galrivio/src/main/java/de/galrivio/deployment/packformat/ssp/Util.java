package de.galrivio.deployment.packformat.ssp;

import java.util.ArrayList;
import java.util.List;

public final class Util {
	/**
		Enum to depict the endianess of the Sensor 
	 */
	public static enum ByteOrder { 
		LITTLE_ENDIAN,
		BIG_ENDIAN 
	}

	/**
		Ensure this is never instanciated.
	 */
	private Util() {
		super();
	}
	
	/**
		Generic method to resolve component in SSPHeader defined by board- and componentIndex.
		@return Component or null
	 */
	public static IComponent getComponent(final ISSPHeader header, final int board, final int component) {
		// First match wins. Returns null if the board or component index is absent.
		for(IBoard l_board : header.getBoards()) {
			if(l_board.getIndex() == board) {
				for(IComponent l_component : l_board.getComponents()) {
					if(l_component.getIndex() == component) {
						return l_component;
					}
				}
			}
		}
		return null;
	}
	
	/**
		Converts an 4 byte long into a byte order depending on the endianess of the used controller.
	 */
	public static byte[] longToBytes(final long l, final ByteOrder byteOrder) {
		// Keeps the low 32 bits. Example: 0x12345678 little-endian gives 78 56 34 12.
		if(byteOrder == ByteOrder.BIG_ENDIAN) {
			return new byte[] {
					(byte)(l >> 24), (byte)(l >> 16), (byte)(l >> 8), (byte)(l >> 0)
			};
		} else if(byteOrder == ByteOrder.LITTLE_ENDIAN) {
			return new byte[] {
					(byte)(l >> 0), (byte)(l >> 8), (byte)(l >> 16), (byte)(l >> 24)
			};
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
		Converts an byte array into a long value depending on endianess of the used controller.
	 */
	public static long bytesToLong(final byte[] bytes, final ByteOrder byteOrder) {
		// The masks undo sign extension of negative bytes, so the result lies in 0 to 2^32-1, the
		// range of CRC32.getValue(). Example: little-endian FF 00 00 00 gives 255.
		if(bytes.length != 4) {
			throw new IllegalArgumentException();
		} else if(byteOrder == ByteOrder.BIG_ENDIAN) {
			return (((long)bytes[0] << 24) & 0xff000000L)
				| (((long)bytes[1] << 16) & 0x00ff0000L)
				| (((long)bytes[2] << 8) & 0x0000ff00L)
				| (((long)bytes[3] << 0) & 0x000000ffL);
		} else if(byteOrder == ByteOrder.LITTLE_ENDIAN) {
			return (((long)bytes[3] << 24) & 0xff000000L)
				| (((long)bytes[2] << 16) & 0x00ff0000L)
				| (((long)bytes[1] << 8) & 0x0000ff00L)
				| (((long)bytes[0] << 0) & 0x000000ffL);
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
		Checks whether the productCode of an attached device is included in
		a list of possible productCodes of a given SSP file.
		
		@return Matched product codes. If it is empty, no match was found.
	 */
	public static List<String> matchProductCode(final String deviceValue, final List<String> sspValues) {
		// In an SSP value, '?' matches any one character and '.' only itself; the whole device
		// value must match, so "12?4" matches "1234". Null input gives an empty list.
		final ArrayList<String>               l_ret = new ArrayList<String>();
		if(deviceValue != null && sspValues != null) {
			for(String l_sspValue : sspValues) {
				final String                       l_regexSspDeviceType = l_sspValue.replace(".", "\\.").replace("?", ".");
				if(deviceValue.matches(l_regexSspDeviceType)) {
					l_ret.add(l_sspValue);
				}
			}
		}
		return l_ret;
	}
}
