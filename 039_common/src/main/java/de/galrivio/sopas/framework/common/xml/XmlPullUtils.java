package de.galrivio.sopas.framework.common.xml;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * helper class for xml handling.
 */
public final class XmlPullUtils {

	private static final Logger LOG = Logger.getLogger(XmlPullUtils.class.getName());

	/**
	 * Constructor. Hidden.
	 */
	private XmlPullUtils() {
		super();
	}

	/**
	 * Check if the current event of the parser matches the given event type and
	 * name.
	 * 
	 * @param parser
	 *            the parser to check
	 * @param eventType
	 *            the desired event type
	 * @param name
	 *            the name that either the start or end tag of the parser current
	 *            event must match.
	 * @return boolean <code>true</code> if the parser current event matches the
	 *         given event type and name, <code>false</code> otherwise.
	 */
	public static boolean matches(XmlPullParser parser, int eventType, String name) throws XmlPullParserException {
		return XmlPullUtils.matches(parser, eventType, null, name);
	}

	/**
	 * Check if the current event of the parser matches the given event type,
	 * namespace and name.
	 * 
	 * @param parser
	 *            the parser to check
	 * @param eventType
	 *            the desired event type
	 * @param namespace
	 *            the namespace that either the start or end tag of the parser
	 *            current event must match.
	 * @param name
	 *            the name that either the start or end tag of the parser current
	 *            event must match.
	 * @return boolean <code>true</code> if the parser current event matches the
	 *         given event type, namespace and name, <code>false</code> otherwise.
	 */
	public static boolean matches(XmlPullParser parser, int eventType, String namespace, String name)
			throws XmlPullParserException {
		// A null namespace or name acts as a wildcard. The event type must always match.
		return eventType == parser.getEventType()
				&& (namespace == null || namespace.equals(parser.getNamespace()))
				&& (name == null || name.equals(parser.getName()));
	}

