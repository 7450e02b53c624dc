/*
 * Handles a DeviceNode element that carries a Caption by asking the factory to append a device
 * node under the current context, built from eight attributes. The new node becomes the context
 * for the element's content. Nested handlers there cover Conditions, SimpleNode or PageNode,
 * ExtraPageNode and ProjectExtraPageNode elements, all sharing one factory. Because the handler
 * lists itself among them, DeviceNode elements can nest inside one another.
 */
package de.galrivio.sopas.framework.frontend.treeview.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.frontend.treeview.ITreeNodeFactory;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class DeviceNodeHandler extends XmlPullContextTagHandler {

  private final ITreeNodeFactory m_factory;

  /**
   * Constructs a new DeviceNodeHandler
   *
   * @param factory the ITreeNodeFactory
   */
  public DeviceNodeHandler(ITreeNodeFactory factory) {
    super(TreeSpec.NODE_DEVICE_NODE);
    m_factory = factory;
  }

  /** {@inheritDoc} */
  @Override
  protected List<IXmlPullContextEventHandler> setupHandlers() {
    // Builds five handlers, with this instance first so that a nested DeviceNode is handled under
    // the same rules as the outer one.
    List<IXmlPullContextEventHandler> result = new LinkedList<IXmlPullContextEventHandler>();
    result.add(this);
    result.add(new ConditionsHandler(m_factory));
    result.add(new SimpleOrPageNodeHandler(m_factory));
    result.add(new ExtraPageNodeHandler(m_factory));
    result.add(new ProjectExtraPageNodeHandler(m_factory));
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public boolean canHandleEvent(XmlPullParser parser, Object currentContext) throws XmlPullParserException {
    // Requires the Caption attribute on top of the superclass's tag-name match, so a DeviceNode
    // without a Caption is not claimed by this handler.
    return super.canHandleEvent(parser, currentContext) &&
            XmlPullUtils.hasAttribute(parser, TreeSpec.ATTR_CAPTION);
  }

  /** {@inheritDoc} */
  @Override
  protected Object prepareContext(XmlPullParser parser, Object currentContext) throws XmlPullParserException, IOException {
    // Caption is read as required because canHandleEvent already demands it. Every other attribute
    // is optional and arrives at the factory as null when missing.
    String caption = XmlPullUtils.getRequiredAttribute(parser, TreeSpec.ATTR_CAPTION);
    String prefix = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_PREFIX, null);
    String dpName = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_DEVICE_PAGE, null);
    String minUserLevel = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_MIN_USER_LEVEL, null);
    String maxUserLevel = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_MAX_USER_LEVEL, null);
    String condition = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_CONDITION, null);
    String toolTip = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_TOOL_TIP, null);
    String helpID = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_HELP_ID, null);
    return m_factory.appendDeviceNode(currentContext, caption, prefix, dpName, minUserLevel, maxUserLevel, condition, toolTip, helpID);
  }

}
