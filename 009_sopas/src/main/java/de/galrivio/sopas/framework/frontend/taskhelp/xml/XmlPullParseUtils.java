package de.galrivio.sopas.framework.frontend.taskhelp.xml;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utils for parsing with the xml pull parsing api.
 */
final class XmlPullParseUtils {

  private static final Logger LOG = Logger.getLogger(XmlPullParseUtils.class.getName());

  /**
   * Get the value for a required attribute (case independent because HTML Parsing is so entertaining...)
   * @param parser the parser, who must be at the correct positon
   * @param name the name of the attribute
   * @return the value of the attribute
   * @throws XmlPullParserException if the attribute is missing
   */
  static String getCaseInsensitiveRequiredAttribute(XmlPullParser parser, String name) throws XmlPullParserException {
    // A null result is treated as missing. It is logged with the parser position and raised as
    // XmlPullParserException.
    String l_result = getCaseInsensitiveOptionalAttribute(parser, name, null);
    if (l_result == null) {
      LOG.log(Level.SEVERE, "Required attribute {0} is missing. {1}", new Object[]{name, parser.getPositionDescription()});
      throw new XmlPullParserException("Missing attribute " + name);
    }
    return l_result;
  }

  /**
   * Get the value for an optional attribute (case independent because HTML Parsing is so entertaining...)
   * @param parser the parser, who must be at the correct positon
   * @param name the name of the attribute
   * @param defaultIfNotFound the value which will be returned if the attribute is missing
   * @return the value of the attribute
   */
  static String getCaseInsensitiveOptionalAttribute(XmlPullParser parser, String name, String defaultIfNotFound) {
    // Names are compared ignoring case, so ID, Id and id all match. The first match wins, and
    // later duplicates only log a warning. With no match, defaultIfNotFound is returned, and that
    // may be null.
    boolean l_gotResult = false;
    String l_result = defaultIfNotFound;
    int l_count = parser.getAttributeCount();
    for (int i = 0; i < l_count; i++) {
      String l_attributeName = parser.getAttributeName(i);
      if (name.equalsIgnoreCase(l_attributeName)) {
        if (l_gotResult) {
          LOG.log(Level.WARNING, "Multiple matching attributes found, using first.");
        } else {
          l_result = parser.getAttributeValue(i);
          l_gotResult = true;
        }
      }
    }
    return l_result;
  }


  /**
   * Private c'tor to hide contructor of utility class.
   */
  private XmlPullParseUtils() {
    // hide
  }
}
