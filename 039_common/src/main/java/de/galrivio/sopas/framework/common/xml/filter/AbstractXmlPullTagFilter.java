package de.galrivio.sopas.framework.common.xml.filter;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  <p>Utility base class for filtering certain tags out from a stream.</p>
 *  <p>
 *  Subclasses implement {@link #acceptTag(XmlPullParser)}, which returns true
 *  when a tag or subtree should be accepted by the filtering parser. Once it
 *  has returned false the parser ignores all events until the corresponding end
 *  tag has been encountered.
 *  </p>
 */
public abstract class AbstractXmlPullTagFilter implements IXmlPullEventFilter {

    /**
     * The filter keeps state between calls, so one instance follows a single event stream at a
     * time.
     */
    private boolean m_acceptingEvents = true;
    private int m_depth;
    private String m_name;

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter#accept(org.xmlpull.v1.XmlPullParser)
     */
    public final boolean accept(XmlPullParser parser) throws XmlPullParserException {
        if (m_acceptingEvents) {
            if (XmlPullParser.START_TAG == parser.getEventType()) {
                if (!acceptTag(parser)) {
                    // Depth and name of the refused start tag are kept so that the end tag closing
                    // this very element can be recognised later.
                    m_depth = parser.getDepth();
                    m_name = parser.getName();
                    m_acceptingEvents = false;
                    return false;
                }
            }
            return true;
        } else {
            if (XmlPullUtils.isCorrespondingEndTag(parser, m_depth, m_name)) {
                m_depth = -1;
                m_name = null;
                m_acceptingEvents = true;
            }
            // The closing end tag is refused as well, so no event of the refused subtree reaches
            // the caller.
            return false;
        }
    }

    /**
     * Subclass implements this to determine whether a start-tag should be accepted.
     * Refusing a tag signals that everything within the tag's subtree shall be filtered out.
     *
     * @param parser the underlying XML pull-parser
     * @return true to accept this tag and its subtree; false to refuse it
     * @throws XmlPullParserException on error
     */
    protected abstract boolean acceptTag(XmlPullParser parser) throws XmlPullParserException;

}
