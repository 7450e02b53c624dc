/*
 * Captures the inner markup of a div block as a string and hands it to a subclass. canHandleEvent
 * accepts a div start tag, optionally only one whose class attribute equals a given value,
 * ignoring case. handleEvent then reads tokens from the parser and re-serializes every token
 * between that start tag and its matching end tag into a StringWriter through a pooled
 * XmlSerializer. The resulting text goes to processResult. The div's own start and end tags are
 * not part of that text.
 */
package de.galrivio.sopas.framework.frontend.taskhelp.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.XmlSerializerPool;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

abstract class AbstractXmlBlockHandler implements IXmlPullContextEventHandler {

  private static final Logger LOG = Logger.getLogger(AbstractXmlBlockHandler.class.getName());
  /**
   * Class value a div must carry to be accepted, compared ignoring case; null accepts any div
   * regardless of its attributes.
   */
  private final String m_requiredClass;

  public AbstractXmlBlockHandler(String requiredClass) {
    m_requiredClass = requiredClass;
  }

  public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
    // b) event causing start tag
    if (XmlPullParser.START_TAG == parser.getEventType() && "div".equalsIgnoreCase(parser.getName())) {
      if (m_requiredClass != null) {
        // When a class is required, a div with no class attribute at all makes this throw
        // XmlPullParserException instead of returning false.
        String l_class = XmlPullParseUtils.getCaseInsensitiveRequiredAttribute(parser, "class");
        return m_requiredClass.equalsIgnoreCase(l_class);
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
    // The serializer is borrowed from a shared pool and has to go back in the finally block below,
    // also when parsing or processResult throws.
    XmlSerializer l_serializer = XmlSerializerPool.getInstance().getXmlSerializer();
    try {
      StringWriter l_stringWriter = new StringWriter();
      try {
        l_serializer.setOutput(l_stringWriter);
      } catch (Exception e) {
        // can not happen
        LOG.log(Level.SEVERE, "Error initializing the XmlSerializer.", e);
        // A failed setup is logged and turned into an unchecked exception; at this point nothing
        // has been read from the parser yet.
        throw new RuntimeException();
      }
      // Block passed in
      // aa) remember start tag info
      int l_depth = parser.getDepth();
      String l_name = parser.getName();
      // enter loop without reading any event
      boolean l_complete = false;
      do {
        // nextToken, unlike next, also reports comments, CDATA sections, entity references and
        // whitespace, so these reach copyToken as well.
        parser.nextToken();
        // ab) check for matching end tag
        l_complete = XmlPullUtils.isCorrespondingEndTag(parser, l_depth, l_name);
        // ac) copy XML
        if (!l_complete) {
          copyToken(parser, l_serializer);
        }
      } while (!l_complete);
      // d) process result
      processResult(context, l_stringWriter.toString());
    } finally {
      XmlSerializerPool.getInstance().releaseXmlSerializer(l_serializer);
    }
  }

  /**
   * Writes the parser's current token to the serializer using the method of the same kind.
   * Attributes are copied in parser order and entity references by name; token types not listed,
   * such as START_DOCUMENT, are skipped.
   */
  private void copyToken(XmlPullParser parser, XmlSerializer serializer) throws XmlPullParserException, IOException {
    switch (parser.getEventType()) {
      case XmlPullParser.START_TAG:
        // the following will probably not work if namespaces are used....
        serializer.startTag(parser.getNamespace(), parser.getName());
        int l_count = parser.getAttributeCount();
        for (int i = 0; i < l_count; i++) {
          String l_attributeNamespace = parser.getAttributeNamespace(i);
          String l_attributeName = parser.getAttributeName(i);
          String l_attributeValue = parser.getAttributeValue(i);
          serializer.attribute(l_attributeNamespace, l_attributeName, l_attributeValue);
        }
        break;
      case XmlPullParser.END_TAG:
        serializer.endTag(parser.getNamespace(), parser.getName());
        break;
      case XmlPullParser.TEXT:
        serializer.text(parser.getText());
        break;
      case XmlPullParser.CDSECT:
        serializer.cdsect(parser.getText());
        break;
      case XmlPullParser.IGNORABLE_WHITESPACE:
        serializer.ignorableWhitespace(parser.getText());
        break;
      case XmlPullParser.COMMENT:
        serializer.comment(parser.getText());
        break;
      case XmlPullParser.END_DOCUMENT:
        serializer.endDocument();
        break;
      case XmlPullParser.PROCESSING_INSTRUCTION:
        serializer.processingInstruction(parser.getText());
        break;
      case XmlPullParser.DOCDECL:
        serializer.docdecl(parser.getText());
        break;
      case XmlPullParser.ENTITY_REF:
        serializer.entityRef(parser.getName());
        break;
      default:
        // do nothing
        break;
    }
  }

  /**
   * Process the HTML we extracted. 
   * @param context the context for processing
   * @param htmlText the extracted HTML
   */
  protected abstract void processResult(Object context, String htmlText) throws XmlPullParserException;
}
