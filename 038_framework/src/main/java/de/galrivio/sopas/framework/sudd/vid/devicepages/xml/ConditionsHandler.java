/*
 * Reads the attributes of a Conditions start tag into one VisibilityConstraints object and hands
 * it to the surrounding parse context, which must implement IConditionsContext. Every attribute is
 * optional and falls back to a default from VisibilityConstraints. A user level that is given but
 * cannot be resolved aborts parsing with an XmlPullParserException.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;
import de.galrivio.sopas.framework.sudd.vid.xml.UserLevelUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * In Verbindung mit {@link GroupHandler} für den Parsevorgang der Konfigurationsdatei. (Parser für XML mit Xmlpull-API)
 */
public class ConditionsHandler implements IXmlPullContextEventHandler {

  private final static Logger LOG = Logger.getLogger(ConditionsHandler.class.getName());

  /**
   * Matches only the Conditions start tag and does not inspect the context, so the context type is
   * first checked by the cast in handleEvent.
   */
  @Override
  public boolean canHandleEvent(final XmlPullParser p_xpp, final Object p_context) throws XmlPullParserException {

    return (XmlPullUtils.matchesStartTag(p_xpp, "Conditions"));
  }

  @Override
  public void handleEvent(final XmlPullParser parser, final Object p_context) throws XmlPullParserException, IOException {

    // ReadOnly defaults to false when absent, and Boolean.parseBoolean yields true only for "true"
    // in any letter case, so values such as "yes" or "1" also give false.
    boolean l_readOnly = false;
    final String l_readOnlyStr = XmlPullUtils.getOptionalAttribute(parser, "ReadOnly", null);
    if (l_readOnlyStr != null) {
      l_readOnly = (l_readOnlyStr != null && Boolean.parseBoolean(l_readOnlyStr));
    }

    final String l_viewCondition = XmlPullUtils.getOptionalAttribute(parser, "ViewCondition", VisibilityConstraints.DEFAULT_VIEWCONDITION);
    final String l_enableCondition = XmlPullUtils.getOptionalAttribute(parser, "EnableCondition", VisibilityConstraints.DEFAULT_ENABLECONDITION);

    // Both user-level bounds follow the same rule: a missing attribute keeps the default (for
    // example, no ViewMinUserLevel keeps DEFAULT_MINUSERLEVEL), while a value that
    // UserLevelUtil.fromString turns into null is logged at SEVERE and thrown.
    DAUserLevel l_minUserLevel = VisibilityConstraints.DEFAULT_MINUSERLEVEL;
    final String l_minUserLevelStr = XmlPullUtils.getOptionalAttribute(parser, "ViewMinUserLevel", null);
    if (l_minUserLevelStr != null) {
      l_minUserLevel = UserLevelUtil.fromString(l_minUserLevelStr);
      if (l_minUserLevel == null) {
        LOG.log(Level.SEVERE, l_minUserLevelStr + " is not a valid userlevel!");
        throw new XmlPullParserException("Illegal Userlevel Value");
      }
    }

    DAUserLevel l_maxUserLevel = VisibilityConstraints.DEFAULT_MAXUSERLEVEL;
    final String l_maxUserLevelStr = XmlPullUtils.getOptionalAttribute(parser, "ViewMaxUserLevel", null);
    if (l_maxUserLevelStr != null) {
      l_maxUserLevel = UserLevelUtil.fromString(l_maxUserLevelStr);
      if (l_maxUserLevel == null) {
        LOG.log(Level.SEVERE, l_maxUserLevelStr + " is not a valid userlevel!");
        throw new XmlPullParserException("Illegal Userlevel Value");
      }
    }

    // The cast that follows throws ClassCastException if this handler runs under a context that
    // does not implement IConditionsContext.
    final VisibilityConstraints l_visibilityConstraints = new VisibilityConstraints(l_readOnly, l_viewCondition, l_enableCondition, l_minUserLevel, l_maxUserLevel);

    ((IConditionsContext) p_context).setVisibilityConstraints(l_visibilityConstraints);
  }

}
