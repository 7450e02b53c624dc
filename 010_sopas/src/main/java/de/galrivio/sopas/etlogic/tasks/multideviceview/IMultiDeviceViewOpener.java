package de.galrivio.sopas.etlogic.tasks.multideviceview;

import java.util.concurrent.ExecutionException;

/**
 * Interface used to decouple tasks from UI.
 */
public interface IMultiDeviceViewOpener {
	/**
	 * These checked exceptions pass through OpenMultiDeviceViewTask.doWork, which declares throws
	 * Exception.
	 */
	void open() throws InterruptedException, ExecutionException;
}
