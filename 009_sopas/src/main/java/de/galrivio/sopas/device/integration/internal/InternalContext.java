/*
 * Bundles the common context, visibility constraints and call arguments handed to actions, and
 * builds an InternalConfiguration from itself. Arguments arrive either as INamedValues, adapted to
 * a Map by NamedValuesWrapper, or as a Map used as given.
 */
package de.galrivio.sopas.device.integration.internal;

import de.galrivio.sopas.device.integration.internal.legacy.NamedValuesWrapper;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import java.util.Map;

public class InternalContext
{
	private final InternalCommonContext		m_commonContext;
	private final IVisibilityConstraints	m_visibilityConstraints;
	private final Map<String, Object>	m_arguments;
	private final InternalConfiguration		m_configuration;
	

	public InternalContext(InternalCommonContext commonContext,
		IVisibilityConstraints visibilityConstraints, INamedValues arguments)
	{
		super();
		m_commonContext = commonContext;
		m_visibilityConstraints = visibilityConstraints;
		m_arguments = new NamedValuesWrapper(arguments);
		// Must stay last: InternalConfiguration reads the common context, constraints and
		// arguments through the getters, which would still return null if assigned after this.
		m_configuration = new InternalConfiguration(this);
	}
	

	public InternalContext(InternalCommonContext commonContext, IVisibilityConstraints visibilityConstraints,
		Map<String, Object> arguments)
	{
		super();
		m_commonContext = commonContext;
		m_visibilityConstraints = visibilityConstraints;
		m_arguments = arguments;
		// Same order as the other constructor, for the same reason.
		m_configuration = new InternalConfiguration(this);
	}
	

	public InternalCommonContext getCommonContext()
	{
		return m_commonContext;
	}
	
	public IVisibilityConstraints getVisibilityConstraints()
	{
		return m_visibilityConstraints;
	}
	
	public Map<String, Object> getArguments()
	{
		return m_arguments;
	}
	
	public InternalConfiguration getConfiguration()
	{
		return m_configuration;
	}
}
