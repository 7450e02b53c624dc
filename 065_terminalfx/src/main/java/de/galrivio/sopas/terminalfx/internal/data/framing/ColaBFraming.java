package de.galrivio.sopas.terminalfx.internal.data.framing;

import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.CoLaUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

/**
 * this class represents the CoLa B framing option, which uses 4 bytes 0x02 as a
 * start field and 4 bytes 0x00 as a length field as well as a checksum byte
 */
public class ColaBFraming extends Framing
{

	/**
	 * the default constructor
	 */
	public ColaBFraming()
	{
		// The one byte end frame only reserves the checksum position in the string properties and
		// toCustomFraming. applyTo leaves the real checksum to CoLaUtil.
		super(FramingType.COLA_B, new byte[] { _STX, _STX, _STX, _STX, _0, _0, _0, _0 }, new byte[1]);
	}

	@Override
	public byte[] removeFraming(byte[] p_data)
	{
		// Strips the header at the front and the trailing checksum byte. The checksum value is not
		// verified.
		if (p_data.length >= CoLaUtil.COLA_B_FRAMING_LENGTH
				&& Arrays.equals(ArrayUtils.subarray(p_data, 0, 4), CoLaUtil.START_FIELD))
		{
			return ArrayUtils.subarray(p_data, CoLaUtil.COLA_B_TELEGRAM_HEADER.length, p_data.length - 1);
		}
		return p_data;
	}

	@Override
	public byte[] applyTo(ByteBuffer data)
	{
		// Framing is added to a fresh buffer, so the caller's buffer is never handed to CoLaUtil.
		final ByteBuffer l_tmpBuffer = new ByteBuffer(data.getSize()).append(data);
		CoLaUtil.addFraming(l_tmpBuffer, CoLaDialect.COLA_B);
		final byte[] l_finalData = new byte[l_tmpBuffer.getSize()];
		l_tmpBuffer.copyInto(l_finalData, 0, 0, l_finalData.length);
		return l_finalData;
	}

}
