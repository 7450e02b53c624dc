/*
 * Turns each ProjectExtraPageNode start tag into a project extra page node that the factory
 * appends to the current context. Like ExtraPageNodeHandler, it reads three optional attributes
 * and returns nothing, so no new context is opened for the element's content.
 */
package de.galrivio.sopas.framework.frontend.treeview.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.frontend.treeview.ITreeNodeFactory;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ProjectExtraPageNodeHandler implements IXmlPullContextEventHandler {

  private final ITreeNodeFactory m_factory;

  /**
   * Constructs a new ProjectExtraPageNodeHandler
   *
   * @param factory the ITreeNodeFactory
   */
  public ProjectExtraPageNodeHandler(ITreeNodeFactory factory) {
    m_factory = factory;
  }

  /** {@inheritDoc} */
  public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
    // Decides by element name alone at a start tag; the attributes play no part in whether the
    // element is handled.
    return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, TreeSpec.NODE_PROJECT_EXTRA_PAGE_NODE);
  }

  /** {@inheritDoc} */
  public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
    String condition = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_CONDITION, null);
    String minUserLevel = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_MIN_USER_LEVEL, null);
    String maxUserLevel = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_MAX_USER_LEVEL, null);

    m_factory.appendProjectExtraPageNode(context, condition, minUserLevel, maxUserLevel);
  }

}
