/*
 * Read-only access to one firmware part: its header and a way to copy slices of its data into a
 * caller's buffer.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Represents a firmware part. This still must be sent down to a
 * component.
 * @see de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IFirmwareHeader
 */
public interface IFirmware {

    IFirmwareHeader getHeader();

    void getData(ByteBuffer buf, int srcPos, int len);
}
