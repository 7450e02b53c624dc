/*
 * Wraps another pull parser and passes every call straight through, except that next, nextTag,
 * nextText and nextToken keep advancing the wrapped parser until the filter accepts the event it
 * stands on. The filter is handed this wrapper, so it reads the current event through the
 * delegating getters, which show the wrapped parser's state. A filter such as
 * AbstractXmlPullTagFilter keeps state between events, so it has to see each event in the order
 * the wrapped parser produces them. With a null filter the wrapper behaves exactly like the
 * wrapped parser.
 */
package de.galrivio.sopas.framework.common.xml.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *   <p>This class consitutes a wrapper around a normal event-pull-parser.
 *   It implements the XmlPullParser-Interface from XPP3 and delegates all
 *   calls to the parser.</p>
 *   <p>
 *   - An implementation of a filter is given on construction.
 *   </p>
 *   <p>
 *   If an implementation of a filter was supplied the parser skips all events
 *   that the filter does not accept.
 *   </p>
 */
public class XmlPullFilter implements XmlPullParser {

    /** The underlying XML-Parser */
    private final XmlPullParser m_pullParser;
    /** The Filter Implementation */
    private final IXmlPullEventFilter m_filter;

    /**
     * Constructor.
     *
     * @param pullParser The real parser.
     * @param filter the event filter, may be null to accept every event
     */
    public XmlPullFilter(XmlPullParser pullParser, IXmlPullEventFilter filter) {
        // The wrapped parser does the actual reading; this class keeps no position of its own, so
        // every getter reports the wrapped parser's current event.
        m_pullParser = pullParser;
        // Only the four next methods consult the filter; the getters, require and the setters
        // bypass it.
        m_filter = filter;
    }

    public XmlPullParser getParser() {
        return m_pullParser;
    }

    public IXmlPullEventFilter getFilter() {
        return m_filter;
    }

    // pure delegations
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        m_pullParser.defineEntityReplacementText(entityName, replacementText);
    }
    public int getAttributeCount() {
        return m_pullParser.getAttributeCount();
    }
    public String getAttributeName(int index) {
        return m_pullParser.getAttributeName(index);
    }
    public String getAttributeNamespace(int index) {
        return m_pullParser.getAttributeNamespace(index);
    }
    public String getAttributePrefix(int index) {
        return m_pullParser.getAttributePrefix(index);
    }
    public String getAttributeType(int index) {
        return m_pullParser.getAttributeType(index);
    }
    public String getAttributeValue(int index) {
        return m_pullParser.getAttributeValue(index);
    }
    public String getAttributeValue(String namespace, String name) {
        return m_pullParser.getAttributeValue(namespace, name);
    }
    public int getColumnNumber() {
        return m_pullParser.getColumnNumber();
    }
    public int getDepth() {
        return m_pullParser.getDepth();
    }
    /**
     * After one of the next methods returns, this is the type of an event the filter accepted.
     */
    public int getEventType() throws XmlPullParserException {
        return m_pullParser.getEventType();
    }
    public boolean getFeature(String name) {
        return m_pullParser.getFeature(name);
    }
    public String getInputEncoding() {
        return m_pullParser.getInputEncoding();
    }
    public int getLineNumber() {
        return m_pullParser.getLineNumber();
    }
    public String getName() {
        return m_pullParser.getName();
    }
    public String getNamespace() {
        return m_pullParser.getNamespace();
    }
    public String getNamespace(String prefix) {
        return m_pullParser.getNamespace(prefix);
    }
    public int getNamespaceCount(int depth) throws XmlPullParserException {
        return m_pullParser.getNamespaceCount(depth);
    }
    public String getNamespacePrefix(int pos) throws XmlPullParserException {
        return m_pullParser.getNamespacePrefix(pos);
    }
    public String getNamespaceUri(int pos) throws XmlPullParserException {
        return m_pullParser.getNamespaceUri(pos);
    }
    public String getPositionDescription() {
        return m_pullParser.getPositionDescription();
    }
    public String getPrefix() {
        return m_pullParser.getPrefix();
    }
    public Object getProperty(String name) {
        return m_pullParser.getProperty(name);
    }
    public String getText() {
        return m_pullParser.getText();
    }
    public char[] getTextCharacters(int[] holder) {
        return m_pullParser.getTextCharacters(holder);
    }
    public boolean isAttributeDefault(int index) {
        return m_pullParser.isAttributeDefault(index);
    }
    public boolean isEmptyElementTag() throws XmlPullParserException {
        return m_pullParser.isEmptyElementTag();
    }
    public boolean isWhitespace() throws XmlPullParserException {
        return m_pullParser.isWhitespace();
    }

    // filtering here is done; true means the current event is to be skipped
    private boolean passesFilter() throws XmlPullParserException {
        // A null filter means no event is skipped. The filter receives this wrapper rather than
        // the wrapped parser, though both report the same current event.
        if (null == getFilter() ||
            getFilter().accept(this)) {
            return false;
        }
        return true;
    }

    public int next() throws XmlPullParserException, IOException {
        // Worked example with an AbstractXmlPullTagFilter that refuses b, reading a b c /c /b d:
        // from a, next lands on the start of b, which is refused. The start and end of c are then
        // refused, and so is the end of b, which also resets the filter. The start of d is
        // accepted and returned.
        do {
            m_pullParser.next();
        } while (passesFilter());
        // The loop has stopped on an accepted event, so this reads that event's type.
        return getEventType();
    }

    public int nextTag() throws XmlPullParserException, IOException {
        do {
            // Each refused tag triggers another nextTag call on the wrapped parser, which only
            // stops on start or end tags; the filter therefore never sees text between tags here.
            m_pullParser.nextTag();
        } while (passesFilter());
        return getEventType();
    }

    public String nextText() throws XmlPullParserException, IOException {
        String l_text;
        do {
            // The filter is asked about the event nextText leaves the wrapped parser on, and the
            // text returned comes from the last call made.
            l_text = m_pullParser.nextText();
        } while (passesFilter());
        return l_text;
    }

    public int nextToken() throws XmlPullParserException, IOException {
        do {
            // nextToken also reports comments, processing instructions and similar tokens, so the
            // filter is asked about those as well.
            m_pullParser.nextToken();
        } while (passesFilter());
        return getEventType();
    }

    // pure delegations
    public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {
        m_pullParser.require(type, namespace, name);
    }

    public void setFeature(String name, boolean state) throws XmlPullParserException {
        m_pullParser.setFeature(name, state);
    }

    /**
     * Giving new input resets only the wrapped parser; the filter object and any state it holds
     * are left untouched here.
     */
    public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        m_pullParser.setInput(inputStream, inputEncoding);
    }

    public void setInput(Reader reader) throws XmlPullParserException {
        m_pullParser.setInput(reader);
    }

    public void setProperty(String name, Object value) throws XmlPullParserException {
        m_pullParser.setProperty(name, value);
    }

}
