/*
 * Opens a wizard that stores one device's parameters permanently in MANUAL mode. initialize takes
 * the device and device object from the common context, registers a listener, and sets the enabled
 * state. The inner listener recomputes that state whenever the online status changes. terminate
 * unregisters the listener and drops both references, so it must follow initialize.
 * actionPerformed builds a model for the single device object, marks every target as selected and
 * successful, and shows the wizard dialog.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.savepermanent.SavePermanentModel;
import de.galrivio.sopas.framework.frontend.actions.savepermanent.SavePermanentWizard;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.uiutils.BusyGlassPane;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;

/**
 * Action used to store the device parameters in the device permanently manually
 * by the user.
 **/
public class SavePermanentAction extends InternalAction {

    /**
     * Resource lookup for this class, used for the dialog title.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(
            SavePermanentAction.class);
    private IDADevice m_device;
    private DeviceListener m_deviceListener;
    private IDeviceObject m_deviceObject;


    /**
     * Default implementation of initialize. It registers a device listener
     * that keeps the enabled state in sync with the online state.
     *
     * @param cont
     *            The SOPAS context.
     */
    @Override
    public void initialize(InternalContext cont) {
        super.initialize(cont);
        // The same listener instance is kept in a field so that terminate can remove exactly the
        // one registered here.
        m_deviceListener = new DeviceListener();
        m_device = cont.getCommonContext().getDevice();
        m_deviceObject = cont.getCommonContext().getDeviceObject();
        m_device.addDeviceListener(m_deviceListener);
        // The action is enabled only when the device is online and the model reports that saving
        // is available for this device object in MANUAL mode; the listener repeats this check.
        setEnabled(m_device.isOnline() && SavePermanentModel
                .isSavePermanentAvailable(
                        m_deviceObject, SavePermanentModel.Mode.MANUAL));
    }

    /**
     * Default implementation of terminate. This action deregisters the device
     * listener.
     */
    @Override
    public void terminate() {
        m_device.removeDeviceListener(m_deviceListener);
        // These fields are cleared only after the listener is removed, so onlineChanged cannot run
        // against the null references.
        m_device = null;
        m_deviceObject = null;
        super.terminate();
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // The model works on a list, but this action always passes exactly one device object.
        List<IDeviceObject> l_devices
                = Collections.singletonList(m_deviceObject);
        Container l_container = getContext().getCommonContext()
                .getContainer();
        SavePermanentModel l_model = new SavePermanentModel(
                l_devices, SavePermanentModel.Mode.MANUAL,
                AppContext.getBean("ViewControllerHost", IViewControllerHost.class),
                new SwingMessageBoxHandler(l_container));
        // select all targets
        for (SavePermanentModel.Target l_target : l_model.getAllTargets()) {
            // If setSelected or setResult throws for a target, that target is marked FAIL, and the
            // loop still goes on to the remaining targets.
            try {
                l_target.setSelected(true);
                l_target.setResult(SavePermanentModel.Result.SUCCESS);
            }
            catch (Throwable t) {
                l_target.setResult(SavePermanentModel.Result.FAIL);
            }
        }
        SavePermanentWizard l_wizard = new SavePermanentWizard(l_model);
        JDialog l_dialog = l_wizard
                .createDialog(l_container,
                RES.getString("SavePermanent.dialog.title"));
        l_dialog.setName("savepermanent_dialog");
        l_dialog.setGlassPane(BusyGlassPane.createIndeterminateInstance());
        // Fixed dialog size in pixels: 540 wide, 190 high.
        l_dialog.setSize(540, 190);
        l_dialog.setVisible(true);
    }

    private class DeviceListener extends DADeviceListener {

        @Override
        public void onlineChanged(IDADevice source, boolean isOnline) {
            // The isOnline argument is ignored; the state is read again from m_device, together
            // with the same availability check used in initialize.
            setEnabled(
                    m_device.isOnline()
                    && SavePermanentModel.isSavePermanentAvailable(
                    m_deviceObject, SavePermanentModel.Mode.MANUAL));
        }
    }

}
