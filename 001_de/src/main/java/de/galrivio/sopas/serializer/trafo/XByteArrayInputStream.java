package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.ByteArrayInputStream;

/**
 * Extension of the ByteArrayInputStream whose underlying bytes can be replaced by the contents
 * of a ByteBuffer or a byte array.
 *
 */
final class XByteArrayInputStream extends ByteArrayInputStream
{
	// Initial size of the internal buffer; it grows when a larger buffer is passed in.
	private static final int INITIAL_BUFSIZE = 32;

	/**
	 * Ctor.
	 */
	public XByteArrayInputStream()
	{
		super(new byte[INITIAL_BUFSIZE]);
	}

	/**
	 * Replace the buffer with the contents of the specified ByteBuffer.
	 * 
	 * @param buffer
	 *            The source buffer.
	 * @param startAt
	 *            Position in the source buffer to start copying from.
	 */
	public void replaceBuffer(final ByteBuffer buffer, final int startAt)
	{
		// The internal array is reused and only grows, so it may be longer than the data and count
		// marks the end. For example, size 10 with startAt 4 copies 6 bytes into index 0.
		final int l_length = buffer.getSize() - startAt;
		if (buf.length < l_length)
		{
			buf = new byte[l_length];
		}

		buffer.copyInto(buf, startAt, 0, l_length);
		pos = 0;
		count = l_length;
	}

	/**
	 * Variant to replace the buffer with the specified bytearray.
	 * 
	 * @param buffer The bytes as stream.
	 * @param position Start position in the buffer.
	 */
	public void replaceBuffer(final byte[] buffer, final int position)
	{
		// The given array is used directly, not copied. Reading starts at position and runs to the
		// end of the array.
		buf = buffer;
		pos = position;
		count = buffer.length;
	}

	/**
	 * Always return false, marks are not supported ...
	 */
	public boolean markSupported()
	{
		return false;
	}
}
