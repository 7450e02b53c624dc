/*
 * Parses a TextBlock element into a TextBlockInfo. prepareContext creates a fresh TextBlockContext
 * for each block. The single nested TextPieceHandler appends a TextPieceInfo to that context for
 * every TextPiece start tag it accepts. finalizeContext then builds the block from the collected
 * pieces and passes it to the enclosing context, which must implement IContextWithTextBlocks.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.TextBlockInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.TextPieceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class TextBlockHandler extends XmlPullContextTagHandler
{
	// non-recursive implementation, concurrent calls for multiple parsers are safe
	
	private final TextPieceHandler m_textPieceHandler = new TextPieceHandler();

	// context
	static class TextBlockContext implements ITextPiecesContext
	{
		/**
		 * Pieces are kept in the order the nested handler reports them.
		 */
		List<TextPieceInfo> m_textPieces = new ArrayList<TextPieceInfo>();
		@Override
		public void addTextPiece(TextPieceInfo textPiece)
		{
			m_textPieces.add(textPiece);
		}
		TextBlockInfo getTextBlockInfo()
		{
			return new TextBlockInfo(m_textPieces);
		}
	}
	
	// implementation
	
	TextBlockHandler()
	{
		super(VID.NODE_TEXTBLOCK);
	}		
	
	@Override
	protected List<TextPieceHandler> setupHandlers()
	{
		return Collections.singletonList(m_textPieceHandler);
	}	
	
	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws
		XmlPullParserException, IOException
	{
		return new TextBlockContext();
	}

	@Override
	protected void finalizeContext(Object context, Object preparedContext) throws
		XmlPullParserException
	{
		// The enclosing context is cast without a check, so a TextBlock met under a parent of any
		// other type fails with a ClassCastException.
		TextBlockInfo l_textBlock = ((TextBlockContext)preparedContext).getTextBlockInfo();
		((IContextWithTextBlocks)context).addTextBlock(l_textBlock);
	}	
	
}
