/*
 * Holds the element and attribute names of the device-page XML read by the handlers in this
 * package; NODE_ constants name elements and ATTR_ constants name attributes. Handlers compare
 * these strings against parser events and attribute lookups, so changing a value changes which
 * documents the parsers accept.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

class VID
{
	public static final String NODE_DEVICE = "Device";
	public static final String NODE_IFD = "IFD";
	public static final String NODE_VID = "VID";
	public static final String NODE_DEVICEPAGES = "DevicePages";
	public static final String NODE_DEVICEPAGE = "DevicePage";
	public static final String ATTR_NAME = "Name";
	public static final String ATTR_RESOURCES = "Resources";
	public static final String ATTR_COMPACT_LAYOUT = "CompactLayout";
	public static final String NODE_GROUP = "Group";
	public static final String ATTR_CAPTION = "Caption";
	public static final String ATTR_LABEL_VARIABLE = "LabelVariable";
	/**
	 * This name and ATTR_GBC_LAYOUT share the value "Layout". Which meaning applies depends only
	 * on the element that carries the attribute.
	 */
	public static final String ATTR_LAYOUT = "Layout";
	public static final String ATTR_ALIGN_ALL_CONTROLS = "AlignAllControls";
	public static final String NODE_EDITBLOCK = "EditBlock";
	public static final String NODE_EDITELEMENT = "EditElement";
	public static final String ATTR_ARGID = "ArgID";
	public static final String ATTR_BEAN = "Bean";
	public static final String ATTR_XPOS = "xPos";
	public static final String ATTR_YPOS = "yPos";
	public static final String NODE_TEXTELEMENT = "TextElement";
	public static final String NODE_TEXTPIECE = "TextPiece";
	public static final String ATTR_TEXT = "Text";
	/**
	 * TextPieceHandler reads this optional attribute as the piece's action name and uses null when
	 * it is absent.
	 */
	public static final String ATTR_ACTIONNAMME = "ActionName";
	public static final String ATTR_TOOLTIP = "ToolTip";
	public static final String ATTR_HELPID = "HelpID";
	public static final String NODE_EMPTYELEMENT = "EmptyElement";
	public static final String NODE_LINEBREAK = "LineBreak";
	public static final String NODE_LINESEPARATOR = "LineSeparator";
	public static final String NODE_TEXTBLOCK = "TextBlock";
	public static final String NODE_GROUPINFO = "GroupInfo";
	public static final String NODE_GROUPIMAGE = "GroupImage";
	public static final String ATTR_IMAGE = "Image";
	public static final String ATTR_CONDITION = "Condition";
	/**
	 * These two names start with a lowercase letter, unlike the View variants below. Documents
	 * must use exactly this spelling.
	 */
	public static final String ATTR_MINUSERLEVEL = "minUserLevel";
	public static final String ATTR_MAXUSERLEVEL = "maxUserLevel";
	public static final String ATTR_GBC_GRIDX = "GridX";
	public static final String ATTR_GBC_GRIDY = "GridY";
	public static final String ATTR_GBC_GRIDWIDTH = "GridWidth";
	public static final String ATTR_GBC_GRIDHEIGHT = "GridHeight";
	public static final String ATTR_GBC_INSETS = "Insets";
	public static final String ATTR_GBC_WEIGHTX = "WeightX";
	public static final String ATTR_GBC_WEIGHTY = "WeightY";
	public static final String ATTR_GBC_ANCHOR = "Anchor";
	public static final String ATTR_GBC_FILL = "Fill";
	public static final String ATTR_GBC_IPADX = "IpadX";
	public static final String ATTR_GBC_IPADY = "IpadY";
	/**
	 * Same string as ATTR_LAYOUT, so renaming one without the other would split a single XML
	 * attribute into two names.
	 */
	public static final String ATTR_GBC_LAYOUT = "Layout";
	public static final String NODE_USERCONTROL = "UserControl";
	public static final String NODE_GRIDBAGLAYOUT = "GridBagLayout";
	public static final String ATTR_LAYOUT_ON_VALUE_CHANGE = "LayoutOnValueChange";
	public static final String NODE_RESOURCE = "Resource";
	/**
	 * Gives the property key for both Resource and Property children of a UserControl.
	 */
	public static final String ATTR_IDENT = "Ident";
	/**
	 * Used in two roles: as the value attribute of Resource tags, and as the map key that
	 * UserControlContext checks before it derives a default "RK_" resource key.
	 */
	public static final String ATTR_RESOURCEKEY = "ResourceKey";
	public static final String NODE_PROPERTY = "Property";
	public static final String ATTR_VALUE = "Value";
	public static final String ATTR_CLASSNAME = "ClassName";
	public static final String ATTR_READONLY = "ReadOnly";
	public static final String ATTR_VIEWCONDITION = "ViewCondition";
	public static final String ATTR_ENABLECONDITION = "EnableCondition";
	public static final String ATTR_VIEWMINUSERLEVEL = "ViewMinUserLevel";
	public static final String ATTR_VIEWMAXUSERLEVEL = "ViewMaxUserLevel";
	public static final String NODE_CONDITIONS = "Conditions";
	public static final String NODE_GROUPFOLDINGBAR = "GroupFoldingBar";
	public static final String ATTR_GROUPFOLDINGBARNAME = "GroupFoldingBarName";

}
