package de.galrivio.sopas.terminalfx.internal.data.framing;

import de.galrivio.sopas.terminalfx.internal.common.TerminalByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

/**
 * this class represents the custom framing option
 */
public class CustomFraming extends Framing
{

	/**
	 * the default constructor
	 * 
	 * @param startFrame
	 *            the start frame bytes
	 * @param endFrame
	 *            the end frame bytes
	 */
	public CustomFraming(byte[] startFrame, byte[] endFrame)
	{
		super(FramingType.CUSTOM, startFrame, endFrame);
	}

	/**
	 * setter for the start frame
	 * 
	 * @param hexString
	 *            the start frame as hex string
	 */
	public void setStartFrame(String hexString)
	{
		// Unlike Framing.createCustomFraming(String, String), non hex characters are not removed
		// before conversion.
		setStartFrame(createFrame(hexString));
	}

	/**
	 * setter for the end frame
	 * 
	 * @param hexString
	 *            the end frame as hex string
	 */
	public void setEndFrame(String hexString)
	{
		setEndFrame(createFrame(hexString));
	}

	@Override
	public byte[] removeFraming(byte[] p_data)
	{
		// With neither a start nor an end frame, the data is returned as is.
		if (getStartFrameLength() != 0 || getEndFrameLength() != 0)
		{
			// Input shorter than both frames together is returned unchanged. Input exactly that
			// long yields an empty array.
			if (p_data.length >= getStartFrameLength() + getEndFrameLength())
			{
				// An empty frame is never compared. If a non-empty frame does not match, the input
				// is returned unchanged. && binds tighter than ||, so each length check guards
				// only its own comparison.
				if (getStartFrameLength() > 0
						&& !Arrays.equals(ArrayUtils.subarray(p_data, 0, getStartFrameLength()), getStartFrame())
						|| getEndFrameLength() > 0
								&& !Arrays.equals(
										ArrayUtils.subarray(p_data, p_data.length - getEndFrameLength(), p_data.length),
										getEndFrame()))
				{
					return p_data;
				}
				// With start {0A}, end {0D} and data {0A, 41, 0D}, the result is {41}.
				return ArrayUtils.subarray(p_data, getStartFrameLength(), p_data.length - getEndFrameLength());
			}
		}
		return p_data;
	}

	/**
	 * The array is sized to the converted bytes, so an empty hex string gives an empty frame.
	 */
	private byte[] createFrame(String hexString)
	{
		final ByteBuffer l_hexStringToByteBuffer = TerminalByteArrayUtil.hexStringToByteBuffer(hexString);
		byte[] l_frame = new byte[l_hexStringToByteBuffer.getSize()];
		l_hexStringToByteBuffer.copyInto(l_frame, 0, 0, l_hexStringToByteBuffer.getSize());
		return l_frame;
	}
}
