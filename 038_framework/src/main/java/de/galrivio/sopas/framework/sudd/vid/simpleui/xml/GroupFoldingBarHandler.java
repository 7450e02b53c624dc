/*
 * Reads the group folding bar name from a GroupFoldingBar start tag into the SimpleUIContext
 * prepared by SimpleUIHandler, and rejects a second such tag within the same SimpleUI node.
 */
package de.galrivio.sopas.framework.sudd.vid.simpleui.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The tag handler for {@link VID#NODE_GROUPFOLDINGBAR}.
 * <p>
 * <code>
 * &lt;GroupFoldingBar GroupFoldingBarName="DeviceName" /&gt;
 * </code>
 * </p>
 */
class GroupFoldingBarHandler implements IXmlPullContextEventHandler {
    /**
     * {@inheritDoc}
     */
    public boolean canHandleEvent(
        final XmlPullParser parser, final Object context) throws XmlPullParserException {
        return XmlPullUtils.matchesStartTag(parser, VID.NODE_GROUPFOLDINGBAR);
    }

    /**
     * {@inheritDoc}
     */
    public void handleEvent(final XmlPullParser parser, final Object context)
        throws XmlPullParserException, IOException {
        String l_groupFoldingBarName =
                XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_GROUPFOLDINGBARNAME);

        SimpleUIHandler.SimpleUIContext l_simpleUIContext = (SimpleUIHandler.SimpleUIContext) context;
        // The name stays null until the first tag sets it, so a second tag is caught here; because
        // the required attribute is read first, a tag missing its name fails on that read instead,
        // and a node with no such tag leaves the name null in the result.
        if (l_simpleUIContext.hasGroupFoldingBarName()) {
            throw new XmlPullParserException("GroupFoldingBar must be defined only once!",
                                             parser, null);
        }
        l_simpleUIContext.setGroupFoldingBarName(l_groupFoldingBarName);
    }
}
