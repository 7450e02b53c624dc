package de.galrivio.sopas.scl.talrevia.transportlayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input: XML description file URL
 * 
 * Output: Interpreted result.
 * 
 * Supported URLs: HTTP, file, register address.
 * http://127.0.0.1:654/TL20/sick.tvp.psk.taktorneu.zip?SchemaVersion=1.0.0 
 * file:///C:/Some/Folder/More/folders/5xx.xml?SchemaVersion=1.0.0
 * Local:5xx.xml;123123123;123
 * 
 */
public class DescriptionUrlParser {
	
	public static class InvalidDescriptionUrlException extends RuntimeException {
		public InvalidDescriptionUrlException( String message ) { super( message ); }
	}
	
	/**
	 * Builds the chain of responsibility: file, http, register, and the invalid parser as end of chain.
	 */
	public static IUrlParser defaulParser() {
		// The chain is built from its end. parse tries FileSysParser first, then HttpParser, then
		// RegisterParser, and finally InvalidParser, which hands the URL to acceptInvalidUrl.
		IUrlParser i = new InvalidParser();
		i = new RegisterParser(i);
		i = new HttpParser(i);
		i = new FileSysParser(i);
		return i;
	}
	
	/**
	 * Called back by the parsers with the interpreted parts of the URL.
	 */
	public interface IUrlVisitor {
		String acceptInvalidUrl( String invalidUrl );
		String acceptRegisterUrl( String filename, boolean isCompressed, long address, int length, Version version );
		String acceptWebUrl( String urlMinusSchemaVersion, boolean isCompressed, Version version );
		String acceptFileSystemUrl( String filePath, boolean isCompressed, Version version );
	}

	public interface IUrlParser {
		String parse( String url, IUrlVisitor visitor );
	}

	private static abstract class RegExParser implements IUrlParser 
	{
		protected static final String CASE_INSENSITIVE = "(?i)";
		protected static final String DOT = "\\.";
		protected static final String EXTENSION = "(xml|zip)";
		protected static final String HEX = "([a-fA-F0-9]+)";
		protected static final String DIGITS = "(\\d+)";
		/**
		 * Matches e.g. "?SchemaVersion=1.0.0", with one group for each of the three numbers.
		 */
		protected static final String SCHEMA_VER = "\\?SchemaVersion=" + DIGITS + DOT + DIGITS + DOT + DIGITS;  
		protected static final String OPT_SCHEMA_VER = "(" + SCHEMA_VER + ")?";  
		protected static final Version DEFAULT_VERSION = Version.version( 1, 0 ,0 );
		protected static final Pattern SCHEMA_VER_PAT = Pattern.compile( SCHEMA_VER );
		private final Pattern m_completePattern;
		private final IUrlParser m_nextParser;
		
		protected RegExParser( IUrlParser nextParser, String completeRegEx ) {
			m_nextParser = nextParser;
			m_completePattern = Pattern.compile( completeRegEx );
		}
		
		// -- To be overridden
		
		protected abstract String onMatch( IUrlVisitor visitor, Matcher m, Version v );
		
		// -- IUrlParser
		
		/**
		 * Applies template pattern to call hook on match. No match leads to call of the next parser. 
		 */
		public final String parse(String url, IUrlVisitor visitor) {
			Matcher m = m_completePattern.matcher( url );
			// The patterns are anchored with ^ and $, so find only succeeds when the whole URL
			// matches. The version is searched for separately over the whole URL.
			if ( m.find() ) return onMatch( visitor, m, version( url ) );
			else return m_nextParser.parse( url, visitor );
		}
		
		// -- protected
		
		protected boolean isCompressed( String extension ) {
			return "zip".equalsIgnoreCase( extension );
		}
		
		// -- private
		
		private Version version( String url ) {
			Matcher m = SCHEMA_VER_PAT.matcher( url );
			if ( m.find() ) {
				// A digit run beyond int range makes parseInt throw NumberFormatException.
				int l_major = Integer.parseInt( m.group( 1 ) );
				int l_minor = Integer.parseInt( m.group( 2 ) );
				int l_subMinor = Integer.parseInt( m.group( 3 ) );
				return Version.version( l_major, l_minor, l_subMinor );
			}
			// Without a SchemaVersion suffix, 1.0.0 is assumed.
			return DEFAULT_VERSION;
		}
	}
	
