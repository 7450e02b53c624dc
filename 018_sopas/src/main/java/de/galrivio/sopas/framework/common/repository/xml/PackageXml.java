/*
 * Holds the element and attribute names of the package description XML. It also has static helpers
 * that check an element's Version attribute and map node names to entity types, compatibility rule
 * codes and compatibility target strings. All members are static and the private constructor
 * prevents instances. The handlers in this package import the names statically.
 */
package de.galrivio.sopas.framework.common.repository.xml;

import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PackageXml {

	private static final Logger LOG = Logger.getLogger(PackageXml.class.getName());

	/**
	 * Reads the Version attribute of the current element and asks VersionInfo whether it satisfies
	 * the required version. A mismatch is logged as a warning with the element name and position
	 * and reported as false. The calling canHandleEvent then declines the element instead of
	 * failing the parse.
	 */
	public static boolean checkVersionAttribute(XmlPullParser l_parser, String requiredVersion)
		throws XmlPullParserException {
		String l_version = XmlPullUtils.getRequiredAttribute(l_parser, ATTR_VERSION);
		// The required version is passed first and the found version second.
		boolean l_versionValid = VersionInfo.isVersionValid(requiredVersion, l_version);

		if (!l_versionValid) {
			LOG
				.log(
					Level.WARNING, "Skipped unsupported Version of {0}: (''{1}'' found ''{2}'' required). {3}",
					new Object[]{l_parser.
					getName(), l_version, requiredVersion, l_parser.getPositionDescription()});
		}
		return l_versionValid;
	}

	private PackageXml() {
	}

	public static final String NODE_JARDESCRIPTION = "JarDescription";

	/**
	 * Used by the version check and also by Ident sub-elements for their Version attribute.
	 */
	public static final String ATTR_VERSION = "Version";

	public static final String NODE_BUILDINFO = "BuildInfo";

	public static final String ATTR_BUILDNUMBER = "BuildNumber";

	public static final String ATTR_BUILDTIME = "BuildTime";

	public static final String ATTR_BUILDVERSION = "BuildVersion";

	public static final String ATTR_GENVERSION = "GenVersion";

	public static final String NODE_COMMUNICATIONSERVER = "CommunicationServer";

	public static final String NODE_CSINFO = "CSInfo";

	public static final String NODE_DEVICE = "Device";

	public static final String NODE_DEVICEINFO = "DeviceInfo";

	public static final String NODE_FIRMWAREDOWNLOAD = "FirmwareDownload";

	public static final String NODE_ALGORITHMINFO = "AlgorithmInfo";

	public static final String NODE_FILEFORMAT = "FileFormat";

	public static final String NODE_FILEFORMATINFO = "FileFormatInfo";

	/**
	 * Shares its text with ATTR_IDENT below. This one names an element; the other names an
	 * attribute of Bean elements.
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

	/**
	 * The names from here to Range belong to compatibility descriptions. The mapping methods at
	 * the end turn some of them into rule codes and target strings.
	 */
	public static final String NODE_COMPTATIBILITY = "Compatibility";

	public static final String NODE_DEVICEIDENTNAME = "DeviceIdentName";

	public static final String NODE_DEVICEIDENTVERSION = "DeviceIdentVersion";

	public static final String NODE_FIRMWAREVERSION = "FirmwareVersion";

	public static final String NODE_SERIALNUMBER = "SerialNumber";

	public static final String NODE_MATCH = "Match";

	public static final String NODE_WILDCARDMATCH = "WildcardMatch";

	public static final String NODE_REGULAREXPRESSION = "RegularExpression";

	public static final String NODE_RANGE = "Range";

	public static final String NODE_SOFTSENSOR = "SoftSensor";

	public static final String NODE_SOFTSENSOR_EXE = "Executable";

	public static final String NODE_SOFTSENSOR_FILE = "File";

	public static final String ATTR_SOFTSENSOR_FILENAME = "FileName";

	/**
	 * Same text as ATTR_VERSION.
	 */
	public static final String ATTR_SOFTSENSOR_VERSION = "Version";

	public static final String ATTR_SOFTSENSOR_COMLINEARGS = "CommandLineArgs";

	/**
	 * Maps the four entity element names to their EntityType. Any other name, including null
	 * because equals is called on the constant, is logged as severe. It then raises an unchecked
	 * RuntimeException rather than a parser exception.
	 */
	public static EntityType getEntityTypeForName(String name) {
		if (NODE_COMMUNICATIONSERVER.equals(name)) {
			return EntityType.COMMSERVER;
		} else if (NODE_DEVICE.equals(name)) {
			return EntityType.DEVICEOBJECT;
		} else if (NODE_FIRMWAREDOWNLOAD.equals(name)) {
			return EntityType.FIRMWAREDOWNLOAD;
		} else if (NODE_FILEFORMAT.equals(name)) {
			return EntityType.FILEFORMAT;
		} else {
			LOG.log(Level.SEVERE, "Illegal Package entity name: {0}", name);
			throw new RuntimeException("illegal entity type " + name);
		}
	}

	/**
	 * Gives each compatibility rule element a constant code: Match 0, WildcardMatch 1,
	 * RegularExpression 2 and Range 3. Other names fail with a checked XmlPullParserException, so
	 * a bad rule surfaces as a parse error.
	 */
	public static int getRuleTypeForName(String nodeName) throws XmlPullParserException {
		int l_type;
		if (NODE_MATCH.equals(nodeName)) {
			l_type = 0;
		} else if (NODE_WILDCARDMATCH.equals(nodeName)) {
			l_type = 1;
		} else if (NODE_REGULAREXPRESSION.equals(nodeName)) {
			l_type = 2;
		} else if (NODE_RANGE.equals(nodeName)) {
			l_type = 3;
		} else {
			LOG.log(Level.SEVERE, "Illegal compatibility rule: {0}. {1}", new Object[]{nodeName});
			throw new XmlPullParserException("Illegal compatibility rule");
		}
		return l_type;
	}

	/**
	 * Maps compatibility target elements to target strings, for example DeviceIdentName to
	 * "DeviceIdent.Name" and SerialNumber to "SerialNumber". An unknown name is logged and throws
	 * a RuntimeException.
	 */
	public static String getTargetForNodeName(String nodeName) {
		String t;
		if (NODE_DEVICEIDENTNAME.equals(nodeName)) {
			t = "DeviceIdent.Name";
		} else if (NODE_DEVICEIDENTVERSION.equals(nodeName)) {
			t = "DeviceIdent.Version";
		} else if (NODE_FIRMWAREVERSION.equals(nodeName)) {
			t = "FirmwareVersion";
		} else if (NODE_SERIALNUMBER.equals(nodeName)) {
			t = "SerialNumber";
		} else {
			LOG.log(Level.SEVERE, "Configuration error: Illegal compatibilty target {0}.", nodeName);
			throw new RuntimeException("Illegal NodeName");
		}
		return t;
	}
}
