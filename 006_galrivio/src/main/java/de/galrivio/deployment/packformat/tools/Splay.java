package de.galrivio.deployment.packformat.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Splay-tree prefix code (D. W. Jones, CACM 1988), the compression of FWP packages and key files:
 * 256 byte symbols plus an end symbol (256) are leaves of a code tree that is splayed towards the
 * root after each symbol; bits are read from the most significant bit of each byte on.
 */
public class Splay
{
	private static final int MAXCHAR = 256;
	private static final int EOFCHAR = MAXCHAR;
	private static final int SUCCMAX = MAXCHAR + 1;
	private static final int TWICEMAX = 2 * MAXCHAR + 1;
	private static final int ROOT = 1;

	private final int[] _left = new int[MAXCHAR + 1];
	private final int[] _right = new int[MAXCHAR + 1];
	private final int[] _up = new int[TWICEMAX + 1];

	private int _bitBuffer;
	private int _bitCount;

	private void initialize()
	{
		for (int i = 2; i <= TWICEMAX; i++)
			_up[i] = i / 2;
		for (int j = 1; j <= MAXCHAR; j++)
		{
			_left[j] = 2 * j;
			_right[j] = 2 * j + 1;
		}
		_bitCount = 0;
	}

	private void splay(int plain)
	{
		int a = plain + SUCCMAX;
		do
		{
			int c = _up[a];
			if (c != ROOT)
			{
				int d = _up[c];
				int b = _left[d];
				if (c == b)
				{
					b = _right[d];
					_right[d] = a;
				}
				else
					_left[d] = a;
				if (a == _left[c])
					_left[c] = b;
				else
					_right[c] = b;
				_up[a] = d;
				_up[b] = c;
				a = d;
			}
			else
				a = c;
		}
		while (a != ROOT);
	}

	private int readBit(InputStream in) throws IOException
	{
		if (_bitCount == 0)
		{
			_bitBuffer = in.read();
			if (_bitBuffer < 0)
				return -1;
			_bitCount = 8;
		}
		_bitCount--;
		return (_bitBuffer >> _bitCount) & 1;
	}

	/**
	 * One symbol, or EOFCHAR when the end symbol or the end of the input is reached.
	 */
	private int expand(InputStream in) throws IOException
	{
		int a = ROOT;
		do
		{
			int bit = readBit(in);
			if (bit < 0)
				return EOFCHAR;
			a = bit == 0 ? _left[a] : _right[a];
		}
		while (a <= MAXCHAR);
		int plain = a - SUCCMAX;
		splay(plain);
		return plain;
	}

	/**
	 * Expands the compressed file in into out. Returns false, after printing the error, if a file
	 * can't be read or written.
	 */
	public boolean DeCompress(File in, File out)
	{
		initialize();
		try (InputStream inStream = new BufferedInputStream(new FileInputStream(in));
				OutputStream outStream = new BufferedOutputStream(new FileOutputStream(out)))
		{
			for (int plain = expand(inStream); plain != EOFCHAR; plain = expand(inStream))
				outStream.write(plain);
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
