package de.galrivio.sopas.framework.core.device.devicedefinition.conditions.xml;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextRootHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Top level XML parsing container for parsing the Conditions element of a
 * Devicedefinition.
 * 
 * @see ConditionHandler
 * @see Conditions
 * @see Condition
 */
public class ConditionsParser extends XmlPullContextRootHandler {

	/** Create new instance of {@link ConditionsParser}. */
	public ConditionsParser() {
		super(Conditions.NODE_CONDITIONS);
	}

	protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
		// Conditions is expected to contain only Condition children.
		return Collections.singletonList(new ConditionHandler());
	}

	/**
	 * ConditionHandler.finalizeContext casts this context to a List and appends to it, so it must
	 * stay a mutable List.
	 */
	protected Object createDefaultContext() {
		return new ArrayList<Object>();
	}

}
