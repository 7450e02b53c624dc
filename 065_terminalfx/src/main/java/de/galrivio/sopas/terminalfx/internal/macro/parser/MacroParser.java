package de.galrivio.sopas.terminalfx.internal.macro.parser;

import de.galrivio.sopas.terminalfx.internal.macro.parser.power.PowerMacroParser;
import de.galrivio.sopas.terminalfx.internal.macro.parser.xml.XmlMacroParser;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.IMacroCommand;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The parser parse a command list from a file. The file is parsed according to
 * their the file-extension.<br>
 * <br>
 * Supported formats are: <li>{@link PowerMacroParser},<li>
 * {@link XmlMacroParser}.
 */
public class MacroParser
{
	private static final Logger LOG = Logger.getLogger(MacroParser.class.getName());

	/**
	 * Null before the first parse. The .mac branch sets it before parsing, so it changes even when
	 * that parse fails; the XML branch sets it only after success.
	 */
	private String m_macroName;

	/**
	 * Parses a macro-file to a list of {@link IMacroCommand}s. The format of
	 * the macro is determined by the file-extension of the parsed file.
	 * 
	 * @param macroFile
	 *            the file with the macro to parse
	 * @return a list of commands to execute
	 * @throws IOException
	 *             if an I/O-error occurs while parsing the macro from a file
	 * @throws Exception
	 *             if the file-extension is unknown or the macro could not be
	 *             parsed
	 */
	public List<IMacroCommand> parse( File macroFile ) throws IOException, Exception
	{
		// determineFormat throws on an unknown extension, so the default branch is reached only if
		// a format is added without a case here.
		MacroFormat l_format = determineFormat( macroFile );
		
		switch ( l_format )
		{
		case XML:
			XmlMacroParser l_xmlMacroParser = new XmlMacroParser();
			List<IMacroCommand> l_result = l_xmlMacroParser.parseMacroFile( macroFile );
			// The XML name is read from the root element during parsing, so it can only be fetched
			// after parseMacroFile returns.
			m_macroName = l_xmlMacroParser.getMacroName();
			return l_result;
			
		case MACRO:
			// set the macro name
			m_macroName = macroFile.getName();
			// Service format: only $-commands other than $A and $X take effect; all other lines
			// are skipped.
			return new PowerMacroParser( false ).parseMacro( macroFile );
			
		default:
			LOG.log( Level.SEVERE, "Unsupported macro format: " + l_format );
			throw new RuntimeException( "Unsupported macro format." );
		}
	}

	/**
	 * The name is lower-cased first, so "RUN.MAC" counts as .mac. The .mac test comes before the
	 * .xml test.
	 */
	private MacroFormat determineFormat( File macroFile ) throws Exception
	{
		String l_lowerCaseName = macroFile.getName().toLowerCase();
		if ( l_lowerCaseName.endsWith( ".mac" ) ) //$NON-NLS-1$
			return MacroFormat.MACRO;
		
		if ( l_lowerCaseName.endsWith( ".xml" ) ) //$NON-NLS-1$
			return MacroFormat.XML;

		LOG.log( Level.WARNING, "Macro file has an unknown file extension: " + macroFile );
		throw new Exception();
	}

	/**
	 * Get the name of the parsed macro. This name was chosen from a macro file
	 * header, or was generated from the file name. It should be displayed in
	 * the user interface to identify the macro.
	 * 
	 * @return the macro name
	 */
	public String getMacroName()
	{
		return m_macroName;
	}
}
