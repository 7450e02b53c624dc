/*
 * Reads grid-bag constraints from a GridBagLayout start tag and stores them on the enclosing
 * context, which must implement IGridBagConstraintsContext. For a UserControlContext it also
 * records LayoutOnValueChange as a property.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * In Verbindung mit {@link GroupHandler} für den Parsevorgang der Konfigurationsdatei. (Parser für XML mit Xmlpull-API)
 */
public class GridBagLayoutHandler implements IXmlPullContextEventHandler {

  @Override
  public boolean canHandleEvent(final XmlPullParser p_xpp, final Object p_context) throws XmlPullParserException {

    return XmlPullUtils.matchesStartTag(p_xpp, "GridBagLayout");
  }

  @Override
  public void handleEvent(final XmlPullParser p_xpp, final Object p_context) throws XmlPullParserException, IOException {

    // ParseUtil builds the constraints from this tag's own attributes.
    final GroupGridBagConstraints l_buildGridBagConstraints = ParseUtil.buildGridBagConstraints(p_xpp);
    ((IGridBagConstraintsContext) p_context).setGridbagConstraints(l_buildGridBagConstraints);

    if (p_context instanceof UserControlContext) { // user controls additionally take the LayoutOnValueChange attribute as property
      final String l_strVal = XmlPullUtils.getOptionalAttribute(p_xpp, "LayoutOnValueChange", null);
      // The property is added only when the attribute is present, and its string is stored without
      // conversion.
      if (l_strVal != null) {
        ((UserControlContext) p_context).addProperty("LayoutOnValueChange", l_strVal);
      }
    }
  }

}
