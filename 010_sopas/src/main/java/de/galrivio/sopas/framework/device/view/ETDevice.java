/*
 * Wraps a core device built from a device description and mirrors its state into JavaFX properties
 * that the UI can bind to. The static factories build an instance from a scan result, stored
 * device info or an ident. They start the state machine and trigger NEW_CREATED or
 * EXISTING_CREATED. loadDeviceDescription then creates the core device, behind a method-caller
 * wrapper, together with a model context, and moves the state machine to RUNNING and then
 * CONFIGURED. initialize(device) binds properties to device variables and registers listeners, and
 * terminate(device) undoes that work in reverse. Setting communication settings in CONFIGURED maps
 * the communicator and enters COMMUNICATION_SET, and clearing them returns to CONFIGURED. Most
 * property writes are handed to FXUtil.runLaterAndWait, and the inner listener classes forward
 * core-device events into those properties.
 */
package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.control.api.DADeviceMatcher;
import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.core.AirContainerOperationFactory;
import de.galrivio.sopas.etlogic.core.IModelContextBase;
import de.galrivio.sopas.etlogic.core.IdefixDeviceOperationFactory;
import de.galrivio.sopas.etlogic.core.IdefixSystemOperationFactory;
import de.galrivio.sopas.etlogic.core.LegacyDeviceOperationFactory;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.hooks.HookFunctions;
import de.galrivio.sopas.etlogic.hooks.IHookFunctions;
import de.galrivio.sopas.etlogic.modelcontext.ETDeviceModelContext;
import de.galrivio.sopas.etlogic.modelcontext.ETSystemModelContext;
import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.modelcontext.ModelContextBase;
import de.galrivio.sopas.etlogic.modelcontext.SuddDeviceModelContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.settingslocalizer.ScanResultLocalizer;
import de.galrivio.sopas.etlogic.settingslocalizer.SettingsLocalizer;
import de.galrivio.sopas.etlogic.softsensor.SoftSensor;
import de.galrivio.sopas.etlogic.spc.DeviceWindowStageInfo;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ETUser;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.devicetasks.DeviceTaskFactory;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckTask;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.etlogic.util.SupportedCommunicationInterfacesProvider;
import de.galrivio.sopas.framework.device.model.BootStrapUtils;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.model.DeviceFactory;
import de.galrivio.sopas.framework.device.model.ICoreAuthenticator;
import de.galrivio.sopas.framework.device.model.IMethodCaller;
import de.galrivio.sopas.framework.device.model.MethodCaller;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;
import de.galrivio.sopas.framework.device.model.api.IDeviceStateListener;
import de.galrivio.sopas.framework.device.model.api.IDeviceStatusListener;
import de.galrivio.sopas.framework.device.model.api.ISCLCommunicatorListener;
import de.galrivio.sopas.framework.device.view.DeviceModelBindings.DeviceModelBindingException;
import de.galrivio.sopas.framework.device.view.DeviceModelBindings.IDeviceModelBindingsErrorHandler;
import de.galrivio.sopas.framework.device.view.attachement.DataAttachment;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.provider.DefaultLegacyDescriptionProvider;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.idefix.model.api.DFXUserLevelInformation;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.EnumBindings;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.ReadOnlyEnumProperty;
import de.galrivio.sopas.one.toolkit.fx.ReadOnlyEnumWrapper;
import de.galrivio.sopas.one.toolkit.fx.progress.AbstractTaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.ICola2DeviceInfo.DeviceStatus;
import de.galrivio.sopas.scl.LoginProcedure;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.settingseditor.EthernetProtocol;
import de.galrivio.sopas.settingseditor.InterfaceType;
import de.galrivio.sopas.settingseditor.SettingsWizardConfiguration;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.IZABean;
import de.galrivio.sopas.zero.api.IZAResourceDriver;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.Importer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Ident, type, version, label, settings, hub address, remote path, scan result and user level come
 * from ETDeviceBase. The fields below add the properties and helpers that depend on the core
 * device and its communicator.
 */
public class ETDevice extends ETDeviceBase implements IETDevice {

	private static final long serialVersionUID = 4387917072780061546L;

	private static final Logger LOG = Logger.getLogger(ETDevice.class.getName()); //$NON-NLS-1$

	/**
	 * Used by the label binding only when there is neither an ident nor a type to show.
	 */
	private static final String DEFAULT_DEVICE_TYPE = "Unknown device"; //$NON-NLS-1$

	/**
	 * Initial location name, and the value written when the description has no LocationName
	 * variable. The label binding treats a blank location as absent, so the label is then just the
	 * device type.
	 */
	private static final String DEFAULT_LOCATION_NAME = ""; //$NON-NLS-1$

	// Minimum Cola2 session timeout (in seconds) for SIG200 devices
	private static final int SIG200_SESSION_TIMEOUT = 45;

	/**
	 * Checked with String.matches in setCommunicationSettings. matches must cover the whole name,
	 * so the trailing ".*" accepts the prefix followed by any suffix.
	 */
	private static final String SIG200_DEVICE_IDENT_REGEX = "^SIG200.*"; //$NON-NLS-1$

	// ET specific properties
	private final ReadOnlyBooleanWrapper m_availableProperty = new ReadOnlyBooleanWrapper(false);

	/**
	 * Bound in the constructor to coreDeviceProperty().isNull(). It is true until a description
	 * has produced a core device, and it is released in terminate(device).
	 */
	private final ReadOnlyBooleanWrapper m_noSddProperty = new ReadOnlyBooleanWrapper(false);

	/**
	 * BusyListener.submittedProperty() returns this property, so whatever drives that task
	 * display's submitted state also drives the busy flag of this device.
	 */
	private final ReadOnlyBooleanWrapper m_busyProperty = new ReadOnlyBooleanWrapper(false);

	/**
	 * Filled from the scan result by the scan-based factories. Once a core device exists,
	 * initialize binds it read-only to the FirmwareVersion variable.
	 */
	private final ReadOnlyStringWrapper m_firmwareProperty = new ReadOnlyStringWrapper(null);

	/**
	 * Bound bidirectionally to the LocationName variable when the description has one, so edits
	 * from the UI flow back to the device model. Otherwise it holds DEFAULT_LOCATION_NAME.
	 */
	private final StringProperty m_locationNameProperty = new SimpleStringProperty(DEFAULT_LOCATION_NAME);

	/**
	 * Mirrors whether LocationName can be written. It is forced to true when the description has
	 * no such variable.
	 */
	private final ReadOnlyBooleanWrapper m_locationNameWritableProperty = new ReadOnlyBooleanWrapper(false);

	/**
	 * Maximum length taken from the description, or -1 when the description has no LocationName
	 * variable.
	 */
	private final ReadOnlyIntegerWrapper m_locationNameMaxLengthProperty = new ReadOnlyIntegerWrapper();

	/**
	 * Output of m_serialNumberBinding, which picks between the scan result and the device value
	 * and hides a value equal to the description's default.
	 */
	private final ReadOnlyStringWrapper m_serialNumberProperty = new ReadOnlyStringWrapper(null);

	/**
	 * Raw serial number. The factories set it from the scan result, and initialize binds it to the
	 * SerialNumber variable. It is one input of m_serialNumberBinding.
	 */
	private final StringProperty m_deviceSerialNumberProperty = new SimpleStringProperty(null);

	private final SimpleObjectProperty<CommunicationSettings> m_softSensorCommunicationSettingsProperty = new SimpleObjectProperty<>(null);

	// TODO check if DeviceStatus is really needed here
	private final ReadOnlyObjectWrapper<DownloadMode> m_downloadModeProperty = new ReadOnlyObjectWrapper<>(null);

	/**
	 * Set from the core device, from a Cola2 scan result or from MyDeviceStatusListener. It is
	 * null after construction and after terminate().
	 */
	private final ReadOnlyEnumWrapper<DeviceStatus> m_deviceStatusProperty = EnumBindings.createReadOnlyEnumWrapper(DeviceStatus.class);

	/**
	 * initialize sets it to OFFLINE for non-system devices. ETCommStateListener then copies every
	 * communicator state change into it.
	 */
	private final ReadOnlyEnumWrapper<CommState> m_commStateProperty = EnumBindings.createReadOnlyEnumWrapper(CommState.class);

	private final ReadOnlyBooleanWrapper m_exclusiveAccessProperty = new ReadOnlyBooleanWrapper(false);

	/**
	 * Starts as true. The SopasAir factory paths set it to true again explicitly, and
	 * MyDADeviceListener updates it from the core device.
	 */
	private final ReadOnlyBooleanWrapper m_synchronProperty = new ReadOnlyBooleanWrapper(true);

	/**
	 * Set from initChangePasswordSupport. It is true only when secure user level V2 is on or the
	 * model has a CHANGE_PASSWORD feature.
	 */
	private final ReadOnlyBooleanWrapper m_changePasswordSupportVisibleProperty = new ReadOnlyBooleanWrapper(false);

	/**
	 * Starts as true (disabled) and stays that way until initChangePasswordSupport binds it.
	 */
	private final ReadOnlyBooleanWrapper m_changePasswordSupportDisableProperty = new ReadOnlyBooleanWrapper(true);

	/**
	 * initSavePermanentSupport always sets this to true once a description has been loaded.
	 */
	private final ReadOnlyBooleanWrapper m_savePermanentSupportVisibleProperty = new ReadOnlyBooleanWrapper(false);

	/**
	 * Starts as true (disabled). initSavePermanentSupport binds it only when a model context with
	 * a model exists.
	 */
	private final ReadOnlyBooleanWrapper m_savePermanentSupportDisableProperty = new ReadOnlyBooleanWrapper(true);

	/**
	 * Recomputed on each communicator state change by initSecureUserlevelV2Support. It gates the
	 * four method-support flags below and the change-password logic.
	 */
	private final ReadOnlyBooleanWrapper m_secureUserlevelV2SupportedProperty = new ReadOnlyBooleanWrapper(false);

	/**
	 * This flag and the three after it are true only when secure user level V2 is supported and
	 * the description declares the matching method. They are re-evaluated after a load and
	 * whenever the V2 flag flips.
	 */
	private final ReadOnlyBooleanWrapper m_getUserLevelInformationSupportedProperty = new ReadOnlyBooleanWrapper(false);

	private final ReadOnlyBooleanWrapper m_enableUserLevelSupportedProperty = new ReadOnlyBooleanWrapper(false);

	private final ReadOnlyBooleanWrapper m_getUserLevelPasswordStateSupportedProperty = new ReadOnlyBooleanWrapper(false);

	private final ReadOnlyBooleanWrapper m_switchChangeDefaultPasswordDialogStateSupportedProperty = new ReadOnlyBooleanWrapper(false);

	/**
	 * Bound to m_connectionIdBinding in the constructor and unbound in terminate(device).
	 */
	private final ReadOnlyStringWrapper m_connectionIdProperty = new ReadOnlyStringWrapper(null);

	/**
	 * Stored here and passed to the core device. It is read again by initializeCommunicator when
	 * the mapping is set.
	 */
	private final ReadOnlyIntegerWrapper m_additionalTimeoutProperty = new ReadOnlyIntegerWrapper(0);

