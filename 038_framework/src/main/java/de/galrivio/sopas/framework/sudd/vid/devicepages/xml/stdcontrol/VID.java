package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

/**
 * This class implements the string constants supported by the handlers of standard controls.
 * 
 * 
 */
class VID {
	/**
	 * This class is package-private, so these XML names are visible only to code in this package.
	 * XML names are case-sensitive, so each value must match the device page markup exactly.
	 */
	public static final String NODE_STANDARDETELEMENT = "StandardETElement";
	public static final String ATTR_NAME = "Name";
	
	public static final String ATTR_VARIABLEREF = "VariableRef"; // key to object map
	public static final String ATTR_MEMBERPATH  = "MemberPath"; // path in the object and key to descriptor
	public static final String ATTR_RESOURCEKEY = "ResourceKey"; // key to resources (bundle)
	public static final String ATTR_FRONTENDUNIT   = "FrontendUnit"; // identifier for a unit
	public static final String ATTR_POPUPMENU   = "PopupMenu"; // key to a popup menu (BOOL value)
	
	// updating nodes
	public static final String NODE_UPDATING = "Updating"; // defines an update behaviour
	/**
	 * Same value as ATTR_USERMODE. The two are told apart only by the element they appear on:
	 * Updating here, YTPlotter there.
	 */
	public static final String ATTR_MODE = "Mode"; // update mode
	public static final String ATTR_INTERVAL = "Interval"; // optional interval for updating
	
	// static text values
	public static final String NODE_STATICTEXT = "StaticText"; // node for static text elements
	public static final String ATTR_TEXT = "Text"; // text to be shown, overrides value from object
	public static final String ATTR_BGCOLOR   = "BGColor"; // color attribute for background
	
	public static final String NODE_EDITFIELD = "EditField"; 

	public static final String ATTR_WIDTHINCHARS     = "WidthInChars"; // number for the width in chars
	/**
	 * YTPlotterHandler also reads this attribute and stores it under PROP_FRONT_END_UNIT, whose
	 * value equals ATTR_FRONTENDUNIT rather than UnitRef.
	 */
	public static final String ATTR_UNITREF   = "UnitRef"; // identifier for a unit
	public static final String ATTR_FORMATREF   = "FormatRef"; //identifier for a number format
	public static final String ATTR_FORMATBASE   = "NumberBase"; //identifier for a number format
	
	public static final String NODE_SPINNER = "Spinner"; //to enhance edit fields
	/**
	 * Shared by Spinner and Slider. SliderHandler requires it and stores it under PROP_STEP_SIZE.
	 */
	public static final String ATTR_STEPSIZE   = "StepSize"; //number for the stepsize
	
	// large output field
	public static final String NODE_LARGEOUTPUTFIELD = "LargeOutputField";
	public static final String ATTR_TEXTALIGNMENT = "TextAlignment";
	
	// led bit view
	public static final String NODE_LEDBITVIEW = "LEDBitView";
	public static final String ATTR_COLOR = "Color";
	public static final String ATTR_CHANGETEXTCOLOR = "ChangeTextColor";
	public static final String ATTR_CAPTIONANCHOR = "CaptionAnchor";
	public static final String ATTR_LEDSIZE = "LEDSize";
	
	// CheckBox
	public static final String NODE_CHECKBOX = "CheckBox";
	
	// EnumDropDownBox
	public static final String NODE_ENUMDROPDOWNBOX = "EnumDropDownBox";
	public static final String ATTR_SHOWICONS = "ShowIcons";
	public static final String ATTR_LABEL_PROVIDER = "LabelProvider";
	
	//MethodButton
	public static final String NODE_METHODBUTTON = "MethodButton";
	public static final String ATTR_METHODNAMEREF = "MethodNameRef";
	public static final String ATTR_ICON   = "Icon";
	
	//EnumRadioButtonGroup
	public static final String NODE_ENUMRADIOBUTTONGROUP  = "EnumRadioButtonGroup";
	
	//ActionButton
	public static final String NODE_ACTIONBUTTON = "ActionButton";
	public static final String ATTR_ACTIONNAMEREF = "ActionName";
	public static final String ATTR_SHOWONLYICON = "ShowOnlyIcon";
	public static final String ATTR_BUTTONWIDTH = "ButtonWidth";
	public static final String ATTR_BUTTONHEIGHT = "ButtonHeight";
	
	//Slider
	public static final String NODE_SLIDER = "Slider";
	public static final String ATTR_MAJORTICKSPACE = "MajorTickSpace";
	public static final String ATTR_SHOWTICKS = "ShowTicks";
	public static final String ATTR_SHOWLABEL = "ShowLabel";
	
	//MultilineEditField
	public static final String NODE_MULTILINEEDITFIELD = "MultilineEditField";
	public static final String ATTR_NUMBEROFROWS = "NumberOfRows";
	public static final String ATTR_NUMBEROFCOLUMNS = "NumberOfColumns";
	public static final String ATTR_WRAPLINES = "WrapLines";
	public static final String ATTR_APPENDNEWVALUES = "AppendNewValues";
	public static final String ATTR_APPENDSTRATEGY = "AppendStrategy";
	/**
	 * The value is MonospacedFont, while the matching property key is MonoSpacedFont, so these two
	 * constants cannot be swapped.
	 */
	public static final String ATTR_MONOSPACEDFONT = "MonospacedFont";
	public static final String ATTR_FIXEDSIZE = "FixedSize";
	public static final String ATTR_BUFFERSIZE = "BufferSize";
	public static final String ATTR_VERTICALSCROLLPOLICY = "VerticalScrollPolicy";
	public static final String ATTR_HORIZONTALSCROLLPOLICY = "HorizontalScrollPolicy";
	
	//YTPlotter
	public static final String NODE_YTPLOTTER = "YTPlotter";
	public static final String ATTR_PANEL_HEIGHT = "PanelHeight";
	public static final String ATTR_PANEL_WIDTH = "PanelWidth";
	/**
	 * Read as text. YTPlotterHandler uses 120000 when it is absent.
	 */
	public static final String ATTR_RECORDINGDEPTH = "RecordingDepth";
	public static final String ATTR_AVERAGINGVALUE = "AveragingValue";
	public static final String ATTR_MINYAXISRANGE = "MinYAxisRange";
	/**
	 * Same string as ATTR_MODE. On a YTPlotter element it holds the plotter mode, and the handler
	 * uses AUTOMATIC when it is missing.
	 */
	public static final String ATTR_USERMODE = "Mode";
	
	// EthernetAddressControl
	public static final String NODE_ETHERNETADDRESSCONTROL = "EthernetAddressControl";
	public static final String ATTR_ADDRESSREPRESENTATION = "AddressRepresentation";
	
	// ArrayControl
	public static final String ATTR_DIVIDEDSIGN = "DividedSign";
	public static final String NODE_NUMBERARRAYCONTROL = "NumberArrayControl";
	
	// ImageControl
		public static final String NODE_IMAGECONTROL = "ImageControl";
		public static final String ATTR_IMAGEWIDTH = "ImageWidth";
		public static final String ATTR_IMAGEHEIGHT = "ImageHeight";
}
