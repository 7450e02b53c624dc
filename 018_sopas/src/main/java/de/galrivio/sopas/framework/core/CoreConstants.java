/*
 * Names the XML elements and attributes used to store users: a root holding user nodes, each with
 * a level and an encrypted password attribute, plus one non-XML key name.
 */
package de.galrivio.sopas.framework.core;

import de.galrivio.sopas.framework.common.Constants;

/**
 * base constants from the core package
 */
public abstract class CoreConstants extends Constants {

	/** XML Node name, root node containing the user nodes */
	public static final String XML_NODE_USERSROOT_DEV = "Users";

	/** XML Node name, contains user info */
	public static final String XML_NODE_USER = "User";

	/** XML Attribute name, contains user level of the user node */
	public static final String XML_ATTR_USERLEVEL = "Level";

	/** XML Attribute name, contains the (encrypted) password of a user node */
	public static final String XML_ATTR_PASSWORD = "Password";

	/**
	 * Key name for an encoding setting; unlike the other constants here it is not an XML node or
	 * attribute name.
	 */
	public static final String KEY_ENCODING = "Encoding";

}
