/*
 * Holds the element and attribute names of the tree spec XML that the parser and its handlers
 * share; the private constructor keeps the class from being instantiated. XML names are
 * case-sensitive, so minUserLevel and maxUserLevel must start with a lowercase letter in the file,
 * unlike the other names.
 */
package de.galrivio.sopas.framework.frontend.treeview.xml;

/**
 * Formal definition of the DeviceTree Node and its elements.
 *
 */
class TreeSpec {

  private TreeSpec() {

  }

  public static final String NODE_TREE = "Tree";
  public static final String ATTR_HELP_ID = "HelpID";
  public static final String ATTR_LABEL_VARIABLE = "LabelVariable";
  public static final String ATTR_TOOL_TIP = "ToolTip";
  public static final String ATTR_DEVICE_PAGE = "DevicePage";
  public static final String ATTR_PREFIX = "Prefix";
  public static final String ATTR_CAPTION = "Caption";
  public static final String NODE_DEVICE_NODE = "DeviceNode";
  public static final String ATTR_MAX_USER_LEVEL = "maxUserLevel";
  public static final String ATTR_MIN_USER_LEVEL = "minUserLevel";
  /**
   * "Condition" serves both as this attribute name and as the element name NODE_CONDITION. The
   * handlers tell the two apart because one is matched as a start tag and the other is read as an
   * attribute.
   */
  public static final String ATTR_CONDITION = "Condition";
  public static final String NODE_EXTRA_PAGE_NODE = "ExtraPageNode";
  public static final String NODE_PROJECT_EXTRA_PAGE_NODE = "ProjectExtraPageNode";
  public static final String NODE_PAGE_NODE = "PageNode";
  public static final String NODE_SIMPLE_NODE="SimpleNode";
  public static final String ATTR_NAME = "Name";
  public static final String NODE_CONDITIONS = "Conditions";
  public static final String NODE_CONDITION = "Condition";

}
