/*
 * Handles two element kinds with one tag handler: a SimpleNode that has a Caption and a PageNode
 * that has a DevicePage. For each match, the factory appends the corresponding node under the
 * current context, and that node is returned as the context for the element's content. Since its
 * only nested handler is itself, simple and page nodes can nest to any depth, while other elements
 * inside them are not claimed here.
 */
package de.galrivio.sopas.framework.frontend.treeview.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.frontend.treeview.ITreeNodeFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SimpleOrPageNodeHandler extends XmlPullContextTagHandler {

  private final ITreeNodeFactory m_factory;

  /**
   * Constructs a new SimpleOrPageNodeHandler
   *
   * @param factory the ITreeNodeFactory
   */
  public SimpleOrPageNodeHandler(ITreeNodeFactory factory) {
    // Passes no tag name, so matching relies entirely on the overridden canHandleEvent.
    super(null);
    m_factory = factory;
  }

  /** {@inheritDoc} */
  @Override
  protected List<SimpleOrPageNodeHandler> setupHandlers() {
    return Collections.singletonList(this);
  }

  /** {@inheritDoc} */
  @Override
  public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
    return isSimpleNode(parser) || isPageNode(parser);
  }

  /**
   * A PageNode without a DevicePage attribute does not qualify, and canHandleEvent rejects it.
   */
  private boolean isPageNode(XmlPullParser parser) throws XmlPullParserException {
    return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, TreeSpec.NODE_PAGE_NODE) &&
           XmlPullUtils.hasAttribute(parser, TreeSpec.ATTR_DEVICE_PAGE);
  }

  private boolean isSimpleNode(XmlPullParser parser) throws XmlPullParserException {
    return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, TreeSpec.NODE_SIMPLE_NODE) &&
           XmlPullUtils.hasAttribute(parser, TreeSpec.ATTR_CAPTION);
  }

  /** {@inheritDoc} */
  @Override
  protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
    String condition = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_CONDITION, null);
    String minUserLevel = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_MIN_USER_LEVEL, null);
    String maxUserLevel = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_MAX_USER_LEVEL, null);
    String toolTip = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_TOOL_TIP, null);
    String helpID = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_HELP_ID, null);

    // SimpleNode is tested first, and an element can pass at most one test because the two tag
    // names differ. For a simple node the caption is required. For a page node only the device
    // page is required, and the caption and label variable may be null.
    if (isSimpleNode(parser)) {
      String caption = XmlPullUtils.getRequiredAttribute(parser, TreeSpec.ATTR_CAPTION);
      return m_factory.appendSimpleNode(context, caption, condition, minUserLevel, maxUserLevel, toolTip, helpID);
    } else if (isPageNode(parser)) {
      String dpName = XmlPullUtils.getRequiredAttribute(parser, TreeSpec.ATTR_DEVICE_PAGE);
      String caption = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_CAPTION, null);
      String labelVariable = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_LABEL_VARIABLE, null);
      return m_factory.appendPageNode(context, dpName, caption, condition, minUserLevel, maxUserLevel, toolTip, helpID, labelVariable);
    } else {
       // Reached only when prepareContext runs on an element that passes neither test, for example
       // a PageNode that lacks DevicePage.
       throw new XmlPullParserException("Unexpected Node Type: " + parser.getName());
     }
  }

}
