/*
 * Parses a TextElement into a TextElementInfo for its enclosing edit block. prepareContext reads
 * the visibility and grid-bag attributes of the start tag through ParseUtil and keeps them in a
 * new TextElementContext. Nested TextPiece tags are added to that context by the shared
 * TextPieceHandler. finalizeContext combines the pieces with the stored constraints and adds the
 * result to the parent, which must be an EditBlockHandler.EditBlockContext.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.TextElementInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.TextPieceInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextElementHandler extends XmlPullContextTagHandler
{
	private TextPieceHandler m_textPieceHandler = new TextPieceHandler();

	// context
	static class TextElementContext implements ITextPiecesContext
	{
		/**
		 * Collects the pieces in parse order. The two constraint fields are fixed at construction,
		 * because they come from the element's own start tag.
		 */
		private final List<TextPieceInfo> m_textPieces = new ArrayList<TextPieceInfo>();
		private final VisibilityConstraints m_visibility;
		private final GroupGridBagConstraints m_gridBagConstraints;
		TextElementContext(VisibilityConstraints visibility, GroupGridBagConstraints gridBagConstraints)
		{
			m_visibility = visibility;
			m_gridBagConstraints = gridBagConstraints;
		}
		@Override
		public void addTextPiece(TextPieceInfo textPiece)
		{
			m_textPieces.add(textPiece);
		}
		TextElementInfo getTextElement()
		{
			return new TextElementInfo(m_textPieces, m_visibility, m_gridBagConstraints);
		}		
	}
	
	// implementation

	TextElementHandler()
	{
		super(VID.NODE_TEXTELEMENT);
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
		// These attributes can only be read while the parser is still on the TextElement start
		// tag, before nested events move it on; that is why they are taken here and not in
		// finalizeContext.
		VisibilityConstraints l_visibility = ParseUtil.buildVisibility(parser);
		GroupGridBagConstraints l_gridBagConstraints = ParseUtil.buildGridBagConstraints(parser);
		return new TextElementContext(l_visibility, l_gridBagConstraints);
	}

	@Override
	protected void finalizeContext(Object context, Object preparedContext) throws
		XmlPullParserException
	{
		TextElementInfo l_textElement = ((TextElementContext)preparedContext).getTextElement();
		((EditBlockHandler.EditBlockContext)context).addEditBlockElement(l_textElement);
	}	
	
}
