package de.galrivio.sopas.framework.core.communicator;

/**
 * communicator listener classes may implement this interface.
 */
public interface ICommunicator2Listener {

	/**
	 * called to indicate state changes for the given communicator.
	 *
	 * @param newState the new state.
	 */
	void stateChanged(int newState);

}
