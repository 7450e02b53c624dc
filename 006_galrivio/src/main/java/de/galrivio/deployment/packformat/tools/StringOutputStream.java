package de.galrivio.deployment.packformat.tools;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects written bytes in memory; toString gives them as UTF-8 text and reset empties the
 * buffer.
 */
public class StringOutputStream extends ByteArrayOutputStream
{
	@Override
	public synchronized String toString()
	{
		return toString(StandardCharsets.UTF_8);
	}
}
