package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.AssistantEventInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler class for handling &lt;Events&gt; tag inside a &lt;ParameterizationAssistant&gt;.<br>
 * It checks the &lt;Events&gt; tags for attributes OnStart, OnCommit and OnCancel and
 * writes the corresponding Action Ids into the {@link AssistantEventInfo} object of the
 * parse context.
 */
class AssistantEventsHandler implements IXmlPullContextEventHandler {

  /**
   * Checks for the occurrence of &lt;Events&gt; tags.<br>
   * {@inheritDoc}
   * 
   */
  public boolean canHandleEvent(XmlPullParser p_pullParser, Object p_context) throws XmlPullParserException {
    return XmlPullUtils.matches(p_pullParser, XmlPullParser.START_TAG, Assistant.NODE_EVENTS);
  }



  /**
   * Parses the actionIds into the {@link ParamAssistantParser.ParseContext} field containing the {@link AssistantEventInfo} object.<br>
   * {@inheritDoc}
   * 
   */
  public void handleEvent(XmlPullParser p_pullParser, Object p_context) throws XmlPullParserException, IOException {
    // getEventInfo creates the info object on first use, so any Events tag, even one with no
    // attributes, leaves a non-null event info in the context.
    AssistantEventInfo l_eventInfo = ((ParamAssistantParser.ParseContext) p_context).getEventInfo();

    String l_onStartActionRef = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_ON_START, null);
    // Setters run only for attributes that are present, so an absent attribute never claims the
    // write-once slot. Repeating the same attribute across Events tags throws.
    if (l_onStartActionRef != null) {
      l_eventInfo.setOnStartActionRef(l_onStartActionRef);
    }


    String l_onCommitActionRef = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_ON_COMMIT, null);
    if (l_onCommitActionRef != null) {
      l_eventInfo.setOnCommitActionRef(l_onCommitActionRef);
    }


    String l_onCancelActionRef = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_ON_CANCEL, null);
    if (l_onCancelActionRef != null) {
      l_eventInfo.setOnCancelActionRef(l_onCancelActionRef);
    }
  }
}
