/*
 * Swing Action with a lifecycle: initialize binds it to an InternalContext and terminate releases
 * it. It adds a visible flag and value keys for visibility, help id, enabled and asynchronous
 * execution.
 */
package de.galrivio.sopas.device.integration.internal.action;

import de.galrivio.sopas.device.integration.internal.InternalContext;

import javax.swing.Action;

public interface IInternalAction extends Action
{
     	void initialize(InternalContext context);
	
	public void terminate();
	
	public static final String	VISIBLE		= "ETVisibleKey";
	public static final String	HELP_ID		= "ETHelpIdKey";
	public static final String	ENABLED		= "enabled";
	public static final String	ASYNCHRON	= "ETAsynchronKey";
	
	public boolean isVisible();
	
	public void setVisible(boolean visible);
}
