package de.galrivio.sopas.framework.core.device.devicedefinition.conditions.xml;

/**
 * Constants for Conditions
 * 
 * @see ConditionHandler
 * 
 * @see Condition
 * 
 * @see DeviceDefinition
 */
public final class Conditions {

	/** xml node name */
	public static final String NODE_CONDITIONS = "Conditions";

	/** xml node name */
	public static final String NODE_CONDITION = "Condition";

	/** xml subnode name */
	public static final String NODE_USEDVARIABLE = "UsedVariable";

	/** xml subnode name */
	public static final String NODE_USEDCONDITION = "UsedCondition";

	/** xml subnode name */
	public static final String NODE_EVALUATIONTARGET = "EvaluationTarget";

	/** attribute name */
	public static final String ATTR_NAME = "Name";

	/** attribute name */
	public static final String ATTR_TYPE = "Type";

	/** name of attribute hookup to custom condition evaluator */
	public static final String ATTR_CALLINGCONVENTION = "CallingConvention";

	/** attribute name */
	public static final String ATTR_IMPLEMENTINGCLASS = "ImplementingClass";

	/** attribute name */
	public static final String ATTR_FALLBACKVALUE = "FallbackValue";

	/** attribute type value */
	public static final String TYPE_VALIDITY = "Validity";

	/** attribute type value */
	public static final String TYPE_LOCAL = "Local";
	
	/** attribute type value */
	public static final String TYPE_WRITE = "Write";

	/** attribute type value */
	public static final String TYPE_FRONTEND = "Frontend";

	/**
	 * Type values must match these constants exactly, since ConditionHandler compares them with
	 * equals. Each type value maps to a fixed integer code there, so renaming one changes which
	 * conditions parse.
	 */
	private Conditions() {
		// Disable instantiation
	}

}
