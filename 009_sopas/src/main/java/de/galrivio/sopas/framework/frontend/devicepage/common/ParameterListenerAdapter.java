/*
 * Implements IParameterListener with empty bodies for the value, modified, consistent, sync,
 * replay-active and available notifications, so a subclass overrides only the callbacks it needs
 * and ignores the rest.
 */
package de.galrivio.sopas.framework.frontend.devicepage.common;

import de.galrivio.sopas.framework.common.IParameterListener;

public class ParameterListenerAdapter implements IParameterListener
{

	@Override
	public void valueChanged(Object src, Object newValue)
	{

	}

	@Override
	public void modifiedStateChanged(Object src, boolean isModified)
	{

	}

	@Override
	public void consistentStateChanged(Object src, boolean isConsistent)
	{

	}

	@Override
	public void syncStateChanged(Object src, boolean syncState)
	{

	}

	@Override
	public void replayActiveStateChanged(Object src, boolean isEnabled)
	{

	}

	@Override
	public void availableStateChanged(Object src, boolean isAvailable)
	{

	}

}
