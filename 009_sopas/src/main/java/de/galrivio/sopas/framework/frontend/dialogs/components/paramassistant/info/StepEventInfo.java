package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info;

/**
 * Informationholder for step event dataset.<br>
 * All Strings referencing an action by it's ID only
 */
public class StepEventInfo {

  /**
   * Each ref is null when its attribute was absent. The fields are final, so a second Events tag
   * in a Step is rejected by StepContext.setEventInfo, not here.
   */
  private final String m_onShowActionRef;
  private final String m_onHideActionRef;
  private final String m_onBackActionRef;
  private final String m_onForwardActionRef;


  /**
   * Instantiate a new step event information dataset.
   * 
   * @param p_onShowActionRef     A ID to lookup Action to be executed by the actionmanager onShow event.
   * @param p_onHideActionRef     A ID to lookup Action to be executed by the actionmanager onHide event.
   * @param p_onBackActionRef     A ID to lookup Action to be executed by the actionmanager onBack event.
   * @param p_onForwardActionRef  A ID to lookup Action to be executed by the actionmanager onForward event.
   */
  public StepEventInfo(String p_onShowActionRef, String p_onHideActionRef, String p_onBackActionRef, String p_onForwardActionRef) {
    // The refs are stored unchecked. Whether an Action exists for each ID is not verified at parse
    // time.
    m_onShowActionRef    = p_onShowActionRef;
    m_onHideActionRef    = p_onHideActionRef;
    m_onBackActionRef    = p_onBackActionRef;
    m_onForwardActionRef = p_onForwardActionRef;
  }
  


  /**
   * Returns a String referencing an Action to be executed at onBack event.
   * 
   * @return   A String referencing an Action to be executed at onBack event.
   */
  public String getOnBackActionRef() {
    return m_onBackActionRef;
  }

  /**
   * Returns a String referencing an Action to be executed at onForward event.
   * 
   * @return   A String referencing an Action to be executed at onForward event.
   */
  public String getOnForwardActionRef() {
    return m_onForwardActionRef;
  }

  /**
   * Returns a String referencing an Action to be executed at onHide event.
   * 
   * @return   A String referencing an Action to be executed at onHide event.
   */
  public String getOnHideActionRef() {
    return m_onHideActionRef;
  }

  /**
   * Returns a String referencing an Action to be executed at onShow event.
   * 
   * @return   A String referencing an Action to be executed at onShow event.
   */
  public String getOnShowActionRef() {
    return m_onShowActionRef;
  }
}
