/*
 * Holds the default value, maximum length, fixed-length flag and encoding of a string node exactly
 * as given to the constructor; getCharset supplies a fallback when no encoding was given.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAStringAttributes;

import java.nio.charset.Charset;

/**
 * Default Implementation of IDAStringAttributes.
 * 
 */
public final class DAStringAttributes implements IDAStringAttributes
{
	private final String m_defaultValue;
	private final int m_maxLength;
	private final boolean m_fixedLength;
	private Charset m_encoding;


	/**
	 * Constructor
	 */
	public DAStringAttributes(final String defaultValue, final int maxLength, final boolean isFixedLength, final Charset encoding)
	{
		m_defaultValue = defaultValue;
		m_maxLength = maxLength;
		m_fixedLength = isFixedLength;
		m_encoding = encoding;
	}


	public String getDefaultValue()
	{
		return m_defaultValue;
	}


	public int getMaxLength()
	{
		return m_maxLength;
	}


	public boolean isFixedLength()
	{
		return m_fixedLength;
	}
	
	
	/**
	 * @return the encoding, ISO-8859-15 if none was given
	 */
	public Charset getCharset()
	{
		// The fallback is not stored, so each call on an instance built with a null encoding looks
		// up and returns ISO-8859-15 again.
		if (m_encoding == null)
		{
			return Charset.forName("ISO-8859-15");
		}
		return m_encoding;
	}


}