	private final BooleanProperty m_deviceWindowOpenProperty = new SimpleBooleanProperty(false);

	private final ObjectProperty<SoftSensor> m_softSensor = new SimpleObjectProperty<>(null);

	private final DoubleProperty m_freePositionX = new SimpleDoubleProperty();

	private final DoubleProperty m_freePositionY = new SimpleDoubleProperty();

	private final DoubleProperty m_gridPositionX = new SimpleDoubleProperty();

	private final DoubleProperty m_gridPositionY = new SimpleDoubleProperty();

	/**
	 * List property backed by an observable list, so callers may change the users in place.
	 */
	private final ListProperty<ETUser> m_usersProperty = new SimpleListProperty<>(FXCollections
		.observableArrayList());

	/**
	 * Contents are replaced by setConflictingParameters while the list instance stays the same.
	 */
	private final ListProperty<ISpcReadingConflict> m_conflictingParameters = new SimpleListProperty<>(FXCollections
		.observableArrayList());

	// device state listeners
	private final DADeviceListener m_deviceListener = new MyDADeviceListener();

	/**
	 * This listener and the two around it are added to the core device in initialize and removed
	 * in terminate(device).
	 */
	private final IDeviceStateListener m_stateListener = new MyDeviceStateListener();

	private final IDeviceStatusListener m_statusListener = new MyDeviceStatusListener();

	/**
	 * Added to the communicator when initializeCommunicator maps it, and removed again in
	 * terminateCommunicator.
	 */
	private final ISCLCommunicatorListener m_communicatorListener = new ETCommStateListener();

	/**
	 * Created in the constructor after all bindings exist, with this device passed in.
	 */
	private final AggregatedDeviceStates m_aggregatedDeviceStates;

	// visualization
	private IDeviceUI m_visualisation;

	/**
	 * A new instance is made on every loadDeviceDescription. Its isLegacyDevice answer decides
	 * whether a matcher bean is looked up.
	 */
	private DefaultLegacyDescriptionProvider m_legacyDescriptionProvider;

	// model context
	private DeviceModelBindings m_deviceModelBindings;

	/**
	 * This binding and the two after it are kept in fields so terminate(device) can unbind them
	 * and drop the references.
	 */
	private StringBinding m_labelBinding;

	private StringBinding m_connectionIdBinding;

	private StringBinding m_serialNumberBinding;

	private Source m_source = Source.CATALOG;

	/**
	 * Remains null for legacy or bootstrap devices and when the "Matcher" bean is missing.
	 * matchesSclDevice then answers true.
	 */
	private DADeviceMatcher m_matcher;

	/**
	 * Created only for drivers other than IDEFIX and SYSTEM. terminate() ends it and sets it back
	 * to null.
	 */
	private HookFunctions m_hookFunctions;

	/**
	 * Registered with the global TaskDisplayRegistry in the constructor and unregistered in both
	 * terminate methods.
	 */
	private ITaskDisplay m_busyListener;

	private DeviceWindowStageInfo m_stageInfo = new DeviceWindowStageInfo();

	private DataAttachment m_attachment = null;

	/**
	 * For IDEFIX and SYSTEM drivers this is an ETDeviceModelContext or the context created by
	 * createModelContext. For other drivers it is a SuddDeviceModelContext.
	 */
	private ModelContextBase m_modelContext;

	/**
	 * Wraps the handler given to the constructor. setDeviceWindowMessageHandler adds or clears a
	 * per-window handler on it.
	 */
	private final AutomaticMessageHandler m_messageBoxHandler;

	private SupportedCommunicationInterfacesProvider m_supportedCommunicationInterfacesProvider = new SupportedCommunicationInterfacesProvider();

	/**
	 * Only used in loadDeviceDescription, where it is passed to an ETSystemModelContext.
	 */
	private ETDeviceInfo m_deviceInfo;

	/**
	 * Static factory method to create an ETDevice object without any SDD.
	 *
	 * @param scanResult that contains all known information.
	 * @param messageBoxHandler handler for message boxes of the device.
	 * @return Return created ET Device object.
	 */
	public static final IETDevice createWithoutSDD(final IScannedDevice scanResult,
		final IMessageListener messageListener, IMessageBoxHandler messageBoxHandler) {
		// An HTTP scan result yields a SopasAirDevice, and any other result yields a plain
		// ETDevice. Both get a random UID through the one-argument constructor.
		final ETDevice l_device = scanResult.getScanResult().isHttpResult() ? new SopasAirDevice(messageBoxHandler) : new ETDevice(messageBoxHandler);
		// The state machine must be started before any transition is triggered. setScanResult then
		// fires the ident and device-status listeners registered in the constructor.
		l_device.getStateMachine().start();
		l_device.setScanResult(scanResult);

		IScanResult<? extends Settings, ? extends ScanSettings> l_scanResult = scanResult.getScanResult();
		// No core device exists yet, so isAuthenticatorAvailable is false and no login procedure
		// changes. setAdditionalTimeout also skips the core device.
		l_device.setCommunicationSettings(scanResult.getSettings(), scanResult.getHubAddress());
		l_device.setFirmware(l_scanResult.getFirmwareVersion());
		l_device.setLocationName(scanResult.getLocationName());
		// Feeds the serial number binding. For this still-unavailable device the binding returns
		// the scan result's serial number anyway.
		FXUtil.runLaterAndWait(() -> l_device.m_deviceSerialNumberProperty.setValue(scanResult.getSerialNumber()));
		// Replaces the ident that the scan-result listener set just before with one built from the
		// scanned device ident's name and version.
		l_device.setIdent(new Ident(//
			l_scanResult.getDeviceIdent().getName(),//
			l_scanResult.getDeviceIdent().getVersion()));
		l_device.getStateMachine().triggerTransition(ModelState.NEW_CREATED);
		return l_device;
	}

	/**
	 * Static factory method to create an ETDevice object without any SDD.
	 *
	 * @param deviceInfo that contains all known information.
	 * @param messageBoxHandler handler for message boxes of the device.
	 * @return Return created ET Device object.
	 */
	public static IETDevice createWithoutSDD(final ETDeviceInfo deviceInfo,
		final IMessageListener messageListener, IMessageBoxHandler messageBoxHandler) {
		// The SDD ident decides the class, while the stored UID is kept so the recreated device
		// keeps its identity.
		final ETDevice l_device = SopasAirDevice.isSopasAirIdent(
			new Ident(deviceInfo.getSDDIdent().getName(), deviceInfo.getSDDIdent().getVersion())) //
			? new SopasAirDevice(deviceInfo.getUID(), messageBoxHandler)
			: new ETDevice(deviceInfo.getUID(), messageBoxHandler);
		
		l_device.getStateMachine().start();
		// The ident comes from the device name and version, not from the SDD ident tested above.
		// No settings or scan result are set on this path.
		l_device.setIdent(new Ident(deviceInfo.getDeviceName(), deviceInfo.getDeviceVersion()));
		l_device.getStateMachine().triggerTransition(ModelState.EXISTING_CREATED);
		return l_device;
	}

	/**
	 * Static factory method to create an ETDevice object without any SDD.
	 *
	 * @param scanResult that contains all known information.
	 * @param messageBoxHandler handler for message boxes of the device.
	 * @return Return created ET Device object.
	 */
	public static final IETDevice createUnreachableDevice(final IScannedDevice scanResult,
		final IMessageListener messageListener, IMessageBoxHandler messageBoxHandler) {
		// Always creates a plain ETDevice and sets no communication settings, unlike the
		// scan-based createWithoutSDD.
		final ETDevice l_device = new ETDevice(messageBoxHandler);
		l_device.getStateMachine().start();
		l_device.setScanResult(scanResult);
		l_device.setFirmware(scanResult.getScanResult().getFirmwareVersion());
		l_device.setLocationName(scanResult.getLocationName());
		FXUtil.runLaterAndWait(() -> l_device.m_deviceSerialNumberProperty.setValue(scanResult.getSerialNumber()));
		l_device.setIdent(new Ident(//
			scanResult.getScanResult().getDeviceIdent().getName(),//
			scanResult.getScanResult().getDeviceIdent().getVersion()));
		l_device.getStateMachine().triggerTransition(ModelState.NEW_CREATED);
		return l_device;
	}

	/**
	 * Static factory method to create an ET Device object for an unreachable Air device.
	 *
	 * @param scanResult that contains all known information.
	 * @param messageBoxHandler handler for message boxes of the device.
	 * @return Return created ET Device object.
	 */
	public static final IETDevice createUnreachableAirDevice(final IScannedDevice scanResult,
		final IMessageListener messageListener, IMessageBoxHandler messageBoxHandler) {
		// The Air variant sets no firmware and no serial number, only the scan result, location
		// name and ident.
		final SopasAirDevice l_device = new SopasAirDevice(messageBoxHandler);
		l_device.getStateMachine().start();
		l_device.setScanResult(scanResult);
		l_device.setLocationName(scanResult.getLocationName());
		l_device.setIdent(new Ident(//
			scanResult.getScanResult().getDeviceIdent().getName(),//
			scanResult.getScanResult().getDeviceIdent().getVersion()));
		l_device.getStateMachine().triggerTransition(ModelState.NEW_CREATED);
		return l_device;
	}

	/**
	 * Static factory method to create a device with a coredevice, useful for unittests.
	 *
	 * @param coreDevice which should be used in this device.
	 * @param modelContext which should be used for this device.
	 * @param messageBoxHandler handler for message boxes of the device.
	 * @return Return created ET Device object.
	 * @throws DeviceModelBindingException Thrown if something really unexpected occurs.
	 */
	static final IETDevice createForTesting(final ICoreDevice coreDevice, final ModelContextBase modelContext, IMessageBoxHandler messageBoxHandler)
		throws DeviceModelBindingException {
		// Skips loadDeviceDescription. The core device and model context are set directly, so no
		// description or UI is created.
		final ETDevice l_device = new ETDevice(null);
		l_device.getStateMachine().start();
		l_device.setCoreDevice(coreDevice);
		l_device.setIdent(coreDevice.getIdent());
		l_device.getStateMachine().triggerTransition(ModelState.NEW_CREATED);
		// Assigned after the transitions, so nothing that runs during them can read this context.
		l_device.m_modelContext = modelContext;
		return l_device;
	}

	// TODO introduce a factory class / interface that can decide which device to create based on the Ident

	/**
	 * Factory method for creating an offline device from a given ident. For this device all values are default values (Values of
	 * the SDD).
	 *
	 * @param ident Ident of the device to be created.
	 * @param messageListener listener for messages while creating the device, may be null.
	 * @param messageBoxHandler handler for message boxes of the device.
	 * @return Created Device
	 * @throws ETDeviceException When an error occured
	 */
	public static final IETDevice createOfflineDevice(final Ident ident, final IMessageListener messageListener,
		final IMessageBoxHandler messageBoxHandler) throws ETDeviceException {
		// Delegates with a freshly generated random UID.
		return createOfflineDevice(ident, messageListener, messageBoxHandler, UIDGenerator.randomUID());
	}

