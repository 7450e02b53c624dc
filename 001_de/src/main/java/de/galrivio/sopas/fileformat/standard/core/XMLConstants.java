/*
 * Collects the element and attribute names used to read and write project and device XML
 * documents, so that every reader and writer uses the same spelling for each name. The class holds
 * only constants. Names are prefixed XML_NODE_ or XML_ATTR_, and XML_QUICKSTART_LABEL is the one
 * constant outside that pattern.
 */
package de.galrivio.sopas.fileformat.standard.core;

/**
 * Hält alle für File Operationen verfügbaren Namen.

 */
public class XMLConstants
{

    /**
     * Project documents and device documents each get their own root name.
     */
    public static final String XML_NODE_ROOT_PRJ = "SOPASProjectDocument";
    public final static String XML_NODE_ROOT_DEV = "DeviceDocument";
    public static final String XML_ATTR_UPDATE = "LastUpdate";
    public static final String XML_ATTR_FILEVERSION = "VersionFile";
    public static final String XML_ATTR_TOOLVERSION = "VersionSOPASET";
    public static final String XML_ATTR_LICENSEINFO = "LicenseInfoSOPASET";
    public static final String XML_NODE_USERSROOT_DEV = "Users";
    public static final String XML_NODE_USERSROOT_PRJ = "ProjectUsers";
    public static final String XML_ATTR_PASSWORD = "Password";
    public static final String XML_NODE_DEVICEROOT = "Devices";
    public static final String XML_NODE_DEVICE = "Device";
    public static final String XML_NODE_DEVICEINFO = "DeviceInfo";
    public static final String XML_NODE_DEVICEDEFINITIONS = "DeviceDefinitions";
    public static final String XML_NODE_DEVICEDEFINITION = "DeviceDefinition";
    public static final String XML_ATTR_DDNAME = "InstanceName";
    /**
     * XML_NODE_IDENT and XML_ATTR_IDENT both hold "Ident", so the string alone cannot tell the
     * element from the attribute.
     */
    public static final String XML_NODE_IDENT = "Ident";
    /**
     * XML_NODE_CID and XML_NODE_CIDUPLOAD share the value "CID", while XML_NODE_CIDUPLOAD2 is
     * "CIDUpload"; code that matches on one of the first two also matches the other.
     */
    public static final String XML_NODE_CID = "CID";
    /**
     * The element name and the attribute name for the build version are both "BuildVersion".
     */
    public static final String XML_NODE_BUILDVERSION = "BuildVersion";
    public static final String XML_ATTR_BUILDVERSION = "BuildVersion";
    public static final String XML_ATTR_BUILDNUMBER = "BuildNumber";
    public static final String XML_ATTR_BUILDTIME = "BuildTime";
    public static final String XML_ATTR_GUID = "GUID";
    public static final String XML_ATTR_UID = "UID";
    /**
     * This and XML_ATTR_INTERFACEVERSION are both "Version"; changing either value changes the
     * attribute name only for code that uses that constant.
     */
    public static final String XML_ATTR_DEVICEVERSION = "Version";
    public static final String XML_ATTR_INTERFACEVERSION = "Version";
    public static final String XML_ATTR_DEVICENAME = "Name";
    public static final String XML_ATTR_SAVEONLINE = "OnlineWhileSaving";
    public static final String XML_ATTR_UPLOADMODE = "UploadMode";
    public static final String XML_ATTR_DOWNLOADMODE = "DownloadMode";
    public static final String XML_ATTR_DEVICELABEL = "DeviceLabel";
    public static final String XML_NODE_CHANNEL_INFO = "ChannelInfo";
    public static final String XML_NODE_PARAMSROOT = "Parameters";
    public static final String XML_NODE_PARAMETER = "Parameter";
    /**
     * Unlike most names here, "name", "value", "hashCode" and "label" start in lower case, and XML
     * matching is case sensitive, so they must stay spelled exactly as they are.
     */
    public static final String XML_ATTR_NAME = "name";
    public static final String XML_ATTR_VALUE = "value";
    public static final String XML_ATTR_HASHCODE = "hashCode";
    public static final String XML_ATTR_WRITEACCESSREF = "WriteAccessRef";
    public static final String XML_ATTR_VIEWACCESSREF = "ViewAccessRef";
    public static final String XML_NODE_MAPPING = "MappingInfo";
    public static final String XML_ATTR_CSCLASS = "ClassNameCS";
    public static final String XML_ATTR_SERIAL = "SN";
    public static final String XML_ATTR_CSSETTINGS = "CSSettings";
    public static final String XML_NODE_PRJSETTINGS = "ProjectSettings";
    public static final String XML_ATTR_LABEL = "label";
    public static final String XML_QUICKSTART_LABEL = "QuickStart";
    public static final String XML_ATTR_CHECKSUM = "CheckSum";
    /**
     * The constant is called CIDSWITCH but its XML text is "CIDIdent", so the constant name and
     * the name written to the file differ.
     */
    public static final String XML_NODE_CIDSWITCH = "CIDIdent";
    public static final String XML_NODE_CIDUPLOAD = "CID";
    public static final String XML_NODE_CIDUPLOAD2 = "CIDUpload";
    public static final String XML_ATTR_IDENT = "Ident";
    public static final String XML_ATTR_VARIANT_NAME = "VariantName";
    public static final String XML_ATTR_VARIANT_VERSION = "VariantVersion";
    public static final String XML_NODE_BUILDINFO = "BuildInfo";
    public static final String XML_NODE_LAYOUT = "Layout";
    public static final String XML_NODE_IS_CONNECTED_TO_SOFTSENSOR = "IsConnectedToSoftSensor";
    public static final String XML_NODE_PHYSICALMAPPING = "PhysicalMapping";
	/**
	 * In Java, final static has the same meaning as static final.
	 */
	public final static String XML_NODE_LOGGERCONFIGURATION = "LoggerConfiguration";
}
