/*
 * Handles a Conditions element by asking the factory to append a Conditions node under the current
 * context. That node is returned as the new context for the element's content. The only nested
 * handler is a ConditionHandler sharing the same factory, so inside this element only Condition
 * tags are turned into nodes.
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

class ConditionsHandler extends XmlPullContextTagHandler {

  private final ITreeNodeFactory m_factory;

  /**
   * Constructs a new ConditionsHandler
   *
   * @param factory the ITreeNodeFactory
   */
  public ConditionsHandler(ITreeNodeFactory factory) {
    super(TreeSpec.NODE_CONDITIONS);
    m_factory = factory;
  }

  /** {@inheritDoc} */
  @Override
  protected List<ConditionHandler> setupHandlers() {
    return Collections.singletonList(new ConditionHandler(m_factory));
  }

  /** {@inheritDoc} */
  @Override
  protected Object prepareContext(XmlPullParser parser, Object currentContext) throws XmlPullParserException, IOException {
    String caption = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_CAPTION, null);
    String toolTip = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_TOOL_TIP, null);
    String helpID = XmlPullUtils.getOptionalAttribute(parser, TreeSpec.ATTR_HELP_ID, null);
    // Caption, tool tip and help ID are all optional and reach the factory as null when they are
    // missing.
    return m_factory.appendConditionsNode(currentContext,  caption, toolTip, helpID);
  }

}
