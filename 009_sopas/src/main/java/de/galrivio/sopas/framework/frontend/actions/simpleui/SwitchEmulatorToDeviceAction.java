/*
 * Menu action that switches the active device from its emulator back to the real device. prepare
 * uses the same visibility test as SwitchDeviceToEmulatorAction: a known soft sensor ident and a
 * model state in the communication range. It enables the action only while a soft sensor is
 * attached and that sensor holds real device settings. actionPerformed queues a
 * SwitchEmulatorToDeviceTask for the wrapped active device on the global task manager.
 */
package de.galrivio.sopas.framework.frontend.actions.simpleui;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.device.integration.internal.menu.IPreparable;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.tasks.emulator.SwitchEmulatorToDeviceTask;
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

public class SwitchEmulatorToDeviceAction extends InternalAction implements IPreparable {

    private static final Logger LOG = Logger.getLogger(SwitchEmulatorToDeviceAction.class.getName());

    /**
     * Reassigned to the current active device on every prepare and actionPerformed call.
     */
    private IDeviceObject m_device;

    public SwitchEmulatorToDeviceAction() {
        // Sets ETAsynchronKey to TRUE on this action; the device-to-emulator counterpart does not
        // set it.
        putValue("ETAsynchronKey", Boolean.TRUE);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        m_device = getContext().getCommonContext().getAppStateManager().getActiveDevice();
        Container l_container = getContext().getCommonContext().getContainer();

        // A missing active device is logged at SEVERE and the click is ignored.
        if (m_device == null) {
            LOG.log(Level.SEVERE, "DeviceObject is null.");
            return;
        }

        SwitchEmulatorToDeviceTask l_switchDeviceToEmulatorTask
                = new SwitchEmulatorToDeviceTask(((CoreDeviceWrapper) m_device).getDelegate(),
                        new SwingMessageBoxHandler(l_container));

        GlobalTaskManager gtm = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
        gtm.enqueue((LocalTask) l_switchDeviceToEmulatorTask);
    }

    @Override
    public void prepare() {
        boolean l_hasSoftSensor = false;
        boolean l_hasPhysicalDeviceMapping = false;
        boolean l_isMappedToSoftSensor = false;
        boolean l_hasCommunicationSettings = false;

        m_device = getContext().getCommonContext().getAppStateManager().getActiveDevice();
        if (m_device != null) {
            IETDevice l_etDevice = ((CoreDeviceWrapper) m_device).getDelegate();
            ISoftSensorManager l_softSensorManager
                    = AppContext.getBean("SoftSensorManager", ISoftSensorManager.class);

            SoftSensorIdent l_ssi = l_softSensorManager.getSoftSensorIdentFor(l_etDevice.getIdent());

            l_hasSoftSensor = l_ssi != null;

            // Ordinal range check: COMMUNICATION_SET and later states pass, DESTROYED and later
            // states fail.
            l_hasPhysicalDeviceMapping = l_etDevice.getModelState() != null
                    && l_etDevice.getModelState().ordinal() >= ModelState.COMMUNICATION_SET.ordinal()
                    && l_etDevice.getModelState().ordinal() < ModelState.DESTROYED.ordinal();
            // The exact inverse of the counterpart's enable condition, so only one of the two
            // switch actions can be enabled at a time.
            l_isMappedToSoftSensor = l_etDevice.softSensorProperty().get() != null;
            // Enabling requires the soft sensor to carry real device settings to switch back to.
            l_hasCommunicationSettings
                    = (l_etDevice.softSensorProperty().get() != null
                    && l_etDevice.softSensorProperty().get().getRealDeviceSettings() != null);

        }

        // Hidden with no active device, because every flag keeps its false default.
        setVisible(l_hasSoftSensor && l_hasPhysicalDeviceMapping);
        setEnabled(l_isMappedToSoftSensor && l_hasCommunicationSettings);
    }

}
