package de.galrivio.sopas.framework.core.communicator;

import de.galrivio.sopas.framework.common.communication.ChannelInfo;

import java.io.IOException;

/**
 * this interface describes the communication interface to the sensor.
 */
public interface ICommunicator2 {

	/** Communicator is connected and communication is in way. */
	int STATE_ONLINE = 0;

	/** Communicator is disconnected and no communication may happen. */
	int STATE_OFFLINE = 1;

	/**
	 * Communicator currently can not determine in which state it is.
	 */
	int STATE_UNCERTAIN = 2;

	/**
	 * Communicator lost connection to sensor and tries to reestablish the connection.
	 */
	int STATE_RECONNECTING = 3;

	/**
	 * Device is beeing connected. This only takes place if the device was offline and goOnline() is
	 * called.
	 */
	int STATE_GOING_ONLINE = 4;

	/**
	 * Device is been disconnected. This only takes place if the device was online and goOffline()
	 * is called.
	 */
	int STATE_GOING_OFFLINE = 5;

	/**
	 * Returns current state ({@link #STATE_OFFLINE}, {@link #STATE_ONLINE}, {@link #STATE_UNCERTAIN}, ...)
	 *
	 * @return current state
	 */
	int getState();

	/**
	 * change the online state of the communicator.
	 *
	 * @throws IOException if going online fails
	 */
	void goOnline() throws IOException;

	/**
	 * change the online state of the communicator.
	 *
	 * @param async flag for asynchronous processing of communicator creation
	 * @throws IOException if going online fails
	 */
	void goOnline(boolean async) throws IOException;

	/**
	 * change the online state of the communicator.
	 */
	void goOffline();

	/**
	 * return communicator load.
	 *
	 * @return load of communicator
	 */
	int getLoad();

	/**
	 * return communicator channel info
	 *
	 * @return channel info used byt this communicator
	 */
	ChannelInfo getChannelInfo();

}
