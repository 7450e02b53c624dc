/*
 * Turns each div whose id starts with TaskHelp_ into a TaskHelpInfo. prepareContext reads the id
 * into a TaskHelpParseContext. HeaderHandler then stores the inner markup of the div with class
 * header, and BlockHandler appends one BlockInfo per block div. Finally finalizeContext builds the
 * TaskHelpInfo and puts it into the parent context, the map created by TaskHelpParser, keyed by
 * identifier.
 */
package de.galrivio.sopas.framework.frontend.taskhelp.xml;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.frontend.taskhelp.BlockInfo;
import de.galrivio.sopas.framework.frontend.taskhelp.TaskHelpInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles a TaskHelp.
 */
class TaskHelpHandler extends XmlPullContextTagHandler {

  /**
   * Constructor.
   */
  public TaskHelpHandler() {
    super("div");
    setStrict(false);
  }

  @Override
  public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
    if (XmlPullParser.START_TAG == parser.getEventType() && getName().equalsIgnoreCase(parser.getName())) {
      String l_id = XmlPullParseUtils.getCaseInsensitiveOptionalAttribute(parser, "id", null);
      // The attribute name is matched ignoring case but the prefix is not: id="TaskHelp_Intro"
      // matches, id="taskhelp_Intro" does not, and a div without an id is rejected.
      return (l_id != null) && l_id.startsWith("TaskHelp_");
    } else {
      return false;
    }
  }

  @Override
  protected List<IXmlPullContextEventHandler> setupHandlers() {
    List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
    // Both children accept div start tags; HeaderHandler, listed first, only takes a div whose
    // class is header.
    l_handlers.add(new HeaderHandler());
    l_handlers.add(new BlockHandler());
    return l_handlers;
  }

  @Override
  protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
    String l_id = XmlPullParseUtils.getCaseInsensitiveRequiredAttribute(parser, "id");
    return new TaskHelpParseContext(l_id);
  }

  @Override
  protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
    TaskHelpInfo l_info = ((TaskHelpParseContext) preparedContext).createTaskHelpInfo();
    @SuppressWarnings({"unchecked"})
    Map<String, TaskHelpInfo> l_taskHelpMap = (Map<String, TaskHelpInfo>) context;
    l_taskHelpMap.put(l_info.getIdentifier(), l_info);
  }

  static class TaskHelpParseContext implements IBlockParseContext {

    /**
     * The full id attribute value, prefix included, as read in prepareContext.
     */
    private final String m_identifier;
    private String m_header;
    private List<BlockInfo> m_blocks = new ArrayList<BlockInfo>();

    public TaskHelpParseContext(String identifier) {
      m_identifier = identifier;
    }

    TaskHelpInfo createTaskHelpInfo() {
      return new TaskHelpInfo(m_identifier, m_header, m_blocks);
    }

    void setHeader(String header) {
      m_header = header;
    }

    boolean isHeaderSet() {
      // True once setHeader has received a non-null value.
      if (m_header != null) {
        return true;
      } else {
        return false;
      }
    }

    public void addBlockInfo(BlockInfo blockInfo) {
      m_blocks.add(blockInfo);
    }
  }
}
