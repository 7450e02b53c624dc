/*
 * A device view for containers reached over HTTP. It builds a core device from a driver
 * description and wraps the method caller handed to the device factory, so that a loaded DFX model
 * is told when each call starts and ends. After a reset method it queues go-offline tasks for this
 * device and its online sub-devices. After loading, a model context is built from the model base
 * class named by the device UI, and the state machine moves through RUNNING to CONFIGURED.
 * setSettings then moves between CONFIGURED and COMMUNICATION_SET as HTTP settings are applied or
 * cleared, and setDeviceInfo copies target information into the device's ident variables.
 */
package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.et.rest.adapter.api.ITargetInformation;
import de.galrivio.sopas.etlogic.core.AirContainerOperationFactory;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.AirModelContext;
import de.galrivio.sopas.etlogic.modelcontext.ModelContextBase;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.device.model.DeviceFactory;
import de.galrivio.sopas.framework.device.model.IMethodCaller;
import de.galrivio.sopas.framework.device.model.MethodCaller;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.idefix.model.api.air.DFXAirModel;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.sopasair.HttpSettings;
import de.galrivio.sopas.settingseditor.EthernetProtocol;
import de.galrivio.sopas.settingseditor.InterfaceType;
import de.galrivio.sopas.settingseditor.SettingsWizardConfiguration;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SopasAirDevice extends ETDevice implements ISopasAirDevice {

    private static final Logger LOG = Logger.getLogger(SopasAirDevice.class.getName());

    /**
     * The only ident name isSopasAirIdent accepts; the comparison is exact and case-sensitive.
     */
    private static final String IDENT_NAME_SOPASAIRCONTAINER = "SOPASairContainer";

    /**
     * A new device gets a random UID from UIDGenerator; the second constructor keeps a UID that is
     * passed in.
     */
    protected SopasAirDevice(final IMessageBoxHandler messageBoxHandler) {
        super(UIDGenerator.randomUID(), messageBoxHandler);
    }

    protected SopasAirDevice(final long uid, final IMessageBoxHandler messageBoxHandler) {
        super(uid, messageBoxHandler);
    }

    /**
     * Builds the core device, its UI and the model context, then marks the device available. Fails
     * with ETDeviceException if the description cannot become a device, and with an unchecked
     * RuntimeException if the model context cannot be created.
     */
    @Override
    protected void loadDeviceDescription(final Ident ident, final IMessageListener messageListener) throws ETDeviceException, DeviceModelBindings.DeviceModelBindingException {
        setDriverIdent(ident);
        // The plain caller performs the real invocation; the anonymous wrapper below adds model
        // notifications and offline handling around it and forwards setCoreDevice to it.
        IMethodCaller internalMethodCaller = new MethodCaller();
        IMethodCaller methodCaller = new IMethodCaller() {
            @Override
            public IDANode invoke(final ICoreMethod method, IDANode args) throws DAException {
                DAException exception = null;
                IDANode result = null;

                // The outer try/finally runs the end notification and the sub-device offline step
                // for failed calls too. The inner catch records the DAException so endInvokeMethod
                // gets ERROR, then rethrows it unchanged.
                try {
                    try {
                        if (getModelContext().getModel() != null) {
                            /* notify the DFXModel */
                            try {
                                // startInvokeMethod runs on the device model executor while this
                                // thread waits for it; a failure there is only logged, and the
                                // method call still goes ahead.
                                getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
                                    getModelContext().getModel().startInvokeMethod(method.getName());
                                    return null;
                                });
                            } catch (InterruptedException | ExecutionException e) {
                                LOG.log(Level.SEVERE, "Failed to execute DFXModel.startInvokeMethod() callback.", e);
                            }
                        }

                        result = internalMethodCaller.invoke(method, args);

                        // The device itself is sent offline only when it was ONLINE and the call
                        // returned without a DAException. The task is queued on the global task
                        // manager, not run here.
                        final boolean isResetMethod = (method.getType().getMethodType() == IMethodInType.MethodType.DEVICE_RESET);
                        if (getStateMachine().getCurrentState() == ModelState.ONLINE && isResetMethod) {

                            LOG.fine("The method "+method.getName() + " is a reset method, will go offline.");
                            AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(getTaskFactory().createGoOfflineTask(getMessageBoxHandler(), false, false));
                        }

                    } catch (DAException ex) {
                        exception = ex;
                        throw ex;
                    }
                } finally {

                    // notify DFXModel (if any)
                    if (getModelContext().getModel() != null) {
                        // For example, if internalMethodCaller throws a DAException, exception is
                        // set and ERROR is passed to endInvokeMethod; otherwise SUCCESS is passed.
                        final DFXTaskResult taskResult = (exception == null) ? DFXTaskResult.SUCCESS : DFXTaskResult.ERROR;

                        try {
                            getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    getModelContext().getModel().endInvokeMethod(taskResult, method.getName());
                                    return null;
                                }
                            });
                        } catch (InterruptedException | ExecutionException e) {
                            LOG.log(Level.SEVERE, "Failed to execute DFXModel.endInvokeMethod() callback.", e);
                        }
                    }

                    // THIS PART IS EXECUTED EVEN IF THE METHOD CALL DID NOT SUCCEED

                    // send the device offline
                    final boolean isResetMethod = (method.getType().getMethodType() == IMethodInType.MethodType.DEVICE_RESET);
                    // Each sub-device that is available and online gets its own queued go-offline
                    // task, whether or not the reset call succeeded.
                    if (isResetMethod) {
                        List<IETDevice> subDevices = AppContext.getBean("Project", Project.class).getSubDevices(SopasAirDevice.this, false);
                        for (IETDevice subDevice : subDevices) {
                            if (subDevice.isAvailable() && subDevice.getCoreDevice().isOnline()) {
                                LOG.fine("The method "+method.getName() + " is a reset method, will go offline.");
                                AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(subDevice.getTaskFactory().createGoOfflineTask(getMessageBoxHandler(), false, false));
                            }
                        }
                    }
                }

                return result;
            }

            @Override
            public void setCoreDevice(final ICoreDevice device) {
                internalMethodCaller.setCoreDevice(device);
            }
        };

        // create device from description
        DeviceFactory factory = new DeviceFactory(getLegacyDescriptionProvider());
        // A listener is attached only when one is given, so the factory reports messages to it
        // only while the device is being created.
        if (messageListener != null) {
            factory.addListener(messageListener);
        }
        final ICoreDevice device;
        try {
            // IOException and ZAException from the factory become ETDeviceException, and then no
            // UI, core device or model context is set.
            device = factory.createDevice(getDriverIdent(), getUID(), methodCaller);
        } catch (IOException | ZAException e) {
            throw new ETDeviceException("Error while creating the device from the description", e);
        } finally {
            factory.removeListener(messageListener);
        }

        // create UI from device description
        setUI(ETDeviceUtils.createDeviceUI(device, getLegacyDescriptionProvider()));

        setCoreDevice(device);
        try {
            // The class loader of the device's SDD access is used so the model base class named by
            // the UI can be found. Any failure is logged and rethrown unchecked.
            setModelContext(createModelContext(getUI(), device.getSddAccess().getClassLoader()));
        } catch (Exception e) {
            LOG.severe(e.toString());
            throw new RuntimeException(e);
        }

        // RUNNING and then CONFIGURED are triggered back to back; CONFIGURED is the state
        // setSettings needs before it pushes HTTP settings to the devicelet.
        setAvailable(true);
        getStateMachine().triggerTransition(ModelState.RUNNING);
        getStateMachine().triggerTransition(ModelState.CONFIGURED);

        // init support of optional ids
        initChangePasswordSupport();
        // Optional support for these functions is set up only after the device is available and
        // configured.
        initSavePermanentSupport();

    }

    @Override
    protected ModelContextBase createModelContext(final IDeviceUI deviceUI, final ClassLoader classLoader) throws ETDeviceException {
        final String deviceModelBaseClassName = deviceUI.getDeviceModelBaseClassName();
        // A missing or empty name fails with ETDeviceException before any class loading is tried.
        if (deviceModelBaseClassName == null || deviceModelBaseClassName.isEmpty()) {
            LOG.severe("This device has no model class!");
            throw new ETDeviceException("This device has no model base class!");
        }

        final DFXAirModel model;
        try {
            // The class is instantiated through its no-argument constructor and cast to
            // DFXAirModel; the three reflective exceptions are wrapped in ETDeviceException.
            final Class<?> modelClazz = classLoader.loadClass(deviceModelBaseClassName);
            model = (DFXAirModel) modelClazz.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new ETDeviceException(e);
        }

        // The context ties this device and its state machine to the new model, the global task
        // manager and the unit system switch.
        return new AirModelContext(this, getStateMachine(), model, AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class), AppContext.getBean("UnitSystemSwitch", UnitSystemSwitch.class));
    }

    @Override
    public void updateDevice(final Ident ident) throws Exception {
        // Reloads the description with no message listener, then installs a container operation
        // factory and marks the device synchronous.
        loadDeviceDescription(ident, null);
        setOperationFactory(new AirContainerOperationFactory(this));

        // The settings already held are then passed back through setSettings so that, in
        // CONFIGURED state, they are pushed to the devicelet and the state moves to
        // COMMUNICATION_SET.
        setSynchron(true);

        // use restored settings
        setSettings(getSettings());
    }

    @Override
    public void setSettings(@SuppressWarnings("HiddenField") final Settings settings) {
        // There are three cases: null clears the settings, HTTP settings are stored and applied,
        // and any other kind is logged and ignored. Null when nothing is stored does nothing.
        if (settings == null && settingsProperty().get() == null) {
            return;
        } else if (settings == null) {
            // The wrapper is updated on the FX thread, and this thread waits for it. Only in
            // COMMUNICATION_SET are the devicelet settings cleared and the state returned to
            // CONFIGURED.
            FXUtil.runLaterAndWait(() -> getSettingsWrapper().setValue(settings));

            if (this.getStateMachine().getCurrentState().equals(ModelState.COMMUNICATION_SET)) {
                getModelContext().getDevicelet().clearSettings();
                this.getStateMachine().triggerTransition(ModelState.CONFIGURED);
            }
        } else if (settings.isHttpVariant()) {
            FXUtil.runLaterAndWait(() -> getSettingsWrapper().setValue(settings));

            // The address and port reach the devicelet only from CONFIGURED; in any other state
            // the settings are stored but not applied, and the state does not change.
            if (this.getStateMachine().getCurrentState().equals(ModelState.CONFIGURED)) {
               getModelContext().getDevicelet().setSettings(
                        settings.toHttpVariant().getWebserverAddress(),
                        settings.toHttpVariant().getWebserverPort());
                this.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
            }
        } else {
            // Settings that are not HTTP are neither stored nor applied.
            LOG.log(Level.SEVERE, "Failed to set settings to SopasAirDevice: HttpSettings required but " + settings.getClass().getSimpleName() + " given!");
        }
    }

    @Override
    public void setDeviceInfo(final ITargetInformation deviceInfo) {
        // The ident is replaced from the target name and version before the variables are updated.
        setIdent(new Ident(deviceInfo.getDeviceName(), deviceInfo.getDeviceVersion()));
        try {
            // sync with real device values
            IDANode deviceIdent = getCoreDevice().getVariable("DeviceIdent").read();
            deviceIdent.getChild("Name").setValue(deviceInfo.getDeviceName());
            deviceIdent.getChild("Version").setValue(deviceInfo.getDeviceVersion());
            ((ICoreVariable) getCoreDevice().getVariable("DeviceIdent")).setValue(deviceIdent, System.currentTimeMillis());

            IDANode firmwareVersion = getCoreDevice().getVariable("FirmwareVersion").read();
            // A null firmware version, serial number or location is written as an empty string.
            firmwareVersion.setValue(Optional.ofNullable(deviceInfo.getFirmwareVersion()).orElse(""));
            ((ICoreVariable) getCoreDevice().getVariable("FirmwareVersion")).setValue(firmwareVersion, System.currentTimeMillis());

            IDANode serialNumber = getCoreDevice().getVariable("SerialNumber").read();
            serialNumber.setValue(Optional.ofNullable(deviceInfo.getSerialNumber()).orElse(""));
            ((ICoreVariable) getCoreDevice().getVariable("SerialNumber")).setValue(serialNumber, System.currentTimeMillis());

            IDANode locationName = getCoreDevice().getVariable("LocationName").read();
            locationName.setValue(Optional.ofNullable(deviceInfo.getLocation()).orElse(""));
            ((ICoreVariable) getCoreDevice().getVariable("LocationName")).setValue(locationName, System.currentTimeMillis());
        } catch (DAException e) {
            LOG.log(Level.SEVERE, "Failed to update device model: " + e.getMessage());
            LOG.log(Level.FINE, "Failed to update device model! ", e);
        }
    }

    // #######################
    // ## BEGIN OVERRIDE PROPERTIES
    // #######################

    @Override
    public HttpSettings getSettings() {
        // Narrows the inherited settings to HttpSettings; the cast throws ClassCastException if
        // another Settings type is stored.
        return (HttpSettings) super.getSettings();
    }

    @Override
    public SettingsWizardConfiguration getSettingsWizardConfiguration(final boolean includeSettings) {
        // With includeSettings the wizard starts from the current settings and hub address. In
        // either case the choices are limited to TCP with HTTP.
        final SettingsWizardConfiguration configuration = includeSettings ? new SettingsWizardConfiguration(getSettings(), getHubAddress()) : new SettingsWizardConfiguration();
        configuration.restrictWizardSelectionOptions(EnumSet.of(InterfaceType.TCP), EnumSet.of(EthernetProtocol.HTTP));
        return configuration;
    }

    // #######################
    // ## END OVERRIDE PROPERTIES
    // #######################

    // #######################
    // ## BEGIN OVERRIDE AND OVERLOAD
    // #######################

    @Override
    public AirModelContext getModelContext() {
        // createModelContext always builds an AirModelContext, so the narrowing cast matches what
        // loadDeviceDescription stores.
        return (AirModelContext) super.getModelContext();
    }

    /**
     * Checks if the given {@code ident} is a SopasAir ident. This is done by simply checking
     * {@code ident.getName().equals("SOPASairContainer")}.
     *
     * @param ident  may be {@code null}
     * @return {@code true} if this is a SopasAir container, {@code false} otherwise
     */
    public static boolean isSopasAirIdent(final Ident ident) {
        if (ident != null && ident.getName().equals(IDENT_NAME_SOPASAIRCONTAINER)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSopasAirDevice() {
        // Lets callers recognise this device type without instanceof; toSopasAirDevice then
        // returns this same instance.
        return true;
    }

    @Override
    public ISopasAirDevice toSopasAirDevice() {
        return this;
    }

    // #######################
    // ## END OVERRIDE AND OVERLOAD
    // #######################

}
