package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.device.integration.internal.legacy.LegacyActionWrapper;
import de.galrivio.sopas.framework.frontend.actions.BasicAction;

import java.awt.event.ActionEvent;

/**
 * Action wrapper that executes the wrapped BasicAction when performed.
 */

class SynchronizerAction extends LegacyActionWrapper
{
	/**
	 * Constructor.
	 * @param p_action the action to be wrapped
	 */
	
	public SynchronizerAction(BasicAction p_action)
{
	super(p_action);
}

	/**
	 * Executes the wrapped action.
	 */
	
	public void actionPerformed(ActionEvent p_event)
{
	// The cast relies on the constructor accepting only a BasicAction. The event is ignored and
	// the result of execute is discarded.
	BasicAction l_action = (BasicAction) getAction();
	l_action.execute();
}
}
