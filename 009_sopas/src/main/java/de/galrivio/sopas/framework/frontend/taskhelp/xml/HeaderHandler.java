package de.galrivio.sopas.framework.frontend.taskhelp.xml;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles the header tag. It is assured that this handler is called *after* the TaskHelpHandler has already verified 
 * that it is responsible.
 */
class HeaderHandler extends AbstractXmlBlockHandler {

  /**
   * Matches a div with class header, ignoring case. The cast in processResult requires the
   * surrounding context to be a TaskHelpParseContext.
   */
  public HeaderHandler() {
    super("header");
  }

  @Override
  protected void processResult(Object context, String htmlText) throws XmlPullParserException {
    ((TaskHelpHandler.TaskHelpParseContext) context).setHeader(htmlText);
  }
}
