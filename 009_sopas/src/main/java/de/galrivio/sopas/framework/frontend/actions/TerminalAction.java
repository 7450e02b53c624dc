/*
 * Opens a terminal by queuing an OpenTerminalTask on the global task manager, with results
 * reported through a SwingResultHandler.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.OpenTerminalTask;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.SwingResultHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TerminalAction extends BasicAction
{
	private static final long serialVersionUID = 8750726212627526280L;
	private static final Logger LOG = Logger.getLogger(TerminalAction.class.getName());
	
	public boolean execute()
	{
		try
		{
			IDeviceObject l_currentDevice = (IDeviceObject)arguments.getValue("KEY_DEVICE");

			// A device is taken from the "KEY_DEVICE" argument, or else from the view controller's
			// active device.
			if (l_currentDevice == null)
			{
				// second 'guess' on device
				ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
				l_currentDevice = l_vc.getActiveDevice();
			}
			// The task gets the underlying delegate only for an online device; otherwise it gets
			// null. The device must be a CoreDeviceWrapper. Any exception, a failed cast included,
			// is only logged.
			AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class)
				.enqueue((GlobalTask)new OpenTerminalTask(l_currentDevice != null && l_currentDevice.isOnline() ? ((CoreDeviceWrapper)l_currentDevice).getDelegate() : null, new SwingResultHandler()));
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, "Failed to create terminal", e);
		}
		// Always reports success, even when creating the terminal failed.
		return true;
	}
}
