/*
 * Saves the settings of several devices permanently, one device after another, and reports each
 * outcome in a message box before moving on. For each device it builds a per-device save task
 * through that device's task factory and runs it on the calling thread, with this task as its
 * progress interceptor. It then waits until the user closes a success or error dialog. A failure
 * on one device does not stop the loop, and an empty list does nothing.
 */
package de.galrivio.sopas.etlogic.tasks.savepermanent;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;

public class SaveAllPermanentTask extends GlobalTask<Void> {
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SaveAllPermanentTask.class);
	private final List<IETDevice> m_devices;
	private final IMessageBoxHandler m_msgBoxHandler;

	public SaveAllPermanentTask(List<IETDevice> devices, IMessageBoxHandler messageBoxHandler) {
		super(RES.getString("SaveAllPermanentTask.title"), null);
		m_devices = devices;
		m_msgBoxHandler = messageBoxHandler;
	}	
	
	/**
	 * Runs the work synchronously under the given interceptor. The finally block clears the
	 * interceptor even when doWork throws, so the task holds no reference to it after the call.
	 */
	public Void execute(ITaskProgressSupport progressInterceptor) throws Exception {
		try {
			setProgressInterceptor(progressInterceptor);
			return doWork();
		} finally {
			setProgressInterceptor(null);
		}
	}

	@Override
	protected Void doWork() throws Exception {
		
		// Devices are handled in list order. Cancellation is checked only before each device, so a
		// save already under way finishes first.
		for (IETDevice l_device : m_devices) {
			if (isCancelled())
				break;
			
			// Unavailable devices are skipped without any message.
			if (l_device.isAvailable()) {
				try {
					l_device.getTaskFactory().createSavePermanentTask(true, m_msgBoxHandler).execute(this);
					
					// success message update
					String l_dlgTitle = RES.getString("SaveAllPermanentTask.title");
					String l_title = RES.getString("SavePermanentTask.success.title");
					String l_message = RES.getMessage("SavePermanentTask.success.msg", l_device.getLabel());
					MessageBoxContent l_msgContent = MessageBoxContent.InfoBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).build();		
					// handleAndWait blocks until the dialog is closed, so the next device starts
					// only afterwards.
					m_msgBoxHandler.handleAndWait(l_msgContent);
				} catch (Exception e) {
					// show the error for this device and continue with the next one
					String l_dlgTitle = RES.getString("SaveAllPermanentTask.title");
					String l_title = RES.getString("SavePermanentTask.error.title");
					String l_message = RES.getMessage("SavePermanentTask.error.msg", l_device.getLabel());
					// The exception is attached as details so the dialog can show the cause.
					MessageBoxContent l_msgContent = MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).details(e).build();		
					m_msgBoxHandler.handleAndWait(l_msgContent);
				}
			}
		}
		return null;
	}
}
