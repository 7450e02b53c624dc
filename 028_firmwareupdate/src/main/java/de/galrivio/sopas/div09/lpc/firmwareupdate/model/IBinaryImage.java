package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

/**
 * Binary image abstraction.
 * 
 */
public interface IBinaryImage {
	/**
	 * Copies binary data from source to destination.
	 * 
	 * @param dst destination buffer
	 * @param srcPosition zero based position in source
	 * @param dstPosition zero based position in destination
	 * @param length how much bytes to copy
	 */	
	void getData(byte[] dst, int srcPosition, int dstPosition, int length);
	
	/**
	 * @return size of image
	 */
	public int getLength();
}
