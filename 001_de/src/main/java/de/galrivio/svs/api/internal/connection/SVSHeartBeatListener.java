/*
 * Logs each heartbeat lifecycle event (start, send, stop and I/O error) at INFO level and takes no
 * other action, so nothing here reacts to a failed heartbeat.
 */
package de.galrivio.svs.api.internal.connection;

import de.galrivio.sopas.communication.blob.IBlobHeartBeatListener;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides an implementation for an IBlobHeartBeatListener.
 */
public class SVSHeartBeatListener implements IBlobHeartBeatListener {
	
	private static final Logger LOGGER = Logger.getLogger(SVSHeartBeatListener.class.getName());
	
	@Override
	public void heartBeatError(final IOException exception) {
		// Only the exception message is logged; the stack trace is not.
		LOGGER.log(Level.INFO, "HeartBeat error: " + exception.getMessage());
	}

	@Override
	public void heartBeatSent() {
		LOGGER.log(Level.INFO, "HeartBeat sent");
	}

	@Override
	public void heartBeatStarted() {
		LOGGER.log(Level.INFO, "HeartBeat started");
	}

	@Override
	public void heartBeatStopped() {
		LOGGER.log(Level.INFO, "HeartBeat stopped");
	}

}
