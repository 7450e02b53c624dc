package de.galrivio.sopas.framework.frontend.devicepage.controlstate;

public interface IControlStateProvider
{
	/**
	 * Used for provider events and for the manager's own change events.
	 */
	public static final String CONTROL_STATE_PROPERTY = "ControlState"; //$NON-NLS-1$

	/**
	 * Returns the control state of the control.
	 * 
	 * @return ControlState.
	 */
	public ControlState getControlState();
}
