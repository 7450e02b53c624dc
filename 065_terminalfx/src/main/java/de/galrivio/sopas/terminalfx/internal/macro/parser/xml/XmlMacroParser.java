package de.galrivio.sopas.terminalfx.internal.macro.parser.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextRootHandler;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.IMacroCommand;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.MacroBuilder;
import de.galrivio.sopas.utils.Safely;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XML-macro-parser parses {@code XML}-files. The XML-macros contains loops
 * and plain telegrams with delays.
 */
public class XmlMacroParser extends XmlPullContextRootHandler
{
	/**
	 * Telegram and Loop are both accepted directly under the Macro root.
	 */
	private TelegramHandler m_telegramHandler = new TelegramHandler();
	private LoopHandler m_loopHandler = new LoopHandler();
	
	private String m_strMacroName;
	
	
	/**
	 * Creates a new xml-macro-parser.
	 */
	public XmlMacroParser()
	{
		super( MacroUtil.ROOT_NODE ); // Node-name for the whole xml-macro.
	}
	
	/** {@inheritDoc} */
	@Override
	protected List<? extends IXmlPullContextEventHandler> setupHandlers()
	{
		List<IXmlPullContextEventHandler> l_list = new ArrayList<>();
		l_list.add( m_telegramHandler );
		l_list.add( m_loopHandler );
		return l_list;
	}
	
	/** {@inheritDoc} */
	@Override
	protected Object prepareContext( XmlPullParser parser, Object context )
	throws XmlPullParserException, IOException
	{
		// The root's name attribute is required. Without it the parse fails before any telegram is
		// read.
		m_strMacroName = XmlPullUtils.getRequiredAttribute( parser, MacroUtil.ATTR_NAME );
		return context;
	}

	/**
	 * Takes a XML-file with a macro and parse it into a sequence of macro-commands.
	 * 
	 * @param file the file with the xml-macro
	 * @return a list of commands that are equivalent to the macro in the file
	 * @throws IOException if something is wrong with the XML-file
	 * @throws XmlPullParserException if something is wrong with the XML-file
	 */
	public List<IMacroCommand> parseMacroFile( File file ) throws IOException, XmlPullParserException
	{
		// parseMacro closes the stream, also when parsing fails.
		return parseMacro( new FileInputStream( file ) );
	}
	
	
	/**
	 * Takes a XML-stream with a macro and parse it into a sequence of macro-commands.<br>
	 * <br>
	 * This method closes the passed input-stream after parsing is done.
	 * 
	 * @param in the input-stream which contains the xml-stream
	 * @return a list of commands that are equivalent to the macro in the file
	 * @throws IOException if something is wrong with the XML-file
	 * @throws XmlPullParserException if something is wrong with the XML-stream
	 */
	public List<IMacroCommand> parseMacro( InputStream in ) throws IOException, XmlPullParserException
	{
		try
		{
			// Each call gets a fresh builder, so the parser can be reused. The macro name is
			// overwritten on each call.
			MacroBuilder l_builder = new MacroBuilder();
			parse( in, l_builder );
			return l_builder.toCommandList();
		}
		finally
		{
			Safely.close( in );
		}
	}

	/**
	 * Returns the name of the parsed macro.
	 * The macro name is used to identify the macro in the user interface.
	 * 
	 * @return the name of the parsed macro
	 */
	public String getMacroName()
	{
		// Null until a document with a Macro root has been parsed.
		return m_strMacroName;
	}
	
}
