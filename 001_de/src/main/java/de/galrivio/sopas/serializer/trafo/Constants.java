/*
 * Shares the protocol charsets as constants; the class cannot be instantiated, and DEFAULT_CHARSET
 * is the very object ISO_8859_15, so either compares equal.
 */
package de.galrivio.sopas.serializer.trafo;

import java.nio.charset.Charset;

/**
 * Character sets used for string values of the device protocols.
 */
public final class Constants {

	public static final Charset ISO_8859_15 = Charset.forName("ISO-8859-15");

	public static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Used where a string type names no encoding; the same as the default of the string type.
	 */
	public static final Charset DEFAULT_CHARSET = ISO_8859_15;

	private Constants() {
	}
}
