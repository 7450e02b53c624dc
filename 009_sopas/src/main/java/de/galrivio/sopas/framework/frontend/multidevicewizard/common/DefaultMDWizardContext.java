/*
 * Holds what the multi-device wizard pages share: the device they work on, its device object, the
 * UI container and a list of the selected devices. loadSubDevice extends that list asynchronously.
 * It takes the single permit of a semaphore shared by all instances and enqueues a task on the
 * global task manager; the task's result handler appends the loaded devices and returns the
 * permit. getDevices takes the same permit, so it waits while any load is pending and sees the
 * list only once the new devices are in it.
 */
package de.galrivio.sopas.framework.frontend.multidevicewizard.common;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.devices.extender.IDADeviceExtender;
import de.galrivio.sopas.etlogic.tasks.multidevicewizard.IMDWResultCallback;
import de.galrivio.sopas.etlogic.tasks.multidevicewizard.LoadMDWSubDevicesTask;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.core.device.DeviceWrapperRepository;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.multidevicewizard.interfaces.IMDWizardContext;
import de.galrivio.sopas.multidevicewizard.api.MDWLoadSubdeviceResult;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultMDWizardContext implements IMDWizardContext {
    private static final Logger LOG = Logger.getLogger(DefaultMDWizardContext.class.getName());

    /**
     * One permit and static, so loads and reads are serialized across every instance of this
     * class.
     */
    private static final Semaphore SEMAPHORE = new Semaphore(1);

    private final IDADevice m_device;
    private final IDeviceObject m_deviceObject;
    private final Container m_container;
    private final List<IDADevice> m_devices;

    public DefaultMDWizardContext(IDADevice device, IDeviceObject deviceObject, Container container, Collection<IDADevice> devices) {
        m_device = device;
        m_deviceObject = deviceObject;
        m_container = container;
        // Copied, so later changes to the caller's collection do not affect this list, and loaded
        // sub-devices can be appended here.
        m_devices = new ArrayList<>(devices);
    }

    @Override
    public IDADevice getDevice() {
        return m_device;
    }

    @Override
    public IDeviceObject getDeviceObject() {
        return m_deviceObject;
    }

    @Override
    public Container getContainer() {
        return m_container;
    }

    @Override
    public Collection<IDADevice> getDevices() {
        // Stays null, and is returned as null, if the thread is interrupted while waiting; the
        // interrupt flag is restored for the caller.
        Collection<IDADevice> l_ret = null;
        try {
            SEMAPHORE.acquire();
            try {
                // The returned list is the one that sub-device loading appends to, not a snapshot.
                l_ret = m_devices;
            } finally {
                SEMAPHORE.release();
            }
        } catch (InterruptedException e) {
            LOG.log(Level.SEVERE, "Interrupted!", e);
            Thread.currentThread().interrupt();
        }
        return l_ret;
    }

    @Override
    public void loadSubDevice(int[] addresses, MDWLoadSubdeviceResult resultCallback, Container container) {

        // released by the result handler once the sub devices are loaded or loading failed
        try {
            // Blocks until an earlier load has finished; if interrupted, returns without starting
            // a load and without calling resultCallback.
            SEMAPHORE.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.log(Level.SEVERE, "Interrupted!", e);
            return;
        }

        List<Integer> l_addresses = new ArrayList<>();
        for (int address : addresses) {
            l_addresses.add(address);
        }

        // Adapts the caller's callback to the task's interface, passing each address's success or
        // error straight through.
        IMDWResultCallback l_resultCallback = new IMDWResultCallback() {
            @Override
            public void success(int address) {
                resultCallback.success(address);
            }

            @Override
            public void error(int address) {
                resultCallback.error(address);
            }
        };
        
        IResultHandler<List<IETDevice>> l_resultHandler = new IResultHandler<List<IETDevice>>() {

            @Override
            public void handleResult(List<IETDevice> result) {
                // The release is in finally, so an exception partway through still frees the
                // permit; devices added before it stay in the list.
                try {
                    for (IETDevice l_device : result) {
                        // Each loaded device is mapped through the repository's core wrapper to
                        // its DA device extender, whose UI device is what the list holds.
                        DeviceWrapperRepository l_dwr = (DeviceWrapperRepository) AppContext.getBean("DeviceWrapperRepository");

                        IDeviceObject l_deviceObject = l_dwr.getCoreDeviceWrapper(l_device);

                        IDADeviceExtender l_extender = (IDADeviceExtender) l_deviceObject.getExtender("DADeviceExtender");

                        m_devices.add(l_extender.getIDADeviceForUI(null));
                    }
                } finally {
                    SEMAPHORE.release();
                }
            }

            @Override
            public void handleException(Exception exception, boolean isCancelled) {
                // On failure or cancellation the list is unchanged, but the permit still has to be
                // returned or later loads and getDevices would block indefinitely.
                SEMAPHORE.release();
                LOG.log(Level.SEVERE, "Failed to load sub devices", exception);
            }
        };
        // The device object is expected to be a CoreDeviceWrapper; the task works on its delegate.
        LoadMDWSubDevicesTask l_task = new LoadMDWSubDevicesTask(((CoreDeviceWrapper) m_deviceObject).getDelegate(),
                addresses,
                l_resultCallback,
                l_resultHandler);

        IGlobalTaskManager l_globalTaskManager = (IGlobalTaskManager) AppContext.getBean("GlobalTaskManager");

        // Only enqueues the task, so this method returns before loading finishes; results arrive
        // through the handlers above.
        l_globalTaskManager.enqueue((LocalTask) l_task);
    }
}
