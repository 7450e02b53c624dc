/*
 * Parses a toolbar XML resource whose root element is Tool into an array of ToolBarInfo in
 * document order. The inherited root handler drives the parse using the handlers, context and
 * finalization supplied here. Each parse gets a fresh context carrying the device-related flag,
 * which ToolBarItemHandler reads. The static parseResource methods open the URL's stream, parse it
 * and close it.
 */
package de.galrivio.sopas.framework.frontend.toolbar.xml;

import de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextRootHandler;
import de.galrivio.sopas.framework.frontend.toolbar.info.ToolBarInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ToolBarParser extends XmlPullContextRootHandler {

    /**
     * Indicates this Handler is used to parse the device related toolbar
     */
    private boolean m_deviceRelated;

    /**
     * The flag is passed into each context, where ToolBarItemHandler uses it to force
     * DeviceRelated to TRUE on every item.
     */
    protected ToolBarParser(boolean deviceRelated) {
        super(TOOLBAR.NODE_TOOL);
        m_deviceRelated = deviceRelated;
    }

    /**
     * {@inheritDoc}
     */
    protected List<IXmlPullContextEventHandler> setupHandlers() {
        // ToolbarItem and Separator tags get handlers; each handler's canHandleEvent matches only
        // its own tag name.
        final List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();

        l_handlers.add(new ToolBarItemHandler());
        l_handlers.add(new SeparatorHandler());

        return l_handlers;
    }

    /**
     * {@inheritDoc}
     */
    protected Object createDefaultContext() {
        // A new context per parse keeps entries from separate parses apart.
        return new ToolBarParseContext(m_deviceRelated);
    }

    /**
     * {@inheritDoc}
     */
    protected Object finalizeContext(Object context) {
        // Converts the collected entries to an array; parseResource casts the parse result to
        // ToolBarInfo[] on the strength of this.
        return ((ToolBarParseContext) context).getToolBarInfos();
    }

    /**
     * Convenience method for {@link #parseResource(URL, boolean, IXmlPullEventFilter)} with "false" and no filter
     *
     * @param toolBarResource
     * @return the parsed tool bar infos
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static ToolBarInfo[] parseResource(final URL toolBarResource) throws IOException, XmlPullParserException {
        return parseResource(toolBarResource, false, null);
    }

    public static ToolBarInfo[] parseResource(final URL toolBarResource, boolean deviceRelated, IXmlPullEventFilter xmlPullFilter)
            throws IOException, XmlPullParserException {

        // The finally block closes the stream even when parsing throws.
        InputStream l_in = toolBarResource.openStream();
        try {
            return (ToolBarInfo[]) new ToolBarParser(deviceRelated).parse(l_in, xmlPullFilter);
        } finally {
            l_in.close();
        }
    }


    /**
     * Class for holding parse context information.
     *
     */
    static final class ToolBarParseContext {

        /**
         * Grows in the order handlers call addToolBarInfo.
         */
        private final List<ToolBarInfo> m_toolBarInfos = new ArrayList<ToolBarInfo>();

        private final boolean m_deviceRelated;

        public ToolBarParseContext(boolean deviceRelated) {
            this.m_deviceRelated = deviceRelated;
        }

        /**
         * Get device related state of toolbar
         *
         * @return true if the toolbar is device related
         */
        public boolean isDeviceRelated() {
            return m_deviceRelated;
        }


        void addToolBarInfo(final ToolBarInfo toolBarInfo) {
            m_toolBarInfos.add(toolBarInfo);
        }


        ToolBarInfo[] getToolBarInfos() {
            // Returns a new array; an empty toolbar gives a zero-length array, not null.
            return m_toolBarInfos.toArray(new ToolBarInfo[0]);
        }
    }
}
