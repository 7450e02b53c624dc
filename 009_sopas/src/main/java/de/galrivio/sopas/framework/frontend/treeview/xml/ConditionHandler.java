/*
 * Turns each Condition start tag into a condition node that the tree node factory appends to
 * whatever context object it is handed. ConditionsHandler registers it as its only nested handler.
 * It reads five optional attributes and passes them straight through, so any that are absent reach
 * the factory as null.
 */
package de.galrivio.sopas.framework.frontend.treeview.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.frontend.treeview.ITreeNodeFactory;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ConditionHandler implements IXmlPullContextEventHandler {

  private final ITreeNodeFactory m_factory;

  /**
   * Constructs a new ConditionHandler
   *
   * @param factory the ITreeNodeFactory
   */
  public ConditionHandler(ITreeNodeFactory factory) {
    m_factory = factory;
  }

  /** {@inheritDoc} */
  public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
    // Matches on the element name at a start tag and nothing else, so a bare Condition element
    // with no attributes still produces a node whose values are all null.
    return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, TreeSpec.NODE_CONDITION);
  }

  /** {@inheritDoc} */
  public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
    String caption = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_CAPTION, null);
    String dpName = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_DEVICE_PAGE, null);
    String condition = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_CONDITION, null);
    String minUserLevel = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_MIN_USER_LEVEL, null);
    String maxUserLevel = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_MAX_USER_LEVEL, null);

    m_factory.appendConditionNode(context, caption, dpName, condition, minUserLevel, maxUserLevel);
  }

}
