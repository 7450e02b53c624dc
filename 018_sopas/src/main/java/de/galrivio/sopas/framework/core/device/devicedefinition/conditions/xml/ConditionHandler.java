/*
 * Parses one Condition element into a Condition object and appends it to the list that the
 * enclosing handler passes in as context. When the start tag is read, prepareContext reads the
 * element's attributes into a new ConditionContext. The three nested handlers then add the Name
 * attribute of each UsedVariable, UsedCondition and EvaluationTarget child to that context's
 * lists, in document order. finalizeContext turns the collected data into a Condition and adds it
 * to the outer list, so all per-element state lives in the ConditionContext rather than in fields
 * of the handlers.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.conditions.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.SimpleAttributeContextHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.Condition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for parsing the Condition digester tags.
 * 
 * @see ConditionsParser
 * 
 * @see Conditions
 * @see Condition
 */
public class ConditionHandler extends XmlPullContextTagHandler {

	private static final Logger LOG = Logger.getLogger(ConditionHandler.class.getName());

	/**
	 * Holds what has been read for one Condition element between prepareContext and
	 * finalizeContext.
	 */
	private static final class ConditionContext {

		private final String m_name;
		private final int m_type;
		private final boolean m_fallBackValue;
		private final String m_class;
		private final String m_convention;

		/**
		 * Each list fills in the order its child elements appear, and stays empty when the element
		 * has no such children.
		 */
		private List<String> m_usedVariables;
		private List<String> m_usedConditions;
		private List<String> m_evaluationTargets;

		ConditionContext(String name, int type, boolean fallBackValue, String clazz, String convention) {
			m_name = name;
			m_type = type;
			m_fallBackValue = fallBackValue;
			m_class = clazz;
			m_convention = convention;

			m_usedVariables = new ArrayList<String>();
			m_usedConditions = new ArrayList<String>();
			m_evaluationTargets = new ArrayList<String>();
		}

		void addUsedVariable(String name) {
			m_usedVariables.add(name);
		}

		void addUsedCondition(String name) {
			m_usedConditions.add(name);
		}

		void addEvaluationTarget(String name) {
			m_evaluationTargets.add(name);
		}

		Condition createCondition() {
			// The zero-length array only fixes the element type for toArray; ArrayList returns
			// this same array for an empty list, so any empty lists below all yield this one
			// shared instance.
			String[] l_stringArray = new String[0];
			String[] l_usedVariables = m_usedVariables.toArray(l_stringArray);
			String[] l_usedConditions = m_usedConditions.toArray(l_stringArray);
			String[] l_evaluationTargets = m_evaluationTargets.toArray(l_stringArray);
			// Condition takes the arrays in a different order from the fields: evaluation targets,
			// then used variables, then used conditions.
			return new Condition(m_type, m_convention, m_name, l_evaluationTargets, l_usedVariables, l_usedConditions, m_fallBackValue, m_class);
		}

	}

	/**
	 * The context passed to handleAttributeValue is cast to ConditionContext, so this handler
	 * works only as a child of the Condition handler.
	 */
	private static final class UsedVariableHandler extends SimpleAttributeContextHandler {

		UsedVariableHandler() {
			super(Conditions.NODE_USEDVARIABLE, Conditions.ATTR_NAME);
		}

		protected void handleAttributeValue(XmlPullParser parser, Object context, String attributeValue) throws XmlPullParserException {
			((ConditionContext) context).addUsedVariable(attributeValue);
		}
	}

	private static final class UsedConditionHandler extends SimpleAttributeContextHandler {

		UsedConditionHandler() {
			super(Conditions.NODE_USEDCONDITION, Conditions.ATTR_NAME);
		}

		protected void handleAttributeValue(XmlPullParser parser, Object context, String attributeValue) throws XmlPullParserException {
			((ConditionContext) context).addUsedCondition(attributeValue);
		}
	}

	private static final class EvaluationTargetHandler extends SimpleAttributeContextHandler {

		EvaluationTargetHandler() {
			super(Conditions.NODE_EVALUATIONTARGET, Conditions.ATTR_NAME);
		}

		protected void handleAttributeValue(XmlPullParser parser, Object context, String attributeValue) throws XmlPullParserException {
			((ConditionContext) context).addEvaluationTarget(attributeValue);
		}
	}

	/** Creates a new instance of {@link ConditionHandler}. */
	public ConditionHandler() {
		// This handler reacts to Condition elements; the child handlers below cover the nested
		// tags.
		super(Conditions.NODE_CONDITION);
	}

	protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
		List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
		l_handlers.add(new UsedVariableHandler());
		l_handlers.add(new UsedConditionHandler());
		l_handlers.add(new EvaluationTargetHandler());
		return l_handlers;
	}

	/**
	 * Maps the Type attribute to the int code stored in Condition: Local 0, Validity 1, Frontend
	 * 2, Write 3. The comparison is case-sensitive, so "local" is rejected. Any other value,
	 * including null, is logged and stops parsing with an exception.
	 */
	private int convertToType(String typeStr) throws XmlPullParserException {
		if (Conditions.TYPE_FRONTEND.equals(typeStr)) return 2;
		if (Conditions.TYPE_LOCAL.equals(typeStr)) return 0;
		if (Conditions.TYPE_VALIDITY.equals(typeStr)) return 1;
		if (Conditions.TYPE_WRITE.equals(typeStr)) return 3;

		LOG.log(Level.SEVERE, "unknown condition type {0}", typeStr);

		throw new XmlPullParserException("unknown condition type " + typeStr);
	}

	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		// Name and Type are required. Type is converted before anything else is built, so an
		// unknown type throws before any context exists.
		String l_name = XmlPullUtils.getRequiredAttribute(parser, Conditions.ATTR_NAME);
		int l_type = convertToType(XmlPullUtils.getRequiredAttribute(parser, Conditions.ATTR_TYPE));
		// The fallback defaults to "False". Boolean.valueOf yields true only for "true" in any
		// letter case, so values such as "yes" or "1" become false.
		String l_fallBackStr = XmlPullUtils.getOptionalAttribute(parser, Conditions.ATTR_FALLBACKVALUE, "False");
		boolean l_fallBackValue = Boolean.valueOf(l_fallBackStr).booleanValue();
		// ImplementingClass and CallingConvention stay null when the attribute is absent.
		String l_class = XmlPullUtils.getOptionalAttribute(parser, Conditions.ATTR_IMPLEMENTINGCLASS, null);
		String l_convention = XmlPullUtils.getOptionalAttribute(parser, Conditions.ATTR_CALLINGCONVENTION, null);
		return new ConditionContext(l_name, l_type, l_fallBackValue, l_class, l_convention);
	}

	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
		// The outer context is cast to a List of Condition without a check; it must be the list
		// that the enclosing Conditions parser provides.
		Condition l_condition = ((ConditionContext) preparedContext).createCondition();
		((List<Condition>) context).add(l_condition);
	}
}
