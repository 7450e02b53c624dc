package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.Step;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.ButtonsInfo;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.ConditionsInfo;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.HelpInfo;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.StepEventInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler class that distributes parsing &lt;Step&gt; tags and their enclosing tags (&lt;DevicePage&gt;, &lt;Bean&gt;,
 * &lt;Help&gt;, &lt;Events&gt;, &lt;Buttons&gt; and &lt;Conditions&gt;) to their specific {@link IXmlPullContextEventHandler}.<br>
 * It checks the &lt;Step&gt; tag attributes for Condition and writes the step context
 * into the parse context that is serves for.<br>
 * Most handlers inside of this class are implemented as private static subclasses.<br>
 */
class StepsHandler extends XmlPullContextTagHandler {

  /**
   * This static class merges all step informations together
   * to be able to create a new step from them.<br>
   * 
   */
  static class StepContext {

    /**
     * This comes from the Step's Condition attribute and is null when that attribute is absent.
     */
    private final String m_conditionName;
    /**
     * Device page and bean are mutually exclusive. The prefix is set only together with a device
     * page.
     */
    private String       m_devicePageName;
    private String       m_beanName;

    /**
     * Each part is null when its tag is absent, and each may be set at most once per Step.
     */
    private HelpInfo     m_helpInfo;
    private StepEventInfo m_eventInfo;
    private ButtonsInfo  m_buttonsInfo;
    private ConditionsInfo m_conditionsInfo;

    private String       m_prefix;


    /**
     * Instantiates a new step context for parsing.<br>
     * 
     * @param p_condition  A condition name that is referenced by this step.
     */
    StepContext(String p_condition) {
      m_conditionName = p_condition;
    }



    /**
     * Creates a new step out of the collected context informations.
     * 
     * @return  Step describing this step context.
     */
    Step createStep() {
      // Nothing here requires a DevicePage or Bean, so both names may reach Step as null.
      return new Step(m_devicePageName, m_beanName, m_conditionName, m_prefix, m_helpInfo, m_eventInfo, m_buttonsInfo, m_conditionsInfo);
    }

    /**
     * Sets the called devicePageName and its prefix in the step context.
     * 
     * @param p_devicePageName  A devicePageName.
     * @param p_prefix          A prefix that is going to be used by this page in the step.
     */
    void setDevicePageName(String p_devicePageName, String p_prefix) throws XmlPullParserException {
      // This check also rejects a second DevicePage, not only a mix of DevicePage and Bean.
      if (m_devicePageName != null || m_beanName != null) {
        throw new XmlPullParserException("Only one of DevicePage or Bean must be specified in a Step.");
      }
      m_devicePageName = p_devicePageName;
      m_prefix         = p_prefix;
    }

    /**
     * Sets the called Bean name in the step context.
     * 
     * @param p_beanName  A bean name that is going to be used by this step.
     */
    void setBeanName(String p_beanName) throws XmlPullParserException {
      // This check also rejects a second Bean, not only a mix of DevicePage and Bean.
      if (m_devicePageName != null || m_beanName != null) {
        throw new XmlPullParserException("Only one of DevicePage or Bean must be specified in a Step.");
      }
      m_beanName = p_beanName;
    }

    /**
     * Sets the helpInfo part of this step context.
     * 
     * @param p_helpInfo  A help information set that serves all help texts and titles for this step.
     */
    void setHelpInfo(HelpInfo p_helpInfo) throws XmlPullParserException {
      // A repeated Help tag throws instead of silently replacing the first.
      if (m_helpInfo != null) {
        throw new XmlPullParserException("Only one Help node allowed within Step.");
      }
      m_helpInfo = p_helpInfo;
    }

    /**
     * Sets the eventInfo part of this step context.
     * 
     * @param p_eventInfo  A event information set that provides all event informations for this step.
     */
    void setEventInfo(StepEventInfo p_eventInfo) throws XmlPullParserException {
      // An Events tag with no attributes still fills this slot, so any later Events in the same
      // Step throws.
      if (m_eventInfo != null) {
        throw new XmlPullParserException("Only one Event node allowed within Step.");
      }
      m_eventInfo = p_eventInfo;
    }

    /**
     * Sets the buttonsInfo part of this step context.
     * 
     * @param p_buttonsInfo  A buttons information set that provides all button informations for this step.
     */
    void setButtons(ButtonsInfo p_buttonsInfo) throws XmlPullParserException {
      // A repeated Buttons tag in a Step throws. This is separate from the assistant-level Buttons
      // limit.
      if (m_buttonsInfo != null) {
        throw new XmlPullParserException("Only one Buttons node allowed within Step.");
      }
      m_buttonsInfo = p_buttonsInfo;
    }
    
