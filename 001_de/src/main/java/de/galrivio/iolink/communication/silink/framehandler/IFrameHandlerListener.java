package de.galrivio.iolink.communication.silink.framehandler;

/**
 * Listener for frame handler events
 */
public interface IFrameHandlerListener {
	/**
	 * Callbacks carry no data; listeners query the handler for the new state.
	 */
	void onCycleStateChanged();
	void onNewProcessIn();
	void onEventAvailable();
}
