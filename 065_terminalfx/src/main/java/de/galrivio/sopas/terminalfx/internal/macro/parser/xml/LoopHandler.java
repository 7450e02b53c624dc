/*
 * Turns a Loop element into a begin-loop and an end-loop entry in the shared MacroBuilder, with
 * the Telegram elements inside it handled by its own TelegramHandler in between. prepareContext
 * reads the required repeat count and opens the loop. finalizeContext closes it, so telegrams
 * appended while the loop is open end up inside it.
 */
package de.galrivio.sopas.terminalfx.internal.macro.parser.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.MacroBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles the xml loop-tags by delegating to other handlers for the contents of the loops.
 */
final class LoopHandler extends XmlPullContextTagHandler
{
	/**
	 * @see XmlPullContextTagHandler#XmlPullContextTagHandler(String)
	 */
	LoopHandler()
	{
		super( MacroUtil.NODE_LOOP );
	}
	
	private TelegramHandler m_telegramHandler = new TelegramHandler();
	
	
	/** {@inheritDoc} */
	@Override
	protected List<TelegramHandler> setupHandlers()
	{
		List<TelegramHandler> l_list = new ArrayList<>();
		l_list.add( m_telegramHandler );
		return l_list;
	}
	
	/** {@inheritDoc} */
	@Override
	protected Object prepareContext( XmlPullParser parser, Object context )
	throws XmlPullParserException, IOException
	{
		// The repeat attribute is required, and Integer.parseInt throws NumberFormatException on
		// text such as "3x".
		String l_strRepeat = XmlPullUtils.getRequiredAttribute( parser, MacroUtil.ATTR_REPEAT );
		
		((MacroBuilder) context).addBeginLoop( Integer.parseInt(l_strRepeat));

		// Passing the builder on unchanged lets nested handlers cast their context to
		// MacroBuilder.
		return context;
	}

	/** {@inheritDoc} */
	@Override
	protected void finalizeContext( Object context, Object preparedContext ) throws XmlPullParserException
	{
		((MacroBuilder)context).addEndLoop();
	}
}
