/*
 * Receives the new state value, such as IConnection.STATE_CONNECTED, whenever Connection.setState
 * runs, in the thread that changed it.
 */
package de.galrivio.sopas.framework.core.connectionmanager;

public interface IConnectionListener {

	// ************************************************************************************************
	// public methods
	// ************************************************************************************************

	public void stateChanged(int state);

}
