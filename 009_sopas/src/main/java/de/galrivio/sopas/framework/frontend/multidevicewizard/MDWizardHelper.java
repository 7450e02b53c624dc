package de.galrivio.sopas.framework.frontend.multidevicewizard;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.control.api.DAWizardCallback;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.DeviceWrapperRepository;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.actions.DownloadModifiedAction;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.multidevicewizard.interfaces.IMDWizardHelper;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.SwingResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that loads project devices as IETDevice and implements IMDWizardHelper.
 * <p>
 * It also takes care of storing/restoring device parameters and also is responsible for the actions on
 * the "Finish" and "Cancel" events on the MDW.
 */
public class MDWizardHelper implements IMDWizardHelper {


    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MDWizardHelper.class);
    /** A Logger */
    private static final Logger LOG = Logger.getLogger(MDWizardHelper.class.getName());

    // -------------------------------------------------------------------------------------------
    //
    // Member variables. Private and final if possible!
    //
    // -------------------------------------------------------------------------------------------
    /** Devices made available to the wizard */
    private final List<IETDevice> m_wizardDevices;

    /** Callback to report the result of the wizard operation */
    private final DAWizardCallback m_callback;

    /** Swing ancestor of the wizard */
    private final Container m_container;

    /** Stored parameter data. */
    private final Map<IETDevice, DeviceData> m_storedDataByDevice;

    // -------------------------------------------------------------------------------------------
    //
    // Constructors / destructor
    //
    // -------------------------------------------------------------------------------------------
    /**
     * Creates a new IMDWizardHelper for the given container.
     * 
     * @param container
     *            Container hosting the Wizard
     * @param callback
     *            Callback called at the end of the wizard to report the operation results
     */
    public MDWizardHelper(Container container, DAWizardCallback callback) {
        super();
        m_container = container;
        m_callback = callback;
        m_wizardDevices = new ArrayList<IETDevice>();
        m_storedDataByDevice = new HashMap<IETDevice, DeviceData>();
    }


    // -------------------------------------------------------------------------------------------
    //
    // Interface IMDWizardHelper
    //
    // -------------------------------------------------------------------------------------------
    @Override
    public void startWizard(Collection<IDADevice> devices) {
        // Only the device list is reset. Stored data is replaced per device below and fully
        // cleared in the result handlers.
        m_wizardDevices.clear();
        List<Long> l_uids = new ArrayList<Long>();
        for (IDADevice d : devices)
        {
            l_uids.add(d.getUID());
        }
        // Only project devices whose UID matches a given device are used. Others are dropped, and
        // the order follows the project, not the given collection.
        for (IETDevice l_etDevice : AppContext.getBean("Project", Project.class).getAvailableDevices()) {
            if (l_uids.contains(l_etDevice.getUID())) {
                m_wizardDevices.add(l_etDevice);
            }
        }

        // Store the current state of this device, and setup the device for write access
        for (IETDevice l_device : m_wizardDevices) {
            DownloadMode l_downloadMode = l_device.getDownloadMode();
            // The original mode is kept in l_downloadMode before switching, so wizard edits are
            // not downloaded at once. Finish and cancel rely on this saved mode.
            if (!l_downloadMode.equals(DownloadMode.ON_DEMAND)) {
                l_device.getCoreDevice().setDownloadMode(DownloadMode.ON_DEMAND);
            }

            DAUserLevel l_deviceUserLevel = l_device.getCoreDevice().getUserLevel();
            HashMap<String, IDANode> l_paramData = new HashMap<String, IDANode>();
            for (ICoreVariable l_variable : l_device.getCoreDevice().getVariables()) {
                // Only variables the current user level may access are saved. A failed read is
                // logged and the variable is left out, so cancel cannot restore it.
                if (l_deviceUserLevel.compareTo(l_variable.getUserLevel()) >= 0) {
                    try {
                        IDANode l_value = l_variable.read();
                        l_paramData.put(l_variable.getName(), l_value);
                    } catch (DAException e) {
                        LOG.log(Level.WARNING, "Error storing parameter value for " + l_variable.getName(), e);
                    }
                }
            }

            DeviceData l_data = new DeviceData(l_downloadMode, l_paramData);
            // Every device in m_wizardDevices gets an entry here, which the finish and cancel
            // tasks look up without a null check.
            m_storedDataByDevice.put(l_device, l_data);
        }
    }

    @Override
    public void finishWizard() {
        // do the finish in background
        GlobalTask<Void> l_finishTask = new FinishTask(new FinishResultHandler());
        AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_finishTask);
    }

    @Override
    public void cancelWizard() {
        // add a CancelTask
        GlobalTask<Void> l_cancelTask = new CancelTask(new CancelResultHandler());
        AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_cancelTask);
    }


    // -------------------------------------------------------------------------------------------
    //
    // Private methods
    //
    // -------------------------------------------------------------------------------------------
    /**
     * From a list of IETDevices return a list of IDADevices
     * 
     * @param etDevices
     *            List of IETDevices
     * @return List of IDADevices, same size as the original, in the same order
     */
    private static List<IDADevice> toIDADevices(List<IETDevice> etDevices) {
        // Keeps the input order and size, so the callback sees devices in wizard order.
        List<IDADevice> l_ret = new ArrayList<IDADevice>();
        for (IETDevice l_etDevice : etDevices) {
            l_ret.add(l_etDevice.getCoreDevice());
        }

        return l_ret;
    }


    // -------------------------------------------------------------------------------------------
    //
    // Inner classes
    //
    // -------------------------------------------------------------------------------------------
    /**
     * "Finish" Task. Part Background, Part EDT.
     */
    public class FinishTask extends GlobalTask<Void> {
        /**
         * Creates a new finish task.
         * 
         * @param rh
         *            Result handler that is created and initialized by the using task.
         */
        public FinishTask(IResultHandler<Void> rh) {
            // Finish is not cancelable
            super("finish", false, rh); //$NON-NLS-1$
        }

        @Override
        protected Void doWork() throws Exception {
            // For all edited devices
            for (IETDevice l_device : m_wizardDevices) {
                // get the stored original value
                DeviceData l_data = m_storedDataByDevice.get(l_device);
                // If the device is still on line, DownloadMode is Immediate and sync is ok,
                // we are done.
                if (l_device.getCoreDevice().isOnline()
                        && l_data.getDownloadMode().equals(DownloadMode.IMMEDIATE)) {
                    // The sync check runs before isSynchron is read, so the answer reflects the
                    // device after the wizard's edits.
                    l_device.getCoreDevice().doSyncCheck();
                    if (l_device.getCoreDevice().isSynchron()) {
                        // And set each Device in DownloadMode Immediate
                        l_device.getCoreDevice().setDownloadMode(DownloadMode.IMMEDIATE);
                        // Devices that were offline or originally ON_DEMAND fall to the else
                        // branch and stay in ON_DEMAND after the wizard.
                        continue;
                    } else {
                        // lets try and sync it, so that it shows LED green
                        DownloadModifiedAction l_downloadModifiedAction = new DownloadModifiedAction();
                        INamedValues l_args = new NamedValues();
                        // The action expects the device wrapper from the repository, not the
                        // IETDevice.
                        l_args.setValue("KEY_DEVICE", getDeviceObject(l_device)); //$NON-NLS-1$
                        l_downloadModifiedAction.setArguments(l_args);
                        // If the download fails, the device stays in ON_DEMAND and no exception is
                        // raised.
                        if (l_downloadModifiedAction.execute()) {
                            l_device.getCoreDevice().setDownloadMode(DownloadMode.IMMEDIATE);
                        }
                    }
                } else {
                    // We are here:
                    // - we are dealing with a device in Offline Mode
                    // - Or it was in DownloadMode OnDemand
                    // In any case we don't touch this device again
                    // And never re-download any changed values to the device.
                    continue;
                }
            }

            return null;
        }
    }

    /**
     * Handle the result of the Finish Task.
     */
    public class FinishResultHandler extends SwingResultHandler<Void> {

        @Override
        protected void doHandleResult(Void result) {
            cleanUp();
        }

        /**
         * Clean up after the wizard has finished.
         * <p>
         * Reports the wizard devices to the callback and clears the stored state.
         */
        private void cleanUp() {
            // The list handed to the callback is cleared right after the call, so a callback that
            // keeps it must copy it.
            List<IDADevice> l_devices = new ArrayList<IDADevice>(toIDADevices(m_wizardDevices));
            m_callback.wizardFinished(l_devices);

            l_devices.clear();
            m_wizardDevices.clear();
            m_storedDataByDevice.clear();
        }

        /**
         * Cleanup also runs on failure, so the callback always gets wizardFinished and the stored
         * state is always cleared.
         */
        protected void doHandleException(Exception e, boolean isCancelled) {
            cleanUp();

            // Error is of neglectable consequence now, so no exception
            MessageBox.showError(m_container, e, RES.getString("mdwhelper.cannot.resync")); //$NON-NLS-1$
            LOG.log(Level.WARNING, "Error doing syncCheck", e);
        }
    }

    /**
     * "Cancel" Task. Part Background, Part EDT.
     */
    public class CancelTask extends GlobalTask<Void> {
        /**
         * Creates a new cancel task.
         * 
         * @param rh
         *            Result handler that is created and initialized by the using task.
         */
        public CancelTask(IResultHandler<Void> rh) {
            // Cancel is not cancelable
            super("cancel", false, rh); //$NON-NLS-1$
        }

        @Override
        protected Void doWork() throws Exception {
            // For all edited devices
            for (IETDevice l_device : m_wizardDevices) {
                // get the stored original value
                DeviceData l_data = m_storedDataByDevice.get(l_device);
                // write back all parameters the user has permission to access:
                DAUserLevel l_deviceUserLevel = l_device.getCoreDevice().getUserLevel();
                // Only values saved in startWizard are written back. The access level is checked
                // again because the user level may have changed since then.
                HashMap<String, IDANode> l_paramData = l_data.getParamData();
                for (Map.Entry<String, IDANode> v : l_paramData.entrySet()) {
                    ICoreVariable l_var = (ICoreVariable) l_device.getCoreDevice().getVariable(v.getKey());
                    if (l_deviceUserLevel.compareTo(l_var.getUserLevel()) >= 0) {
                        // Restores the value locally with the current time. Only the sync below
                        // decides whether anything reaches the device.
                        l_var.setValue(v.getValue(), System.currentTimeMillis());
                    }
                }

                // Download only for a device that is still on line and in DownloadMode Immediate:
                if (l_device.getCoreDevice().isOnline()
                        && l_data.getDownloadMode().equals(DownloadMode.IMMEDIATE)) {
                    // An exception for one device ends the loop. Later devices then keep ON_DEMAND
                    // and are not restored, and the handler still cleans up.
                    l_device.getCoreDevice().doSyncCheck();
                    if (l_device.getCoreDevice().isSynchron()) {
                        // And reset each Device in DownloadMode to immediate
                        l_device.getCoreDevice().setDownloadMode(DownloadMode.IMMEDIATE);
                        continue;
                    } else {
                        // lets fail fast
                        throw new IllegalStateException(
                                "we should be in sync after rolling back the changes"); //$NON-NLS-1$
                    }
                } else {
                    // Offline devices and devices in DownloadMode On Demand are treated like that
                    // - The restoration of the original data above will modify the WidgetCache
                    // - But no data will be written to the OffLine Device
                    continue;
                }
            }

            return null;
        }
    }

    /**
     * Handle the result of the Cancel Task.
     */
    public class CancelResultHandler extends SwingResultHandler<Void> {
        @Override
        protected void doHandleResult(Void result) {
            cleanUp();
        }

        /**
         * Clean up after the wizard has been cancelled.
         * <p>
         * Reports the wizard devices to the callback and clears the stored state.
         */
        private void cleanUp() {
            List<IDADevice> l_devices = new ArrayList<IDADevice>(toIDADevices(m_wizardDevices));
            m_callback.wizardCancelled(l_devices);

            l_devices.clear();
            m_wizardDevices.clear();
            m_storedDataByDevice.clear();
        }

        /**
         * As with finish, a failure still reports wizardCancelled and clears the stored state
         * before showing the error.
         */
        protected void doHandleException(Exception e, boolean isCancelled) {
            cleanUp();

            // Error is of neglectable consequence now, so no exception
            MessageBox.showError(m_container, e, RES.getString("mdwhelper.cannot.resync")); //$NON-NLS-1$
            LOG.log(Level.WARNING, "Error doing syncCheck", e);
        }
    }

    /**
     * DeviceData
     */
    private static final class DeviceData {
        private final DownloadMode m_downloadMode;
        private final HashMap<String, IDANode> m_paramData;

        DeviceData(DownloadMode downloadMode, HashMap<String, IDANode> paramData) {
            super();
            m_downloadMode = downloadMode;
            m_paramData = paramData;
        }

        /**
         * Returns Object, but callers compare with equals, so the enum comparison still holds.
         */
        public Object getDownloadMode() {
            return m_downloadMode;
        }

        public HashMap<String, IDANode> getParamData() {
            return m_paramData;
        }

    }
    
    private static IDeviceObject getDeviceObject(IETDevice device) {
        DeviceWrapperRepository l_deviceWrapperRepository = AppContext.getBean("DeviceWrapperRepository", DeviceWrapperRepository.class);
        return l_deviceWrapperRepository.getCoreDeviceWrapper(device);
    }
}
