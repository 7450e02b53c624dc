/*
 * Converts the attributes of the current start tag into value objects. buildVisibility yields
 * user-level bounds and a condition, and buildGridBagConstraints yields a GroupGridBagConstraints
 * whose fields mirror java.awt.GridBagConstraints. Every attribute is optional: null or empty
 * falls back to a default, while a malformed value is logged at SEVERE and raised as an
 * XmlPullParserException. Symbolic names such as NORTH or REMAINDER are looked up in the static
 * tables before the text is parsed as a plain number.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;
import de.galrivio.sopas.framework.sudd.vid.xml.UserLevelUtil;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utilities for parsing.
 */
final class ParseUtil {
	private static final Logger LOG = Logger.getLogger(ParseUtil.class.getName());

	/**
	 * Anchor names map to the matching GridBagConstraints constants. The lookup is case-sensitive,
	 * and a name not listed falls through to integer parsing.
	 */
	private static final Map<String, Integer> ANCHOR_MAP;

	private static final Map<String, Integer> FILL_MAP;

	/**
	 * Grid positions accept only the symbolic RELATIVE, while GRIDSIZE_MAP also allows REMAINDER.
	 * So GridX="REMAINDER" is not found and then fails integer parsing.
	 */
	private static final Map<String, Integer> GRIDPOS_MAP;

	private static final Map<String, Integer> GRIDSIZE_MAP;

	static {
		Map<String, Integer> l_map = new HashMap<String, Integer>();
		l_map.put("CENTER", new Integer(GridBagConstraints.CENTER));
		l_map.put("NORTH", new Integer(GridBagConstraints.NORTH));
		l_map.put("NORTHEAST", new Integer(GridBagConstraints.NORTHEAST));
		l_map.put("EAST", new Integer(GridBagConstraints.EAST));
		l_map.put("SOUTHEAST", new Integer(GridBagConstraints.SOUTHEAST));
		l_map.put("SOUTH", new Integer(GridBagConstraints.SOUTH));
		l_map.put("SOUTHWEST", new Integer(GridBagConstraints.SOUTHWEST));
		l_map.put("WEST", new Integer(GridBagConstraints.WEST));
		l_map.put("NORTHWEST", new Integer(GridBagConstraints.NORTHWEST));
		l_map.put("PAGE_START", new Integer(GridBagConstraints.PAGE_START));
		l_map.put("PAGE_END", new Integer(GridBagConstraints.PAGE_END));
		l_map.put("LINE_START", new Integer(GridBagConstraints.LINE_START));
		l_map.put("LINE_END", new Integer(GridBagConstraints.LINE_END));
		l_map.put("FIRST_LINE_START", new Integer(GridBagConstraints.FIRST_LINE_START));
		l_map.put("FIRST_LINE_END", new Integer(GridBagConstraints.FIRST_LINE_END));
		l_map.put("LAST_LINE_START", new Integer(GridBagConstraints.LAST_LINE_START));
		l_map.put("LAST_LINE_END", new Integer(GridBagConstraints.LAST_LINE_END));
		ANCHOR_MAP = Collections.unmodifiableMap(l_map);

		// A fresh map is created for each table because unmodifiableMap wraps the map rather than
		// copying it. Clearing and reusing the previous map would change the table already
		// published.
		l_map = new HashMap<String, Integer>();
		l_map.put("NONE", new Integer(GridBagConstraints.NONE));
		l_map.put("HORIZONTAL", new Integer(GridBagConstraints.HORIZONTAL));
		l_map.put("VERTICAL", new Integer(GridBagConstraints.VERTICAL));
		l_map.put("BOTH", new Integer(GridBagConstraints.BOTH));
		FILL_MAP = Collections.unmodifiableMap(l_map);

		l_map = new HashMap<String, Integer>();
		l_map.put("RELATIVE", new Integer(GridBagConstraints.RELATIVE));
		GRIDPOS_MAP = Collections.unmodifiableMap(l_map);

		l_map = new HashMap<String, Integer>();
		l_map.put("RELATIVE", new Integer(GridBagConstraints.RELATIVE));
		l_map.put("REMAINDER", new Integer(GridBagConstraints.REMAINDER));
		GRIDSIZE_MAP = Collections.unmodifiableMap(l_map);
	}

