/*
 * Parses an XorGroupSet element inside a GroupFoldingBar into an XorGroupSetContext, which is the
 * context for the nested FoldableGroups. The context keeps the set's optional name and optional
 * ExpandInitially value and forwards layout and lookup calls to the GroupFoldingBarContext. Each
 * control group reported from a FoldableGroup is wrapped in a FoldableGroupInfo tagged with the
 * set name. It is marked expanded only when its group name equals ExpandInitially, and then
 * appended to the bar's shared list.
 */
package de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.FoldableGroupInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class XorGroupSetHandler extends XmlPullContextTagHandler {

    public XorGroupSetHandler() {
        super(VID.NODE_XORGROUPSET);
    }

    @Override
    protected List<FoldableGroupHandler> setupHandlers() {
        return Collections.singletonList(new FoldableGroupHandler());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {

        // An absent Name leaves the set name null in every FoldableGroupInfo of this set.
        String l_xorGroupSetName = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_NAME, null);
        String l_expandInitially = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_EXPANDINITIALLY, null);

        // This cast requires the XorGroupSet to be nested directly in a GroupFoldingBar; any other
        // parent context fails with a ClassCastException.
        GroupFoldingBarHandler.GroupFoldingBarContext l_groupFoldingBarContext = (GroupFoldingBarHandler.GroupFoldingBarContext)context;

        return new XorGroupSetContext(l_xorGroupSetName, l_expandInitially, l_groupFoldingBarContext);
    }

    //------------------------------- XorGroupSetContext ---------------------------------------------------

    static class XorGroupSetContext {

        private final GroupFoldingBarHandler.GroupFoldingBarContext m_groupFoldingBarContext;

        private final String m_xorGroupSetName;
        private final String m_expandInitially;

        XorGroupSetContext(String xorGroupSetName,
                           String expandInitially,
                           GroupFoldingBarHandler.GroupFoldingBarContext groupFoldingBarContext) {

            m_groupFoldingBarContext = groupFoldingBarContext;
            m_xorGroupSetName = xorGroupSetName;
            m_expandInitially = expandInitially;
        }

		boolean isCompactLayout() {
            return m_groupFoldingBarContext.isCompactLayout();
        }

        void addFoldableGroup(String name, ControlGroupInfo controlGroupInfo) {
            // Example: with ExpandInitially="Network", a group named "Network" gets
            // collapsed=false, while "Display" and an unnamed group get collapsed=true. Without
            // the attribute every group starts collapsed. Groups that share the expanded name are
            // all expanded.
            boolean l_collapsed = !isExpandedPageName(name);
            FoldableGroupInfo l_foldableGroupInfo =
                new FoldableGroupInfo(name, l_collapsed, controlGroupInfo, m_xorGroupSetName);
            m_groupFoldingBarContext.addFoldableGroupInfo(l_foldableGroupInfo);
        }

        boolean isExpandedPageName(String name) {
            if (m_expandInitially != null && m_expandInitially.equals(name)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Passes through the bar context to the outer parse context.
         */
        ControlGroupInfo getControlGroupInfo(String definitionName) {
            return m_groupFoldingBarContext.getControlGroupInfo(definitionName);
        }
    }
}
