/*
 * Parses a FoldableGroup element into a FoldableGroupContext that serves as the context for both
 * nested handlers, ControlGroupHandler and ControlGroupDefinitionHandler. The context holds only
 * the optional group name and the enclosing XorGroupSetContext. It forwards the layout flag,
 * definition lookups and finished groups to that XorGroupSetContext. Each control group reported
 * through addControlGroupInfo therefore becomes one FoldableGroupInfo under this group's name.
 */
package de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.ControlGroupHandler;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.IControlGroupParseContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class FoldableGroupHandler extends XmlPullContextTagHandler {

    public FoldableGroupHandler() {
        super(VID.NODE_FOLDABLEGROUP);
    }

    @Override
    protected List<IXmlPullContextEventHandler> setupHandlers() {
        List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
        l_handlers.add(new ControlGroupHandler());
        l_handlers.add(new ControlGroupDefinitionHandler());
        return l_handlers;
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        XorGroupSetHandler.XorGroupSetContext l_xorGroupSetContext = (XorGroupSetHandler.XorGroupSetContext)context;
        // The name may be absent; a null name never equals the set's ExpandInitially value, so
        // such a group starts collapsed.
        String l_name = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_NAME, null);
        return new FoldableGroupContext(l_name, l_xorGroupSetContext);
    }

    //------------------------  FoldableGroupContext  -------------------------------------

    static class FoldableGroupContext implements IControlGroupParseContext {

        private final String                  m_name;
        /**
         * The cast in prepareContext means a FoldableGroup must sit directly inside an
         * XorGroupSet; any other parent context fails with a ClassCastException.
         */
        private final XorGroupSetHandler.XorGroupSetContext m_xorGroupSetContext;

        public FoldableGroupContext(String name, XorGroupSetHandler.XorGroupSetContext xorGroupSetContext) {
            m_name = name;
            m_xorGroupSetContext = xorGroupSetContext;
        }

        @Override
        public boolean isCompactLayout() {
            return m_xorGroupSetContext.isCompactLayout();
        }

        @Override
        public void addControlGroupInfo(ControlGroupInfo controlGroupInfo) {
            // If one FoldableGroup contains several control groups, each call adds a separate
            // FoldableGroupInfo with the same name.
            m_xorGroupSetContext.addFoldableGroup(m_name, controlGroupInfo);
        }

        public ControlGroupInfo getControlGroupInfo(String definitionName) {
            return m_xorGroupSetContext.getControlGroupInfo(definitionName);
        }

    }

}
