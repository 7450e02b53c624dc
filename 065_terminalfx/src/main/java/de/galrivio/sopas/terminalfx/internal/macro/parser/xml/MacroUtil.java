package de.galrivio.sopas.terminalfx.internal.macro.parser.xml;

/**
 * Definition of XML-element-names.
 */
final class MacroUtil
{
	//////////////////// element-names

	/**
	 * Name of the root node of a macro.
	 */
	final static String ROOT_NODE = "Macro"; //$NON-NLS-1$
	
	/**
	 * Name of node to specify telegrams in a macro. This node defines a single
	 * telegram that is sent to the sensor. The content of the node is the
	 * telegram-message. A telegram can have optional attributes that
	 * modify its components.
	 */
	final static String NODE_TELEGRAM = "Telegram"; //$NON-NLS-1$

	/**
	 * Name of node to specify a loop. The content of this node is repeated
	 * as often as given by the repeat-attribute.
	 */
	final static String NODE_LOOP = "Loop"; //$NON-NLS-1$
	/**
	 * Name of attribute for node which represent a repetition. This attribute
	 * is generally a {@code number}.
	 */
	final static String ATTR_REPEAT = "repeat"; //$NON-NLS-1$

	//////////////////// attribute-names

	/** Name of {@code delaybefore}-attribute of Telegram */
	final static String ATTR_DELAY_BEFORE = "delaybefore";
	/** Default value of {@code delaybefore}-attribute of Telegram */
	final static String DEFAULT_DELAY_BEFORE = "0";

	/** Name of {@code delayafter}-attribute of Telegram */
	final static String ATTR_DELAY_AFTER = "delayafter";
	/** Default value of {@code delayafter}-attribute of Telegram */
	final static String DEFAULT_DELAY_AFTER = "100";
	
	
	
	/**
	 * Name of attribute to specify the name of a macro.
	 * The macro name is used to identify the macro in the user-interface.
	 */
	final static String ATTR_NAME = "name";

}