	/**
	 * Registry URL regular expression.
	 *
	 */
	private static class RegisterParser extends RegExParser {
		
		RegisterParser( IUrlParser nextParser ) { 
			// This is the only case-insensitive pattern in the chain, so "Local:" and "LOCAL:"
			// match here.
			super( nextParser, 
					   CASE_INSENSITIVE
					+ "^local:(///)?" // three slashes, or local drive (meaning there is a : at index 1)
					+ "(" // group 2
					+ 	".+" + DOT + EXTENSION // filename & extension // group 3
					+ ")"
					+ ";"
					+ HEX // address // group 4 
					+ ";"
					+ HEX // size (hex notation) // group 5
					+ OPT_SCHEMA_VER
					+ "$"
					);
		}

		protected final String onMatch( IUrlVisitor visitor, Matcher m, Version v ) {
			String l_completeName = m.group( 2 );
			String l_extension = m.group( 3 );
			// Address and size are hex without a prefix. Example: "10000" gives 65536 and "1F4"
			// gives 500.
			long l_address = hexLong( m.group( 4 ) );
			int l_length = (int) hexLong( m.group( 5 ) );
			return visitor.acceptRegisterUrl( l_completeName, isCompressed( l_extension ), l_address, l_length, v );
		}
		
		// -- private
		
		private long hexLong( String group ) { return Long.parseLong( group, 16 ); }
	}
	
	/**
	 * Http URL regular expression.
	 *
	 */
	private static class HttpParser extends RegExParser {
		
		HttpParser( IUrlParser nextParser ) { 
			super( 
					nextParser, 
				    	"^"
					  + "(http://.+" + DOT + EXTENSION + ")" // full path & ref // group 1
					  + OPT_SCHEMA_VER
					  + "$" );
		}
	
		protected final String onMatch( IUrlVisitor visitor, Matcher m, Version v ) {
			String l_completeName = m.group( 1 );
			String l_extension = m.group( 2 );
			return visitor.acceptWebUrl( l_completeName, isCompressed( l_extension ), v );
		}
	}
	
	/**
	 * Ends the party. Used as the "end of chain".
	 * 
	 *
	 */
	private static class InvalidParser implements IUrlParser {
		public String parse(String url, IUrlVisitor visitor) { return visitor.acceptInvalidUrl( url ); }
	}
	
	/**
	 * Regular expression on file: URLs.
	 */	
	private static class FileSysParser extends RegExParser {
		
		FileSysParser( IUrlParser nextParser ) { 
			// Groups are numbered as in RegisterParser: 1 is the optional slashes, 2 the path, 3
			// the extension.
			super( nextParser, 
					   "^file:" // three slashes, or local drive (meaning there is a : at index 1) // group 1 
					 + "(///)?"
					 + "(" // group 2
					 + 	".+" + DOT + EXTENSION // group 3
					 + ")"
					 + OPT_SCHEMA_VER
					 + "$"
					);
		}

		protected final String onMatch( IUrlVisitor visitor, Matcher m, Version v  ) {
			String l_filePath = m.group( 2 );
			String l_extension = m.group( 3 );
			
			// Decodes percent escapes, e.g. "%20" becomes a space. URLDecoder also turns '+' into
			// a space.
			try { l_filePath = URLDecoder.decode( l_filePath, "UTF-8" ); } 
			catch (UnsupportedEncodingException e) { throw new RuntimeException( e ); }
			
			// This runs after decoding, so an escaped slash is converted too.
			l_filePath = l_filePath.replace( "/", File.separator );
			l_filePath = replaceWindowsDiskDriveNotation( l_filePath );
			
			return visitor.acceptFileSystemUrl( l_filePath, isCompressed( l_extension ), v );
		}
		
		// -- private
		
		private String replaceWindowsDiskDriveNotation( String filePath ) {
			// This replaces every ':' and '|' in the path, not just one after a drive letter.
			return filePath
					.replace( ":", ":\\" )
					.replace( "|", ":\\" );
		}
	}
}
