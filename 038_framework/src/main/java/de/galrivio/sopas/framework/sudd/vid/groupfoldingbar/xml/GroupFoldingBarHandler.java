/*
 * Turns one GroupFoldingBar element into a GroupFoldingBarInfo. prepareContext reads the required
 * Name and optional CompactLayout attributes into a GroupFoldingBarContext. Nested XorGroupSet
 * handling then fills that context with FoldableGroupInfos. finalizeContext builds the info object
 * from the collected list and hands it to the outer IGroupFoldingBarsParseContext, so it depends
 * on receiving the object that prepareContext returned. The context also forwards definition
 * lookups outward, so ControlGroupDefinition references deeper in the tree resolve against the
 * outer context.
 */
package de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.FoldableGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.GroupFoldingBarInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class GroupFoldingBarHandler extends XmlPullContextTagHandler {

    /**
     * When CompactLayout is absent the bar uses the non-compact layout, and
     * ControlGroupDefinitionHandler converts referenced definitions to that value.
     */
    private static final boolean GFB_COMPACT_LAYOUT_DEFAULT = false;
    
    public GroupFoldingBarHandler() {
        super(VID.NODE_GROUPFOLDINGBAR);
    }

    @Override
    protected List<XorGroupSetHandler> setupHandlers() {
        return Collections.singletonList(new XorGroupSetHandler());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        String l_name = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_NAME);
        boolean l_compactLayout = XmlPullUtils.getOptionalBooleanAttribute(parser, VID.ATTR_COMPACT_LAYOUT,
        		GFB_COMPACT_LAYOUT_DEFAULT);
        return new GroupFoldingBarContext(l_name, l_compactLayout, (IGroupFoldingBarsParseContext)context);
    }

    @Override
    protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
        // GroupFoldingBarInfo copies the list into an unmodifiable one, so later changes to the
        // context's list do not reach the built info.
        GroupFoldingBarInfo l_groupFoldingBarInfo = ((GroupFoldingBarContext)preparedContext).createGroupFoldingBarInfo();
        ((IGroupFoldingBarsParseContext)context).addGroupFoldingBarInfo(l_groupFoldingBarInfo);
    }

    //------------------------------- GroupFoldingBarContext ---------------------------------------------------

    static class GroupFoldingBarContext {

        private final String m_name;

        /**
         * Filled in document order across all XorGroupSets of this bar, so groups from different
         * sets share one list and are told apart only by their XorGroupSet name.
         */
        private List<FoldableGroupInfo> m_foldableGroupInfos = new ArrayList<FoldableGroupInfo>();

        private IGroupFoldingBarsParseContext m_groupFoldingBarsParseContext;
        private final boolean m_compactLayout;

        public GroupFoldingBarContext(String name,
                                      boolean compactLayout,
                                      IGroupFoldingBarsParseContext groupFoldingBarsParseContext) {
            m_name = name;
            m_compactLayout = compactLayout;
            m_groupFoldingBarsParseContext = groupFoldingBarsParseContext;
        }

        public boolean isCompactLayout() {
            return m_compactLayout;
        }

		public void addFoldableGroupInfo(FoldableGroupInfo foldableGroupInfo) {
            m_foldableGroupInfos.add(foldableGroupInfo);
        }

        public GroupFoldingBarInfo createGroupFoldingBarInfo() {
            return new GroupFoldingBarInfo(m_name, m_foldableGroupInfos);
        }

        /**
         * The lookup is not scoped to this bar; every bar forwards to the same outer context it
         * was created with.
         */
        public ControlGroupInfo getControlGroupInfo(String definitionName) {
            return m_groupFoldingBarsParseContext.getControlGroupInfo(definitionName);
        }
    }
}
