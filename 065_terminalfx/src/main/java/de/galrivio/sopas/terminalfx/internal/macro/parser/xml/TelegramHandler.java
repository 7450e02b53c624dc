/*
 * Turns one Telegram element into macro commands. prepareContext reads the two delay attributes
 * into a new TelegramContext, TextHandler stores the element text in that context, and
 * finalizeContext appends the result to the MacroBuilder passed in as context. The prepared
 * TelegramContext is therefore the state shared between this handler and TextHandler for one
 * element.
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
 * Handles the Telegram tags by collecting their delays and text in a
 * {@link TelegramContext} and appending it to the macro.
 */
final class TelegramHandler extends XmlPullContextTagHandler
{
	private TextHandler m_textHandler = new TextHandler();
	
	/**
	 * @see XmlPullContextTagHandler#XmlPullContextTagHandler(String)
	 */
	TelegramHandler()
	{
		super( MacroUtil.NODE_TELEGRAM );
	}
	
	/** {@inheritDoc} */
	@Override
	protected List<TextHandler> setupHandlers()
	{
		List<TextHandler> l_list = new ArrayList<>();
		l_list.add( m_textHandler );
		return l_list;
	}

	@Override
	protected Object prepareContext( XmlPullParser parser, Object context )
	throws XmlPullParserException, IOException
	{
		String l_strDelayBefore = 
				XmlPullUtils.getOptionalAttribute( parser, MacroUtil.ATTR_DELAY_BEFORE, MacroUtil.DEFAULT_DELAY_BEFORE );
		String l_strDelayAfter = 
				XmlPullUtils.getOptionalAttribute( parser, MacroUtil.ATTR_DELAY_AFTER, MacroUtil.DEFAULT_DELAY_AFTER );

		// Missing attributes fall back to 0 before and 100 after, and non-numeric delay text makes
		// Integer.parseInt throw NumberFormatException.
		return new TelegramContext( Integer.parseInt(l_strDelayBefore), Integer.parseInt(l_strDelayAfter) );
	}

	@Override
	protected void finalizeContext( Object context, Object preparedContext ) throws XmlPullParserException
	{
		((TelegramContext) preparedContext).appendTo( (MacroBuilder) context );
	}
	
	/**
	 * The telegram-context holds the temporary telegram-command and the waiting-times.
	 */
	static class TelegramContext
	{
		private int m_iDelayBefore;
		private int m_iDelayAfter;
		/**
		 * Stays null until text is set, and each setCommand call replaces the earlier value.
		 */
		private String m_strCommand;
		
		TelegramContext( int delayBefore, int delayAfter )
		{
			m_iDelayBefore = delayBefore;
			m_iDelayAfter = delayAfter;
		}
		
		void setCommand( String cmd )
		{
			m_strCommand = cmd;
		}
		
		/**
		 * Appends an optional sleep, the ASCII send and another optional sleep. For example, with
		 * the defaults and the text "abc", this gives send("abc") followed by sleep(100), with no
		 * leading sleep because the delay before is 0. If either delay is negative or no text was
		 * set, nothing is appended.
		 */
		void appendTo( MacroBuilder builder )
		{
			// only add complete commands.
			if ( m_iDelayBefore >= 0 && m_iDelayAfter >= 0 && m_strCommand != null )
			{
				if ( m_iDelayBefore > 0 )
				{
					builder.addSleep( m_iDelayBefore );
				}
				builder.addSendAsciiTelegram( m_strCommand );
				if ( m_iDelayAfter > 0 )
				{
					builder.addSleep( m_iDelayAfter );
				}
			}
		}
		
	}

}
