/*
 * Stores the ResourceKey attribute of a TaskHelp start tag as the task help resource key in the
 * SimpleUIContext prepared by SimpleUIHandler.
 */
package de.galrivio.sopas.framework.sudd.vid.simpleui.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The tag handler for {@link VID#NODE_TASKHELP}.
 * <p>
 * <code>
 * &lt;TaskHelp ResourceKey="Command_Help" /&gt;
 * </code>
 * </p>
 */
class TaskHelpHandler implements IXmlPullContextEventHandler {
    /**
     * {@inheritDoc}
     */
    public boolean canHandleEvent(
        final XmlPullParser parser, final Object context) throws XmlPullParserException {
        return XmlPullUtils.matchesStartTag(parser, VID.NODE_TASKHELP);
    }

    /**
     * {@inheritDoc}
     */
    public void handleEvent(final XmlPullParser parser, final Object context)
        throws XmlPullParserException, IOException {
        String l_resourceKey =
                XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_RESOURCEKEY);

        SimpleUIHandler.SimpleUIContext l_simpleUIContext = (SimpleUIHandler.SimpleUIContext) context;
        // A later TaskHelp tag in the same SimpleUI node replaces the earlier key without error,
        // unlike GroupFoldingBar; without any TaskHelp tag the key stays null.
        l_simpleUIContext.setTaskHelpResourceKey(l_resourceKey);
    }
}
