/*
 * Takes a device offline by queueing a go-offline task on the global task manager. The device
 * comes from KEY_DEVICE or, failing that, from the active device. clone gives each copy its own
 * keyMap.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

import java.util.HashMap;

public class DeviceGoOfflineAction extends BasicAction {

    private static final long serialVersionUID = 3676992463554728498L;

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.actions.BasicAction#execute()
     */
    @Override
    public boolean execute() {
        IDeviceObject l_currentDevice = null;

        l_currentDevice = (IDeviceObject) arguments.getValue("KEY_DEVICE");

        final ViewControllerHost l_vch =
                AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
        final ViewController l_vc = l_vch.getViewController();

        if (l_currentDevice == null) {
            l_currentDevice = l_vc.getActiveDevice();
        }
        // Devices that are missing or already offline are skipped. The action still returns true.
        if (l_currentDevice != null  && l_currentDevice.isOnline()) {
        	
        	final IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager",IGlobalTaskManager.class);
        	// The device must be a CoreDeviceWrapper. Its go-offline task is cast to LocalTask and
        	// queued, not run here, so execute returns before the device is offline. Messages from
        	// the task go to a Swing handler on the parent window.
        	l_taskManager.enqueue((LocalTask)((CoreDeviceWrapper)l_currentDevice).getDelegate().getTaskFactory().createGoOfflineTask(new SwingMessageBoxHandler(l_vc.getParentWindow())));
        }

        return true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        final DeviceGoOfflineAction l_newAction = (DeviceGoOfflineAction) super.clone();
        // Without copying keyMap, the clone and the original would share one map, and a change in
        // one would show in the other. The HashMap clone copies the map, not its values.
        l_newAction.keyMap = (HashMap) keyMap.clone();
        return l_newAction;
    }
}
