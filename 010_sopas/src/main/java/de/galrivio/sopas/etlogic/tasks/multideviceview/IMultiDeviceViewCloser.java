package de.galrivio.sopas.etlogic.tasks.multideviceview;

/**
 * Interface used to decouple tasks from UI.
 */
public interface IMultiDeviceViewCloser {
	/**
	 * Invoked by CloseMultiDeviceViewTask.doWork; anything thrown here leaves that task unchanged.
	 */
	void close();
}
