/*
 * Parses a GroupInfo element, which holds either one GroupImage or any number of TextBlocks, never
 * both. prepareContext starts an empty GroupInfoContext, and the nested GroupImageHandler and the
 * TextBlockHandler fill it. finalizeContext then turns it into a GroupInfoInfo and stores it in
 * the enclosing GroupHandler.GroupContext. Whichever kind of child comes first decides the mode,
 * and the other kind then throws an XmlPullParserException.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.GroupImageInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.GroupInfoInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.TextBlockInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class GroupInfoHandler extends XmlPullContextTagHandler {

	private final GroupImageHandler m_groupImageHandler = new GroupImageHandler();
	private final TextBlockHandler m_textBlockHandler = new TextBlockHandler();

	static class GroupInfoContext implements IContextWithTextBlocks {

		private final List<TextBlockInfo> m_textBlockInfos = new ArrayList<TextBlockInfo>();
		private GroupImageInfo m_groupImageInfo;

		void setGroupImage(GroupImageInfo groupImageInfo) throws XmlPullParserException {
			if (!m_textBlockInfos.isEmpty()) {
				throw new XmlPullParserException("GroupInfo can only contain one: GroupImage or TextBlocks.");
			}
			m_groupImageInfo = groupImageInfo;
		}

		@Override
		public void addTextBlock(TextBlockInfo textBlockInfo) throws XmlPullParserException {
			if (m_groupImageInfo != null) {
				throw new XmlPullParserException("GroupInfo can only contain one: GroupImage or TextBlocks.");
			}
			m_textBlockInfos.add(textBlockInfo);
		}

		/**
		 * When the element had neither an image nor text blocks, the else branch runs and the
		 * GroupInfoInfo receives an empty list.
		 */
		GroupInfoInfo getGroupInfo() {
			if (m_groupImageInfo != null) {
				// We have an image => return GroupInfoInfo for that image
				return new GroupInfoInfo(m_groupImageInfo);
			} else {
				// No image => so we must have had TextBlocks => return GroupInfoInfo for those text blocks
				return new GroupInfoInfo(m_textBlockInfos);
			}
		}
	}
	
	/**
	 * Handles the GroupImage start tag and reads its required Image attribute. The context is cast
	 * to GroupInfoContext, so the tag is only accepted inside a GroupInfo.
	 */
	static class GroupImageHandler implements IXmlPullContextEventHandler {

		@Override
		public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
			return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, "GroupImage");
		}

		@Override
		public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {

			String imageName = XmlPullUtils.getRequiredAttribute(parser, "Image");

			GroupImageInfo groupImageInfo = new GroupImageInfo(imageName);

			((GroupInfoContext)context).setGroupImage(groupImageInfo);
		}
	}
	
	GroupInfoHandler() {
		super("GroupInfo");
	}

	/**
	 * Puts an event handler and a tag handler in one list. A new list is built on each call,
	 * holding the same two instances.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected List<IXmlPullContextEventHandler> setupHandlers() {
		List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
		l_handlers.add(m_groupImageHandler);
		// the text block handler is a tag handler, so it is added through the raw list
		((List) l_handlers).add(m_textBlockHandler);
		return l_handlers;
	}

	@Override
	protected Object prepareContext(XmlPullParser parser, Object context)
			throws XmlPullParserException, IOException {
		return new GroupInfoContext();
	}

	/**
	 * setGroupInfo assigns plainly, so a later GroupInfo element in the same Group replaces an
	 * earlier one.
	 */
	@Override
	protected void finalizeContext(Object context, Object preparedContext)
			throws XmlPullParserException {
		GroupInfoInfo l_groupInfoInfo = ((GroupInfoContext)preparedContext).getGroupInfo();
		((GroupHandler.GroupContext)context).setGroupInfo(l_groupInfoInfo);
	}
	
}
