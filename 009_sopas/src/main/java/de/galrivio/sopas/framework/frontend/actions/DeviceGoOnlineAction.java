/*
 * Takes a device online by queueing a go-online task with the SYNCHRONIZE strategy on the global
 * task manager. The device comes from KEY_DEVICE or, failing that, from the active device. A
 * device without comm settings is skipped. The task gets three handlers: a Swing message box
 * handler on the root window, an FX message box handler on the primary stage, and the
 * force-change-password dialog callback bean. execute returns true on every path, because
 * l_success is never changed.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

import java.awt.Window;

import javafx.stage.Stage;

public class DeviceGoOnlineAction extends BasicAction {

	public static final String KEY_IS_SIMPLEUI= "SimpleUI";
	
    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.actions.BasicAction#execute()
     */
    @Override
    public boolean execute() {
        boolean l_success = true;
        IDeviceObject l_currentDevice = null;

        final ViewControllerHost l_vch =
                AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
        final ViewController l_vc = l_vch.getViewController();

        l_currentDevice = (IDeviceObject) arguments.getValue("KEY_DEVICE");

        if (l_currentDevice == null) {
            l_currentDevice = l_vc.getActiveDevice();
            
        }
        
        // The root window is read before the device check, so it is fetched even when no device is
        // found.
        Window l_parentContainer = l_vc.getRootWindow();

        if (l_currentDevice != null) {
        	// The cast requires the device object to be a CoreDeviceWrapper. Its delegate gives
        	// the core device and the task factory.
        	IETDevice l_device=((CoreDeviceWrapper) l_currentDevice).getDelegate();
        	// wenn keine kommeinstellung -> return 
        	if(l_device.getCoreDevice().getCommSettings() == null)
        		return true;

        	Stage l_parent = AppContext.getBean("PrimaryStage",Stage.class);
        	IForceChangePasswordDialogCallback l_forceChangePwDlgCallback=AppContext.getBean("ForceChangePasswordDialogHandler",IForceChangePasswordDialogCallback.class);
        	// The callback bean is given this device before it is passed to the task.
        	l_forceChangePwDlgCallback.setDevice(l_device);
        	
        	final IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager",IGlobalTaskManager.class);
        	// The task is cast to LocalTask and queued, so execute returns before the device is
        	// online. Success of going online is not reflected in the return value.
        	l_taskManager.enqueue((LocalTask)l_device.getTaskFactory().createGoOnlineTask(GoOnlineStrategy.SYNCHRONIZE, new SwingMessageBoxHandler(l_parentContainer),
        			new SynchCheckHandler(1),l_forceChangePwDlgCallback,new FXMessageBoxHandler(l_parent))); 
        }

        return l_success;
    }
}
