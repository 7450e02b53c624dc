/*
 * Provides a frontend condition named ProjectExtraPageAvailable whose state is constantly false.
 * Every evaluation returns false, it lists no evaluation targets or used variables, and its
 * lifecycle and listener hooks do nothing.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.DACondition;
import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.scl.ConditionDescription;

import java.util.Collection;
import java.util.Collections;

final class ProjectExtraPageAvailableCondition extends DACondition implements ICoreCondition
{
	private static final String NAME = "ProjectExtraPageAvailable";
	
	void initialize(ICoreDevice device)
	{
		// nothing
	}
	
	void terminate()
	{
		// nothing
	}
	
	/**
	 * Fixed at false: the evaluate methods read no input and store no state, so nothing can change
	 * it.
	 */
	@Override
	public boolean getState()
	{
		return false;
	}
	
	@Override
	public String getName()
	{
		return NAME;
	}
	
	public void hasListenerChanged(boolean hasListener)
	{
	}
	
	@Override
	public boolean evaluateAndUpdate()
	{
		return false;
	}
	
	@Override
	public boolean evaluate(IDAVariable variable, IDANode newValue)
	{
		return false;
	}
	
	@Override
	public boolean evaluateAndUpdate(IDAVariable variable, IDANode newValue)
	{
		return false;
	}
	
	@Override
	public ConditionDescription.Type getType()
	{
		return ConditionDescription.Type.FRONTEND;
	}
	
	/**
	 * Returns an immutable empty list, so callers cannot add targets or variables through it.
	 */
	@Override
	public Collection<String> getEvaluationTargets()
	{
		return Collections.emptyList();
	}
	
	@Override
	public Collection<String> getUsedVariables()
	{
		return Collections.emptyList();
	}

}
