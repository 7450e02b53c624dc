/*
 * Acts as a catch-all for TaskHelpParser: it accepts every start tag and names as its child
 * handlers the wrapped handler followed by itself. Elements of any kind and depth below html are
 * stepped through in this way until the wrapped handler matches.
 */
package de.galrivio.sopas.framework.frontend.taskhelp.xml;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A special case handler that forwards to a given other handler for all
 * start tag events.
 */
class AnyHandler extends XmlPullContextTagHandler {

  private final IXmlPullContextEventHandler m_otherHandler;

  public AnyHandler(IXmlPullContextEventHandler otherHandler) {
    // Passes a null tag name; the canHandleEvent override below never looks at the name.
    super(null);
    this.setStrict(false);
    m_otherHandler = otherHandler;
  }

  @Override
  public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
    if (XmlPullParser.START_TAG == parser.getEventType()) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected List<IXmlPullContextEventHandler> setupHandlers() {
    List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
    l_handlers.add(m_otherHandler);
    l_handlers.add(this);
    return l_handlers;
  }
}
