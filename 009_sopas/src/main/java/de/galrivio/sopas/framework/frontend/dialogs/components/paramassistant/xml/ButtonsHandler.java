package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.ButtonsInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler class for handling &lt;Buttons&gt; tag inside a &lt;ParameterizationAssistant&gt; or a &lt;Step&gt;.<br>
 * It checks the &lt;Buttons&gt; tags for attributes TextBackBt, TextFinishBt, TextCancelBt, TextForwardBt or
 * TextNextBt respectively, and writes the corresponding text references as a
 * {@link ButtonsInfo} object into the current context.
 */
class ButtonsHandler implements IXmlPullContextEventHandler {

  /**
   * Checks for the occurrence of &lt;Buttons&gt; tags.<br>
   * {@inheritDoc}
   * 
   */
  public boolean canHandleEvent(XmlPullParser p_pullParser, Object p_context) throws XmlPullParserException {
    return XmlPullUtils.matches(p_pullParser, XmlPullParser.START_TAG, Assistant.NODE_BUTTONS);
  }



  /**
   * Parses the text references into the {@link ParamAssistantParser.ParseContext} or
   * {@link StepsHandler.StepContext} field containing the {@link ButtonsInfo} object.<br>
   * {@inheritDoc}
   * 
   */
  public void handleEvent(XmlPullParser p_pullParser, Object p_context) throws XmlPullParserException, IOException {
    String l_cancelTextRef   = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_TEXT_CANCEL_BT, null);
    String l_finishTextRef   = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_TEXT_FINISH_BT, null);
    String l_backTextRef     = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_TEXT_BACK_BT, null);
    String l_forwardTextRef  = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_TEXT_FORWARD_BT, null);
    
    // TextForwardBt takes priority. If both are given, TextNextBt is ignored.
    if (l_forwardTextRef==null) {
        l_forwardTextRef = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_TEXT_NEXT_BT, null);
    }

    ButtonsInfo l_buttonsInfo = new ButtonsInfo(l_cancelTextRef, l_finishTextRef, l_backTextRef, l_forwardTextRef);

    // StepContext is checked first so step-level Buttons stay with the step. For any other context
    // type, the parsed info is dropped. A second Buttons tag in the same context throws.
    if (p_context instanceof StepsHandler.StepContext) {
      ((StepsHandler.StepContext) p_context).setButtons(l_buttonsInfo);
    } else if (p_context instanceof ParamAssistantParser.ParseContext) {
      ((ParamAssistantParser.ParseContext) p_context).setButtons(l_buttonsInfo);
    }
  }
}
