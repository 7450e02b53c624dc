package de.galrivio.deployment.packformat.ssp;

/**
	Header line preceding a firmware image in the SSP file. It tells the board and
	component the image belongs to and the length of the image.
 */
public interface IFirmwareHeader {
	int getBoardIndex();
	int getComponentIndex();
	/**
	 * Image byte count, not counting the 4-byte checksum that follows the image.
	 */
	int getImageLength();
}