	/**
	 * Checks if the current event of the parser matches the start tag event for
	 * the given name.
	 * 
	 * @param parser
	 *            the parser to check
	 * @param name
	 *            the name that the start tag of the parser current events must
	 *            match.
	 * @return boolean <code>true</code> if the parser current event matches the
	 *         start tag given name, <code>false</code> otherwise.
	 */
	public static boolean matchesStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
		return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, name);
	}

	/**
	 * Checks if the current event of the parser matches the start tag event for
	 * the given name.
	 * 
	 * @param parser
	 *            the parser to check
	 * @param namespace
	 *            the namespace that the start tag of the parser current events must
	 *            match.
	 * @param name
	 *            the name that the start tag of the parser current events must
	 *            match.
	 * @return boolean <code>true</code> if the parser current event matches the
	 *         start tag given name, <code>false</code> otherwise.
	 */
	public static boolean matchesStartTag(XmlPullParser parser, String namespace, String name)
			throws XmlPullParserException {
		return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, namespace, name);
	}

	/**
	 * Checks if the current event of the parser matches the end tag event for the
	 * given name and depth.
	 * 
	 * @param parser
	 *            the parser to check
	 * @param depth
	 *            the depth at which the start tag might have been found
	 * @param name
	 *            the expected name of the tag
	 * @return boolean <code>true</code> if the parser current end tag event matches
	 *         the given expected depth and name, <code>false</code> otherwise.
	 * @throws XmlPullParserException
	 *             if the depth is less than the expected depth or if the document
	 *             end has been reached before the end tag has been found.
	 */
	public static boolean isCorrespondingEndTag(XmlPullParser parser, int depth, String name)
			throws XmlPullParserException {

		// Depth keeps nested same-name tags apart. In <a><a/></a> the outer a is at depth 1 and
		// the inner one at depth 2, so only the outer end tag matches depth 1.
		final boolean l_result = (XmlPullParser.END_TAG == parser.getEventType()) && (depth == parser.getDepth())
				&& (name == null || name.equals(parser.getName()));
		// These checks run even when the match is false: rising above the start depth or reaching
		// END_DOCUMENT throws. At END_DOCUMENT the depth is 0, so for a depth of 1 or more the
		// nesting message is the one thrown.
		if (parser.getDepth() < depth) {
			throw new XmlPullParserException("Expected nesting error. " + parser.getPositionDescription());
		} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
			throw new XmlPullParserException("Expected </" + name + ">, reached end of document.");
		}
		return l_result;
	}

	/**
	 * Skip over events (including start and end tags and any events found in
	 * between), until the current event of the parser has the given type and name.
	 * 
	 * @param parser
	 *            the parser to check
	 * @param eventType
	 *            the desired event type
	 * @param name
	 *            the name that either the start or end tag of the parser current
	 *            event must match.
	 */
	public static void skipToEvent(XmlPullParser parser, int eventType, String name)
			throws XmlPullParserException, IOException {
		// There is no depth bound, so the search may move past the end of the current element.
		while (!XmlPullUtils.matches(parser, eventType, name)) {
			parser.next();
		}
	}

	/**
	 * Skip over events (including start and end tags and any events found in
	 * between), at the given depth until the current event of the parser is the end
	 * tag with the given name.
	 * 
	 * @param parser
	 *            the parser to check
	 * @param depth
	 *            the depth of the end tag to reach
	 * @param name
	 *            the name that either the start or end tag of the parser current
	 *            event must match.
	 */
	public static void skipToEndTag(XmlPullParser parser, int depth, String name)
			throws XmlPullParserException, IOException {
		// Usually called on a start tag with that tag's depth and name. It returns with the parser
		// on the matching end tag, and throws if the document ends first.
		while (!isCorrespondingEndTag(parser, depth, name)) {
			parser.next();
		}
	}

	/**
	 * Get the required attribute value; throw an exception if it does not exist.
	 */
	public static String getRequiredAttribute(XmlPullParser parser, String name) throws XmlPullParserException {
		// The empty namespace selects only attributes without a namespace. An empty value counts
		// as present; only absence throws.
		final String l_result = parser.getAttributeValue("", name);
		if (l_result == null) {
			LOG.log(Level.SEVERE, "Required attribute {0} is missing. {1}", new Object[] { name,
					parser.getPositionDescription() });
			throw new XmlPullParserException("Missing attribute " + name);
		}
		return l_result;
	}

	/**
	 * Get the optional attribute or the default value, if it does not exist.
	 */
	public static String getOptionalAttribute(XmlPullParser parser, String name, String defaultValue) {
		String l_result = parser.getAttributeValue("", name);
		if (l_result == null) {
			// attribute is not in the xml file
			l_result = defaultValue;
		}
		return l_result;
	}

	/**
	 * Get the required attribute value as a long; throw an exception if it does not
	 * exist and therefore has no default value.
	 */
	public static long getRequiredLongAttribute(XmlPullParser parser, String name) throws XmlPullParserException {
		final String l_attrValue = XmlPullUtils.getRequiredAttribute(parser, name);
		try {
			// Accepts decimal integers only. Values such as "1.5", " 7" or anything beyond the
			// long range throw, with the parser position attached.
			return Long.parseLong(l_attrValue);
		} catch (final NumberFormatException e) {
			// attribute is not a number
			throw new XmlPullParserException("'" + l_attrValue + "' is not a number.", parser, e);
		}
	}

	/**
	 * Get the attribute value as a long or the default value, if it does not exist.
	 */
	public static long getOptionalLongAttribute(XmlPullParser parser, String name, long defaultValue)
			throws XmlPullParserException {
		// A missing attribute gives the default, but a present value that is not a number throws
		// rather than falling back.
		final String l_attrValue = XmlPullUtils.getOptionalAttribute(parser, name, null);
		long l_result = defaultValue;
		if (l_attrValue != null) {
			// attribute is in the xml file -> parse to long
			try {
				l_result = Long.parseLong(l_attrValue);
			} catch (final NumberFormatException e) {
				// attribute is not a number
				throw new XmlPullParserException("'" + l_attrValue + "' is not a number.", parser, e);
			}
		}
		return l_result;
	}

	/**
	 * Get the required attribute value as a boolean; throw an exception if it does
	 * not exist and therefore has no default value.
	 */
	public static boolean getRequiredBooleanAttribute(XmlPullParser parser, String name) throws XmlPullParserException {
		final String l_attrValue = XmlPullUtils.getRequiredAttribute(parser, name);
		// Only "true", in any case, yields true. Any other value, such as "1" or "yes", yields
		// false without an error.
		return Boolean.parseBoolean(l_attrValue);
	}

	/**
	 * Get the optional attribute value as a boolean value or the default value, if
	 * it does not exist.
	 */
	public static boolean getOptionalBooleanAttribute(XmlPullParser parser, String name, boolean defaultValue)
			throws XmlPullParserException {
		final String l_attrValue = XmlPullUtils.getOptionalAttribute(parser, name, null);
		// Parsed as in the required form; only absence falls back to the default.
		if (l_attrValue != null) {
			// attribute is in the xml file
			return Boolean.parseBoolean(l_attrValue);

		} else {
			// attribute is not in the xml
			return defaultValue;
		}

	}

	/**
	 * Answers whether the named attribute is present at the current START_TAG.
	 * 
	 * @param name
	 *            Name of the potential attribute.
	 * @return True when the attribute is present.
	 */
	public static boolean hasAttribute(XmlPullParser parser, String name) {
		boolean l_result = false;
		// Compares names only and ignores namespace, unlike the getters above, which read the
		// empty namespace. The name must not be null.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (name.equals(parser.getAttributeName(i))) {
				l_result = true;
				break;
			}
		}
		return l_result;
	}

}
