package de.galrivio.deployment.packformat.tools;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads a STAG image as written by STAGOut, one segment (8-byte header and data) at a time.
 */
public class STAGIn
{
	private final DataInputStream _in;

	public STAGIn(InputStream in)
	{
		_in = new DataInputStream(in);
	}

	/**
	 * The next segment, header included, ready to be sent on its own; an empty array after the
	 * closing segment, at the end of the stream or on a read error (printed).
	 */
	public byte[] readPart()
	{
		try
		{
			int address = _in.readInt();
			int length = _in.readInt();
			if (length <= 0)
				return new byte[0];
			ByteBuffer part = ByteBuffer.allocate(8 + length);
			part.putInt(address).putInt(length);
			_in.readFully(part.array(), 8, length);
			return part.array();
		}
		catch (EOFException e)
		{
			return new byte[0];
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return new byte[0];
		}
	}
}
