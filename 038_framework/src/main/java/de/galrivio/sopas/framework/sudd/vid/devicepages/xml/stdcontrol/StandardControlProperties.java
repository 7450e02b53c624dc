package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

/**
 * This class provides a list of string constants used to identify standard control properties.
 * 
 * 
 */
public class StandardControlProperties {
	// static string constants for identification of standard control properties
	public static final String PROP_VARIABLE_REF = "VariableRef"; // from VID's name attribute
	/**
	 * These keys name properties in a UserControlContext, not XML attributes. Most values equal
	 * the attribute name, but not all: FrontendUnit is filled from UnitRef, and MonoSpacedFont
	 * from MonospacedFont.
	 */
	public static final String PROP_MEMBER_PATH  = "MemberPath"; // from element
	public static final String PROP_RESOURCE_KEY = "ResourceKey"; // from element
	
	public static final String PROP_UPDATING_INTERVAL = "UpdatingInterval"; // from updating->interval attribute
	/**
	 * UpdatingMode is a separate key from the YTPlotter key Mode, although VID names both XML
	 * attributes Mode.
	 */
	public static final String PROP_UPDATING_MODE     = "UpdatingMode"; // from updating->mode attribute
	public static final String PROP_POPUP_MENU   	  = "PopupMenu"; // from popupMenu attribute
	public static final String PROP_LAYOUT_ON_VALUE_CHANGE = "LayoutOnValueChange"; // from layoutOnValueChange attribute of VID
	
	// properties for <StaticText>
	public static final String PROP_TEXT = "Text"; // from text attribute
	/**
	 * StaticTextHandler adds this only when the attribute is present, while Text is always set.
	 */
	public static final String PROP_BG_COLOR = "BGColor"; // from bgColor attribute
	
	// properties for <EditField>
	public static final String PROP_NUMBER_OF_CHARS = "NumberOfChars"; // from widthInChars attribute
	/**
	 * YTPlotterHandler also stores its UnitRef attribute under this key.
	 */
	public static final String PROP_FRONT_END_UNIT = "FrontendUnit"; // from unitRef attribute
	public static final String PROP_NUMBER_FORMAT = "NumberFormat"; // from formatRef attribute
	public static final String PROP_NUMBER_BASE = "NumberBase"; // from numberBase attribute
	
	// properties for <Spinner>
	public static final String PROP_SPINNER_STEP_SIZE = "SpinnerStepSize"; // from stepSize attribute
	
	// PROPERTIES FOR LargeOutputField
	public static final String PROP_TEXT_WIDTH 		= "TextWidth"; // from widthInChars attribute
	public static final String PROP_TEXT_ALIGNMENT 	= "TextAlignment"; // from alignment attribute
	
	// PROPERTIES FOR LEDBitView
	public static final String PROP_COLOR 			= "Color"; // from color attribute
	public static final String PROP_CHANGE_TEXT_COLOR = "ChangeTextColor"; // from changeTextColor attribute
	public static final String PROP_CAPTION_ANCHOR = "CaptionAnchor"; // from captionAnchor attribute
	public static final String PROP_LED_SIZE = "LEDSize"; // from ledSize attribute
	
	// PROPERTIES FOR CheckBox
	public static final String PROP_SHOW_ICONS 		= "ShowIcons"; // from showIcons attribute
	
	// PROPERTIES FOR EnumDropdownBox
	public static final String PROP_LABEL_PROVIDER = "LabelProvider"; // from labelProvider attribute
	
	// PROPERTIES FOR MethodButton
	public static final String PROP_METHOD_NAME_REF = "MethodNameRef"; // from methodNameRef attribute
	public static final String PROP_ICON 			= "Icon"; // from icon attribute
	
	// PROPERTIES FOR ActionButton
	public static final String PROP_ACTION_NAME		= "ActionName"; // from actionName attribute
	public static final String PROP_SHOW_ONLY_ICON	= "ShowOnlyIcon"; // from showOnlyIcon attribute

	// PROPERTIES FOR ActionButton
	public static final String PROP_BUTTON_HEIGHT	= "ButtonHeight"; // from buttonHeight attribute
	public static final String PROP_BUTTON_WIDTH	= "ButtonWidth"; // from buttonWidth attribute
	
	// PROPERTIES FOR Slider
	public static final String PROP_STEP_SIZE = "StepSize"; // from stepSize attribute
	/**
	 * SliderHandler sets all four slider keys whenever it completes, since their attributes are
	 * required.
	 */
	public static final String PROP_MAJOR_TICK_SPACE = "MajorTickSpace"; // from majorTickSpace attribute
	public static final String PROP_SHOW_TICKS = "ShowTicks"; // from showTicks attribute
	public static final String PROP_SHOW_LABEL = "ShowLabel"; // from showLabel attribute
	
	// PROPERTIES FOR MultiLineEditField
	public static final String PROP_NUMBER_OF_ROWS = "NumberOfRows"; // from numberOfRows attribute
	/**
	 * The MultilineEditField keys are set only for attributes present in the element, so code
	 * reading the context must cope with any of them being absent.
	 */
	public static final String PROP_NUMBER_OF_COLUMNS = "NumberOfColumns"; // from numberOfColumns attribute
	public static final String PROP_WRAP_LINES = "WrapLines"; // from wrapLines attribute
	public static final String PROP_APPEND_NEW_VALUES = "AppendNewValues"; // from appendNewValues attribute
	public static final String PROP_APPEND_STRATEGY = "AppendStrategy"; // from appendStrategy attribute
	public static final String PROP_MONO_SPACED_FONT = "MonoSpacedFont"; // from monospacedFont attribute
	public static final String PROP_FIXED_SIZE = "FixedSize"; // from fixedSize attribute
	public static final String PROP_BUFFER_SIZE = "BufferSize"; // from bufferSize attribute
	public static final String PROP_VERTICAL_SCROLL_POLICY = "VerticalScrollPolicy"; // from verticalScrollPolicy attribute
	public static final String PROP_HORIZONTAL_SCROLL_POLICY = "HorizontalScrollPolicy"; // from horizontalScrollPolicy attribute
	
	// PROPERTIES FOR YTPlotter
	public static final String PROP_PANEL_HEIGHT = "PanelHeight";
	/**
	 * All YTPlotter keys except the unit are always set, because YTPlotterHandler supplies a
	 * non-null default for each.
	 */
	public static final String PROP_PANEL_WIDTH = "PanelWidth";
	public static final String PROP_RECORDING_DEPTH = "RecordingDepth";
	/**
	 * The value Mode matches the XML attribute name and differs from PROP_UPDATING_MODE.
	 */
	public static final String PROP_USERMODE = "Mode";
	public static final String PROP_AVERAGING_VALUE = "AveragingValue";
	public static final String PROP_MIN_YAXIS_RANGE = "MinYAxisRange";
	
	// PROPERTIES FOR Ethernet address control
	public static final String PROP_ADDRESS_REPRESENTATION = "AddressRepresentation";
	
	// PROPERTIES FOR Number array control
	public static final String PROP_DIVIDED_SIGN = "DividedSign";
	
	// PROPERTIES FOR Image control
	public static final String PROP_IMAGE_WIDTH = "ImageWidth";
	public static final String PROP_IMAGE_HEIGHT = "ImageHeight";
}