	/**
	 * Factory method for creating an offline device from a given ident. For this device all values are default values (Values of
	 * the SDD).
	 *
	 * @param ident Ident of the device to be created.
	 * @param messageListener listener for messages while creating the device, may be null.
	 * @param messageBoxHandler handler for message boxes of the device.
	 * @param uid The UID
	 * @return Created Device
	 * @throws ETDeviceException When an error occured
	 */
	public static final IETDevice createOfflineDevice(final Ident ident, final IMessageListener messageListener,
		final IMessageBoxHandler messageBoxHandler, final Long uid) throws ETDeviceException {
		try {
			// For SopasAir idents the EXISTING_CREATED transition happens before the description
			// is loaded. The Air operation factory and ident are set afterwards.
			if (SopasAirDevice.isSopasAirIdent(ident)) {
				final SopasAirDevice l_device = new SopasAirDevice(uid, messageBoxHandler);
				l_device.getStateMachine().start();
				l_device.getStateMachine().triggerTransition(ModelState.EXISTING_CREATED);
				l_device.loadDeviceDescription(ident, messageListener);
				l_device.setSynchron(true); // sopas air devices need to be synchronized
				l_device.setOperationFactory(new AirContainerOperationFactory(l_device));
				l_device.setIdent(ident);
				return l_device;
			} else {
				// For all other idents the task factory is installed before the description is
				// loaded.
				final ETDevice l_etDevice = new ETDevice(uid, messageBoxHandler);
				l_etDevice.getStateMachine().start();
				l_etDevice.getStateMachine().triggerTransition(ModelState.EXISTING_CREATED);
				l_etDevice.setTaskFactory(new DeviceTaskFactory(l_etDevice));
				l_etDevice.loadDeviceDescription(ident, messageListener);
				return l_etDevice;
			}
		} catch (final DeviceModelBindingException e) {
			// Binding failures during loading are reported to callers as ETDeviceException.
			throw new ETDeviceException(e);
		}
	}

	/**
	 * Factory method for creating an SopasAir devices container offline device from a given ident. For this device all values are
	 * default values (Values of the SDD).
	 *
	 * @param ident Ident of the device to be created.
	 * @param messageListener listener for messages while creating the device, may be null.
	 * @param messageBoxHandler handler for message boxes of the device.
	 * @param scanResult scan result providing the communication settings.
	 * @return Created Device
	 * @throws ETDeviceException When an error occurred
	 */
	public static final IETDevice createAirContainerDevice(final Ident ident, final IMessageListener messageListener,
		final IMessageBoxHandler messageBoxHandler, final IScannedDevice scanResult) throws ETDeviceException {
		try {
			// Unlike createOfflineDevice, this path marks the device NEW_CREATED and applies the
			// scan result's settings only after the description is loaded.
			final SopasAirDevice l_device = new SopasAirDevice(messageBoxHandler);
			l_device.getStateMachine().start();
			l_device.getStateMachine().triggerTransition(ModelState.NEW_CREATED);
			l_device.loadDeviceDescription(ident, messageListener);
			l_device.setScanResult(scanResult);
			l_device.setCommunicationSettings(scanResult.getSettings(), scanResult.getHubAddress());
			l_device.setSynchron(true); // sopas air devices need to be synchronized
			l_device.setOperationFactory(new AirContainerOperationFactory(l_device));
			return l_device;
		} catch (final DeviceModelBindingException e) {
			throw new ETDeviceException(e);
		}
	}

	@Override
	public void updateDevice(final Ident ident) throws Exception {
		// Reloads the description for the new ident. This rebuilds the core device, UI, model
		// context and support flags.
		loadDeviceDescription(ident, null);
		InputStream l_in = getAttachment();
		if (l_in != null) {
			// Re-imports the saved device data, if an attachment exists, into the newly created
			// core device description.
			Importer l_importer = new Importer(getCoreDevice().getDescription());
			l_importer.importData(l_in, getCoreDevice().getFileReadingWrapper(), null, null);
		}
		// Remaps the communicator with the settings already held. initializeCommunicator only acts
		// when the state is CONFIGURED.
		if (getSettings() != null) {
			initializeCommunicator(getSettings());
		}
	}

	/**
	 * Loads the given device description and binds the views.
	 *
	 * @param ident Ident to be loaded.
	 * @param messageListener listener for messages while creating the device, may be null.
	 * @throws ETDeviceException if the device cannot be created from the description.
	 */
	protected void loadDeviceDescription(final Ident ident, final IMessageListener messageListener) throws ETDeviceException,
		DeviceModelBindingException {

		// The driver ident is recorded before the core device is created from it.
		setDriverIdent(ident);

		m_legacyDescriptionProvider = new DefaultLegacyDescriptionProvider();

		// Does the actual invocation. The anonymous wrapper below adds the steps around it.
		final IMethodCaller l_internalMethodCaller = new MethodCaller();

		// Order per call: for an online reset method other than progReset, run savePermanent
		// first. Then notify the model with startInvokeMethod, run the reset preparation, invoke,
		// and run the reset tidy-up and state transitions. The finally block always sends
		// endInvokeMethod and, for reset methods, queues go-offline tasks for sub devices.
		final IMethodCaller l_methodCaller = new IMethodCaller() {

			@Override
			public IDANode invoke(final ICoreMethod method, final IDANode args) throws DAException {
				// Holds a DAException caught from the try block so the finally block can report
				// ERROR instead of SUCCESS.
				DAException l_exception = null;
				try {
					boolean l_isResetMethod = method.getType().getMethodType() == IMethodInType.MethodType.DEVICE_RESET;
					// The save is only needed while ONLINE, because a reset would otherwise drop
					// unsaved changes on the device.
					if (getStateMachine().getCurrentState() == ModelState.ONLINE && l_isResetMethod) {
						// progReset is exempt from the preceding savePermanent.
						if (!method.getName().equals("progReset")) { //$NON-NLS-1$
							LOG.fine(new StringBuilder().append("The method ").append(method.getName()).append(" is a reset method, will need to start 'savePermanent' first.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
							try {
								// The save task is executed directly rather than enqueued, so it
								// finishes before the reset method is sent.
								getTaskFactory()//
									.createSavePermanentTask(false, m_messageBoxHandler)//
									.execute(null);
							} catch (Exception e) {
								LOG.warning("Failed to savepermanent."); //$NON-NLS-1$
								// A failed save aborts the call before the method is invoked. The
								// finally block still runs.
								throw new DAException(e);
							}
						}
					}

					// Call StartInvokeMethod before invoking method
					if (m_modelContext.getModel() != null) {
						try {
							// The model callback runs through the device model executor and the
							// call waits for it. Its failures are only logged, so the device
							// method is still invoked.
							getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {
								@Override
								public Void call() throws Exception {
									m_modelContext.getModel().startInvokeMethod(method.getName());
									return null;
								}
							});
						} catch (InterruptedException | ExecutionException e) {
							// This exception is thrown if something bad happend in DFX space
							// => so just log it
							LOG.log(Level.SEVERE, "Failed to execute DFXModel.startInvokeMethod() callback.", e); //$NON-NLS-1$
						}
					}

					if (l_isResetMethod) {
						// before call of DeviceReset method
						LOG.finest(new StringBuilder().append("The method '").append(method.getName()).append("' is a method of type deviceReset, prepare now for deviceReset...").toString()); //$NON-NLS-1$ //$NON-NLS-2$
						// The core device prepares for the reset before the method is sent.
						getCoreDevice().beforeDeviceResetMethod();
						LOG.finest("... finished preparation for deviceReset method."); //$NON-NLS-1$
					}

					// call method
					LOG.finest("Calling DeviceReset-method now..."); //$NON-NLS-1$
					// The internal caller performs the real device call, with the same method and
					// arguments.
					IDANode l_result2 = l_internalMethodCaller.invoke(method, args);
					LOG.finest("... finished DeviceReset-method."); //$NON-NLS-1$

					if (l_isResetMethod) {
						// after call of DeviceReset method
						LOG.finest("Tidyup ET after deviceReset..."); //$NON-NLS-1$
						getCoreDevice().afterDeviceResetMethod();
						LOG.finest("... finished tidyup up ET after deviceReset."); //$NON-NLS-1$
						// After a reset the device leaves ONLINE via GOING_OFFLINE and ends in
						// COMMUNICATION_SET, keeping its mapping but no longer online.
						getStateMachine().triggerTransition(ModelState.GOING_OFFLINE);
						getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
					}
					return l_result2;
				} catch (DAException ex) {
					l_exception = ex;
					throw ex;
				} finally {
					// Call endInvokeMethod after invoking method
					if (m_modelContext.getModel() != null) {
						try {
							// handle success/error
							// NOTE: A custom exception should be used in DFXImplementation instead of unknown
							// exceptions
							final DFXTaskResult l_result1 = l_exception == null//
								? DFXTaskResult.SUCCESS
								: DFXTaskResult.ERROR;
							// Mirrors startInvokeMethod and runs even when the call or the save
							// failed.
							getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {
								@Override
								public Void call() throws Exception {
									m_modelContext.getModel().endInvokeMethod(l_result1, method.getName());
									return null;
								}
							});
						} catch (InterruptedException | ExecutionException e) {
							// This exception is thrown if something bad happend in DFX space
							// => so just log it
							LOG.log(Level.SEVERE, "Failed to execute DFXModel.endInvokeMethod() callback.", e); //$NON-NLS-1$
						}
					}

					// Go offline if DeviceReset method was called
					boolean l_isResetMethod = method.getType().getMethodType() == IMethodInType.MethodType.DEVICE_RESET;
					if (l_isResetMethod) {
						// Only sub devices that are available and whose core device is online get
						// a go-offline task. The tasks are enqueued on the global task manager
						// rather than run here.
						final List<IETDevice> l_subDevices = AppContext.getBean("Project", Project.class).getSubDevices(ETDevice.this, false);
						for (final IETDevice l_subDevice : l_subDevices) {
							if (l_subDevice.isAvailable() && l_subDevice.getCoreDevice().isOnline()) {
								LOG.fine(new StringBuilder().append("The method ").append(method.getName()).append(" is a reset method, will go offline.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
								final IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager",//$NON-NLS-1$
									IGlobalTaskManager.class);
								l_taskManager.enqueue(l_subDevice.getTaskFactory().createGoOfflineTask(m_messageBoxHandler, false, false));
							}
						}
					}
				}
			}

			@Override
			public void setCoreDevice(final ICoreDevice device) {
				// Forwards the core device so the internal caller targets the same device as this
				// wrapper.
				l_internalMethodCaller.setCoreDevice(device);
			}

		};

		// Create device from legacy description
		final DeviceFactory l_factory = new DeviceFactory(m_legacyDescriptionProvider);
		// The listener is optional. The finally block below removes it again even when creation
		// fails.
		Optional.ofNullable(messageListener).ifPresent(l_factory::addListener);
		ICoreDevice l_device;
		try {
			// The wrapper caller is handed to the new device, so every method call on it takes the
			// path above.
			l_device = l_factory.createDevice(ident, getUID(), l_methodCaller);
			// Set device ident of ET wrapper device for Boot RM or Idefix
			setIdent(ident);
		} catch (IOException | ZAException e) {
			// IO and resource failures while building the device become ETDeviceException.
			throw new ETDeviceException("Error while creating the device from the description", e);
		} finally {
			l_factory.removeListener(messageListener);
		}

		// create visualization
		m_visualisation = ETDeviceUtils.createDeviceUI(l_device, m_legacyDescriptionProvider);
		// The core device is set only after its UI exists. The UI is created from the same
		// description provider.
		setCoreDevice(l_device);

		// Legacy and bootstrap devices never get a matcher. A missing bean is logged at FINE and
		// loading continues.
		if (!m_legacyDescriptionProvider.isLegacyDevice() && !BootStrapUtils.isBootstrapDevice(ident)) {
			try {
				IZABean l_bean = getResources().getBean("Matcher"); //$NON-NLS-1$
				if (l_bean != null && l_bean.getBeanInstance() instanceof DADeviceMatcher) {
					m_matcher = (DADeviceMatcher) l_bean.getBeanInstance();
				}
			} catch (MissingResourceException | ZAException e) {
				LOG.log(Level.FINE, "The DADeviceMatcher bean is not available. Continue."); //$NON-NLS-1$
				LOG.log(Level.FINEST, "The DADeviceMatcher bean is not available.", e); //$NON-NLS-1$
			}
		}

		// create model context
		if (l_device.getDriverType() == DriverType.IDEFIX || l_device.getDriverType() == DriverType.SYSTEM) {
			try {
				// The model class is loaded through the SDD's class loader.
				m_modelContext = createModelContext(m_visualisation, l_device.getSddAccess().getClassLoader());

				// System model contexts get the device info passed in
				if (m_modelContext instanceof ETSystemModelContext) {
					((ETSystemModelContext) m_modelContext).setDeviceInfo(m_deviceInfo);
				}

				// Copies the model's highest offline user level into the new core device's
				// authenticator.
				patchHighestOfflineUserlevel(l_device);
			} catch (final Exception e) {
				LOG.log(Level.SEVERE, new StringBuilder().append("Faild to loadDescription for device: ").append(e.toString()).toString()); //$NON-NLS-1$
				LOG.log(Level.FINER, "Faild to loadDescription for device.", e); //$NON-NLS-1$
				// Any failure while building the model context becomes an unchecked
				// RuntimeException, not an ETDeviceException.
				throw new RuntimeException(e);
			}
		} else {
			// Other drivers get hook functions and a SuddDeviceModelContext.
			m_hookFunctions = new HookFunctions(this);
			m_hookFunctions.initialize();
			m_modelContext = new SuddDeviceModelContext(this, getStateMachine(),
				AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class),// //$NON-NLS-1$
				AppContext.getBean("UnitSystemSwitch", UnitSystemSwitch.class)); //$NON-NLS-1$
		}

		// Order matters. The device is marked available, then moves through RUNNING to CONFIGURED.
		// The support checks below read the model context and state, and initializeCommunicator
		// only works in CONFIGURED.
		setAvailable(true);
		getStateMachine().triggerTransition(ModelState.RUNNING);
		getStateMachine().triggerTransition(ModelState.CONFIGURED);

		// Init ChangePasswordSupport (after device is CONFIGURED)
		initChangePasswordSupport();

		// Init SavePermanentSupport support (after device is CONFIGURED)
		initSavePermanentSupport();

		// These use the secure user level V2 flag as it stands now. It is only recomputed on a
		// later communicator state change.
		initGetUserLevelInformationSupported();
		initEnableUserLevelSupported();
		initGetUserLevelPasswordStateSupported();
		initSwitchChangeDefaultPasswordDialogStateSupported();
	}

