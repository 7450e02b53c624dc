/*
 * Handles the StatusBar element by passing its nested user controls to a UserControlHandler.
 * Before the children are parsed, prepareContext wraps the parent context, which must be an
 * IStatusBarContext, in an InternalStatusBarContext. Each ControlInfo the child handler reports
 * then goes to addStatusBarControlInfo, and the wrapper always reports a non-compact layout.
 */
package de.galrivio.sopas.framework.sudd.vid.statusbar.xml;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IControlParseContext;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatusBarHandler extends XmlPullContextTagHandler {
  
  /** Node name 'StatusBar' */
  public static final String NODE_STATUSBAR = "StatusBar";

  /**
   * Constructor
   */
  public StatusBarHandler() {
    super(NODE_STATUSBAR);
  }

  @Override
  protected List<UserControlHandler> setupHandlers() {
    // UserControlHandler is the only child handler registered for this element.
    return Collections.singletonList(new UserControlHandler());
  }

  @Override
  protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
      // The cast throws ClassCastException unless the parent is an IStatusBarContext; VIDParser
      // registers this handler and its VIDParseContext implements that interface.
      return new InternalStatusBarContext((IStatusBarContext) context);
  }
  
  // ///////////////////////////////////////////////////////////////////////////////////////////////////////
  // for delegating
  // ///////////////////////////////////////////////////////////////////////////////////////////////////////
  static class InternalStatusBarContext implements IControlParseContext {

    private final IStatusBarContext m_statusBarContext;

    public InternalStatusBarContext(IStatusBarContext statusBarContext) {
      m_statusBarContext = statusBarContext;
    }

    @Override
    public void addControlInfo(ControlInfo controlInfo) {
      // Nothing is collected here; VIDParseContext keeps one status-bar control, so with two user
      // controls only the second survives.
      m_statusBarContext.addStatusBarControlInfo(controlInfo);
    }

    @Override
    public boolean isCompactLayout() {
      // Fixed to false, so status-bar controls never get the compact layout.
      return false;
    }
  }

}
