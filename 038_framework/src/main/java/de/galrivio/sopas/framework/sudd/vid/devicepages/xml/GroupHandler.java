/*
 * Parses one Group element of a device page into a GroupInfo and adds it to the enclosing device
 * page context. prepareContext reads the Group's attributes, plus the page name and compact-layout
 * flag of the surrounding DevicePageContext, into a mutable GroupContext. The EditBlock, TextBlock
 * and GroupInfo child handlers listed by setupHandlers then fill that context. Text blocks go to a
 * top or a bottom list depending on whether an EditBlock has arrived yet, which keeps their place
 * around the edit block. finalizeContext assembles the result and hands it to the parent context.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.EditBlockInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.GroupInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.GroupInfoInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.IEditBlockElement;
import de.galrivio.sopas.framework.sudd.vid.devicepages.IGroupElement;
import de.galrivio.sopas.framework.sudd.vid.devicepages.TextBlockInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class GroupHandler extends XmlPullContextTagHandler {
	/**
	 * Child handlers are created once per GroupHandler, and each setupHandlers call returns these
	 * same instances.
	 */
	private final EditBlockHandler m_editBlockHandler = new EditBlockHandler();
	private final TextBlockHandler m_textBlockHandler = new TextBlockHandler();
	private final GroupInfoHandler m_groupInfoHandler = new GroupInfoHandler();
	
	/**
	 * Collects a Group's attributes and children while it is parsed. The attribute fields are
	 * fixed at construction, while the edit block, the group info and both text-block lists fill
	 * in as children arrive.
	 */
	static class GroupContext implements IContextWithTextBlocks {
		private static final Logger LOG = Logger.getLogger(GroupContext.class.getName());
		
		private final String m_name;
		private final String m_pageName;
		private final String m_caption;
		private final VisibilityConstraints m_visibility;
		private final String m_resourceSet;
		private final GroupGridBagConstraints m_gridBagConstraints;
		private final String m_layout;
		private final List<TextBlockInfo> m_topTextBlocks;
		private final List<TextBlockInfo> m_bottomTextBlocks;
		private final boolean m_compactLayout;
		private final boolean m_alignAllControls;
		private final String m_labelVariable;
		
		/**
		 * Null until the first EditBlock arrives; once it is set, every later text block is routed
		 * to the bottom list.
		 */
		private EditBlockInfo m_editBlock;
		/**
		 * Stays null when the Group has no GroupInfo child, and is passed on to GroupInfo
		 * unchanged.
		 */
		private GroupInfoInfo m_groupInfo;

		GroupContext(String name, String pageName, String caption,
				VisibilityConstraints visibility, String resourceSet,
				GroupGridBagConstraints gridBagConstraints, String layout, boolean compactLayout,
				boolean alignAllControls, String labelVariable) {
			super();
			m_name = name;
			m_pageName = pageName;
			m_caption = caption;
			m_visibility = visibility;
			m_resourceSet = resourceSet;
			m_gridBagConstraints = gridBagConstraints;
			m_layout = layout;
			m_compactLayout = compactLayout;
			m_alignAllControls = alignAllControls;
			m_labelVariable = labelVariable;
			m_topTextBlocks = new ArrayList<TextBlockInfo>();
			m_bottomTextBlocks = new ArrayList<TextBlockInfo>();
		}

		/**
		 * A second EditBlock is not rejected: it is logged as SEVERE and merged into a new
		 * EditBlockInfo, with the existing elements first. For example, blocks with elements A,B
		 * and then C become one block A,B,C.
		 */
		void addEditBlock(EditBlockInfo editBlockInfo) throws XmlPullParserException {
			if (m_editBlock != null) {
				LOG.log(Level.SEVERE, "sUUD error: multiple EditBlocks in Group " +
							m_name + ". Merging into one.");
				List<IEditBlockElement> l_all = new ArrayList<IEditBlockElement>();
				Collections.addAll(l_all, m_editBlock.getElementInfos());
				Collections.addAll(l_all, editBlockInfo.getElementInfos());
				m_editBlock = new EditBlockInfo(l_all); 
			}
			else {
				m_editBlock = editBlockInfo;
			}
		}
		
		@Override
		public void addTextBlock(TextBlockInfo textBlockInfo) throws XmlPullParserException {
			// Example: TextBlock T1, EditBlock E, TextBlock T2 gives top [T1] and bottom [T2]. A
			// text block that sits between two EditBlocks lands in the bottom list, so it ends up
			// after the merged block.
			if (m_editBlock == null) {
				m_topTextBlocks.add(textBlockInfo);
			}
			else {
				m_bottomTextBlocks.add(textBlockInfo);
			}
		}
		
		void setGroupInfo(GroupInfoInfo groupInfoInfo) {
			m_groupInfo = groupInfoInfo;
		}
		
		GroupInfo getGroupInfo() {
			// Elements are ordered as top text blocks, then the edit block, then bottom text
			// blocks, which reproduces the document order around the single edit block.
			List<IGroupElement> l_groupElements = new ArrayList<IGroupElement>();
			l_groupElements.addAll(m_topTextBlocks);
			l_groupElements.add(m_editBlock);
			l_groupElements.addAll(m_bottomTextBlocks);
			return new GroupInfo(m_name, m_pageName, m_caption, m_visibility, m_resourceSet,
					m_gridBagConstraints, m_layout, isAlignAllControls(), m_labelVariable,
					l_groupElements, m_groupInfo);
		}
		
		/**
		 * @return the layout
		 */
		public String getLayout() {
			return m_layout;
		}

		/**
		 * @return the compactLayout
		 */
		public boolean isCompactLayout() {
			return m_compactLayout;
		}

		/**
		 * @return the alignAllControls
		 */
		public boolean isAlignAllControls() {
			return m_alignAllControls;
		}
	}
	
	GroupHandler() {
		super("Group");
	}

	@Override
	protected List<XmlPullContextTagHandler> setupHandlers() {
		List<XmlPullContextTagHandler> l_handlers = new ArrayList<XmlPullContextTagHandler>();
		l_handlers.add(m_editBlockHandler);
		l_handlers.add(m_textBlockHandler);
		l_handlers.add(m_groupInfoHandler);
		return l_handlers;
	}

	/**
	 * Only Name is read as a required attribute. The other attributes default to null, or to false
	 * for AlignAllControls. Visibility and grid bag values are built by ParseUtil. The context
	 * argument is cast to DevicePageContext, so a Group nested in any other context fails with a
	 * ClassCastException.
	 */
	@Override
	@SuppressWarnings("boxing")
	protected Object prepareContext(XmlPullParser parser, Object context)
			throws XmlPullParserException, IOException {
		String l_name = XmlPullUtils.getRequiredAttribute(parser, "Name");
		String l_pageName = ((DevicePageHandler.DevicePageContext)context).getPageName();
		String l_caption = XmlPullUtils.getOptionalAttribute(parser, "Caption", null);
		String l_labelVariable = XmlPullUtils.getOptionalAttribute(parser, "LabelVariable", null);
		VisibilityConstraints l_visibility = ParseUtil.buildVisibility(parser);
		String l_resourceSet = XmlPullUtils.getOptionalAttribute(parser, "Resources", null);
		GroupGridBagConstraints l_gridBagConstraints = ParseUtil.buildGridBagConstraints(parser);
		String l_layout = XmlPullUtils.getOptionalAttribute(parser, "Layout", null);
		boolean l_alignAllControls = XmlPullUtils.getOptionalBooleanAttribute(parser, "AlignAllControls", false);
		// Compact layout is taken from the page, not from the Group tag.
		boolean l_compactLayout = ((DevicePageHandler.DevicePageContext)context).isCompactLayout();
		return new GroupContext(l_name, l_pageName, l_caption, l_visibility, l_resourceSet,
				l_gridBagConstraints, l_layout, l_compactLayout, l_alignAllControls, l_labelVariable);
	}

	/**
	 * getGroupInfo reads the text-block lists and the edit block as they stand at this call, and
	 * copies them into a new element list.
	 */
	@Override
	protected void finalizeContext(Object context, Object preparedContext)
			throws XmlPullParserException {
		GroupInfo l_groupInfo = ((GroupContext)preparedContext).getGroupInfo();
		((DevicePageHandler.DevicePageContext)context).addGroupInfo(l_groupInfo);
	}
	
}