	/**
	 * Converts the model's highest offline user level with DFXUserLevel.toDA and passes it to the
	 * authenticator. It does nothing when there is no model, no user level information or no
	 * level.
	 */
	private void patchHighestOfflineUserlevel(ICoreDevice device) {
		if (m_modelContext != null && m_modelContext.getModel() != null) {
			DFXUserLevelInformation l_dfxUserlevelInformation = m_modelContext.getModel().getUserlevelInformation();
			if (l_dfxUserlevelInformation != null) {
				Optional.ofNullable(l_dfxUserlevelInformation.getHighestOfflineUserLevel()).ifPresent(
					level -> device.getAuthenticator().setHighestOfflineLevel(DFXUserLevel.toDA(level)));
			}
		}
	}

	private void initGetUserLevelInformationSupported() {
		// For example, when V2 support is off the result is false even if the description declares
		// GetUserLevelInformation.
		setGetUserLevelInformationSupport(isSecureUserlevelV2Supported() && isMethodSupported("GetUserLevelInformation")); //$NON-NLS-1$
	}

	private void initEnableUserLevelSupported() {
		setEnableUserLevelSupport(isSecureUserlevelV2Supported() && isMethodSupported("EnableUserLevel")); //$NON-NLS-1$
	}

	private void initGetUserLevelPasswordStateSupported() {
		setGetUserLevelPasswordStateSupport(isSecureUserlevelV2Supported() && isMethodSupported("GetUserLevelPasswordState")); //$NON-NLS-1$
	}

	private void initSwitchChangeDefaultPasswordDialogStateSupported() {
		setSwitchChangeDefaultPasswordDialogStateSupport(isSecureUserlevelV2Supported()
			&& isMethodSupported("SwitchChangeDefaultPasswordDialogState"));//$NON-NLS-1$
	}

	/**
	 * A method counts as supported when the core device returns a non-null method for that name.
	 */
	private boolean isMethodSupported(final String methodName) {
		return getCoreDevice().getMethod(methodName) != null;
	}

