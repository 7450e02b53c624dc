/*
 * Holds the element and attribute names of the toolbar XML, shared by ToolBarParser and its tag
 * handlers. Several attribute names also serve as keys in ToolBarInfo constraint maps, and
 * ToolBarInfo's defaults use the same literal strings, so renaming a value here changes both the
 * XML format and the constraint lookups.
 */
package de.galrivio.sopas.framework.frontend.toolbar.xml;

/**
 * XML naming helper class for toolbar.
 *
 */
public class TOOLBAR {

    //-----------------------------------------------------------------------
    // Node names
    //-----------------------------------------------------------------------
    /**
     * Tool bar root
     */
    public static final String NODE_TOOL = "Tool";
    /**
     * Matched by SeparatorHandler and ToolBarItemHandler respectively, while NODE_TOOL is the root
     * element passed to ToolBarParser.
     */
    public static final String NODE_SEPARATOR = "Separator";
    public static final String NODE_TOOLBAR_ITEM = "ToolbarItem";

    //-----------------------------------------------------------------------
    // Icon attributes
    //-----------------------------------------------------------------------
    /** Name */
    public static final String ATTR_NAME = "Name";
    /** Caption */
    public static final String ATTR_CAPTION = "Caption";
    /** Image */
    public static final String ATTR_IMAGE = "Image";
    /** Location */
    public static final String ATTR_LOCATION = "Location";
    /** Action name */
    public static final String ATTR_ACTION_NAME = "ActionName";
    /** Bean name */
    public static final String ATTR_BEAN_NAME = "BeanName";
    /** Condition */
    public static final String ATTR_CONDITION = "Condition";
    /** minimum user level */
    public static final String ATTR_MIN_USERLEVEL = "minUserLevel";
    /** maximum user level */
    public static final String ATTR_MAX_USERLEVEL = "maxUserLevel";
    /** KeyStroke */
    public static final String ATTR_KEY_STROKE = "KeyStroke";
    /** ToolTip */
    public static final String ATTR_TOOL_TIP = "ToolTip";
    /** HelpID */
    public static final String ATTR_HELP_ID = "HelpID";
    /** VariantsMap */
    public static final String ATTR_VARIANTS_MAP = "VariantsMap";
    
    /** ProjectRelated */
    public static final String ATTR_PROJECT_RELATED = "ProjectRelated";
    /** DeviceRelated */
    public static final String ATTR_DEVICE_RELATED = "DeviceRelated";
}
