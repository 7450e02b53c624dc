package de.galrivio.deployment.packformat.tools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the UTF-8 bytes of a string, e.g. an XML text handed to XMLFile.loadDocumentFromStream.
 */
public class StringInputStream extends ByteArrayInputStream
{
	public StringInputStream(String text)
	{
		super(text.getBytes(StandardCharsets.UTF_8));
	}
}
