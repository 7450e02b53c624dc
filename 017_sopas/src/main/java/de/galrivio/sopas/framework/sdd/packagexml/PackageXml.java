/*
 * Collects the element and attribute names of the Package.xml descriptor, plus static helpers used
 * while reading it with an XmlPullParser. checkVersionAttribute reads an element's Version
 * attribute, reports whether it is supported and logs a warning when it is not. getRuleTypeForName
 * turns a compatibility rule element name into a numeric rule type, and getTargetForNodeName turns
 * a target element name into a target string. The class holds no state and cannot be instantiated.
 */
package de.galrivio.sopas.framework.sdd.packagexml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PackageXml
{
	private static final Logger LOG = Logger.getLogger(PackageXml.class
			.getName());

	/**
	 * File name of the descriptor.
	 */
	public static final String PACKAGE_INFO = "Package.xml";

	public static final String NODE_JARDESCRIPTION = "JarDescription";

	public static final String ATTR_VERSION = "Version";

	public static final String NODE_BUILDINFO = "BuildInfo";

	public static final String ATTR_BUILDNUMBER = "BuildNumber";

	public static final String ATTR_BUILDTIME = "BuildTime";

	public static final String ATTR_BUILDVERSION = "BuildVersion";

	public static final String ATTR_GENVERSION = "GenVersion";

	public static final String ATTR_DETAILEDVERSION = "AddInformation";

	public static final String NODE_COMMUNICATIONSERVER = "CommunicationServer";

	public static final String NODE_CSINFO = "CSInfo";

	public static final String NODE_DEVICE = "Device";

	public static final String NODE_DEVICEINFO = "DeviceInfo";

	public static final String NODE_FIRMWAREDOWNLOAD = "FirmwareDownload";

	public static final String NODE_ALGORITHMINFO = "AlgorithmInfo";

	public static final String NODE_FILEFORMAT = "FileFormat";

	public static final String NODE_FILEFORMATINFO = "FileFormatInfo";

	/**
	 * "Ident" serves both as an element name here and as an attribute name in ATTR_IDENT, just as
	 * "Version" is shared by ATTR_VERSION and ATTR_SOFTSENSOR_VERSION.
	 */
	public static final String NODE_IDENT = "Ident";

	public static final String ATTR_NAME = "Name";

	public static final String NODE_PROPERTIES = "Properties";

	public static final String NODE_PROP = "Prop";

	public static final String ATTR_IDENT = "Ident";

	public static final String ATTR_VALUE = "Value";

	public static final String NODE_LIBRARY = "Library";

	public static final String ATTR_PACKAGENAME = "PackageName";

	public static final String NODE_BEAN = "Bean";

	public static final String ATTR_CLASS = "Class";

	public static final String NODE_RESOURCES = "Resources";

	public static final String NODE_TEXTRESOURCE = "TextResource";

	public static final String NODE_IMAGERESOURCE = "ImageResource";

	public static final String NODE_BEANRESOURCE = "PropertyBeanResource";

	public static final String NODE_ARGUMENTRESOURCE = "XmlArgumentsResource";

	public static final String NODE_RESOURCEPACK = "ResourcePack";

	public static final String ATTR_BUNDLENAME = "BundleName";

	public static final String ATTR_ALIASBUNDLENAME = "AliasBundle";

	public static final String ATTR_IMAGEPATH = "ImagePath";

	public static final String ATTR_XML = "XML";

	public static final String ATTR_STATIC = "Static";

	public static final String NODE_COMPTATIBILITY = "Compatibility";

	/**
	 * These four target element names are the only inputs getTargetForNodeName accepts.
	 */
	public static final String NODE_DEVICEIDENTNAME = "DeviceIdentName";

	public static final String NODE_DEVICEIDENTVERSION = "DeviceIdentVersion";

	public static final String NODE_FIRMWAREVERSION = "FirmwareVersion";

	public static final String NODE_SERIALNUMBER = "SerialNumber";

	/**
	 * These four rule element names are the only inputs getRuleTypeForName accepts, and they map
	 * to 0 through 3 in this order.
	 */
	public static final String NODE_MATCH = "Match";

	public static final String NODE_WILDCARDMATCH = "WildcardMatch";

	public static final String NODE_REGULAREXPRESSION = "RegularExpression";

	public static final String NODE_RANGE = "Range";


	public static final String NODE_SOFTSENSOR = "SoftSensor";

	public static final String ATTR_SOFTSENSOR_DESCRIPTIONVERSION = "DescriptionVersion";

	public static final String NODE_SOFTSENSOR_EXE = "Executable";

	public static final String NODE_SOFTSENSOR_FILE = "File";

	public static final String ATTR_SOFTSENSOR_FILENAME = "FileName";

	public static final String ATTR_SOFTSENSOR_VERSION = "Version";

	public static final String ATTR_SOFTSENSOR_COMLINEARGS = "CommandLineArgs";
	
	public static final String NODE_SOFTSENSOR_SETTINGS = "Settings";

	public static final String ATTR_SOFTSENSOR_SETTINGS_ADDRESSINGMODE = "AddressingMode";

	public static final String ATTR_SOFTSENSOR_SETTINGS_PROTOCOL = "Protocol";

	public static final String ATTR_SOFTSENSOR_SETTINGS_DIALECT = "Dialect";

	public static final String ATTR_SOFTSENSOR_SETTINGS_DUPLEXMODE = "DuplexMode";

	public static final String ATTR_SOFTSENSOR_SETTINGS_BYTEORDER = "ByteOrder";

	public static final String ATTR_SOFTSENSOR_SETTINGS_CONNECTTIMEOUT	= "ConnectTimeout";

	public static final String ATTR_SOFTSENSOR_SETTINGS_SESSIONTIMEOUT = "SessionTimeout";




	/**
	 * Reads the required Version attribute, so the parser must be positioned on a start tag.
	 * Returns the result of VersionInfo.isVersionValid for the given required version and the
	 * version found.
	 */
	public static boolean checkVersionAttribute(XmlPullParser pPullParser,
			String version) throws XmlPullParserException
	{
		boolean version_valid = false;

		String version_required = version;
		String version_found = XmlPullUtils.getRequiredAttribute(pPullParser,
				PackageXml.ATTR_VERSION);
		version_valid = VersionInfo.isVersionValid(version_required,
				version_found);

		if (!version_valid)
		{
			// MessageFormat fills {0} to {3} from the array in order: element name, found version,
			// required version, parser position. The doubled single quotes print as literal
			// quotes.
			LOG
					.log(
							Level.WARNING,
							"Skipped unsupported Version of {0}: (''{1}'' found ''{2}'' required). {3}",
							new Object[] { pPullParser.getName(),
									version_found, version_required,
									pPullParser.getPositionDescription() });
		}

		return version_valid;
	}

	/**
	 * Private, so the class serves only as a namespace for its constants and static methods.
	 */
	private PackageXml()
	{

	}
	
	// maps the rule node name to its numeric rule type
	public static int getRuleTypeForName(String nodeName) throws XmlPullParserException
	{
		// Every branch that reaches the return overwrites this 0; unknown names leave through the
		// exception instead.
		int l_ruleType = 0;

		// Calling equals on the constant makes a null nodeName fall through to the exception
		// instead of causing a NullPointerException.
		if (PackageXml.NODE_MATCH.equals(nodeName))
		{
			l_ruleType = 0;
		}
		else if (PackageXml.NODE_WILDCARDMATCH.equals(nodeName))
		{
			l_ruleType = 1;
		}
		else if (PackageXml.NODE_REGULAREXPRESSION.equals(nodeName))
		{
			l_ruleType = 2;
		}
		else if (PackageXml.NODE_RANGE.equals(nodeName))
		{
			l_ruleType = 3;
		}

		else
		{
			LOG
					.log(
							Level.SEVERE,
							"Illegal compatibility rule: {0}. {1}",
							nodeName);
			// Thrown as a checked XmlPullParserException, so an unknown rule element never yields
			// a rule type.
			throw new XmlPullParserException("Illegal compatibility rule");
		}

		return l_ruleType;
	}

	/**
	 * Translates a compatibility target element name into its target string; for example,
	 * "DeviceIdentVersion" gives "DeviceIdent.Version". A null or unknown name is logged as severe
	 * and raises an unchecked RuntimeException, unlike the checked exception of
	 * getRuleTypeForName.
	 */
	public static String getTargetForNodeName(String nodeName)
	{
		String target;

		if (PackageXml.NODE_DEVICEIDENTNAME.equals(nodeName))
		{
			target = "DeviceIdent.Name";
		}
		else if (PackageXml.NODE_DEVICEIDENTVERSION.equals(nodeName))
		{
			target = "DeviceIdent.Version";
		}
		else if (PackageXml.NODE_FIRMWAREVERSION.equals(nodeName))
		{
			target = "FirmwareVersion";
		}
		else if (PackageXml.NODE_SERIALNUMBER.equals(nodeName))
		{
			target = "SerialNumber";
		}
		else
		{
			LOG
					.log(
							Level.SEVERE,
							"Configuration error: Illegal compatibilty target {0}.",
							nodeName);
			throw new RuntimeException("Illegal NodeName");
		}

		return target;
	}
}