	private ParseUtil() {
		// Nothing to do
	}

	@SuppressWarnings("boxing")
	static VisibilityConstraints buildVisibility(XmlPullParser parser) throws XmlPullParserException {
		// Without attributes, the bounds default from RUN up to DEVELOPER. An attribute that is
		// present but gives null from UserLevelUtil.fromString aborts parsing.
		DAUserLevel l_minUserLevel = DAUserLevel.RUN;
		String l_minUserLevelStr = XmlPullUtils.getOptionalAttribute(parser, "minUserLevel", null);
	    if (l_minUserLevelStr != null) {
	    	l_minUserLevel = UserLevelUtil.fromString(l_minUserLevelStr);
	    	if (l_minUserLevel == null) {
	    		LOG.log(Level.SEVERE, l_minUserLevelStr + " is not a valid userlevel!");
	    		throw new XmlPullParserException("Illegal Userlevel Value");
	    	}
	    }

		DAUserLevel l_maxUserLevel = DAUserLevel.DEVELOPER;
		String l_maxUserLevelStr = XmlPullUtils.getOptionalAttribute(parser, "maxUserLevel", null);
	    if (l_maxUserLevelStr != null) {
	    	l_maxUserLevel = UserLevelUtil.fromString(l_maxUserLevelStr);
	    	if (l_maxUserLevel == null) {
	    		LOG.log(Level.SEVERE, l_maxUserLevelStr + " is not a valid userlevel!");
	    		throw new XmlPullParserException("Illegal Userlevel Value");
	    	}
	    }

	    // Condition is kept as raw text, and is null when absent.
	    String l_condition = XmlPullUtils.getOptionalAttribute(parser, "Condition", null);

	    return new VisibilityConstraints(l_minUserLevel, l_maxUserLevel, l_condition);
	}
	
	/**
	 * Defaults when an attribute is missing or empty: column 0, next row (RELATIVE), one cell wide
	 * and high, horizontal weight 1, vertical weight 0, anchor LINE_START, no fill, DEFAULT_INSETS
	 * and no internal padding.
	 */
	@SuppressWarnings("boxing")
    static GroupGridBagConstraints buildGridBagConstraints(XmlPullParser parser) throws XmlPullParserException {
        // check for a set of GridBagConstraints
		// missing attributes fall back to defaults
		String l_strVal = XmlPullUtils.getOptionalAttribute(parser, "GridX", null);
		int l_gridx = optionalToIntFromMap(l_strVal, GRIDPOS_MAP, 0);

		l_strVal = XmlPullUtils.getOptionalAttribute(parser, "GridY", null);
		int l_gridy = optionalToIntFromMap(l_strVal, GRIDPOS_MAP, GridBagConstraints.RELATIVE);

		l_strVal = XmlPullUtils.getOptionalAttribute(parser, "GridWidth", null);
		int l_gridWidth = optionalToIntFromMap(l_strVal, GRIDSIZE_MAP, 1);

		l_strVal = XmlPullUtils.getOptionalAttribute(parser, "GridHeight", null);
		int l_gridHeight = optionalToIntFromMap(l_strVal, GRIDSIZE_MAP, 1);

		l_strVal = XmlPullUtils.getOptionalAttribute(parser, "WeightX", null);
		double l_weightx = optionalToDouble(l_strVal, 1);

		l_strVal = XmlPullUtils.getOptionalAttribute(parser, "WeightY", null);
		double l_weighty = optionalToDouble(l_strVal, 0);

		l_strVal = XmlPullUtils.getOptionalAttribute(parser, "Anchor", null);
		int l_anchor = optionalToIntFromMap(l_strVal, ANCHOR_MAP, GridBagConstraints.LINE_START);

		l_strVal = XmlPullUtils.getOptionalAttribute(parser, "Fill", null);
		int l_fill = optionalToIntFromMap(l_strVal, FILL_MAP, GridBagConstraints.NONE);

		l_strVal = XmlPullUtils.getOptionalAttribute(parser, "Insets", null);
		Insets l_insets = optionalToInsets(l_strVal, GroupGridBagConstraints.DEFAULT_INSETS);

		l_strVal = XmlPullUtils.getOptionalAttribute(parser, "IpadX", null);
		int l_ipadx = optionalToInt(l_strVal, 0);

		l_strVal = XmlPullUtils.getOptionalAttribute(parser, "IpadY", null);
		int l_ipady = optionalToInt(l_strVal, 0);

		return new GroupGridBagConstraints(l_gridx, l_gridy, l_gridWidth, l_gridHeight, l_weightx, l_weighty,
				l_anchor, l_fill, l_insets, l_ipadx, l_ipady);
	}

