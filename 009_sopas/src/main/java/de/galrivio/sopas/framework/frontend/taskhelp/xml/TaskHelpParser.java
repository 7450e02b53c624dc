package de.galrivio.sopas.framework.frontend.taskhelp.xml;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextRootHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.frontend.taskhelp.TaskHelpInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for the XHTML information in a TaskHelp.
 * 
 * Important assumption: The Handlers which build the TaskHelpInfo and BlockInfo objects assume that nested BlockInfos
 * are delivered Bottom Up, in other words, children are delivered *before* their parents! The handler hierarchy ensures this. This
 * is why the BlockHandler has itself as child Handler.
 * 
 * PLEASE NOTE THIS!
 */
public class TaskHelpParser extends XmlPullContextRootHandler {

  /** The prefix for identifying an XHTML div element as TaskHelp. */
  public static final String TASK_HELP_ID_PREFIX = "TaskHelp_";

  /**
   * Constructor.
   */
  public TaskHelpParser() {
    // The root matches an html start tag, with the name compared ignoring case.
    super("html");
    setStrict(false);
  }

  @Override
  public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
    if (XmlPullParser.START_TAG == parser.getEventType() && getName().equalsIgnoreCase(parser.getName())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The result maps TaskHelp id to TaskHelpInfo. It stays empty when no TaskHelp div is found.
   */
  @Override
  protected Object createDefaultContext() {
    return new HashMap<String, TaskHelpInfo>();
  }

  /**
   * A div matching TaskHelpHandler becomes a TaskHelp. Any other start tag goes to AnyHandler,
   * which walks into it and offers nested tags to the same TaskHelpHandler instance. This finds
   * TaskHelp divs at any depth below html.
   */
  @Override
  protected List<XmlPullContextTagHandler> setupHandlers() {
    List<XmlPullContextTagHandler> l_handlers = new ArrayList<XmlPullContextTagHandler>();
    TaskHelpHandler l_taskHelpHandler = new TaskHelpHandler();
    AnyHandler l_anyHandler = new AnyHandler(l_taskHelpHandler);
    l_handlers.add(l_taskHelpHandler);
    l_handlers.add(l_anyHandler);
    return l_handlers;
  }
}
