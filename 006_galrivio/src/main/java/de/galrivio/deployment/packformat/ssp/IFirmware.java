package de.galrivio.deployment.packformat.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

/**
	Firmware header with the binary data following it in the SSP file,
	including its checksum.
 */
public interface IFirmware {
	/**
	 * Its board and component indices match the header entry it was read for.
	 */
	IFirmwareHeader getHeader();
	void getData(ByteBuffer buf, final int len, final int offset);
}
