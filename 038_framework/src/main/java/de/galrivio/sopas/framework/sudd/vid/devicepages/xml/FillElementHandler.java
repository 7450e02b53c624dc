/*
 * Handles the three filler tags of an edit block, EmptyElement, LineSeparator and LineBreak, by
 * turning each into its info object and appending it to the EditBlockHandler.EditBlockContext.
 * Only LineSeparator reads attributes, namely its visibility and grid-bag constraints.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.EmptyElementInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.LineBreakInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.LineSeparatorInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * In Verbindung mit {@link GroupHandler} für den Parsevorgang der Konfigurationsdatei. (Parser für XML mit Xmlpull-API)
 */
public class FillElementHandler implements IXmlPullContextEventHandler {

  @Override
  public boolean canHandleEvent(final XmlPullParser p_xpp, final Object p_context) throws XmlPullParserException {

    if (XmlPullUtils.matches(p_xpp, XmlPullParser.START_TAG, "EmptyElement") ||
        XmlPullUtils.matches(p_xpp, XmlPullParser.START_TAG, "LineSeparator") ||
        XmlPullUtils.matches(p_xpp, XmlPullParser.START_TAG, "LineBreak")) {
      return true;
    }
    return false;
  }

  /**
   * Dispatches on the same three tag names that canHandleEvent accepts; a tag matching none of
   * them adds nothing.
   */
  @Override
  public void handleEvent(final XmlPullParser p_xpp, final Object p_context) throws XmlPullParserException, IOException {

    if (XmlPullUtils.matches(p_xpp, XmlPullParser.START_TAG, "EmptyElement")) {
      final EmptyElementInfo l_emptyElement = new EmptyElementInfo();
      ((EditBlockHandler.EditBlockContext) p_context).addEditBlockElement(l_emptyElement);
    }

    else if (XmlPullUtils.matches(p_xpp, XmlPullParser.START_TAG, "LineSeparator")) {
      // Adding a separator may also insert a LineBreakInfo before it, as decided in
      // EditBlockContext.addEditBlockElement.
      final VisibilityConstraints l_visibility = ParseUtil.buildVisibility(p_xpp);
      final GroupGridBagConstraints l_gridBagConstraints = ParseUtil.buildGridBagConstraints(p_xpp);

      final LineSeparatorInfo l_lineSeparator = new LineSeparatorInfo(l_visibility, l_gridBagConstraints);
      ((EditBlockHandler.EditBlockContext) p_context).addEditBlockElement(l_lineSeparator);
    }

    else if (XmlPullUtils.matches(p_xpp, XmlPullParser.START_TAG, "LineBreak")) {
      // An explicit LineBreak is appended even right after another LineBreak; only the automatic
      // break before a separator is skipped when one already ends the list.
      final LineBreakInfo l_lineBreak = new LineBreakInfo();
      ((EditBlockHandler.EditBlockContext) p_context).addEditBlockElement(l_lineBreak);
    }
  }

}
