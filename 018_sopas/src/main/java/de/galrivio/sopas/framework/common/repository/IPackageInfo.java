/*
 * Element and attribute names of Package.xml as string constants, plus strings composed from them:
 * pipe-separated lists of node names and XPath expressions. Several constants share the same text,
 * such as the many Name and Version attributes, so each XML element kind has its own constant even
 * when the values coincide. Some expressions carry {0} and {1} placeholders for an ident name and
 * version that must be filled in before use. The exact-match expression ends in /../.., so it
 * selects the element two levels above the matching DeviceInfo node.
 */
package de.galrivio.sopas.framework.common.repository;

/**
 * Constants that describe the structure of the Package.xml file. 
 */
public interface IPackageInfo
{
   /** Name of the package information file. */
   public static final String PACKAGE_INFO = "Package.xml";

   /**
    * Version attribute of the package itself, with the same text as the element and ident version
    * attributes.
    */
   public static final String ATTR_JARVERSION = "Version";
   /**
    * BuildInfo is read as a child of Ident and carries the three attributes below.
    */
   public static final String NODE_BUILDINFO = "BuildInfo";
   public static final String ATTR_VERSION = "BuildVersion";
   public static final String ATTR_NUMBER = "BuildNumber";
   public static final String ATTR_TIME = "BuildTime";

   // === basics ==================================================================
   public static final String NODE_COMMSERVERELEMENT = "CommunicationServer";
   /**
    * Element names for the other kinds of package entity besides CommunicationServer.
    */
   public static final String NODE_DEVICEELEMENT = "Device";
   public static final String NODE_FWDOWNLOADELEMENT = "FirmwareDownload";
   public static final String ATTR_ELEMENT_KEY = "Key";
   public static final String ATTR_ELEMENTVERSION = "Version";

   // ident
   public static final String NODE_IDENT = "Ident";
   /**
    * Info children of Ident, one for each entity kind; the firmware constant holds the text
    * AlgorithmInfo.
    */
   public static final String NODE_DEVICEINFO = "DeviceInfo";
   public static final String NODE_CSINFO = "CSInfo";
   public static final String NODE_FWINFO = "AlgorithmInfo";
   /**
    * The per-kind name and version attributes below all resolve to either Name or Version.
    */
   public static final String ATTR_IDENT_NAME = "Name";
   public static final String ATTR_IDENT_VERSION = "Version";
   public static final String ATTR_CSNAME = "Name";
   public static final String ATTR_DEVICENAME = "Name";
   public static final String ATTR_FWNAME = "Name";
   public static final String ATTR_CSVERSION = "Version";
   public static final String ATTR_DEVICEVERSION = "Version";
   public static final String ATTR_FWVERSION = "Version";

   // ressources
   public static final String NODE_RES_ROOT = "Resources";
   /**
    * Children of Resources: text and image resources named by bundle, and resource packs named by
    * class and optionally flagged Static.
    */
   public static final String ATTR_RES_PACKAGENAME = "PackageName";
   public static final String NODE_RES_TEXTRES = "TextResource";
   public static final String ATTR_RES_TEXT_BUNDLE = "BundleName";
   public static final String NODE_RES_IMAGERES = "ImageResource";
   public static final String ATTR_RES_IMAGE_BUNDLE = "BundleName";
   public static final String ATTR_RES_IMAGE_PATH = "ImagePath";
   public static final String NODE_RES_RESPACK = "ResourcePack";
   public static final String ATTR_RES_RESPACK_CLASS = "Class";
   public static final String ATTR_RES_STATIC = "Static";
   /**
    * Evaluates to TextResource|ImageResource|ResourcePack.
    */
   public static final String RESOURCETYPE_NODES =
      NODE_RES_TEXTRES + "|" + NODE_RES_IMAGERES + "|" + NODE_RES_RESPACK;

   // properties
   public static final String NODE_PROPERTIES = "Properties";
   /**
    * Each Prop pairs an Ident attribute with a Value. PROPERTY_XPATH_1 selects the Value of the
    * Prop whose Ident equals placeholder {0}, at any depth below the context node.
    */
   public static final String NODE_PROP = "Prop";
   public static final String ATTR_IDENT = "Ident";
   public static final String ATTR_VALUE = "Value";

   // bean library entries
   public static final String NODE_LIBRARY = "Library";
   /**
    * Library lists Bean entries by Class, together with a PackageName attribute.
    */
   public static final String ATTR_PACKAGENAME = "PackageName";
   public static final String NODE_BEAN = "Bean";
   public static final String ATTR_CLASS = "Class";


   // === compatibility ===========================================================
   public static final String NODE_COMPATIBILITY = "Compatibility";

