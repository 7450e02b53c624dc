package de.galrivio.sopas.terminalfx.internal.macro.parser.power;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converter for telegrams with additional hex-formatting. Converts a string with
 * embedded hex-codes to a string with normal characters.
 */
public class HexConverter
{
	/** RegEx that matches every hash#-escape */
	private static final String HASH_ESCAPE_REGEX = "\\#[0-9A-F]{2}|\\#\\#";
	/** Pattern that matches every hash#-escape */
	private static final Pattern HASH_ESCAPE_PATTERN = Pattern.compile( HASH_ESCAPE_REGEX, Pattern.CASE_INSENSITIVE );

	/**
	 * Replaces all hash#-escapes from the {@code string} with their represented
	 * character. The hash#-Escape is an escaping technique to store a not
	 * <em>printable/readable</em> character in a string. Replace all occurrence
	 * of <code>#hh</code> by their decoded byte. Where hh is a hex-number.
	 * Special escape for character '#' is ##.
	 * 
	 * @param string
	 *            the String to replace the hash#Escapes in it
	 * @return the unescaped String where the hash#Escapes were replaced
	 */
	public static String unescape( String string )
	{
		// @formatter:off

		StringBuffer l_result = new StringBuffer( string.length() );
		// Case-insensitive, so #0a and #0A decode alike. A '#' followed by neither two hex digits
		// nor another '#' is kept as text, e.g. "#G1".
		Matcher      l_matcher = HASH_ESCAPE_PATTERN.matcher( string );

		while ( l_matcher.find() )
		{
			String l_hashedText = l_matcher.group( 0 );
			// The "##" alternative is tried at the same position, so "##41" yields the text "#41",
			// not a decoded character.
			if ( "##".equals( l_hashedText ) )
			{
				// escaped hash
				l_matcher.appendReplacement( l_result, "#" ); //$NON-NLS-1$
			}
			else
			{
				assert l_hashedText.length() == 3;

				// Two hex digits give 0 to 255, one char per escape; "#41" becomes 'A'.
				int    l_hexValue      = Integer.parseInt( l_hashedText.substring( 1 ), 16 );
				String l_valueAsString = String.valueOf( (char) l_hexValue );
				// Quoting keeps a decoded '$' or '\' from being read as a group reference by
				// appendReplacement.
				l_matcher.appendReplacement( l_result, Matcher.quoteReplacement( l_valueAsString ) );
			}
		}

		l_matcher.appendTail( l_result );

		return l_result.toString();

		// @formatter:on
	}
}