	/**
	 * The symbolic table is tried first, then Integer.parseInt. With GRIDSIZE_MAP, "REMAINDER"
	 * yields GridBagConstraints.REMAINDER and "3" yields 3. "remainder" misses the case-sensitive
	 * table and fails parsing, as does a number beyond int range, and both failures are rethrown
	 * as XmlPullParserException.
	 */
	private static int optionalToIntFromMap(String string, Map<String, Integer> map, int defaultValue) throws XmlPullParserException {
		if ((string != null) && (string.length() > 0)) {
			Object l_value = map.get(string);
			// The instanceof test also rejects the null returned for a name that is not in the
			// table.
			if (l_value instanceof Integer) {
				return ((Integer) l_value).intValue();
			}

			try {
				return Integer.parseInt(string);
			} catch (NumberFormatException e) {
				LOG.log(Level.SEVERE, string + " is an Illegal Choice");
				throw new XmlPullParserException("Attribute contains an Illegal Choice");
			}
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * Expects four comma-separated integers in top, left, bottom, right order, matching the Insets
	 * constructor. Each part is trimmed, so "2, 4, 2, 4" gives Insets(2,4,2,4). Fewer than four
	 * parts hit the array bound and are reported as a parse error, and parts after the fourth are
	 * not read. An out-of-range value throws from toInt directly and bypasses this catch.
	 */
	private static Insets optionalToInsets(String string, Insets defaultValue) throws XmlPullParserException {
		if ((string != null) && (string.length() > 0)) {
			String[] l_strings = string.split(",");
			try {
				int l_top = toInt(l_strings[0].trim());
				int l_left = toInt(l_strings[1].trim());
				int l_bottom = toInt(l_strings[2].trim());
				int l_right = toInt(l_strings[3].trim());
				return new Insets(l_top, l_left, l_bottom, l_right);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				LOG.log(Level.SEVERE, "Error parsing insets: " + string);
				throw new XmlPullParserException("Error parsing insets", null, e);
			}
		} else {
			return defaultValue;
		}
	}

	/**
	 * Goes through toInt, so a value outside int range surfaces as toInt's range exception rather
	 * than this method's message.
	 */
	private static int optionalToInt(String string, int defaultValue) throws XmlPullParserException {
		if ((string != null) && (string.length() > 0)) {
			try {
				return toInt(string);
			} catch (NumberFormatException e) {
				LOG.log(Level.SEVERE, string + " is not a number");
				throw new XmlPullParserException(string + "is not a number");
			}
		} else {
			return defaultValue;
		}
	}

	/**
	 * Parses as long first, so a value just outside int range can be told apart from text that is
	 * not a number. For example, "3000000000" parses as a long but exceeds Integer.MAX_VALUE
	 * (2147483647), so it raises an XmlPullParserException. "abc" or a value beyond long range
	 * raises a NumberFormatException for the caller to translate.
	 */
	private static int toInt(String string) throws XmlPullParserException, NumberFormatException {
		long l_longValue = Long.valueOf(string).longValue();
		if ((((long)Integer.MIN_VALUE) <= l_longValue) && (l_longValue <= ((long)Integer.MAX_VALUE))) {
			return (int)l_longValue;
		} else {
			LOG.log(Level.SEVERE, "The value " + string + " is out of int range");
			throw new XmlPullParserException("Int value out of range");
		}
	}

	/**
	 * Uses Double.valueOf, so decimal and exponent forms such as "0.5" or "1e-1" are accepted.
	 */
	private static double optionalToDouble(String string, double defaultValue) throws XmlPullParserException {
		if ((string != null) && (string.length() > 0)) {
			try {
				return Double.valueOf(string).doubleValue();
			} catch (NumberFormatException e) {
				LOG.log(Level.SEVERE, string + " is not a number");
				throw new XmlPullParserException(string + "is not a number");
			}
		} else {
			return defaultValue;
		}
	}
}
