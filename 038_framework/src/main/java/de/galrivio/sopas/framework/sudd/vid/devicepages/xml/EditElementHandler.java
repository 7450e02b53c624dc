/*
 * Turns an EditElement start tag into an EditElementInfo and appends it to the current edit block,
 * whose context must be an EditBlockHandler.EditBlockContext.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.EditElementInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * In Verbindung mit {@link GroupHandler} für den Parsevorgang der Konfigurationsdatei. (Parser für XML mit Xmlpull-API)
 */
public class EditElementHandler implements IXmlPullContextEventHandler {

  @Override
  public boolean canHandleEvent(final XmlPullParser p_xpp, final Object p_context) throws XmlPullParserException {

    return XmlPullUtils.matchesStartTag(p_xpp, "EditElement");
  }

  /**
   * Bean, Name and Resources are read as required attributes; ArgID is optional and stays null
   * when absent.
   */
  @Override
  public void handleEvent(final XmlPullParser p_xpp, final Object p_context) throws XmlPullParserException, IOException {

    // parse data
    final String l_bean = XmlPullUtils.getRequiredAttribute(p_xpp, "Bean");
    final String l_name = XmlPullUtils.getRequiredAttribute(p_xpp, "Name");
    // Visibility and grid-bag constraints are built by ParseUtil from attributes of this same tag.
    final VisibilityConstraints l_visibility = ParseUtil.buildVisibility(p_xpp);
    final String l_resourceSet = XmlPullUtils.getRequiredAttribute(p_xpp, "Resources");
    final GroupGridBagConstraints l_gridBagConstraints = ParseUtil.buildGridBagConstraints(p_xpp);
    final String l_argId = XmlPullUtils.getOptionalAttribute(p_xpp, "ArgID", null);

    // Goes through addEditBlockElement, where the automatic LineBreak insertion applies only to
    // separators, so this element is appended as is.
    final EditElementInfo l_editElementElement = new EditElementInfo(l_bean, l_name, l_visibility, l_resourceSet,
        l_gridBagConstraints, l_argId);

    ((EditBlockHandler.EditBlockContext) p_context).addEditBlockElement(l_editElementElement);
  }

}
