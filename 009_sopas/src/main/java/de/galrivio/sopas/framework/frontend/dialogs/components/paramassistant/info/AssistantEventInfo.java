package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Gives access to general event information for a parameterization aid assistant.<br>
 */
public class AssistantEventInfo {

  /**
   * All three stay null until set, so the getters return null when no action was given for that
   * event.
   */
  private String m_onStartActionRef;
  private String m_onCommitActionRef;
  private String m_onCancelActionRef;

  
  /**
   * Refers to an action that is to be performed, when the user cancels use of this assistant.<br>
   * 
   * @param p_onCancelActionRef  A String that is an Action-Id to lookup the action in the ActionManager
   * 
   * @throws XmlPullParserException  When an action for the onCancel event has already been set once.
   */
  public void setOnCancelActionRef(String p_onCancelActionRef) throws XmlPullParserException {
    // Each event ref is write-once. A second non-null value throws. Passing null while the slot is
    // still empty leaves it open, so a later call can still set it.
    if (m_onCancelActionRef != null) {
      throw new XmlPullParserException("An assistant can not have multiple onCancel actions!");
    }
    m_onCancelActionRef = p_onCancelActionRef;
  }

  /**
   * Refers to an action that is to be performed, when the user commits to the parameters in this assistant.<br>
   * 
   * @param p_onCommitActionRef  A String that is an Action-Id to lookup the action in the ActionManager
   * 
   * @throws XmlPullParserException  When an action for the onCommit event has already been set once.
   */
  public void setOnCommitActionRef(String p_onCommitActionRef) throws XmlPullParserException {
    // Same write-once rule as onCancel. Two assistant-level Events tags may split the attributes
    // between them, but naming OnCommit twice throws.
    if (m_onCommitActionRef != null) {
      throw new XmlPullParserException("An assistant can not have multiple onCommit actions!");
    }
    m_onCommitActionRef = p_onCommitActionRef;
  }

  /**
   * Refers to an action that is to be performed, when the assistant context is started - where the parameter value backup
   * is at the very beginning and the starting step is about to be show.<br>
   * 
   * @param p_onStartActionRef  A String that is an Action-Id to lookup the action in the ActionManager
   * 
   * @throws XmlPullParserException  When an action for the onStart event has already been set once.
   */
  public void setOnStartActionRef(String p_onStartActionRef) throws XmlPullParserException {
    // Same write-once rule as onCancel.
    if (m_onStartActionRef != null) {
      throw new XmlPullParserException("An assistant can not have multiple onStart actions!");
    }
    m_onStartActionRef = p_onStartActionRef;
  }
  
  /**
   * Gets the onStart action ID.
   * @see #setOnStartActionRef(java.lang.String)
   */
  public String getOnStartActionRef() {
      return m_onStartActionRef;
  }
  
  /**
   * Gets the onCommit action ID.
   * @see #setOnCommitActionRef(java.lang.String)
   */
  public String getOnCommitActionRef() {
      return m_onCommitActionRef;
  }
  
  /**
   * Gets the onCancel action ID.
   * @see #setOnCancelActionRef(java.lang.String) 
   */
  public String getOnCancelActionRef() {
      return m_onCancelActionRef;
  }
}
