package de.galrivio.sopas.framework.core.device.model;

/**
 * Replay mode flag. EventListenerAdapter forwards its changes as replayActiveStateChanged.
 */
public interface IReplayable {

	/**
	 * @return true if replay mode is active. Otherwise false.
	 */
	public abstract boolean isReplayActive();

	public abstract void setReplayActive(boolean replayActive);

}
