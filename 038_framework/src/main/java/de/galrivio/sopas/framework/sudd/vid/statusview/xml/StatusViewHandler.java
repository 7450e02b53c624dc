/*
 * Handles the StatusView element by passing its nested control groups to a ControlGroupHandler.
 * Before the children are parsed, prepareContext wraps the parent context, which must be an
 * IStatusViewContext, in an InternalStatusViewContext. That adapter satisfies
 * IControlGroupParseContext, so each ControlGroupInfo the child handler reports is forwarded to
 * addStatusViewControlGroup. The adapter always reports a non-compact layout.
 */
package de.galrivio.sopas.framework.sudd.vid.statusview.xml;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.ControlGroupHandler;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.IControlGroupParseContext;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for StatusView element 
 */
public class StatusViewHandler extends XmlPullContextTagHandler {
  
  /** Node name 'StatusView' */
  public static final String NODE_STATUSVIEW = "StatusView";

  /**
   * Constructor 
   */
  public StatusViewHandler() {
    super(NODE_STATUSVIEW);
  }

  @Override
  protected List<ControlGroupHandler> setupHandlers() {
    // ControlGroupHandler is the only child handler registered for this element.
    return Collections.singletonList(new ControlGroupHandler());
  }

  @Override
  protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
      // The cast throws ClassCastException unless the parent implements IStatusViewContext, as
      // VIDParser's VIDParseContext does.
      return new InternalStatusViewContext((IStatusViewContext) context);
  }
  
  // ///////////////////////////////////////////////////////////////////////////////////////////////////////
  // for delegating
  // ///////////////////////////////////////////////////////////////////////////////////////////////////////
  static class InternalStatusViewContext implements IControlGroupParseContext{

    private final IStatusViewContext m_statusViewContext;

    public InternalStatusViewContext(IStatusViewContext statusViewContext) {
      m_statusViewContext = statusViewContext;
    }

    @Override
    public void addControlGroupInfo(ControlGroupInfo controlGroupInfo) {
      // The status view group is not stored in the named control-group map; VIDParseContext keeps
      // it as one value, so a second group replaces the first.
      m_statusViewContext.addStatusViewControlGroup(controlGroupInfo);
    }

    @Override
    public boolean isCompactLayout() {
      // Fixed to false, so status-view groups never get the compact layout.
      return false;
    }

  }

}
