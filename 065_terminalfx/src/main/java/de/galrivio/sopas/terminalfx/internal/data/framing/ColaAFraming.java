package de.galrivio.sopas.terminalfx.internal.data.framing;

import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.CoLaUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import org.apache.commons.lang.ArrayUtils;

/**
 * this class represents the CoLa A framing option, which uses STX and ETX as
 * start and end frame
 */
public class ColaAFraming extends Framing
{

	/**
	 * the default constructor
	 */
	public ColaAFraming()
	{
		// A single STX opens the frame and a single ETX closes it.
		super(FramingType.COLA_A, new byte[] { _STX }, new byte[] { _ETX });
	}

	@Override
	public byte[] removeFraming(byte[] p_data)
	{
		// At least two bytes are required so that STX and ETX cannot be the same byte. For
		// example, {02, 41, 03} becomes {41}, while {02} is returned unchanged.
		if (p_data.length >= 2 && p_data[0] == _STX && p_data[p_data.length - 1] == _ETX)
		{
			return ArrayUtils.subarray(p_data, 1, p_data.length - 1);
		}
		return p_data;
	}

	@Override
	public byte[] applyTo(ByteBuffer data)
	{
		// Framing is added to a fresh buffer, so the caller's buffer is never handed to CoLaUtil.
		final ByteBuffer l_tmpBuffer = new ByteBuffer(data.getSize()).append(data);
		CoLaUtil.addFraming(l_tmpBuffer, CoLaDialect.COLA_A);
		final byte[] l_finalData = new byte[l_tmpBuffer.getSize()];
		l_tmpBuffer.copyInto(l_finalData, 0, 0, l_finalData.length);
		return l_finalData;
	}

}
