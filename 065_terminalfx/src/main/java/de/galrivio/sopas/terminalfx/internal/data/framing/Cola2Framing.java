package de.galrivio.sopas.terminalfx.internal.data.framing;

import de.galrivio.sopas.communication.cola.CoLaUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

/**
 * this class represents the CoLa2 framing option, which uses 4 bytes 0x02 as a
 * start field as well as 4 bytes 0x00 as a length field
 */
public class Cola2Framing extends Framing
{

	/**
	 * the default constructor
	 */
	public Cola2Framing()
	{
		// These bytes only feed the string properties and toCustomFraming, because applyTo and
		// removeFraming below use CoLaUtil instead of them.
		super(FramingType.COLA_2, new byte[] { _STX, _STX, _STX, _STX, _0, _0, _0, _0 }, new byte[0]);
	}

	@Override
	public byte[] removeFraming(byte[] p_data)
	{
		// Framing is stripped only when the input is long enough and starts with the start field.
		// Anything else is returned unchanged.
		if (p_data.length >= CoLaUtil.COLA_2_FRAMING_LENGTH
				&& Arrays.equals(ArrayUtils.subarray(p_data, 0, 4), CoLaUtil.START_FIELD))
		{
			return ArrayUtils.subarray(p_data, CoLaUtil.COLA_2_TELEGRAM_HEADER.length, p_data.length);
		}
		return p_data;
	}

	@Override
	public byte[] applyTo(ByteBuffer data)
	{
		// Framing is added to a fresh buffer, so the caller's buffer is never handed to CoLaUtil.
		final ByteBuffer l_tmpBuffer = new ByteBuffer(data.getSize()).append(data);
		CoLaUtil.addCoLa2Framing(l_tmpBuffer);
		// The result array is sized to the framed content.
		final byte[] l_finalData = new byte[l_tmpBuffer.getSize()];
		l_tmpBuffer.copyInto(l_finalData, 0, 0, l_finalData.length);
		return l_finalData;
	}

}
