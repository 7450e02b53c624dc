/*
 * Task that closes the multi device view by calling the injected closer from doWork, keeping UI
 * code out of the task; it yields no result.
 */
package de.galrivio.sopas.etlogic.tasks.multideviceview;

import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;

public class CloseMultiDeviceViewTask extends GlobalTask<Void> {
	private final IMultiDeviceViewCloser m_closer;

	public CloseMultiDeviceViewTask(IMultiDeviceViewCloser closer) {
		super("Close Multi Device View", false, new FXResultHandler());
		m_closer = closer;
	}

	@Override
	protected Void doWork() throws Exception {
		m_closer.close();
		return null;
	}
}
