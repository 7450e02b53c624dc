/*
 * Task that opens the multi device view by calling the injected opener from doWork; interruption
 * or execution failures thrown by open propagate out of doWork.
 */
package de.galrivio.sopas.etlogic.tasks.multideviceview;

import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;

public class OpenMultiDeviceViewTask extends GlobalTask<Void> {
	private final IMultiDeviceViewOpener m_opener;

	public OpenMultiDeviceViewTask(IMultiDeviceViewOpener opener) {
		super("Open Multi Device View", false, new FXResultHandler());
		m_opener = opener;
	}

	@Override
	protected Void doWork() throws Exception {
		m_opener.open();
		return null;
	}
}
