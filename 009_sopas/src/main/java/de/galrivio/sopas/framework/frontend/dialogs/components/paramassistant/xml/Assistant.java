/*
 * Holds the tag and attribute names that the parameterization assistant parser and its handlers
 * compare against: NODE_ constants are matched to start tags, and ATTR_ constants name the
 * attributes read from them.
 */
package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.xml;

/**
 * Contains all static Strings that are tag, attribute or condition names respectively.<br>
 */
class Assistant {

  static final String NODE_PARAMETERIZATION_ASSISTANT = "ParameterizationAssistant";

  static final String ATTR_SIDEBAR_TEXT_REF   = "SidebarTextRef";
  static final String ATTR_BACKUP_VARIABLES   = "BackupVariables";
  static final String ATTR_WIDTH              = "Width";
  static final String ATTR_HEIGHT             = "Height";


  static final String NODE_EVENTS     = "Events";

  /**
   * Read from an assistant-level Events tag; each may be given once, and a second value throws.
   */
  static final String ATTR_ON_CANCEL  = "OnCancel";
  static final String ATTR_ON_COMMIT  = "OnCommit";
  static final String ATTR_ON_START   = "OnStart";

  /**
   * Read from an Events tag inside a Step.
   */
  static final String ATTR_ON_SHOW    = "OnShow";
  static final String ATTR_ON_HIDE    = "OnHide";
  static final String ATTR_ON_BACK    = "OnBack";
  static final String ATTR_ON_FORWARD = "OnForward";

  
  static final String NODE_BUTTONS        = "Buttons";
  
  static final String ATTR_TEXT_BACK_BT   = "TextBackBt";
  static final String ATTR_TEXT_FINISH_BT = "TextFinishBt";
  static final String ATTR_TEXT_CANCEL_BT = "TextCancelBt";
  static final String ATTR_TEXT_FORWARD_BT= "TextForwardBt";
  
  static final String ATTR_NAME = "Name";

  /**
   * A Step takes a DevicePage or a Bean, not both; the second one throws.
   */
  static final String NODE_DEVICE_PAGE = "DevicePage";

  static final String ATTR_PREFIX      = "Prefix";

  static final String NODE_BEAN = "Bean";

  static final String NODE_HELP = "Help";
  
  static final String ATTR_TITLE  = "Title";
  static final String ATTR_TEXT   = "Text";
  
  static final String NODE_CONDITIONS = "Conditions";
  
  static final String ATTR_CANCEL_CONDITION  = "CancelCondition";
  static final String ATTR_FINISH_CONDITION  = "FinishCondition";
  static final String ATTR_BACK_CONDITION    = "BackCondition";
  static final String ATTR_FORWARD_CONDITION = "ForwardCondition";
  
  /**
   * Fallbacks: read only when TextForwardBt or ForwardCondition is absent, so the forward name
   * wins if both appear.
   */
  static final String ATTR_TEXT_NEXT_BT     = "TextNextBt";
  static final String ATTR_NEXT_CONDITION    = "NextCondition";

}
