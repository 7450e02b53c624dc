package de.galrivio.sopas.framework.common.xml.filter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  <p>This interface allows for filtering certain events from an XmlPullParser.</p>
 *  <p>
 *  Once the nextXyz-method has skipped past an event (by returning false in
 *  {@link #accept(XmlPullParser)}) it loops until an accepted event occurs.
 *  </p>
 */
public interface IXmlPullEventFilter {

    /**
     * Returns true when the given event shall be accepted, false when it is to
     * be skipped.
     *
     * @param parser the XML pull-parser
     * @return true to accept, false to refuse
     * @throws XmlPullParserException on error
     */
    public boolean accept(XmlPullParser parser) throws XmlPullParserException;

}
