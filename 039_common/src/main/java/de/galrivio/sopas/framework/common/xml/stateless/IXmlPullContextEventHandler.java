package de.galrivio.sopas.framework.common.xml.stateless;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  <p>
 *  This interface represents a single event-handler for the
 *  {@link XmlPullContextRootHandler}.
 *  </p>
 * 
 */
public interface IXmlPullContextEventHandler {

    /**
     * Returns true when this handler can accept the given event.
     * 
     * @param parser the underlying XML-pull-parser
     * @param context the current context
     * @return true if the handler will handle the current event
     * @throws XmlPullParserException on error
     */
    public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException;

    /**
     * Handles the event the pull-parser currently stands upon. The parser will
     * have consumed all associated and nested events, thus requiring for (at
     * the moment nonstandardized) arbitrary or no structure.
     * 
     * @param parser the underlying XML-pull-parser
     * @param context the current context
     * @throws XmlPullParserException on parsing error
     * @throws IOException on IO error
     */
    public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException;
    
}
