/*
 * Turns each Separator start tag in toolbar XML into a separator entry appended to the parse
 * context; no attributes are read.
 */
package de.galrivio.sopas.framework.frontend.toolbar.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.frontend.toolbar.info.ToolBarInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SeparatorHandler implements IXmlPullContextEventHandler {

    /**
     * {@inheritDoc}
     */
    public boolean canHandleEvent(final XmlPullParser parser, final Object context) throws XmlPullParserException {
        // Matches a start tag with the separator element name from TOOLBAR.
        return XmlPullUtils.matchesStartTag(parser, TOOLBAR.NODE_SEPARATOR);
    }

    /**
     * {@inheritDoc}
     */
    public void handleEvent(final XmlPullParser parser, final Object ctx) throws XmlPullParserException, IOException {
        // Get context
        final ToolBarParser.ToolBarParseContext context = (ToolBarParser.ToolBarParseContext) ctx;

        // add the tool bar info
        context.addToolBarInfo(ToolBarInfo.createSeparator());
    }
}
