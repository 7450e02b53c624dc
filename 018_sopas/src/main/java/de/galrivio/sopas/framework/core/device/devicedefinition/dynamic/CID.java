/*
 * Holds string constants for the element and attribute names read from CID device description
 * files, grouped by the part of the file they belong to. NODE_ constants name elements, ATTR_
 * constants name attributes, and the METHOD_ and ENUM_ constants hold text values that certain
 * attributes take. The class has no state and no methods, and every field is a public static final
 * String set from a literal. That makes each field a compile-time constant, so classes that use it
 * copy its value in when they are compiled, and changing a value here means recompiling those
 * classes as well.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

/**
 * Enumeration of all CID file node and attribute names (for parsing).
 */
public class CID
{
    // the top level node, containing all the other ones
    public static final String NODE_DEVICE = "Device";
    public static final String NODE_IFD = "IFD";

    // standards info 
    public static final String NODE_STANDARDSINFO = "StandardsInfo";

    // Device Info
    public static final String NODE_DEVICEINFO = "DeviceInfo";
    public static final String ATTR_NAME = "Name";
    public static final String ATTR_COMMUNICATION_NAME = "CommunicationName";
    public static final String ATTR_VERSION = "Version";

    // Variants map
    public static final String NODE_VARIANTS = "Variants";
    public static final String NODE_VARIANT = "Variant";
    public static final String NODE_DEVICEIDENT = "DeviceIdent";
    public static final String ATTR_VARIANTS_MAP = "VariantsMap";

    // The User Levels
    public static final String NODE_USERLEVEL = "UserLevel";
    public static final String ATTR_LASTOFFLINEUSERLEVEL = "LastOfflineUserLevel";
    public static final String ATTR_EXCLUSIVEACCESS = "ExclusiveAccess";
    /**
     * Several of these user level element names have the same text as the ENUM_ACCESS_ values
     * further down, for example Maintenance, Service and Developer. The two service constants,
     * NODE_SICKSERVICE and ENUM_ACCESS_SICKSERVICE, differ in letter case, so as Java strings they
     * are not equal.
     */
    public static final String NODE_MAINTENANCE = "Maintenance";
    public static final String NODE_AUTHORIZEDCLIENT = "AuthorizedClient";
    public static final String NODE_SERVICE = "Service";
    public static final String NODE_SICKSERVICE = "SICKService";
    public static final String NODE_PRODUCTION = "Production";
    public static final String NODE_DEVELOPER = "Developer";
    public static final String ATTR_CHANGEACCESSREF = "ChangeAccessRef";
    public static final String ATTR_PASSWORD = "Password";
    public static final String ATTR_CHANGEABLE = "Changeable";
    public static final String ATTR_STOREINPROJECT = "StoreInProject";
    public static final String ATTR_RAMPASSWORD = "RAMPassword";

    // user type
    public static final String NODE_USERTYPES = "UserTypes";
    public static final String NODE_TYPEDEFINITION = "TypeDefinition";
    public static final String ATTR_TYPENAME = "TypeName";

    // here's where the variables are stored
    public static final String NODE_CID = "CID";
    public static final String NODE_BLOCK = "Block";
    public static final String NODE_GROUP = "Group";
    /**
     * The field is called PUBLISHED but its text is Publish. The string value, not the field name,
     * is the text that appears in the file.
     */
    public static final String ATTR_PUBLISHED = "Publish";
    /**
     * The index attributes use short names as they stand: SVIdx here, SEIdx for events and SMIdx
     * for methods.
     */
    public static final String ATTR_VARIABLEINDEX = "SVIdx";
    public static final String NODE_FILE = "File";
    public static final String ATTR_FILENAME = "FileName";

    // variables
    public static final String NODE_VARIABLE = "Variable";
    public static final String ATTR_PROVIDEEVENT = "ProvideEvent";
    public static final String ATTR_RWDIRECTION = "RWDirection";
    public static final String ATTR_WRITEACCESSREF = "WriteAccessRef";
    public static final String ATTR_SYNCRELEVANCE = "SyncRelevance";
    public static final String ATTR_VIEWACCESSREF = "ViewAccessRef";
    public static final String ATTR_HASHEDSYNC = "HashedSync";

    // events
    public static final String NODE_EVENTOUT = "EventOut";
    public static final String ATTR_EVENTINDEX = "SEIdx";

    // methods
    public static final String NODE_METHODIN = "MethodIn";
    public static final String NODE_PARAMETER = "Parameter";
    public static final String NODE_RETURNVALUE = "ReturnValue";
    public static final String ATTR_INVOCATIONACCESSREF = "InvocationAccessRef";
    public static final String ATTR_METHODINDEX = "SMIdx";
    /**
     * The field name says CALL, but the attribute text is ReliableInvocation.
     */
    public static final String ATTR_RELIABLECALL = "ReliableInvocation";
    public static final String ATTR_RELIABLERESULT = "ReliableResult";
    public static final String ATTR_EXECUTIONTIMEOUT = "ExecutionTimeout";
    public static final String ATTR_ASYNCHRONOUS = "Asynchronous";
    public static final String ATTR_METHODTYPE = "MethodType";
    /**
     * These two are not element or attribute names. They are the text values that go with
     * ATTR_METHODTYPE, so Normal and DeviceReset are compared against that attribute's content.
     */
    public static final String METHOD_NORMAL = "Normal";
    public static final String METHOD_RESET = "DeviceReset";

