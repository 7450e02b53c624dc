/*
 * Holds the string constants of the channel package: the separators used in channel
 * specifications, and the keywords that name entity kinds and their attributes.
 */
package de.galrivio.sopas.framework.frontend.channel;

public final class Constants {
	/**
	 * ChannelSpecParser compares only the first character of this string, so specification text is
	 * split on that single character: "a/b" gives "a" and "b".
	 */
	static final String DELIMITER = "/"; //$NON-NLS-1$

	/**
	 * A separate separator from DELIMITER. ChannelSpecParser does not split on it, so "a.b" stays
	 * one token there.
	 */
	static final String LOCATION_DELIMITER = "."; //$NON-NLS-1$
	static final String WILDCARD = "*"; //$NON-NLS-1$
	static final String EMPTY_STRING = "";

	// Known keywords for specifying entities
	public static final String PARAMETER = "parameter"; //$NON-NLS-1$
	public static final String VALUE = "value"; //$NON-NLS-1$
	public static final String STATE = "state"; //$NON-NLS-1$
	public static final String CONDITION = "condition"; //$NON-NLS-1$
	public static final String METHOD = "method"; //$NON-NLS-1$
	public static final String MTH_ARG = "arg"; //$NON-NLS-1$
	public static final String MTH_RESULT = "result"; //$NON-NLS-1$
	public static final String MTH_EXECUTE = "execute"; //$NON-NLS-1$
	
	public static final String USERLEVEL = "userlevel";
	public static final String PARENT = "parent";
	public static final String REFRESH = "refresh";
	public static final String ARRAYLENGTH = "arraylength";
	
	public static final String MESSAGE = "message"; //$NON-NLS-1$
	public static final String PROPERTY = "property";
	public static final String MINVALUE = "minvalue";
	public static final String MAXVALUE = "maxvalue";
	public static final String DEFVALUE = "defvalue";
	public static final String ENUM_LENGTH = "enum_length";
	public static final String ENUM_IDENTIFIER = "enum_identifier";
	public static final String ENUM_ALLOCATION = "enum_allocation";
	public static final String DEVICE = "device";

}
