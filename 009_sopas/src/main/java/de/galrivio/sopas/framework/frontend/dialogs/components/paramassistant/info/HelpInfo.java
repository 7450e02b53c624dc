package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info;

/**
 * Informationholder for configurable help dataset.<br>
 * <b>Notice:</b> All Strings are References to Textmessage-IDs that have
 * to be provided by the registered {@link ITextProviders}
 */
public class HelpInfo {

  /**
   * HelpHandler reads both as required attributes, so when built by the parser neither is null.
   */
  private final String m_titleRef;
  private final String m_textRef;
  

  /**
   * Creates configurable help dataset object.
   * 
   * @param p_titleRef The String to use as the text for the frames title.
   * @param p_textRef  The String to use as the text for the frames content.
   */
  public HelpInfo(String p_titleRef, String p_textRef) {
    m_titleRef = p_titleRef;
    m_textRef  = p_textRef;
  }
  
  
  /**
   * Gets the reference to the frame text.
   * 
   * @return   Returns a String that references to the frame text.
   */
  public String getTextRef() {
    return m_textRef;
  }

  /**
   * Gets the reference to the frame title.
   * 
   * @return   Returns a String that references to the frame title.
   */ 
  public String getTitleRef() {
    return m_titleRef;
  }
}
