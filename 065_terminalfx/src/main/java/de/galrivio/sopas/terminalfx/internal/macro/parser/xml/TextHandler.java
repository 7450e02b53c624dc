/*
 * Copies the text content of a Telegram element into that element's TelegramContext, so that
 * TelegramHandler can send it when the element ends.
 */
package de.galrivio.sopas.terminalfx.internal.macro.parser.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles the XML text of tags by collecting it in the context.
 */
final class TextHandler implements IXmlPullContextEventHandler
{

	/** {@inheritDoc} */
	@Override
	public boolean canHandleEvent( XmlPullParser parser, Object context ) throws XmlPullParserException
	{
		// Only TEXT events are taken, so tags and other events inside a Telegram element are not
		// handled here.
		return XmlPullUtils.matches( parser, XmlPullParser.TEXT, null );
	}

	/** {@inheritDoc} */
	@Override
	public void handleEvent( XmlPullParser parser, Object context ) throws XmlPullParserException, IOException
	{
		// The context is cast to TelegramContext, so this handler works only under
		// TelegramHandler. A later text event overwrites the earlier text.
		String l_strTelegram = parser.getText();
		((TelegramHandler.TelegramContext)context).setCommand( l_strTelegram );
	}

}
