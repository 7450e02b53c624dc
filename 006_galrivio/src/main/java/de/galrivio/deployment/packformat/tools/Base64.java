/*
 * Wraps java.util.Base64 behind static calls and a filter stream whose option bits choose encoding
 * or MIME decoding. The Encoding helper turns a raw stream into Base64 text chunk by chunk, so the
 * whole data never has to be held in memory at once.
 */
package de.galrivio.deployment.packformat.tools;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Base64 coding of package data (RFC 4648 alphabet) on top of java.util.Base64.
 * Options: {@link #DECODE} (0) and {@link #ENCODE} (1) choose the direction of an
 * {@link InputStream}; {@link #DONT_BREAK_LINES} (8) keeps encoded text on one line, otherwise
 * lines are broken after 76 characters.
 */
public class Base64
{
	public final static int DECODE = 0;
	public final static int ENCODE = 1;
	public final static int DONT_BREAK_LINES = 8;

	private Base64()
	{
	}

	public static String encodeBytes(byte[] source, int options)
	{
		// Without DONT_BREAK_LINES, the MIME encoder separates 76-character lines with a lone '\n'
		// and adds no break after the last line.
		java.util.Base64.Encoder encoder = (options & DONT_BREAK_LINES) != 0
				? java.util.Base64.getEncoder()
				: java.util.Base64.getMimeEncoder(76, new byte[] { '\n' });
		return encoder.encodeToString(source);
	}

	/**
	 * Line breaks and other characters outside the alphabet are skipped.
	 */
	public static byte[] decode(String s)
	{
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	/**
	 * Reading gives the decoded bytes of a Base64 text stream (DECODE, the default), or the Base64
	 * text of a binary stream on one line (ENCODE).
	 */
	public static class InputStream extends FilterInputStream
	{
		public InputStream(java.io.InputStream in)
		{
			this(in, DECODE);
		}

		public InputStream(java.io.InputStream in, int options)
		{
			// Only the ENCODE bit counts: it wraps the source in Encoding, while any other value
			// decodes with the MIME decoder. DONT_BREAK_LINES has no effect here, since Encoding
			// never breaks lines.
			super((options & ENCODE) != 0 ? new Encoding(in) : java.util.Base64.getMimeDecoder().wrap(in));
		}

		@Override
		public int read() throws IOException
		{
			byte[] b = new byte[1];
			int n = read(b, 0, 1);
			// Single-byte reads go through the block read, so they pass the same wrapped stream as
			// array reads.
			return n <= 0 ? -1 : b[0] & 0xff;
		}
	}

	/**
	 * Encodes the source in chunks of 3072 bytes, so only the last chunk carries padding.
	 */
	private static class Encoding extends java.io.InputStream
	{
		private final java.io.InputStream _in;
		private byte[] _chunk = new byte[0];
		private int _pos = 0;
		private boolean _end = false;

		Encoding(java.io.InputStream in)
		{
			_in = in;
		}

		@Override
		public int read() throws IOException
		{
			byte[] b = new byte[1];
			int n = read(b, 0, 1);
			return n <= 0 ? -1 : b[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			// A zero-length request returns 0 even at the end of the source.
			if (len == 0)
				return 0;
			// This is a loop because a fill at the end of the source can give an empty chunk. Then
			// _end is set and the next turn returns -1.
			while (_pos >= _chunk.length)
			{
				if (_end)
					return -1;
				fill();
			}
			int n = Math.min(len, _chunk.length - _pos);
			System.arraycopy(_chunk, _pos, b, off, n);
			_pos += n;
			return n;
		}

		private void fill() throws IOException
		{
			// 3072 is a multiple of 3, so every full chunk encodes to 4096 characters without
			// padding and the chunks join into one valid text. For example, 3073 source bytes give
			// 4096 characters and then 4 characters with two '=' for the last byte.
			byte[] raw = new byte[3072];
			int filled = 0;
			while (filled < raw.length)
			{
				// Reading goes on until the chunk is full, because a short read from _in would
				// otherwise leave a chunk not divisible by 3 and put padding in the middle of the
				// text.
				int n = _in.read(raw, filled, raw.length - filled);
				if (n < 0)
				{
					_end = true;
					break;
				}
				filled += n;
			}
			_chunk = java.util.Base64.getEncoder().encode(java.util.Arrays.copyOf(raw, filled));
			_pos = 0;
		}

		@Override
		public void close() throws IOException
		{
			_in.close();
		}
	}
}