    // refresh list
    public static final String NODE_REFRESHLIST = "RefreshList";

    // conditionlinks
    public static final String NODE_CONDITIONLINK = "ConditionLink";
    public static final String ATTR_CONDITIONNAME = "ConditionName";

    // variablelinks
    public static final String NODE_VARIABLELINK = "VariableLink";
    public static final String ATTR_VARIABLENAME = "VariableName";

    // this is the main CID attribute
    public static final String ATTR_DEFAULTVALUE = "DefaultValue";
    public static final String NODE_BASICTYPE = "BasicType";

    // all possible Basic Types
    public static final String NODE_BOOL = "Bool";
    public static final String NODE_SINT = "SInt";
    public static final String NODE_INT = "Int";
    public static final String NODE_DINT = "DInt";
    public static final String NODE_LINT = "LInt";
    public static final String NODE_USINT = "USInt";
    public static final String NODE_UINT = "UInt";
    public static final String NODE_UDINT = "UDInt";
    public static final String NODE_REAL = "Real";
    public static final String NODE_LREAL = "LReal";
    public static final String ATTR_MINVALUE = "MinValue";
    public static final String ATTR_MAXVALUE = "MaxValue";
    public static final String ATTR_PHYSICALUNIT = "PhysicalUnit";
    public static final String ATTR_PHYSICALUNITFACTOR = "PhysicalUnitFactor";
    public static final String NODE_ENUM8 = "Enum8";
    public static final String NODE_ENUM16 = "Enum16";
    public static final String NODE_CHOICE = "Choice";
    public static final String ATTR_PREALLOCATION = "PreAllocation";
    public static final String NODE_STRING = "String";
    public static final String ATTR_LENGTH = "Length";
    public static final String ATTR_FIXEDLENGTH = "FixedLength";
    public static final String ATTR_ENCODING = "Encoding";
    public static final String NODE_BYTE = "Byte";
    public static final String NODE_WORD = "Word";
    public static final String NODE_DWORD = "DWord";
    public static final String NODE_LWORD = "LWord";
    public static final String NODE_XBYTE = "XByte";
    public static final String NODE_UINTX = "UIntX";
    public static final String NODE_INTX = "IntX";
    public static final String NODE_ENUMX = "EnumX";
    /**
     * Width sits with the XByte, UIntX, IntX and EnumX element names in this group.
     */
    public static final String ATTR_WIDTH = "Width";
    public static final String NODE_ARRAY = "Array";
    public static final String NODE_STRUCT = "Struct";
    public static final String NODE_USERTYPE = "UserType";

    // enumerations
    public static final String ENUM_RWDIR_OUTPUT = "Output";
    public static final String ENUM_RWDIR_INPUT = "Input";
    public static final String ENUM_RWDIR_BIDIRECTIONAL = "Bidirectional";

    /**
     * The access level texts range from Run and Operator up to Developer. Only some of them have a
     * matching NODE_ user level element above: Run and Operator have none.
     */
    public static final String ENUM_ACCESS_RUN = "Run";
    public static final String ENUM_ACCESS_OPERATOR = "Operator";
    public static final String ENUM_ACCESS_MAINTENANCE = "Maintenance";
    public static final String ENUM_ACCESS_AUTHORIZEDCLIENT = "AuthorizedClient";
    public static final String ENUM_ACCESS_SERVICE = "Service";
    public static final String ENUM_ACCESS_SICKSERVICE = "SickService";
    public static final String ENUM_ACCESS_PRODUCTION = "Production";
    public static final String ENUM_ACCESS_DEVELOPER = "Developer";

    /**
     * These are the event values, ReliableEvent, UnreliableEvent and NoEvent, kept as plain
     * strings alongside the other enumerations.
     */
    public static final String ENUM_EVT_RELIABLE = "ReliableEvent";
    public static final String ENUM_EVT_UNRELIABLE = "UnreliableEvent";
    public static final String ENUM_EVT_NOEVENT = "NoEvent";
    
    // virtual variables and variable references
    public static final String NODE_VIRTUALVARIABLE = "VirtualVariable";
    public static final String NODE_VARREFERENCE = "VarReference";
    
    // additional attributes
    public static final String ATTR_BASICDEVICEIDENT = "BasicDeviceIdent";
    public static final String ATTR_MINDOWNLOADUSERLEVEL = "MinDownloadUserLevel";
    public static final String ATTR_MINDOWNLOADUSERLEVELPASSWORD = "MinDownloadUserLevelPassword";
}
