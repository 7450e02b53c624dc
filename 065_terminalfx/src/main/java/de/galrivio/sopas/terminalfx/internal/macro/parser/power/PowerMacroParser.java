package de.galrivio.sopas.terminalfx.internal.macro.parser.power;

import de.galrivio.sopas.terminalfx.internal.macro.player.commands.IMacroCommand;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.MacroBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses line-based macros: each non-blank line is either a $-command or, in power format only, a
 * telegram.
 */
public class PowerMacroParser 
{
	
	/**
	 * Group 1 is the command letter, group 2 the rest of the line. Callers upper-case the letter,
	 * so $w and $W are the same.
	 */
	public final static Pattern COMMAND_REGEX =
			Pattern.compile("\\$(.)(.*)$");

	// Common exception indicating some error while parsing a macro. 
	private static class PowerParserException extends Exception
	{
		public PowerParserException( String message, Throwable cause )
		{
			super( message, cause );
		}

		public PowerParserException( String message )
		{
			super( message );
		}
	}
	
	private boolean m_powerFormat;
	
	/**
	 * Create a new PowerParser for the "power" format.
	 */
	public PowerMacroParser()
	{
		this( true );
	}

	/**
	 * Create a new PowerParser for the power format (if pwr_format=true) or the service format.
	 * In power format arbitrary telegrams can be send.
	 * In service format only the commands starting with $ (except $A and $X) are processed,
	 * all other lines are ignored.
	 * @param pwr_format whether the power format is used
	 */
	public PowerMacroParser( boolean pwr_format )
	{
		m_powerFormat = pwr_format;
	}
	
	
	public List<IMacroCommand> parseMacro( File file ) throws IOException, PowerParserException
	{
		try ( FileInputStream l_in = new FileInputStream( file ) )
		{
			return parseMacro( l_in );
		}
	}

	public List<IMacroCommand> parseMacro( InputStream in ) throws IOException, PowerParserException
	{
		// No charset is given, so the platform default decodes the file.
		BufferedReader l_reader = new BufferedReader( new InputStreamReader( in ) );
		try
		{
			MacroBuilder l_builder = new MacroBuilder();
			// Lines are handled in order. The first bad line throws and no partial list is
			// returned.
			for ( String l_line = l_reader.readLine(); l_line != null; l_line = l_reader.readLine() )
			{
				parseLine( l_line, l_builder );
			}
	
			return l_builder.toCommandList();
		}
		finally
		{
			l_reader.close();
		}
	}

	/**
	 * Blank and whitespace-only lines are skipped in both formats.
	 */
	void parseLine( String line, MacroBuilder data ) throws PowerParserException
	{
		if ( isEmptyLine( line ) )
		{
			// empty line is ignored
			return;
		}
		
		// Only upper-case $A and $X are telegrams. In service format they are dropped along with
		// every other non-command line.
		if ( line.startsWith( "$" ) && !line.startsWith( "$A" ) && !line.startsWith( "$X" ) )
		{
			parseCommand( line, data );
		}
		else if ( m_powerFormat )
		{
			if ( line.startsWith( "$A" ) )
			{
				// send ASCII telegram
				// remove all leading space between $A and the next char
				String l_telegram = line.replaceAll( "^(\\$A\\s+)", "\\$A" );
				// the $A is removed
				l_telegram = l_telegram.substring( 2 );
				// Decoding happens before the empty check. A bare "$A" throws, while "$A##" sends
				// "#".
				l_telegram = HexConverter.unescape( l_telegram );
				// do not send empty telegrams
				if ( l_telegram.isEmpty() )
				{
					throw new PowerParserException( "No content given!" ); //$NON-NLS-1$
				}
				data.addSendAsciiTelegram( l_telegram );
			}
			else if ( line.startsWith( "$X" ) )
			{
				// send Hex telegram
				String l_telegram = line.replaceAll( "\\s+", "" );
				l_telegram = l_telegram.substring( 2 ); // the $X is removed
				if ( l_telegram.length() % 2 != 0 )
				{
					throw new PowerParserException( "The given hex payload does not match a multiple of 8-Bit. The payload is: " + l_telegram ); //$NON-NLS-1$
				}
				if ( !l_telegram.matches( "[0-9a-fA-F]+" ) )
				{
					throw new PowerParserException( "The given hex payload need to be hex chars. The payload is: " + l_telegram ); //$NON-NLS-1$
				}
				data.addSendHexTelegram( l_telegram );
			}
			else
			{
				// just send telegram as is
				String l_telegram = HexConverter.unescape( line );
				data.addSendAsciiTelegram( l_telegram );
			}
		}
	}

	private void parseCommand( String line, MacroBuilder data ) throws PowerParserException 
	{
		Matcher l_matcher = COMMAND_REGEX.matcher( line );
		// A bare "$" fails here, because the pattern needs one character after it.
		if ( !l_matcher.matches() )
		{
			throw new PowerParserException( "Line is not a command: '" + line + "'" ); //$NON-NLS-1$,  //$NON-NLS-2$
		}

		char l_command = l_matcher.group( 1 ).toUpperCase().charAt( 0 );
		String l_remainder = l_matcher.group( 2 );

		switch ( l_command )
		{
		case 'P':	// pause
			data.addPause();
			break;
		case 'R': // wait for a response
			// $R always waits with a fixed 3000, and any text after it is ignored.
			data.addWaitForResponse( 3000 );
			break;
		case 'W':
			
			try
			{
				// parameter is the sleep time
				long l_delay = Long.parseLong( l_remainder.trim() );
				data.addSleep( l_delay );
			}
			catch ( NumberFormatException e )
			{
				throw new PowerParserException( "Illegal argument for $W: '" + l_remainder + "'", e); //$NON-NLS-1$  //$NON-NLS-2$
			}
				
			break;
		case 'L':   // jump back to the start of the macro
			data.addGotoStart();
			break;
		// $C is accepted but adds nothing to the macro.
		case 'C':
			// ignored
			break;
		default:
			// Lower-case "$a" and "$x" land here as A and X, because parseLine checks only the
			// upper-case forms.
			throw new PowerParserException( "Unknown command: $"+l_command );  //$NON-NLS-1$
		}
	}

	private boolean isEmptyLine( String l_commandStr )
	{
		if (l_commandStr == null || l_commandStr.isEmpty() || l_commandStr.trim().isEmpty())
			return true;
		else return false;
	}
	
	/**
	 * Checks the letter only. A, X and C count as commands, and "$W x" returns true even though
	 * parsing it would throw.
	 */
	public static boolean isCommand( String l_commandStr )
	{
		if ( l_commandStr == null )
		{
			return false;
		}

		Matcher l_matcher = COMMAND_REGEX.matcher( l_commandStr );
		if ( !l_matcher.matches() )
		{
			return false;
		}

		char l_command = l_matcher.group( 1 ).toUpperCase().charAt( 0 );
		switch ( l_command )
		{
			case 'P': // pause
			case 'W':
			case 'R': // wait for response
			case 'L':
			case 'C':
			case 'X':
			case 'A':
				return true;
	
			default:
				return false;
		}
	}
}
