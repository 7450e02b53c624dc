/*
 * Handles the DevicePages element: it records its CompactLayout attribute (false when absent) on
 * the parse context and delegates DevicePage children to a single DevicePageHandler.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler für das DevicePages-Element beim Parsevorgang der Konfigurationsdatei. (Parser für
 * XML mit Xmlpull-API)
 */
public class DevicePagesHandler extends XmlPullContextTagHandler {

  public DevicePagesHandler() {

    super("DevicePages");
  }

  @Override
  protected List<DevicePageHandler> setupHandlers() {

    return Collections.singletonList(new DevicePageHandler());
  }

  /**
   * Creates no new context object; the received parse context, after setCompactLayout, is returned
   * unchanged as the context for nested elements.
   */
  @Override
  protected Object prepareContext(final XmlPullParser p_xpp, final Object p_parseContext) throws XmlPullParserException, IOException {

    final boolean l_compactLayout = XmlPullUtils.getOptionalBooleanAttribute(p_xpp, "CompactLayout", false);

    final IDevicePageParseContext l_devicePageParseContext = (IDevicePageParseContext) p_parseContext;
    l_devicePageParseContext.setCompactLayout(l_compactLayout);

    return p_parseContext;
  }

}
