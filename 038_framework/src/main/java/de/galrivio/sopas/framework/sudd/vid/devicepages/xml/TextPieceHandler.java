/*
 * Turns each TextPiece start tag into a TextPieceInfo and adds it to the current context through
 * ITextPiecesContext. Because it only needs that interface, TextBlockHandler and
 * TextElementHandler can both register it as a child handler. canHandleEvent picks the event and
 * handleEvent reads its attributes.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.TextPieceInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class TextPieceHandler implements IXmlPullContextEventHandler
{
	// non-recursive implementation, concurrent calls for multiple parsers are safe

	@Override
	public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException
	{
		return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, VID.NODE_TEXTPIECE);
	}

	@Override
	public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException
	{
		// Text is required. ActionName is optional and becomes null when absent. Visibility is
		// read from the same tag, so each piece can be shown or hidden on its own.
		String l_text = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_TEXT);
		String l_actionName = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_ACTIONNAMME, null);
		VisibilityConstraints l_visibility = ParseUtil.buildVisibility(parser);
		TextPieceInfo l_textPiece = new TextPieceInfo(l_text, l_actionName, l_visibility);
		((ITextPiecesContext)context).addTextPiece(l_textPiece);
	}

}
