/*
 * Parses one DevicePage element into a DevicePageInfo. prepareContext reads the page name,
 * resource set and compact-layout flag and creates a DevicePageContext. The nested handlers for
 * Group and GroupFoldingBar elements then fill that context. finalizeContext builds the
 * DevicePageInfo from it and adds it to the enclosing VIDParser.VIDParseContext.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.SimpleAttributeContextHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.GroupInfo;
import de.galrivio.sopas.framework.sudd.vid.xml.VIDParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * In Verbindung mit {@link DevicePagesHandler} für den Parsevorgang der Konfigurationsdatei. (Parser für XML mit Xmlpull-API)
 */
class DevicePageHandler extends XmlPullContextTagHandler {

  /**
   * Mutable state for one DevicePage element; group infos are appended in the order their handlers
   * add them.
   */
  static class DevicePageContext {

    private final String                    m_name;
    private final String                    m_resourceSet;
    private final ArrayList<GroupInfo>      m_groupInfos;
    private final boolean                   m_compactLayout;
    /**
     * Stays null until a GroupFoldingBar element is read, and that null is the "not yet set"
     * marker tested by isGroupFoldingBarNameSet.
     */
    private String                          m_groupFoldingBarName = null;

    DevicePageContext(final String p_name, final String p_resourceSet, final boolean p_compactLayout) {

      m_name = p_name;
      m_resourceSet = p_resourceSet;
      m_compactLayout = p_compactLayout;
      m_groupInfos = new ArrayList<GroupInfo>();
    }

    String getPageName() {

      return m_name;
    }

    void addGroupInfo(final GroupInfo p_groupInfo) {

      m_groupInfos.add(p_groupInfo);
    }

    boolean isGroupFoldingBarNameSet() {

      if (m_groupFoldingBarName != null) {
        return true;
      }
      return false;

    }

    void setGroupFoldingBarName(final String p_groupFoldingBarName) {

      m_groupFoldingBarName = p_groupFoldingBarName;
    }

    /**
     * Called from finalizeContext; a page that had no GroupFoldingBar passes a null folding-bar
     * name to DevicePageInfo.
     */
    DevicePageInfo getDevicePageInfo() {

      return new DevicePageInfo(m_name, m_resourceSet, m_groupInfos, m_groupFoldingBarName);
    }

    boolean isCompactLayout() {

      return m_compactLayout;
    }

  }

  DevicePageHandler() {

    super("DevicePage");
  }

  /**
   * Group and GroupFoldingBar are the child tags dispatched from a DevicePage.
   */
  @Override
  protected List<IXmlPullContextEventHandler> setupHandlers() {

    final List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();

    l_handlers.add(new GroupHandler());
    l_handlers.add(new GroupFoldingBarHandler());

    return l_handlers;
  }

  /**
   * Takes the GroupFoldingBarName attribute of a GroupFoldingBar element through
   * SimpleAttributeContextHandler and stores it in the page context.
   */
  static class GroupFoldingBarHandler extends SimpleAttributeContextHandler {

    public GroupFoldingBarHandler() {

      super("GroupFoldingBar", "GroupFoldingBarName");
    }

    @Override
    protected void handleAttributeValue(final XmlPullParser p_xpp, final Object p_context, final String p_attributeValue) throws XmlPullParserException {

      final DevicePageContext l_devicePageContext = (DevicePageContext) p_context;
      // Allows at most one folding-bar name per page: the first GroupFoldingBar sets it, and a
      // second one in the same DevicePage throws XmlPullParserException carrying the parser
      // position.
      if (!l_devicePageContext.isGroupFoldingBarNameSet()) {
        l_devicePageContext.setGroupFoldingBarName(p_attributeValue);
      }
      else {
        throw new XmlPullParserException("The GroupFoldingBarName", p_xpp, null);
      }
    }
  }

  /**
   * Name and Resources are read as required attributes. CompactLayout is optional and inherits the
   * flag held by the VIDParser.VIDParseContext, so a page without the attribute under a compact
   * parse context is compact too.
   */
  @Override
  protected Object prepareContext(final XmlPullParser p_xpp, final Object p_parseContext) throws XmlPullParserException, IOException {

    final String l_name = XmlPullUtils.getRequiredAttribute(p_xpp, "Name");
    final String l_resourceSet = XmlPullUtils.getRequiredAttribute(p_xpp, "Resources");

    final boolean l_defaultCompactLayout = ((VIDParser.VIDParseContext) p_parseContext).isCompactLayout();
    final boolean l_compactLayout = XmlPullUtils.getOptionalBooleanAttribute(p_xpp, "CompactLayout", l_defaultCompactLayout);

    return new DevicePageContext(l_name, l_resourceSet, l_compactLayout);
  }

  /**
   * Turns the state collected from the page's children into a DevicePageInfo and registers it on
   * the parse context.
   */
  @Override
  protected void finalizeContext(final Object p_parseContext, final Object p_preparedContext) throws XmlPullParserException {

    final DevicePageInfo l_devicePageInfo = ((DevicePageContext) p_preparedContext).getDevicePageInfo();
    ((VIDParser.VIDParseContext) p_parseContext).addDevicePageInfo(l_devicePageInfo);
  }

}
