/*
 * Runs and lists permanent-save targets for a list of devices on behalf of the operations layer.
 * Each callback maps the incoming devices to their core wrappers through the injected repository
 * and builds a fresh SavePermanentModel. The two run callbacks then execute the task of each
 * available target on the calling thread. getTargets instead reports every target and its state.
 * Both setters must be called before any callback, because each callback uses both fields.
 */
package de.galrivio.sopas.framework.frontend.actions.savepermanent;

import de.galrivio.sopas.etlogic.core.operations.savepermanent.ISavePermanentCallback;
import de.galrivio.sopas.etlogic.core.operations.savepermanent.SavePermanentTarget;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.core.device.DeviceWrapperRepository;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;

import java.util.ArrayList;
import java.util.List;

public final class SavePermanentService implements ISavePermanentCallback {

    /**
     * Converts IETDevice lists into IDeviceObject wrappers; it is null until
     * setDeviceWrapperRepository is called.
     */
    private DeviceWrapperRepository m_deviceWrapperRepository;
    /**
     * Handed to every model that is built; it is null until setViewControllerHost is called.
     */
    private ViewControllerHost m_viewControllerHost;

    public void setDeviceWrapperRepository(DeviceWrapperRepository deviceWrapperRepository) {
        m_deviceWrapperRepository = deviceWrapperRepository;
    }

    public void setViewControllerHost(ViewControllerHost viewControllerHost) {
        m_viewControllerHost = viewControllerHost;
    }

    @Override
    public void doSavePermanent(List<IETDevice> devices, IMessageBoxHandler messageBoxHandler) {

        List<IDeviceObject> l_devices = m_deviceWrapperRepository.getCoreDeviceWrappers(devices);

        // AUTO mode is the only difference from doSavePermanentDontAsk, which passes MANUAL and is
        // otherwise identical.
        SavePermanentModel l_model = new SavePermanentModel(l_devices, SavePermanentModel.Mode.AUTO,
                m_viewControllerHost, messageBoxHandler);

        List<SavePermanentModel.Target> l_targets = l_model.getAvailableTargets();

        if (!l_targets.isEmpty()) {
            // Tasks run one after another in list order on the caller's thread; nothing catches
            // here, so an exception from one task skips the remaining targets.
            for (SavePermanentModel.Target l_target : l_targets) {
                l_target.getTask().run();
            }
        }

    }

    @Override
    public void doSavePermanentDontAsk(List<IETDevice> devices, IMessageBoxHandler messageBoxHandler) {

        List<IDeviceObject> l_devices = m_deviceWrapperRepository.getCoreDeviceWrappers(devices);

        SavePermanentModel l_model = new SavePermanentModel(l_devices, SavePermanentModel.Mode.MANUAL,
                m_viewControllerHost, messageBoxHandler);

        List<SavePermanentModel.Target> l_targets = l_model.getAvailableTargets();

        if (!l_targets.isEmpty()) {
            for (SavePermanentModel.Target l_target : l_targets) {
                l_target.getTask().run();
            }
        }
    }

    @Override
    public List<SavePermanentTarget> getTargets(List<IETDevice> devices, IMessageBoxHandler messageBoxHandler) {

        List<IDeviceObject> l_devices = m_deviceWrapperRepository.getCoreDeviceWrappers(devices);

        SavePermanentModel l_model = new SavePermanentModel(l_devices, SavePermanentModel.Mode.MANUAL,
                m_viewControllerHost, messageBoxHandler);

        List<SavePermanentTarget> l_ret = new ArrayList<>();
        
        // getAllTargets also yields unavailable targets, so callers can see why a device cannot be
        // saved, not just which ones can.
        for (SavePermanentModel.Target l_target : l_model.getAllTargets()) {

            // The cast requires every target device to be a CoreDeviceWrapper, otherwise a
            // ClassCastException ends the loop.
            IETDevice l_etDevice = ((CoreDeviceWrapper)l_target.getDevice()).getDelegate();

            // Each model state maps to the same-named SavePermanentTarget state; a state outside
            // these three cases adds no entry, so the result can be shorter than the device list.
            switch (l_target.getState()) {
                case AVAILABLE:
                    l_ret.add(new SavePermanentTarget(l_etDevice, SavePermanentTarget.State.AVAILABLE));
                    break;
                case NOT_AVAILABLE:
                    l_ret.add(new SavePermanentTarget(l_etDevice, SavePermanentTarget.State.NOT_AVAILABLE));
                    break;
                case USERLEVEL_TOO_LOW:
                    l_ret.add(new SavePermanentTarget(l_etDevice, SavePermanentTarget.State.USERLEVEL_TOO_LOW));
                    break;
            }
        }

        return l_ret;
    }

}
