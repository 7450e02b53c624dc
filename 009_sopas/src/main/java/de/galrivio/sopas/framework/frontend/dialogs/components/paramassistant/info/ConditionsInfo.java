package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info;

/**
 * Informationholder for configurable button condition dataset.<br>
 * <b>Notice:</b> Strings referencing conditions by their name only
 */
public class ConditionsInfo {

  /**
   * Each name is null when its attribute was absent. Names are only stored here; nothing checks
   * that the condition exists.
   */
  private final String m_cancelConditionName;
  private final String m_finishConditionName;
  private final String m_backConditionName;
  private final String m_forwardConditionName;


  /**
   * Creates configurable button condition dataset object.
   * 
   * @param p_cancelCondName   The name of the condition that sets the cancelButtonEnabled property.
   * @param p_finishCondName   The name of the condition that sets the finishButtonEnabled property.
   * @param p_backCondName     The name of the condition that sets the backButtonEnabled property.
   * @param p_forwardCondName  The name of the condition that sets the forwardButtonEnabled property.
   */
  public ConditionsInfo(String p_cancelCondName, String p_finishCondName, String p_backCondName, String p_forwardCondName) {
    m_cancelConditionName	= p_cancelCondName;
    m_finishConditionName	= p_finishCondName;
    m_backConditionName		  = p_backCondName;
    // ConditionsHandler fills the forward slot from either ForwardCondition or NextCondition, so
    // this one value covers both spellings.
    m_forwardConditionName	= p_forwardCondName;
  }


  /**
   * Returns the name of the condition that sets the back Button Enabled property.
   * 
   * @return  Returns the name of the condition that sets the back Button Enabled property.
   */
  public String getBackConditionName() {
    return m_backConditionName;
  }

  /**
   * Returns the name of the condition that sets the cancel Button Enabled property.
   * 
   * @return  Returns the name of the condition that sets the cancel Button Enabled property.
   */
  public String getCancelConditionName() {
    return m_cancelConditionName;
  }

  /**
   * Returns the name of the condition that sets the finish Button Enabled property.
   * 
   * @return  Returns the name of the condition that sets the finish Button Enabled property.
   */
  public String getFinishConditionName() {
    return m_finishConditionName;
  }

  /**
   * Returns the name of the condition that sets the forward Button Enabled property.
   * 
   * @return  Returns the name of the condition that sets the forward Button Enabled property.
   */
  public String getForwardConditionName() {
    return m_forwardConditionName;
  }
}
