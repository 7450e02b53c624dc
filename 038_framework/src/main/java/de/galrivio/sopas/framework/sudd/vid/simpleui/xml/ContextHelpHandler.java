/*
 * Reads the Visible attribute of a ContextHelp start tag and stores it as the context-help flag in
 * the SimpleUIContext prepared by SimpleUIHandler.
 */
package de.galrivio.sopas.framework.sudd.vid.simpleui.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The tag handler for {@link VID#NODE_CONTEXTHELP}. */
class ContextHelpHandler implements IXmlPullContextEventHandler {
    /**
     * {@inheritDoc}
     */
    public boolean canHandleEvent(
        final XmlPullParser parser, final Object context) throws XmlPullParserException {
        return XmlPullUtils.matchesStartTag(parser, VID.NODE_CONTEXTHELP);
    }

    /**
     * {@inheritDoc}
     */
    public void handleEvent(final XmlPullParser parser, final Object context)
        throws XmlPullParserException, IOException {
        String l_strVisible = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_VISIBLE);

        SimpleUIHandler.SimpleUIContext l_simpleUIContext = (SimpleUIHandler.SimpleUIContext) context;
        // Boolean.parseBoolean yields true only for "true" in any letter case, so values such as
        // "yes" or "1" give false; without a ContextHelp tag the context keeps its default of
        // true, and a repeated tag overwrites the earlier value.
        l_simpleUIContext.setContextHelpVisible(Boolean.parseBoolean(l_strVisible));
    }
}