	/**
	 * Factory method for creating the {@link ModelContextBase}.
	 *
	 * @param deviceUI {@link IDeviceUI}
	 * @param classLoader {@link ClassLoader}
	 * @return new {@link ModelContextBase}
	 * @throws ETDeviceException {@link ETDeviceException}
	 */
	protected ModelContextBase createModelContext(final IDeviceUI deviceUI, final ClassLoader classLoader) throws ETDeviceException {
		// A null or empty class name gives a DefaultDFXModel. Otherwise the class is loaded and
		// instantiated reflectively, which needs an accessible no-argument constructor.
		final String l_deviceModelBaseClassName = deviceUI.getDeviceModelBaseClassName();
		DFXModel l_model;
		if (l_deviceModelBaseClassName == null || l_deviceModelBaseClassName.isEmpty()) {
			LOG.info("This device has no model base class. Use an empty default instead!"); //$NON-NLS-1$
			l_model = new DefaultDFXModel();
		} else {
			try {
				final Class<?> l_modelClazz = classLoader.loadClass(l_deviceModelBaseClassName);
				l_model = (DFXModel) l_modelClazz.newInstance();
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				// Reflection failures become ETDeviceException. loadDeviceDescription turns that
				// into a RuntimeException.
				throw new ETDeviceException(e);
			}
		}
		// The model is wrapped with the global task manager and unit system switch beans.
		return new ETDeviceModelContext(this, getStateMachine(), l_model,
			AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class), //$NON-NLS-1$
			AppContext.getBean("UnitSystemSwitch", UnitSystemSwitch.class)); //$NON-NLS-1$
	}

	/**
	 * Constructor.
	 *
	 * @param messageBoxHandler handler for message boxes of the device.
	 */
	protected ETDevice(IMessageBoxHandler messageBoxHandler) {
		// Uses a newly generated random UID.
		this(UIDGenerator.randomUID(), messageBoxHandler);
	}

	/**
	 * Constructor.
	 *
	 * @param uid UID of the ETDevice.
	 * @param messageBoxHandler handler for message boxes of the device.
	 */
	protected ETDevice(final long uid, IMessageBoxHandler messageBoxHandler) {
		this(uid, messageBoxHandler, null);
	}
	
	/**
	 * Constructor.
	 *
	 * @param uid UID of the ETDevice.
	 * @param messageBoxHandler handler for message boxes of the device.
	 * @param deviceInfo device info passed to a system model context, may be null.
	 */
	protected ETDevice(final long uid, IMessageBoxHandler messageBoxHandler, ETDeviceInfo deviceInfo) {
		// super receives the UID first. The handler wrapper, flags, noSdd binding and the
		// listeners and bindings built on base properties follow, then the aggregated states.
		super(uid);
		m_deviceInfo = deviceInfo;
		// Wraps the given handler, even a null one, so the device always has a handler object to
		// return.
		m_messageBoxHandler = new AutomaticMessageHandler(this, messageBoxHandler);
		setAvailable(false);
		setUID(uid);
		setDeviceStatus(null);
		// From here on, noSdd follows the core device property.
		m_noSddProperty.bind(coreDeviceProperty().isNull());
		initIdentListener();
		initLabelBinding();
		initConnectionIdBinding();
		initSerialNumberBinding();
		initDeviceStatusListener();
		m_aggregatedDeviceStates = new AggregatedDeviceStates(this);

		// Every instance registers its busy listener with the shared registry. terminate()
		// unregisters it.
		TaskDisplayRegistry l_registry = (TaskDisplayRegistry) AppContext.getBean("TaskDisplayRegistry"); //$NON-NLS-1$
		m_busyListener = new BusyListener();
		l_registry.register(m_busyListener);
	}
	
	@Override
	public AggregatedDeviceStates getAggregatedDeviceStates() {
		return m_aggregatedDeviceStates;
	}
	
	@Override
	public void terminate() {
		// DESTROYED is only triggered when a core device exists. ZOMBIE at the end is always
		// triggered.
		if (getCoreDevice() != null) {
			getStateMachine().triggerTransition(ModelState.DESTROYED);
		}
		TaskDisplayRegistry l_registry = (TaskDisplayRegistry) AppContext.getBean("TaskDisplayRegistry"); //$NON-NLS-1$
		l_registry.unregister(m_busyListener);
		m_busyListener = null;
		
		if (m_hookFunctions != null) {
			m_hookFunctions.terminate();
			m_hookFunctions = null;
		}
		try {
			// Drops the core device. Binding failures here are only logged so that teardown
			// continues.
			setCoreDevice(null);
		} catch (final DeviceModelBindingException e) {
			LOG.severe(new StringBuilder().append("Error during unbinding of device listeners: ").append(e).toString()); //$NON-NLS-1$
		}
		// Clears the mirrored properties so a terminated device shows no stale values.
		setType(null);
		setVersion(null);
		setFirmware(null);
		setLocationName(null);
		setSettings(null);
		setDeviceStatus(null);
		setUserLevel(null);
		m_visualisation = null;
		getStateMachine().triggerTransition(ModelState.ZOMBIE);
	}

	@Override
	public boolean hasModelContext() {
		// True only when both the context and its model exist.
		if (m_modelContext != null && m_modelContext.getModel() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the model context.
	 *
	 * @return {@link ModelContextBase}
	 */
	@Override
	public ModelContextBase getModelContext() {
		return m_modelContext;
	}

	/**
	 * Sets the model context.
	 *
	 * @param modelContext {@link ModelContextBase}
	 */
	protected void setModelContext(final ModelContextBase modelContext) {
		m_modelContext = modelContext;
	}

	@Override
	protected void initialize(final ICoreDevice device) throws DeviceModelBindingException {

		// Load the SDD resources up front
		if (device.getDriverType() == DriverType.INTERPRETED_SUDD) {
			try {
				device.getSddAccess().getResources();
			} catch (final ZAException e1) {
				LOG.log(Level.SEVERE, new StringBuilder().append("Cannot load the resources for device: ").append(device.getIdent()).toString());
			}
		}

		// Binding errors reported later by DeviceModelBindings are only logged.
		m_deviceModelBindings = new DeviceModelBindings(device, new IDeviceModelBindingsErrorHandler() {

			@Override
			public void handleException(final Exception e) {
				LOG.log(Level.SEVERE, new StringBuilder().append("DeviceModelBindingsError occured: ").append(e).toString());
			}

		});

		// Perform JavaFX changes in JavaFX thread
		FXUtil.runLaterAndWait(() -> {
			try {
				// Type and version follow the Name and Version fields of the DeviceIdent variable.
				// A failed bind is logged and the remaining properties are left unbound.
				m_deviceModelBindings.bindReadOnly(getTypeWrapper(), "DeviceIdent", "Name"); //$NON-NLS-1$ //$NON-NLS-2$
				m_deviceModelBindings.bindReadOnly(getVersionWrapper(), "DeviceIdent", "Version"); //$NON-NLS-1$ //$NON-NLS-2$
				m_deviceModelBindings.bindReadOnly(m_firmwareProperty, "FirmwareVersion"); //$NON-NLS-1$
				m_deviceModelBindings.bindReadOnly(m_deviceSerialNumberProperty, "SerialNumber"); //$NON-NLS-1$
			} catch (final DeviceModelBindingException e) {
				LOG.log(Level.SEVERE, new StringBuilder().append("Cannot bind device properties: ")//$NON-NLS-1$
					.append(e.getMessage()).toString());
			}
		});

		// With a LocationName variable the location name, its writability and its maximum length
		// come from the description.
		if (ETDeviceUtils.hasLocationName(device)) {
			FXUtil.runLaterAndWait(() -> {
				try {
					m_deviceModelBindings.bindBidirectional(m_locationNameProperty, "LocationName"); //$NON-NLS-1$
					m_deviceModelBindings.bindIsWritable(m_locationNameWritableProperty, "LocationName"); //$NON-NLS-1$
					m_locationNameMaxLengthProperty.set(ETDeviceUtils.getLocationNameMaxValue(device));
				} catch (final DeviceModelBindingException e) {
					LOG.log(Level.SEVERE, new StringBuilder().append("Cannot bind device properties: ").append(e.getMessage()).toString());
				}
			});
		} else {
			// Without a LocationName variable the location is blank, writable and has maximum
			// length -1.
			FXUtil.runLaterAndWait(() -> m_locationNameProperty.setValue(DEFAULT_LOCATION_NAME));
			FXUtil.runLaterAndWait(() -> m_locationNameWritableProperty.setValue(true));
			FXUtil.runLaterAndWait(() -> m_locationNameMaxLengthProperty.setValue(-1));
		}

		// The device's own status wins. A Cola2 scan result is the fallback, and otherwise the
		// status stays as it was.
		if (device.getDeviceStatus() != null) {
			setDeviceStatus(device.getDeviceStatus());
		} else if (getScanResult() != null && getScanResult().getScanResult().isCola2ScanResult()) {
			setDeviceStatus(getScanResult().getScanResult().toCola2ScanResult().getDeviceInfo().toCola2DeviceInfo().getDeviceStatus());
		}
		// Initial values are copied before the listeners below are registered. From then on, the
		// listeners keep them up to date.
		setUserLevel(device.getUserLevel());
		setExclusiveAccess(device.hasExclusiveAccess());
		setDownloadMode(device.getDownloadMode());
		setSynchron(device.isSynchron());

		device.addDeviceStateListener(m_stateListener);
		device.addDeviceStatusListener(m_statusListener);
		device.addDeviceListener(m_deviceListener);

		// System devices keep their current comm state here.
		if (!isSystem()) { // TODO do we need this for system? if yes what must be done?
			FXUtil.runLaterAndWait(() -> m_commStateProperty.setValue(CommState.OFFLINE));
		}

		// Maps the communicator when settings were set before the core device existed. This has an
		// effect only in CONFIGURED.
		if (getSettings() != null) {
			initializeCommunicator(getSettings());
		}

		// TODO REFACTOR We need no other "Device" anymore. Every device
		// implementation has now its own
		// OperationFactory!
		switch (device.getDriverType()) {
			// INTERPRETED_SUDD falls through to GENERATED. Both use the legacy operation factory.
			case INTERPRETED_SUDD: // The binary description contains the
									// necessary parts of ui descriptions
									// already setup!
			case GENERATED:
				setOperationFactory(new LegacyDeviceOperationFactory(this, getStateMachine()));
				break;
			// IDEFIX drivers get the Idefix device operation factory.
			case IDEFIX:
				setOperationFactory(new IdefixDeviceOperationFactory(this, getStateMachine()));
				break;
			// The SYSTEM case calls toSystem(), which throws UnsupportedOperationException in this
			// class.
			case SYSTEM:
				setOperationFactory(new IdefixSystemOperationFactory(toSystem(), getStateMachine()));
				break;
			// Any other driver type fails with IllegalArgumentException.
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public ReadOnlyIntegerProperty locationNameMaxLengthProperty() {
		return m_locationNameMaxLengthProperty;
	}

	@Override
	public int getLocationNameMaxLength() {
		// Returns -1 when the description has no LocationName variable.
		return m_locationNameMaxLengthProperty.get();
	}

	private void initIdentListener() {
		// A non-null scan result sets the ident from its type, version and system flag. A null
		// scan result leaves the previous ident in place.
		scanResultProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				setIdent(new Ident(newValue.getType(), newValue.getVersion(), null, newValue.isSystem(), false, false));
			}
		});
	}

	private void initDeviceStatusListener() {
		// Only Cola2 scan results carry a device status. Other results and null leave the status
		// unchanged.
		scanResultProperty().addListener(new ChangeListener<IScannedDevice>() {

			@Override
			public void changed(//
				final ObservableValue<? extends IScannedDevice> observable,//
				final IScannedDevice oldValue, //
				final IScannedDevice newValue) {
				if (newValue != null) {
					if (newValue.getScanResult().isCola2ScanResult()) {
						ETDevice.this.setDeviceStatus(newValue//
							.getScanResult()//
							.toCola2ScanResult()//
							.getDeviceInfo()//
							.toCola2DeviceInfo()//
							.getDeviceStatus());
					}
				}
			}
		});
	}

	private void initLabelBinding() {
		// The label is the device type, or "type (location)" when the location is not blank. For
		// example, type "Foo" with location " Hall 1 " gives "Foo (Hall 1)".
		m_labelBinding = Bindings.createStringBinding(new Callable<String>() {

			@Override
			public String call() throws Exception {
				if ((getLocationName() == null) || (getLocationName().trim().equals(""))) { //$NON-NLS-1$
					return getDeviceType().trim();
				} else {
					return new StringBuilder().append(getDeviceType().trim()).append(" (").append(getLocationName().trim()).append(')').toString(); //$NON-NLS-1$
				}
			}

			// Prefers the ident name, then the trimmed type, then DEFAULT_DEVICE_TYPE.
			private String getDeviceType() {
				if (identProperty().get() != null) {
					return identProperty().get().getName();
				} else if (getType() == null) {
					return DEFAULT_DEVICE_TYPE;
				} else {
					return getType().trim();
				}
			}

		}, m_locationNameProperty, typeProperty(), identProperty());
		// The label recomputes when the location, type or ident changes.
		labelWrapper().bind(m_labelBinding);
	}

	private void initConnectionIdBinding() {
		// Uses the settings' connection id when settings exist, else the scan result's. A
		// serialized hub address is appended when present, else " Cola2RemoteDevice" when a remote
		// path exists. With neither settings nor scan result the id is empty.
		m_connectionIdBinding = Bindings.createStringBinding(new Callable<String>() {

			@Override
			public String call() throws Exception {
				String l_ret = ""; //$NON-NLS-1$
				if (getSettings() != null) {
					l_ret = SettingsLocalizer.getConnectionId(getSettings());
					// Hub address and remote path are not dependencies of this binding. Their new
					// values are picked up because setCommunicationSettings sets them before the
					// settings.
					if (!getHubAddress().isEmpty()) {
						l_ret = l_ret + " " + HubAddress.create(getHubAddress()).serialize(); //$NON-NLS-1$
					} else if (!getRemotePath().isEmpty()) {
						l_ret = l_ret + " Cola2RemoteDevice"; //$NON-NLS-1$
					}
				} else if (getScanResult() != null && getScanResult().getScanResult() != null) {
					l_ret = ScanResultLocalizer.getConnectionID(getScanResult().getScanResult()).getDisplayableValue();
					if (!getHubAddress().isEmpty()) {
						l_ret = l_ret + " " + HubAddress.create(getHubAddress()).serialize(); //$NON-NLS-1$
					} else if (!getRemotePath().isEmpty()) {
						l_ret = l_ret + " Cola2RemoteDevice"; //$NON-NLS-1$
					}
				}

				return l_ret;
			}

		}, settingsProperty(), scanResultProperty());
		// Read-only consumers see the computed id. terminate(device) unbinds it.
		m_connectionIdProperty.bind(m_connectionIdBinding);
	}

	private void initSerialNumberBinding() {
		// An unavailable device with a scan result shows the scan result's serial number.
		// Otherwise a null device value gives null, and an unavailable device shows the device
		// value as is. An available device shows the device value unless it equals the
		// SerialNumber variable's default, in which case the result is null.
		m_serialNumberBinding = Bindings.createStringBinding(new Callable<String>() {

			@Override
			public String call() throws Exception {
				if (!isAvailable() && getScanResult() != null) {
					return getScanResult().getSerialNumber();
				} else {
					final String l_deviceSerialNumber = m_deviceSerialNumberProperty.get();
					if (l_deviceSerialNumber != null) {
						if (!isAvailable()) {
							// In case of offlineDevice, just return the serial number, it is the only
							// "valid" time when there are no dpt/mcc default values
							// NOTE: SerialNumber can be null in the catalog (OFFLINE)
							return l_deviceSerialNumber;
						} else {
							// For example, when the description default is X and the device still
							// reports X, the binding returns null because no real serial number
							// has been read.
							final String l_defaultSerialNumber = getCoreDevice().getVariable("SerialNumber")//
								.createValue().getStringAttributes().getDefaultValue();
							if (!l_deviceSerialNumber.equals(l_defaultSerialNumber)) {
								return l_deviceSerialNumber;
							}
						}
					}
				}
				return null;
			}

		}, m_deviceSerialNumberProperty, scanResultProperty());
		// Recomputes only when the raw serial number or the scan result changes. A change in
		// availability alone does not trigger it.
		m_serialNumberProperty.bind(m_serialNumberBinding);
	}

	/**
	 * Initializes the support for the save permanent dialog.
	 */
	protected void initSavePermanentSupport() {
		// Without a model context the disable flag stays at its initial true, but the action is
		// still made visible.
		if (hasModelContext()) {
			// (1) If there is a feature with type FeatureType.SAVE_PERMANENT
			// bind to it!
			for (final IDFXFeature<? extends IDFXFeatureParameter, ?> f : getModelContext().getFeatures()) {

				// Every feature is cast to FeatureImpl to read its type. When several
				// SAVE_PERMANENT features exist, each bind replaces the previous one.
				final FeatureType l_featureType = ((FeatureImpl) f).getFeatureType();

				if (l_featureType == FeatureType.SAVE_PERMANENT) {
					m_savePermanentSupportDisableProperty.bind(f.enabledProperty().not());
				}
			}

			// (2) ELSE if a savepermanent is required (DFXModel.save()) bind to it!
			if (!m_savePermanentSupportDisableProperty.isBound()) {
				// Falls back to the model's savePermanentRequired flag when no SAVE_PERMANENT
				// feature bound the property.
				m_savePermanentSupportDisableProperty.bind(getModelContext().getModel().savePermanentRequiredProperty().not());
			}

		} // else: the disable property keeps its initial value (disabled)
		FXUtil.runLaterAndWait(() -> m_savePermanentSupportVisibleProperty.setValue(true));
	}

	/**
	 * Initializes the support for the change password dialog.
	 */
	protected void initChangePasswordSupport() {
		// An AtomicBoolean is used so the FX lambda below can read a value the branches set.
		AtomicBoolean l_changePasswordSupported = new AtomicBoolean(false);
		if (isSecureUserlevelV2Supported()) {
			// With secure user level V2, changing the password is enabled only at MAINTENANCE or a
			// higher level in DAUserLevel's ordering, and is recomputed on each user level change.
			m_changePasswordSupportDisableProperty.bind(//
				Bindings.createBooleanBinding(() -> {
					if (getUserLevel().compareTo(DAUserLevel.MAINTENANCE) >= 0) {
						return false;
					} else {
						return true;
					}
				}, //
					userLevelProperty()));
			l_changePasswordSupported.set(true);
		} else if (hasModelContext()) {
			// Otherwise the first CHANGE_PASSWORD feature of the model decides, through its
			// enabled flag.
			for (final IDFXFeature<? extends IDFXFeatureParameter, ?> f : getModelContext().getFeatures()) {
				final FeatureType l_featureType = ((FeatureImpl) f).getFeatureType();
				if (l_featureType == FeatureType.CHANGE_PASSWORD) {
					m_changePasswordSupportDisableProperty.bind(f.enabledProperty().not());
					l_changePasswordSupported.set(true);
					break;
				}
			}
		} // else: the disable property keeps its initial value (disabled)
		// Visible only when one of the two branches found support.
		FXUtil.runLaterAndWait(() -> m_changePasswordSupportVisibleProperty.setValue(l_changePasswordSupported.get()));
	}

	@Override
	protected void terminate(final ICoreDevice device) {
		// The communicator is released first, while the state can still be COMMUNICATION_SET.
		if (getSettings() != null) {
			terminateCommunicator();
		}
		// Bindings
		m_commStateProperty.unbind();

		// Listeners
		device.removeDeviceListener(m_deviceListener);
		// Listeners are removed so the old core device no longer writes into these properties.
		device.removeDeviceStatusListener(m_statusListener);
		device.removeDeviceStateListener(m_stateListener);
		setUserLevel(null);

		m_locationNameMaxLengthProperty.unbind();
		m_locationNameWritableProperty.unbind();
		m_locationNameProperty.unbind();
		// Releases all variable bindings, including the bidirectional LocationName one, before the
		// bindings object is dropped.
		m_deviceModelBindings.unbindAll();
		m_deviceModelBindings = null;

		TaskDisplayRegistry l_registry = (TaskDisplayRegistry) AppContext.getBean("TaskDisplayRegistry");
		// The busy listener leaves the registry here as well as in terminate().
		l_registry.unregister(m_busyListener);

		// Reset the device serial number before releasing the serial number binding
		FXUtil.runLaterAndWait(() -> m_deviceSerialNumberProperty.set(null));
		// Unbound after the reset above, so the last computed serial number comes from a null
		// device value.
		m_serialNumberProperty.unbind();
		m_serialNumberBinding = null;

		m_connectionIdProperty.unbind();
		m_connectionIdBinding = null;
		labelWrapper().unbind();
		m_labelBinding = null;
		// After unbinding, noSdd keeps its last value instead of following the core device.
		m_noSddProperty.unbind();
		// The core device itself is terminated last, after every listener and binding on it is
		// gone.
		device.terminate();
	}

	@Override
	public ReadOnlyBooleanProperty availableProperty() {
		return m_availableProperty.getReadOnlyProperty();
	}

	@Override
	public boolean isAvailable() {
		return m_availableProperty.get();
	}

	protected void setAvailable(final boolean available) {
		// Written through FXUtil.runLaterAndWait, like most setters in this class.
		FXUtil.runLaterAndWait(() -> m_availableProperty.setValue(available));
	}

	@Override
	public boolean isOnlineSwitchable() {
		// Only a device whose description is loaded can be switched online.
		return isAvailable();
	}

	@Override
	public ReadOnlyBooleanProperty busyProperty() {
		return m_busyProperty.getReadOnlyProperty();
	}

	@Override
	public boolean isBusy() {
		return m_busyProperty.get();
	}

	@Override
	public ReadOnlyStringProperty firmwareProperty() {
		return m_firmwareProperty.getReadOnlyProperty();
	}

	@Override
	public String getFirmware() {
		return m_firmwareProperty.get();
	}

	private void setFirmware(final String firmware) {
		FXUtil.runLaterAndWait(() -> m_firmwareProperty.setValue(firmware));
	}

	@Override
	public StringProperty locationNameProperty() {
		return m_locationNameProperty;
	}

	@Override
	public void setLocationName(final String locationName) {
		FXUtil.runLaterAndWait(() -> m_locationNameProperty.setValue(locationName));
	}

	@Override
	public String getLocationName() {
		return m_locationNameProperty.get();
	}

	@Override
	public ReadOnlyBooleanProperty locationNameWritableProperty() {
		return m_locationNameWritableProperty.getReadOnlyProperty();
	}

	@Override
	public boolean isLocationNameWritable() {
		return m_locationNameWritableProperty.get();
	}

	@Override
	public ReadOnlyStringProperty serialNumberProperty() {
		return m_serialNumberProperty.getReadOnlyProperty();
	}

	protected StringProperty getSerialNumberWrapper() {
		return m_serialNumberProperty;
	}

	@Override
	public String getSerialNumber() {
		return m_serialNumberProperty.get();
	}

	@Override
	public void clearCommunicationSettings() {
		// Hub address first, so the connection id binding sees an empty hub address once settings
		// become null.
		setHubAddress(Collections.<Integer>emptyList());

		// Offline devices may have no authenticator yet
		if (isAuthenticatorAvailable()) {
			getCoreDevice().getAuthenticator().updateLoginProcedure(LoginProcedure.UNSECURE_USER_LEVEL);
		}
		// Re-applies the model's highest offline level after the login procedure changed.
		patchHighestOfflineUserlevel(getCoreDevice());

		// Clearing settings unmaps the communicator through setSettings. Clearing the scan result
		// leaves the ident untouched, because the ident listener ignores null.
		setSettings(null);
		setScanResult(null);
		updateConnectionKey();

		// For a loaded device the SerialNumber and LocationName variables are reset to their
		// description defaults. The writes are queued on the model executor without waiting.
		if (isAvailable()) {
			// reset properties on the device!
			getCoreDevice().getDeviceModelExecutor().invokeLater(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					final IDANode l_defaultSerialNumber = getCoreDevice().getVariable("SerialNumber").createValue();
					final ICoreVariable l_variable = (ICoreVariable) getCoreDevice().getVariable("SerialNumber");
					l_variable.setValue(l_defaultSerialNumber, 0); // Write property on device!
					return null;
				}
			});
			getCoreDevice().getDeviceModelExecutor().invokeLater(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					final IDANode l_defaultSerialNumber = getCoreDevice().getVariable("LocationName").createValue();
					final ICoreVariable l_variable = (ICoreVariable) getCoreDevice().getVariable("LocationName");
					l_variable.setValue(l_defaultSerialNumber, 0); // Write property on device!
					return null;
				}
			});
		}
	}

	@Override
	public void setCommunicationSettings(final Settings settings, final List<Integer> hubAddress) {
		// Applies the settings with no additional timeout.
		setCommunicationSettings(settings, hubAddress, 0);
	}

	@Override
	public void setCommunicationSettings(Settings settings, final List<Integer> hubAddress, final int additionalTimeout) {
		// The hub address is set before the settings so the connection id binding, which depends
		// on settings, reads the new hub address.
		setHubAddress(hubAddress);
		if (settings != null) {
			// Only Cola2 settings update the remote path. Other settings leave the earlier remote
			// path unchanged.
			if (settings.isCola2Variant()) {
				Cola2Settings l_cola2tcpVariant = settings.toCola2Variant();
				List<RemotePath> l_remotePath = l_cola2tcpVariant.getRemotePath();
				setRemotePath(l_remotePath);
			}
			// With an authenticator present, Cola2 settings switch to the secure login procedure
			// and others to the unsecure one. The offline level is patched again afterwards.
			if (isAuthenticatorAvailable()) {
				if (settings.isCola2Variant()) {
					getCoreDevice().getAuthenticator().updateLoginProcedure(LoginProcedure.SECURE_USER_LEVEL);
				} else {
					getCoreDevice().getAuthenticator().updateLoginProcedure(LoginProcedure.UNSECURE_USER_LEVEL);
				}
				patchHighestOfflineUserlevel(getCoreDevice());
			}
		}
		// SIG200: Change session timeout to not less than SIG200_SESSION_TIMEOUT
		if (getIdent() != null && getIdent().getName() != null && //
			getIdent().getName().matches(SIG200_DEVICE_IDENT_REGEX) && //
			settings != null && //
			settings.isCola2Variant() && //
			(settings.toCola2Variant().isCola2USBVariant() || settings.toCola2Variant().isCola2TCPVariant()) && //
			settings.toCola2Variant().getTimeout() < SIG200_SESSION_TIMEOUT) {
			// Matching idents with Cola2 USB or TCP settings get their session timeout raised to
			// at least the constant. For example, 30 s is rebuilt as 45 s, while 60 s is kept
			// unchanged.
			LOG.log(Level.INFO, "SIG200: Adjusting Cola2 session timeout to {0} s (instead of: {1} s)", new Object[]{//$NON-NLS-1$
				SIG200_SESSION_TIMEOUT, settings.toCola2Variant().getTimeout() });
			final Cola2Settings.Builder builder;
			if (settings.toCola2Variant().isCola2USBVariant()) {
				// Each variant is copied through its own builder so that only the timeout changes.
				builder = new Cola2USBSettings.Builder(settings.toCola2Variant().toCola2USBVariant());
			} else if (settings.toCola2Variant().isCola2TCPVariant()) {
				builder = new Cola2TCPSettings.Builder(settings.toCola2Variant().toCola2TCPVariant());
			} else {
				throw new IllegalStateException("Connection variant not supported for SIG200: " + settings.getClass().getName());//$NON-NLS-1$
			}
			builder.timeout(SIG200_SESSION_TIMEOUT);

			// The parameter is reassigned so the rebuilt settings are the ones stored below.
			settings = builder.build();
		}

		// The timeout is stored before setSettings, because initializeCommunicator reads
		// getAdditionalTimeout when it maps the device.
		setAdditionalTimeout(additionalTimeout);
		setSettings(settings);
		updateConnectionKey();
	}

	private boolean isAuthenticatorAvailable() {
		if (getCoreDevice() == null || getCoreDevice().getAuthenticator() == null) {
			return false;
		}
		return true;
	}

	@Override
	public SimpleObjectProperty<CommunicationSettings> softSensorCommunicationSettingsProperty() {
		return m_softSensorCommunicationSettingsProperty;
	}

	@Override
	protected void setSettings(final Settings settings) {
		// Clearing settings that are already null is a no-op.
		if (settings == null && settingsProperty().get() == null) {
			return;
		}

		// New settings map the communicator and null unmaps it. Both act only in the matching
		// state, and the property is written afterwards.
		if (settings != null) {
			initializeCommunicator(settings);
		} else {
			terminateCommunicator();
		}
		FXUtil.runLaterAndWait(() -> getSettingsWrapper().setValue(settings));
	}

	@Override
	public SettingsWizardConfiguration getSettingsWizardConfiguration(final boolean includeSettings) {
		final SettingsWizardConfiguration l_configuration;
		// With includeSettings the wizard starts from the current settings and hub address,
		// otherwise from a blank configuration.
		if (includeSettings) {
			l_configuration = new SettingsWizardConfiguration(getSettings(), getHubAddress());
		} else {
			l_configuration = new SettingsWizardConfiguration();
		}
		final EnumSet<InterfaceType> l_interfaceTypes = m_supportedCommunicationInterfacesProvider.obtainSupportedCommunicationInterfaces();
		// Choices are limited to the interface types the provider reports and to the COLA and
		// COLA2 protocols.
		l_configuration.restrictWizardSelectionOptions(l_interfaceTypes, EnumSet.of(EthernetProtocol.COLA, EthernetProtocol.COLA2));
		return l_configuration;
	}

	private void initializeCommunicator(final Settings settings) {
		// Acts only in CONFIGURED. This keeps the mapping and listener registration paired with
		// the COMMUNICATION_SET transition.
		if (getStateMachine().getCurrentState().equals(ModelState.CONFIGURED)) {
			// A null or empty hub address maps with an empty list.
			if (getHubAddress() != null && !getHubAddress().isEmpty()) {
				getCoreDevice().setMapping(getHubAddress(), settings, getAdditionalTimeout());
			} else {
				getCoreDevice().setMapping(Collections.<Integer>emptyList(), settings, getAdditionalTimeout());
			}
			// The listener is added after the transition, so it sees state changes of the new
			// mapping.
			getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
			// Listeners
			getCoreDevice().getCommunicator().addListener(m_communicatorListener);
		}
	}

	private void terminateCommunicator() {
		// Acts only in COMMUNICATION_SET. The listener is removed and the state returns to
		// CONFIGURED before the mapping is removed.
		if (getStateMachine().getCurrentState().equals(ModelState.COMMUNICATION_SET)) {
			// Listeners
			getCoreDevice().getCommunicator().removeListener(m_communicatorListener);

			getStateMachine().triggerTransition(ModelState.CONFIGURED);
			getCoreDevice().removeMapping();
		}
	}

	@Override
	public ReadOnlyIntegerProperty additionalTimeoutProperty() {
		return m_additionalTimeoutProperty.getReadOnlyProperty();
	}

	@Override
	public int getAdditionalTimeout() {
		return m_additionalTimeoutProperty.get();
	}

	@Override
	public void setAdditionalTimeout(final int additionalTimeout) {
		// Without a core device the value is only stored. initializeCommunicator uses it when it
		// maps later.
		if (getCoreDevice() != null) {
			getCoreDevice().setAdditionalTimeout(additionalTimeout);
		}
		FXUtil.runLaterAndWait(() -> m_additionalTimeoutProperty.setValue(additionalTimeout));
	}

	@Override
	public ReadOnlyObjectProperty<DownloadMode> downloadModeProperty() {
		return m_downloadModeProperty.getReadOnlyProperty();
	}

	@Override
	public DownloadMode getDownloadMode() {
		return m_downloadModeProperty.get();
	}

	private void setDownloadMode(final DownloadMode downloadMode) {
		FXUtil.runLaterAndWait(() -> m_downloadModeProperty.setValue(downloadMode));
	}

	public void setCommState(final CommState commState, boolean synchron) {
		// With synchron true the caller waits via runLaterAndWait. Otherwise Platform.runLater
		// queues the write and returns at once.
		if (synchron) {
			FXUtil.runLaterAndWait(() -> m_commStateProperty.setValue(commState));
		} else {
			Platform.runLater(() -> m_commStateProperty.setValue(commState));
		}
	}

	@Override
	public ReadOnlyEnumProperty<ICola2DeviceInfo.DeviceStatus> deviceStatusProperty() {
		return m_deviceStatusProperty.getReadOnlyProperty();
	}

	private void setDeviceStatus(final DeviceStatus deviceStatus) {
		FXUtil.runLaterAndWait(() -> m_deviceStatusProperty.setValue(deviceStatus));
	}

	@Override
	public DeviceStatus getDeviceStatus() {
		return m_deviceStatusProperty.get();
	}

	@Override
	public BooleanProperty exclusiveAccessProperty() {
		return m_exclusiveAccessProperty;
	}

	private void setExclusiveAccess(final boolean exclusiveAccess) {
		FXUtil.runLaterAndWait(() -> m_exclusiveAccessProperty.setValue(exclusiveAccess));
	}

	@Override
	public boolean isExclusiveAccess() {
		return m_exclusiveAccessProperty.get();
	}

	@Override
	public ReadOnlyBooleanProperty synchronProperty() {
		return m_synchronProperty.getReadOnlyProperty();
	}

	public void setSynchron(final boolean isSynchron) {
		FXUtil.runLaterAndWait(() -> m_synchronProperty.setValue(isSynchron));
	}

	@Override
	public boolean isSynchron() {
		return m_synchronProperty.get();
	}

	@Override
	public BooleanProperty deviceWindowOpenProperty() {
		return m_deviceWindowOpenProperty;
	}

	@Override
	public void setDeviceWindowOpen(final boolean deviceWindowOpen) {
		// Closing the window first detaches its message handler from m_messageBoxHandler.
		if (deviceWindowOpen == false) {
			setDeviceWindowMessageHandler(null);
		}
		FXUtil.runLaterAndWait(() -> m_deviceWindowOpenProperty.setValue(deviceWindowOpen));
	}

	@Override
	public boolean isDeviceWindowOpen() {
		return m_deviceWindowOpenProperty.get();
	}

	@Override
	public ObjectProperty<SoftSensor> softSensorProperty() {
		return m_softSensor;
	}

	@Override
	public ReadOnlyEnumProperty<CommState> commStateProperty() {
		return m_commStateProperty.getReadOnlyProperty();
	}

	@Override
	public CommState getCommState() {
		return m_commStateProperty.get();
	}

	@Override
	public ReadOnlyStringProperty connectionIdProperty() {
		return m_connectionIdProperty.getReadOnlyProperty();
	}

	protected StringProperty getConnectionIdWrapper() {
		return m_connectionIdProperty;
	}

	@Override
	public String getConnectionId() {
		return m_connectionIdProperty.get();
	}

	@Override
	public ListProperty<ETUser> usersProperty() {
		return m_usersProperty;
	}

	@Override
	public ObservableList<ETUser> getUsers() {
		return m_usersProperty.get();
	}

	@Override
	public IDeviceUI getUI() {
		return m_visualisation;
	}

	protected void setUI(final IDeviceUI ui) {
		m_visualisation = ui;
	}

	@Override
	public IZAResourceDriver getResources() throws ZAException {
		return getCoreDevice().getSddAccess().getResources();
	}

	public DefaultLegacyDescriptionProvider getLegacyDescriptionProvider() {
		return m_legacyDescriptionProvider;
	}

	@Override
	public DoubleProperty getGridPositionXProperty() {
		return m_gridPositionX;
	}

	@Override
	public DoubleProperty getGridPositionYProperty() {
		return m_gridPositionY;
	}

	@Override
	public DoubleProperty getFreePositionXProperty() {
		return m_freePositionX;
	}

	@Override
	public DoubleProperty getFreePositionYProperty() {
		return m_freePositionY;
	}

	@Override
	public Source getSource() {
		return m_source;
	}

	@Override
	public void setSource(final Source source) {
		m_source = source;
	}

	@Override
	public ReadOnlyBooleanProperty noSDDProperty() {
		return m_noSddProperty.getReadOnlyProperty();
	}

	@Override
	public DeviceWindowStageInfo getDeviceWindowStageInfo() {
		return m_stageInfo;
	}

	@Override
	public void setDeviceWindowStageInfo(final DeviceWindowStageInfo stageInfo) {
		m_stageInfo = stageInfo;
	}

	@Override
	public boolean matchesSclDevice() {
		// Without a matcher every SCL device counts as matching.
		if (m_matcher == null) {
			return true;
		}

		// Compares the core device with the communicator's SCL device, so the communicator must
		// exist.
		return m_matcher.matches(getCoreDevice(), getCoreDevice().getCommunicator().getSclDevice());
	}

	@Override
	public IHookFunctions getHookFunctions() {
		return m_hookFunctions;
	}

	@Override
	public ListProperty<ISpcReadingConflict> conflictingParametersProperty() {
		return m_conflictingParameters;
	}

	@Override
	public void setConflictingParameters(final List<ISpcReadingConflict> conflicting) {
		// Replaces the contents in place, so listeners on the existing list see the change.
		m_conflictingParameters.setAll(conflicting);
	}

	@Override
	public ObservableList<ISpcReadingConflict> getConflictingParameters() {
		return m_conflictingParameters.get();
	}

	@Override
	public void setAttachment(final DataAttachment attachment) {
		m_attachment = attachment;
	}

	@Override
	public InputStream getAttachment() {
		// Each call opens a new stream that the caller must close. A missing file gives null and a
		// warning.
		if (m_attachment != null) {
			try {
				return new FileInputStream(m_attachment.getDeviceData());
			} catch (FileNotFoundException e) {
				LOG.warning("FileInputStream cannot be instantiated.");//$NON-NLS-1$
				return null;
			}
		}
		return null;
	}

	@Override
	public void setDeviceWindowMessageHandler(IMessageBoxHandler deviceWindowMessageHandler) {
		m_messageBoxHandler.setDeviceWindowHandler(deviceWindowMessageHandler);
	}

	@Override
	public IMessageBoxHandler getMessageBoxHandler() {
		return m_messageBoxHandler;
	}

	@Override
	public boolean isSystem() {
		// Plain devices are never systems.
		return false;
	}

	@Override
	public IETSystem toSystem() {
		// Only valid when isSystem() is true, and this class answers false.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSopasAirDevice() {
		// Plain devices are never SopasAir devices. The factories create SopasAirDevice for those
		// idents.
		return false;
	}

	@Override
	public ISopasAirDevice toSopasAirDevice() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IModelContextBase getContext() {
		// Returns the same object as getModelContext.
		return m_modelContext;
	}

	@Override
	protected void onUp() {
		// Each time this state callback runs, a new DeviceTaskFactory replaces the previous one.
		setTaskFactory(new DeviceTaskFactory(this));
	}

	@Override
	protected void onNewCreated() {
		/** NOOP */
	}

	@Override
	protected void onExistingCreated() {
		/** NOOP */
	}

	@Override
	protected void onZombie() {
		/** NOOP */
	}

	@Override
	public ReadOnlyBooleanProperty changePasswordSupportVisibleProperty() {
		return m_changePasswordSupportVisibleProperty.getReadOnlyProperty();
	}

	@Override
	public boolean isChangePasswordSupportVisible() {
		return m_changePasswordSupportVisibleProperty.get();
	}

	@Override
	public Boolean isChangePasswordSupportDisabled() {
		return m_changePasswordSupportDisableProperty.get();
	}

	@Override
	public ReadOnlyBooleanProperty changePasswordSupportDisableProperty() {
		return m_changePasswordSupportDisableProperty.getReadOnlyProperty();
	}

	@Override
	public ReadOnlyBooleanProperty savePermanentSupportVisibleProperty() {
		return m_savePermanentSupportVisibleProperty.getReadOnlyProperty();
	}

	@Override
	public boolean isSavePermanentSupportVisible() {
		return m_savePermanentSupportVisibleProperty.get();
	}

	@Override
	public Boolean isSavePermanentSupportDisabled() {
		return m_savePermanentSupportDisableProperty.get();
	}

	@Override
	public ReadOnlyBooleanProperty savePermanentSupportDisableProperty() {
		return m_savePermanentSupportDisableProperty;
	}

	@Override
	public boolean isUserLevelSupported(final DAUserLevel userlevel) {
		// Without a core device or authenticator no user level counts as supported.
		final ICoreDevice l_coreDevice = getCoreDevice();
		if (l_coreDevice != null) {
			final ICoreAuthenticator l_authenticator = l_coreDevice.getAuthenticator();
			if (l_authenticator != null && l_authenticator.isUserLevelSupported(userlevel)) {
				return true;
			}
		}
		return false;
	}

	private void setSwitchChangeDefaultPasswordDialogStateSupport(final boolean switchChangeDefaultPasswordDialogStateSupport) {
		FXUtil.runLaterAndWait(
			() -> m_switchChangeDefaultPasswordDialogStateSupportedProperty.setValue(switchChangeDefaultPasswordDialogStateSupport));
	}

	@Override
	public BooleanProperty switchChangeDefaultPasswordDialogStateSupportedProperty() {
		return m_switchChangeDefaultPasswordDialogStateSupportedProperty;
	}

	@Override
	public boolean isSwitchChangeDefaultPasswordDialogStateSupported() {
		return m_switchChangeDefaultPasswordDialogStateSupportedProperty.get();
	}

	private void setGetUserLevelPasswordStateSupport(final boolean supported) {
		FXUtil.runLaterAndWait(() -> m_getUserLevelPasswordStateSupportedProperty.setValue(supported));
	}

	@Override
	public BooleanProperty getGetUserLevelPasswordStateSupportedProperty() {
		return m_getUserLevelPasswordStateSupportedProperty;
	}

	@Override
	public boolean isGetUserLevelPasswordStateSupported() {
		return m_getUserLevelPasswordStateSupportedProperty.get();
	}

	private void setGetUserLevelInformationSupport(final boolean supported) {
		FXUtil.runLaterAndWait(() -> m_getUserLevelInformationSupportedProperty.setValue(supported));
	}

	@Override
	public BooleanProperty getGetUserLevelInformationSupportedProperty() {
		return m_getUserLevelInformationSupportedProperty;
	}

	@Override
	public boolean isGetUserLevelInformationSupported() {
		return m_getUserLevelInformationSupportedProperty.get();
	}

	private void setEnableUserLevelSupport(final boolean supported) {
		FXUtil.runLaterAndWait(() -> m_enableUserLevelSupportedProperty.setValue(supported));
	}

	@Override
	public BooleanProperty getEnableUserLevelSupportedProperty() {
		return m_enableUserLevelSupportedProperty;
	}

	@Override
	public boolean isEnableUserLevelSupported() {
		return m_enableUserLevelSupportedProperty.get();
	}

	private void initSecureUserlevelV2Support() {
		// The old value is kept so the method flags are only recomputed when support changes.
		final boolean l_supportedBackup = isSecureUserlevelV2Supported();
		boolean l_supportedNew = false;
		// An offline device always ends up unsupported.
		if (getCoreDevice().isOnline()) {
			if (getScanResult() != null//
				&& getScanResult().getScanResult() != null//
				&& getScanResult().getScanResult().getDeviceInfo() != null//
				&& getScanResult().getScanResult().getDeviceInfo().isCola2DeviceInfo()) {

				// A Cola2 scan result decides first. Support needs challenge-response VERSION_1.
				l_supportedNew = ChallengeResponseVersion.VERSION_1//
					.equals(getScanResult()//
						.getScanResult()//
						.getDeviceInfo()//
						.toCola2DeviceInfo()//
						.getChallengeResponseVersion());

			} else if (isAvailable()) {
				// Without that scan info an available device asks the communicator's Cola2
				// security enhancements, which must exist and report VERSION_1.
				final IDeviceCommunicator l_communicator = getCoreDevice().getCommunicator();
				if (l_communicator != null) {
					l_supportedNew = l_communicator.hasCola2SecurityEnhancements()//
						&& ChallengeResponseVersion.VERSION_1//
							.equals(l_communicator//
								.getCola2SecurityEnhancements()//
								.getChallengeResponseVersion());
				}
			}
		}
		setSecureUserlevelV2Supported(l_supportedNew);
		// For example, going from false to true re-checks GetUserLevelInformation and the other
		// three methods against the description.
		if (l_supportedBackup != l_supportedNew) {
			initGetUserLevelInformationSupported();
			initEnableUserLevelSupported();
			initGetUserLevelPasswordStateSupported();
			initSwitchChangeDefaultPasswordDialogStateSupported();
		}
	}

	private void setSecureUserlevelV2Supported(final boolean supported) {
		// Set directly, not through runLaterAndWait, unlike the other setters.
		m_secureUserlevelV2SupportedProperty.set(supported);
	}

	@Override
	public BooleanProperty secureUserlevelV2SupportedProperty() {
		return m_secureUserlevelV2SupportedProperty;
	}

	@Override
	public boolean isSecureUserlevelV2Supported() {
		return m_secureUserlevelV2SupportedProperty.get();
	}

	/**
	 * Lets the global task display registry mark this device busy while one of its tasks is
	 * submitted.
	 */
	private class BusyListener extends AbstractTaskDisplay {

		@Override
		public final BooleanProperty submittedProperty() {
			return ETDevice.this.m_busyProperty;
		}

		@Override
		public boolean acceptTask(LocalTask<?> task) {
			// Only DeviceTasks whose device is this exact instance count. The check uses identity,
			// not equals.
			if (task instanceof DeviceTask) {
				if ((((DeviceTask) task).getDevice() == ETDevice.this)) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

	}

	private class ETCommStateListener implements ISCLCommunicatorListener {

		/**
		 * Holds the last sync check task so a still-running check blocks starting another one.
		 */
		private SynchCheckTask m_synchcheckTask;

		@Override
		public void stateChanged(final CommState oldState, final CommState newState) {
			// Every communicator state change is copied to the comm state property.
			FXUtil.runLaterAndWait(() -> m_commStateProperty.setValue(newState));

			// A reconnect (CHECK_CONNECTION to ONLINE) starts a queued sync check if the core
			// device asks for one after reconnecting.
			if (oldState == CommState.CHECK_CONNECTION && newState == CommState.ONLINE) {
				if (getCoreDevice().isSyncAfterReconnect()) {
					if (m_synchcheckTask != null && !m_synchcheckTask.isDone()) {
						LOG.warning("Currently another SyncCheckTask is running...maybe a reconnect loop?");
					} else {
						m_synchcheckTask = //
							getTaskFactory().createSynchCheckTask(//
								m_messageBoxHandler, new SynchCheckHandler(1));
						final IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);//$NON-NLS-1$
						l_taskManager.enqueue(m_synchcheckTask);
					}
				}
			}

			// Support for secure user level V2 and password change is re-evaluated after every
			// state change, because it depends on being online.
			initSecureUserlevelV2Support();
			initChangePasswordSupport();
		}

		@Override
		public void deviceMatchTypeChanged(//
			IDeviceCommunicator.DeviceMatchType oldMatchType, //
			IDeviceCommunicator.DeviceMatchType newMatchType) {
			/** NOOP */
		}

	}

	/**
	 * Forwards the user level, exclusive access and synchron changes of the core device into this
	 * device's properties.
	 */
	private class MyDADeviceListener extends DADeviceListener {

		@Override
		public void userLevelChanged(final IDADevice source, final DAUserLevel userLevel) {
			ETDevice.this.setUserLevel(userLevel);
		}

		@Override
		public void exclusiveAccessChanged(final IDADevice source, final boolean hasExclusiveAccess) {
			ETDevice.this.setExclusiveAccess(hasExclusiveAccess);
		}

		@Override
		public void synchronChanged(final IDADevice source, final boolean isSynchron) {
			ETDevice.this.setSynchron(isSynchron);
		}

	}

	/**
	 * Forwards download mode changes into this device's download mode property.
	 */
	private class MyDeviceStateListener extends IDeviceStateListener {

		@Override
		public void downloadModeChanged(//
			final ICoreDevice coreDevice, //
			final DownloadMode oldDownloadMode, //
			final DownloadMode newDownloadMode) {
			ETDevice.this.setDownloadMode(newDownloadMode);
		}

	}

	/**
	 * Forwards device status changes. The status may also be set from scan results.
	 */
	private class MyDeviceStatusListener implements IDeviceStatusListener {

		@Override
		public void deviceStatusChanged(//
			final ICoreDevice device, //
			final DeviceStatus oldStatus, //
			final DeviceStatus newStatus) {
			ETDevice.this.setDeviceStatus(newStatus);
		}

	}

}
