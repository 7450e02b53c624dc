package de.galrivio.sopas.framework.common.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A handler for some of the events the XMLPullParser receives.
 * 
 * 
 */
public interface IXmlPullEventHandler {

	/**
	 * Tells whether handleEvent applies to the parser's current event; the parser state is only
	 * inspected here, not advanced.
	 */
	public boolean canHandleEvent(XmlPullParser p) throws XmlPullParserException;

	/**
	 * Handle an event.
	 * 
	 * @param p
	 * @return An object which can be used by the consumer of the object, or
	 *         {@code null} if completely handled by the handler.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Object handleEvent(XmlPullParser p) throws XmlPullParserException, IOException;

	/**
	 * Throw away all accumulated data.
	 * 
	 */
	public void flush();
}