   // device matching
   public static final String NODE_DEVICEIDENTNAME = "DeviceIdentName";
   public static final String NODE_DEVICEIDENTVERSION = "DeviceIdentVersion";
   public static final String NODE_FIRMWAREVERSION = "FirmwareVersion";
   public static final String NODE_SERIALNUMBER = "SerialNumber";
   /**
    * Evaluates to Compatibility|DeviceIdentName|DeviceIdentVersion|FirmwareVersion|SerialNumber.
    */
   public static final String COMPATIBILITY_NODES =
      NODE_COMPATIBILITY + "|" + NODE_DEVICEIDENTNAME + "|" + NODE_DEVICEIDENTVERSION + "|" +
      NODE_FIRMWAREVERSION + "|" + NODE_SERIALNUMBER;

   // interpreter matching
   public static final String NODE_MATCH = "Match";
   public static final String NODE_WILDCARDMATCH = "WildcardMatch";
   public static final String NODE_REGULAREXPRESSION = "RegularExpression";
   public static final String NODE_RANGE = "Range";
   /**
    * Min and Max are the bounds of a Range.
    */
   public static final String ATTR_MIN = "Min";
   public static final String ATTR_MAX = "Max";

   /**
    * Evaluates to Match|WildcardMatch|RegularExpression|Range.
    */
   public static final String EXPRESSION_NODES = NODE_MATCH + "|" + NODE_WILDCARDMATCH + "|" +
      NODE_REGULAREXPRESSION + "|" + NODE_RANGE;

   // device repository Matcher
   public static final String DEVICEMATCHER_XPATH_DEVICE_NAME =
      NODE_IDENT + "/" + NODE_DEVICEINFO + "/@" + ATTR_IDENT_NAME;
   public static final String DEVICEMATCHER_XPATH_INTERFACE_VERSION =
      NODE_IDENT + "/" + NODE_DEVICEINFO + "/@" + ATTR_IDENT_VERSION;

   // Device ident parser
   public static final String DEVICEIDENT_XPATH_DEVICE_NAME =
      ".//" + NODE_IDENT + "/" + NODE_DEVICEINFO + "/@" + ATTR_IDENT_NAME;
   public static final String DEVICEIDENT_XPATH_INTERFACE_VERSION =
      ".//" + NODE_IDENT + "/" + NODE_DEVICEINFO + "/@" + ATTR_IDENT_VERSION;
   public static final String DEVICEIDENT_XPATH_BI_VERSION =
      ".//" + NODE_IDENT + "/" + NODE_BUILDINFO + "/@" + ATTR_VERSION;
   public static final String DEVICEIDENT_XPATH_BI_NUMBER =
      ".//" + NODE_IDENT + "/" + NODE_BUILDINFO + "/@" + ATTR_NUMBER;
   public static final String DEVICEIDENT_XPATH_BI_TIME =
      ".//" + NODE_IDENT + "/" + NODE_BUILDINFO + "/@" + ATTR_TIME;

   // property parser
   public static final String PROPERTY_XPATH_1 =
      ".//" + NODE_PROPERTIES + "/" + NODE_PROP + "[@" + ATTR_IDENT + "=\"{0}\"]" + "/@" +
               ATTR_VALUE;

   // device object info, paths relative to the Ident node
   public static final String DEVICEOBJECTINFO_IDENT_NODE = NODE_IDENT; // ident
   public static final String DEVICEOBJECTINFO_DEVICE_NAME = NODE_DEVICEINFO + "/@" + ATTR_DEVICENAME;
   public static final String DEVICEOBJECTINFO_INTERFACE_VERSION = NODE_DEVICEINFO + "/@" + ATTR_DEVICEVERSION;
   public static final String DEVICEOBJECTINFO_BI_VERSION = NODE_BUILDINFO + "/@" + ATTR_VERSION;
   public static final String DEVICEOBJECTINFO_BI_NUMBER = NODE_BUILDINFO + "/@" + ATTR_NUMBER;
   public static final String DEVICEOBJECTINFO_BI_TIME = NODE_BUILDINFO + "/@" + ATTR_TIME;

   // Requested Device matching
   public static final String DEVICEREPOSITORY_XPATH_EXACT_MATCH = "//" + NODE_IDENT + "/"
      + NODE_DEVICEINFO + "" + "[@" + ATTR_IDENT_NAME + " =\"{0}\" and @" + ATTR_IDENT_VERSION
      + "=\"{1}\"]" + "/../..";

   // algorithm specific constants
   public static final String ALGORITHM_INFO_NAME_XPATH = "Ident/" + NODE_FWINFO + "/@" + ATTR_FWNAME;
   public static final String ALGORITHM_INFO_VERSION_XPATH = "Ident/" + NODE_FWINFO + "/@"
      + ATTR_FWVERSION;

   // communication server specific constants
   public final static String CSINFO_NAME_XPATH = NODE_IDENT + "/"+ NODE_CSINFO + "/@" + ATTR_CSNAME;
   public final static String CSINFO_VERSION_XPATH = NODE_IDENT + "/"+ NODE_CSINFO + "/@" + ATTR_CSVERSION;
}
