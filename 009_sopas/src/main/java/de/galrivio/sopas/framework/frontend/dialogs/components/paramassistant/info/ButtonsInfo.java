package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info;

/**
 * Informationholder for configurable button dataset.<br>
 * <b>Notice:</b> All Strings are References to Textmessage-IDs that have
 * to be provided by the registered {@link ITextProviders}
 */
public class ButtonsInfo {

  /**
   * Any of these is null when its attribute was absent. The values are fixed at construction and
   * never change.
   */
  private final String m_cancelTextRef;
  private final String m_finishTextRef;
  private final String m_backTextRef;
  private final String m_forwardTextRef;


  /**
   * Creates configurable button dataset object.
   * 
   * @param p_cancelTextRef  The String to use as the text for the cancel button.
   * @param p_finishTextRef  The String to use as the text for the finish button.
   * @param p_backTextRef    The String to use as the text for the back button.
   * @param p_forwardTextRef The String to use as the text for the next button.
   */
  public ButtonsInfo(String p_cancelTextRef, String p_finishTextRef, String p_backTextRef, String p_forwardTextRef) {
    // The parameters are stored without checks, so null or empty refs pass through to whoever
    // resolves the text IDs.
    m_cancelTextRef  = p_cancelTextRef;
    m_finishTextRef  = p_finishTextRef;
    m_backTextRef    = p_backTextRef;
    m_forwardTextRef = p_forwardTextRef;
  }


  /**
   * Returns the text identifier for the back button.
   * 
   * @return  Returns the text for the back button.
   */
  public String getBackTextRef() {
    return m_backTextRef;
  }

  /**
   * Returns the text identifier for the cancel button.
   * 
   * @return  Returns the text for the cancel button.
   */
  public String getCancelTextRef() {
    return m_cancelTextRef;
  }

  /**
   * Returns the text identifier for the finish button.
   * 
   * @return  Returns the text for the finish button.
   */
  public String getFinishTextRef() {
    return m_finishTextRef;
  }

  /**
   * Returns the text identifier for the forward/next button.
   * 
   * @return  Returns the text for the forward/next button.
   */
  public String getForwardTextRef() {
    return m_forwardTextRef;
  }
}