    /**
     * Sets the conditionsInfo part of this step context.
     * 
     * @param p_conditionsInfo  A conditions information set that provides all condition names for this step's buttons.
     */
    void setConditionsInfo(ConditionsInfo p_conditionsInfo) throws XmlPullParserException {
      // A repeated Conditions tag throws instead of silently replacing the first.
      if (m_conditionsInfo != null) {
        throw new XmlPullParserException("Only one Conditions node allowed within Step.");
      }
      m_conditionsInfo = p_conditionsInfo;
    }
  }



  /**
   * Handler for parsing the &lt;DevicePage&gt; tags inside a &lt;Step&gt; tag.<br>
   * 
   */
  private static class DevicePageHandler implements IXmlPullContextEventHandler {

    /**
     * Checks for &lt;DevicePage&gt; tags.
     */
    public boolean canHandleEvent(XmlPullParser p_pullParser, Object p_dummy) throws XmlPullParserException {
      // Only start tags match, so end tags and text inside the Step are not dispatched here.
      return XmlPullUtils.matchesStartTag(p_pullParser, Assistant.NODE_DEVICE_PAGE);
    }

    /**
     * Calls the setDevicePage internal method with all read in informations.
     * 
     */
    public void handleEvent(XmlPullParser p_pullParser, Object p_context) throws XmlPullParserException, IOException {
      // Name is required. Prefix is optional and stays null when absent.
      String l_name   = XmlPullUtils.getRequiredAttribute(p_pullParser, Assistant.ATTR_NAME);
      String l_prefix = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_PREFIX, null);
      ((StepContext) p_context).setDevicePageName(l_name, l_prefix);
    }
  }
  
  /**
   * Handler for parsing the &lt;Bean&gt; tags inside a &lt;Step&gt; tag.<br>
   * 
   */
  private static class BeanHandler implements IXmlPullContextEventHandler {

    /**
     * Checks for &lt;Bean&gt; tags.
     */
    public boolean canHandleEvent(XmlPullParser p_pullParser, Object p_dummy) throws XmlPullParserException {
      return XmlPullUtils.matchesStartTag(p_pullParser, Assistant.NODE_BEAN);
    }

    /**
     * Calls the setBeanName internal method with all read in informations.
     * 
     */
    public void handleEvent(XmlPullParser p_pullParser, Object p_context) throws XmlPullParserException, IOException {
      
      // Name is required. A Bean carries no prefix, so the step's prefix stays null.
      String l_name   = XmlPullUtils.getRequiredAttribute(p_pullParser, Assistant.ATTR_NAME);      
      ((StepContext) p_context).setBeanName(l_name);
    }
  }

  /**
   * Handler for parsing the &lt;Help&gt; tags inside a 
   * &lt;Step&gt; tag.<br>
   * 
   */
  private static class HelpHandler implements IXmlPullContextEventHandler {

    /**
     * Checks for &lt;Help&gt; tags.
     */
    public boolean canHandleEvent(XmlPullParser p_pullParser, Object p_dummy) throws XmlPullParserException {
      return XmlPullUtils.matchesStartTag(p_pullParser, Assistant.NODE_HELP);
    }

    /**
     * Creates a helpinfo object out of the read in informations
     * and calls {@link StepContext#setHelpInfo(de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.HelpInfo)}.
     * 
     */
    public void handleEvent(XmlPullParser p_pullParser, Object p_context) throws XmlPullParserException, IOException {
      // Both are required, so a Help tag missing Title or Text fails the parse.
      String l_titleRef   = XmlPullUtils.getRequiredAttribute(p_pullParser, Assistant.ATTR_TITLE);
      String l_textRef    = XmlPullUtils.getRequiredAttribute(p_pullParser, Assistant.ATTR_TEXT);

      HelpInfo l_helpInfo = new HelpInfo(l_titleRef, l_textRef);

      ((StepContext) p_context).setHelpInfo(l_helpInfo);
    }
  }

  /**
   * Handler for parsing the &lt;Events&gt; tags inside a
   * &lt;Step&gt; tag.
   * 
   */
  private static class StepEventsHandler implements IXmlPullContextEventHandler {

    /**
     * Checks for &lt;Events&gt; tags.
     */
    public boolean canHandleEvent(XmlPullParser p_pullParser, Object p_dummy) throws XmlPullParserException {
      return XmlPullUtils.matchesStartTag(p_pullParser, Assistant.NODE_EVENTS);
    }

    /**
     * Creates new step event info object out of the read in informations
     * and puts it to the context.<br>
     * 
     */
    public void handleEvent(XmlPullParser p_pullParser, Object p_context) throws XmlPullParserException, IOException {
      // All four are optional. A missing one leaves its ref null in StepEventInfo.
      String l_onShowActionRef    = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_ON_SHOW, null);
      String l_onHideActionRef    = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_ON_HIDE, null);
      String l_onBackActionRef    = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_ON_BACK, null);
      String l_onForwardActionRef = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_ON_FORWARD, null);

      
      StepEventInfo l_eventInfo = new StepEventInfo(l_onShowActionRef, l_onHideActionRef, l_onBackActionRef, l_onForwardActionRef);

      ((StepContext) p_context).setEventInfo(l_eventInfo);
    }
  }

  /**
   * Handler for parsing the &lt;Conditions&gt; tags inside a
   * &lt;Step&gt; tag.
   * 
   */
  private static class ConditionsHandler implements IXmlPullContextEventHandler {

    /**
     * Checks for &lt;Conditions&gt; tags.
     */
    public boolean canHandleEvent(XmlPullParser p_pullParser, Object p_dummy) throws XmlPullParserException {
      return XmlPullUtils.matchesStartTag(p_pullParser, Assistant.NODE_CONDITIONS);
    }

    /**
     * Creates new conditions info object out of the read in information set,
     * and calls {@link StepContext#setConditionsInfo(de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.ConditionsInfo)}.<br>
     * 
     */
    public void handleEvent(XmlPullParser p_pullParser, Object p_context) throws XmlPullParserException, IOException {
      String l_cancelCondName    = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_CANCEL_CONDITION, null);
      String l_finishCondName    = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_FINISH_CONDITION, null);
      String l_backCondName      = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_BACK_CONDITION, null);
      String l_forwardCondName   = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_FORWARD_CONDITION, null);
      
      // ForwardCondition takes priority. NextCondition is read only when ForwardCondition is
      // absent.
      if (l_forwardCondName == null) {
          l_forwardCondName = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_NEXT_CONDITION, null);
      }
      

      ConditionsInfo l_conditionsInfo = new ConditionsInfo(l_cancelCondName, l_finishCondName, l_backCondName, l_forwardCondName);

      ((StepContext) p_context).setConditionsInfo(l_conditionsInfo);
    }
  }

  
  /**
   * These handlers keep no state of their own, so one instance serves every Step.
   */
  private DevicePageHandler m_devicePageHandler = new DevicePageHandler();
  private BeanHandler m_beanHandler = new BeanHandler();
  /**
   * This is the same class used at assistant level. Because it dispatches on context type, here it
   * writes into the StepContext.
   */
  private ButtonsHandler m_buttonsHandler;
  private HelpHandler    m_helpHandler    = new HelpHandler();
  private StepEventsHandler m_stepEventsHandler = new StepEventsHandler();
  private ConditionsHandler  m_conditionsHandler;



  /**
   * Instantiates a new step handler searching for &lt;Step&gt; tags.
   * 
   */
  StepsHandler() {
    // The tag name is a literal here and not one of the Assistant constants.
    super("Step");
    m_buttonsHandler = new ButtonsHandler();
    m_conditionsHandler = new ConditionsHandler();
  }



  /**
   * Method to parse the step nodes.<br>
   * 
   * {@inheritDoc}
   * 
   */
  @Override
  protected List<IXmlPullContextEventHandler> setupHandlers() {
    // Each parse gets a new list, but it holds the same handler instances every time.
    List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
    l_handlers.add(m_devicePageHandler);
    l_handlers.add(m_beanHandler);
    l_handlers.add(m_helpHandler);
    l_handlers.add(m_stepEventsHandler);
    l_handlers.add(m_buttonsHandler);
    l_handlers.add(m_conditionsHandler);
    
    return l_handlers;
  }

  /**
   * Method, that parses and creates a context object before any alsoobserved child tags get their handle event calls.
   * Note: Whenever you set up a new context object from inside this method, you have to override the finalizeContext() method to remember the called context and fill the created context object with custom information while the inner parse action
   * takes place! The context is identified by the tag name.<br>
   * 
   * @param p_pullParser  A pullparser
   * @param p_context     Actual context object
   * 
   * @return              A default context object that can be filled later by subcontext objects via Observer Pattern.
   */
  @Override
  protected Object prepareContext(XmlPullParser p_pullParser, Object p_context) throws XmlPullParserException, IOException {
    // The attribute name is a literal and is optional. Absent means a null condition name.
    String l_conditionName = XmlPullUtils.getOptionalAttribute(p_pullParser, "Condition", null);

    // A new StepContext per Step tag keeps the write-once checks scoped to that single step.
    return new StepContext(l_conditionName);
  }

  /**
   * This method finalizes the context (which is the internal parser context).
   * The given contexts references are compatible to each other:<br>
   * The p_context when you called prepareContext or started your parser.
   * The p_preparedContext is the context you created in prepareContext and filled with subcontext information.<br>
   * Always pass the finished result to p_context. <br> 
   * 
   * @param p_context          The context that was active when the prepareContext method was called.
   * @param p_preparedContext  The context that was returned from prepareContext method and filled with subcontext information.
   */
  @Override
  protected void finalizeContext(Object p_context, Object p_preparedContext) throws XmlPullParserException {
    // The cast requires the enclosing context to be a ParamAssistantParser.ParseContext, so a Step
    // under any other context throws ClassCastException.
    Step l_step = ((StepContext) p_preparedContext).createStep();
    ((ParamAssistantParser.ParseContext) p_context).addStep(l_step);
  }
}
