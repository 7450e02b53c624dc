package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextRootHandler;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.Sequence;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.Step;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.AssistantEventInfo;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.ButtonsInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the Parameteriztaion Assistant slice of the main XML structure.<br>
 * Delegates parsing of sub structures to the specific parsers for
 * &lt;Events&gt;, &lt;Buttons&gt; and &lt;Step&gt; tags and their
 * attributes.
 */
public class ParamAssistantParser extends XmlPullContextRootHandler {

  /**
   * These handlers keep no per-document data. Everything parsed goes into the ParseContext
   * returned by prepareContext.
   */
  private AssistantEventsHandler m_assistantEventsHandler = new AssistantEventsHandler();
  private ButtonsHandler         m_buttonsHandler         = new ButtonsHandler();
  private StepsHandler           m_stepsHandler           = new StepsHandler();
  
  /**
   * This stays null until finalizeContext runs and is replaced by each assistant this parser
   * finishes.
   */
  private Sequence m_sequence;


  /**
   * Holds temporary information about the sequence.
   * 
   */
  static class ParseContext {
    public final String m_name;
    public final String m_sidebarTextRef;
    public final boolean m_backupVariables;
    public final int m_width;
    public final int m_height;

    /**
     * Buttons and event info stay null when their tags are absent. createSequence passes the
     * fields directly, so Sequence may receive null for either.
     */
    private ButtonsInfo  m_buttonsInfo;
    private AssistantEventInfo m_eventInfo;
    /**
     * A null list means no Step was seen. createSequence uses this to reject an assistant with no
     * steps.
     */
    private List<Step> m_steps;


    /**
     * Instantiates a new context object for parsing.<br>
     * Used to store sequence and step informations.
     * 
     * @param p_name          Name of the new sequence.
     * @param p_sidebarTextRef A text ref to be shown in the sidebar area, or in the titlebar if the sidebar is hidden.
     * @param p_backupVariables Whether to create a safety copy of the devicebeantextvariables in this sequence or not
     * @param p_width        Width of the empty upper left area in parameterization tool
     * @param p_height       Height of the empty upper left area in parameterization tool
     */
    ParseContext(String p_name, String p_sidebarTextRef, boolean p_backupVariables, int p_width, int p_height) {
      m_name            = p_name;
      m_sidebarTextRef  = p_sidebarTextRef;
      m_backupVariables = p_backupVariables;
      m_width           = p_width;
      m_height          = p_height;
    }

    /**
     * Returns the context of the events for the parameterization sequence.<br>
     * If not existant an new internal event context will be created.
     * 
     * @return  The AssistantEventInfo object for the parameterization sequence.
     */
    AssistantEventInfo getEventInfo() {
      // This creates the info lazily. With no Events tag the field stays null, since
      // createSequence reads the field, not this getter.
      if (m_eventInfo == null) {
        m_eventInfo = new AssistantEventInfo();
      }
      return m_eventInfo;
    }

    /**
     * Sets the context of the button settings for the parameterization sequence.<br>
     * 
     * @param p_buttonsInfo The ButtonsInfo object for the parameterization sequence.
     */
    void setButtons(ButtonsInfo p_buttonsInfo) throws XmlPullParserException {
      // Only one assistant-level Buttons tag is allowed. A second one throws even if it carries
      // different attributes.
      if (m_buttonsInfo != null) {
        throw new XmlPullParserException("You can specify only one set of Button Texts for an assistant.");
      }
      m_buttonsInfo = p_buttonsInfo;
    }


    /**
     * Adds a new step to the parameterization sequence.
     * 
     * @param p_step  The step to add to this sequence.
     */
    void addStep(Step p_step) {
      if (m_steps == null) {
        m_steps = new ArrayList<Step>();
      }
      // Steps are kept in the order addStep is called, which is the order their Step tags finish.
      m_steps.add(p_step);
    }

    /**
     * Creates a new parameterization sequence out of the collected information.
     * 
     * @return  A new {@link Sequence} object.
     */
    Sequence createSequence() throws XmlPullParserException {
      // An assistant without any Step is a parse error that names the assistant.
      if (m_steps == null) {
        throw new XmlPullParserException("Assistant " + m_name + " has no steps!");
      }
      return new Sequence(m_name, m_steps, m_eventInfo, m_buttonsInfo, m_sidebarTextRef, m_backupVariables, m_width, m_height);
    }
  }



  /**
   * Instantiates a new parser for parameterization assistant nodes.<br>
   */
  public ParamAssistantParser() {
    // Only ParameterizationAssistant tags are handled by this root handler.
    super(Assistant.NODE_PARAMETERIZATION_ASSISTANT);
  }



  /**
   * Method where subclasses provide the individual handler objects that handle sub events.<br>
   * For available handler objects see
   * {@link AssistantEventsHandler},
   * {@link ButtonsHandler},
   * {@link StepsHandler}.
   * 
   * @return  A list with all criteria checkers for
   *          satisfying the current node context
   *          (which is a parameterization assistant).
   */
  @Override
  protected List<IXmlPullContextEventHandler> setupHandlers() {
    // Each parse gets a new list, but it holds the same handler instances every time.
    List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
    l_handlers.add(m_assistantEventsHandler);
    l_handlers.add(m_buttonsHandler);
    l_handlers.add(m_stepsHandler);
    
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
    // Name is the only required attribute. BackupVariables defaults to true, and Width and Height
    // default to -1.
    String  l_name             = XmlPullUtils.getRequiredAttribute(p_pullParser, Assistant.ATTR_NAME);
    String  l_sidebarTextRef   = XmlPullUtils.getOptionalAttribute(p_pullParser, Assistant.ATTR_SIDEBAR_TEXT_REF, null);
    boolean l_backup           = XmlPullUtils.getOptionalBooleanAttribute(p_pullParser, Assistant.ATTR_BACKUP_VARIABLES, true);
    // The long is narrowed by dropping its upper 32 bits. For example, 4294967297 becomes 1 and
    // 2147483648 becomes -2147483648.
    int   l_width            = (int) XmlPullUtils.getOptionalLongAttribute(p_pullParser, Assistant.ATTR_WIDTH, -1L);
    int   l_height           = (int) XmlPullUtils.getOptionalLongAttribute(p_pullParser, Assistant.ATTR_HEIGHT, -1L);
    
    return new ParseContext(l_name, l_sidebarTextRef, l_backup, l_width, l_height);
  }

  /**
   * This method finalizes the context (which is the internal parser context).
   * The given contexts references are compatible to each other:<br>
   * The p_context when you called prepareContext or started your parser.
   * The p_preparedContext is the context you created in prepareContext and filled with subcontext information.<br>
   * 
   * @param p_context          The context that was active when the prepareContext method was called.
   * @param p_preparedContext  The context that was returned from prepareContext method and filled with subcontext information.
   */
  @Override
  protected void finalizeContext(Object p_context, Object p_preparedContext) throws XmlPullParserException {
    // The sequence is built only when the assistant tag is finished, and it throws when no steps
    // were added.
    m_sequence = ((ParseContext)p_preparedContext).createSequence();
  }

  /**
   * Get method to get the parsed sequence.
   *  
   * @return  The parsed parameterization sequence. 
   */
  public Sequence getSequence() {
    return m_sequence;
  }
}
