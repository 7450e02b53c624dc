/*
 * Menu action that switches the active device over to its emulator. prepare shows the action only
 * for a device that has a known soft sensor and whose model state is in the communication range.
 * It enables the action only while the device has no soft sensor attached. actionPerformed wraps
 * the active device in a SwitchDeviceToEmulatorTask and queues it on the global task manager.
 */
package de.galrivio.sopas.framework.frontend.actions.simpleui;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.device.integration.internal.menu.IPreparable;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.tasks.emulator.SwitchDeviceToEmulatorTask;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.actions.SwingMessageBoxHandler;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SwitchDeviceToEmulatorAction extends InternalAction implements IPreparable {

    private static final Logger LOG = Logger.getLogger(SwitchDeviceToEmulatorAction.class.getName());

    /**
     * Overwritten with the current active device by every prepare and actionPerformed call, so it
     * is not a stable reference between calls.
     */
    private IDeviceObject m_device;

    @Override
    public void actionPerformed(ActionEvent e) {
        m_device = getContext().getCommonContext().getAppStateManager().getActiveDevice();
        Container l_container = getContext().getCommonContext().getContainer();

        // With no active device the click is only logged; no task is created.
        if (m_device == null) {
            LOG.log(Level.SEVERE, "DeviceObject is null.");
            return;
        }

        SwitchDeviceToEmulatorTask l_switchDeviceToEmulatorTask
                = new SwitchDeviceToEmulatorTask(((CoreDeviceWrapper) m_device).getDelegate(),
                        new SwingMessageBoxHandler(l_container));

        GlobalTaskManager gtm = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
        // The cast requires the task to be a LocalTask, which is the type the queue takes.
        gtm.enqueue((LocalTask) l_switchDeviceToEmulatorTask);
    }

    @Override
    public void prepare() {
        boolean l_hasSoftSensor = false;
        boolean l_hasPhysicalDeviceMapping = false;
        boolean l_isMappedToPhysicalDevice = false;

        m_device = getContext().getCommonContext().getAppStateManager().getActiveDevice();
        if (m_device != null) {
            IETDevice l_etDevice = ((CoreDeviceWrapper) m_device).getDelegate();
            ISoftSensorManager l_softSensorManager
                    = (ISoftSensorManager) AppContext.getBean("SoftSensorManager", SoftSensorManager.class);

            SoftSensorIdent l_ssi = l_softSensorManager.getSoftSensorIdentFor(l_etDevice.getIdent());

            l_hasSoftSensor = l_ssi != null;

            // Relies on ModelState's declaration order: states from COMMUNICATION_SET up to, but
            // not including, DESTROYED pass; DESTROYED itself and any state declared before
            // COMMUNICATION_SET fail.
            l_hasPhysicalDeviceMapping = l_etDevice.getModelState() != null
                    && l_etDevice.getModelState().ordinal() >= ModelState.COMMUNICATION_SET.ordinal()
                    && l_etDevice.getModelState().ordinal() < ModelState.DESTROYED.ordinal();
            // A null soft sensor value is what enables switching; the opposite check in
            // SwitchEmulatorToDeviceAction means the two actions are never both enabled for the
            // same device.
            l_isMappedToPhysicalDevice = l_etDevice.softSensorProperty().get() == null;

        }

        // Visibility and enablement are independent, so the action can be shown but greyed out;
        // with no active device every flag stays false, which hides and disables it.
        setVisible(l_hasSoftSensor && l_hasPhysicalDeviceMapping);
        setEnabled(l_isMappedToPhysicalDevice);
    }

}
