package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.hooks.IHookFunctions;
import de.galrivio.sopas.etlogic.modelcontext.ModelContextBase;
import de.galrivio.sopas.etlogic.softsensor.SoftSensor;
import de.galrivio.sopas.etlogic.spc.DeviceWindowStageInfo;
import de.galrivio.sopas.etlogic.spc.ETUser;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.view.attachement.DataAttachment;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.ISelectable;
import de.galrivio.sopas.one.toolkit.fx.ReadOnlyEnumProperty;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.settingseditor.SettingsWizardConfiguration;
import de.galrivio.sopas.zero.api.IZAResourceDriver;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

/**
 * Gather all interfaces of physical or virtual devices.
 * Forwarder interface and definition of common properties
 * Main usage is reference counting (<code>Long uid</code>)
 */
public interface IETDevice extends Serializable, ISelectable, IETDeviceBase
{
	// READ ONLY CATEGORY PROPERTIES

	// region ## AVAILABILITY

	ReadOnlyBooleanProperty availableProperty();

	/**
	 * Convenience read of availableProperty, so callers need not hold the property.
	 */
	boolean isAvailable();

	boolean isOnlineSwitchable();

	// endregion

	// region ## SOURCE TYPE

	public enum Source
	{
		CATALOG,
		SCAN,
		PROJECT,
		DROP,
	}

	/**
	 * Records which of the four Source values the device entry came from. Unlike most state here,
	 * it can be changed through setSource.
	 */
	Source getSource();

	void setSource(Source source);

	// endregion

	// region ## IDENT PROPERTIES

	ReadOnlyStringProperty firmwareProperty();

	String getFirmware();

	StringProperty locationNameProperty();

	/**
	 * Writes through the writable locationNameProperty. isLocationNameWritable and
	 * getLocationNameMaxLength report the limits that go with this value.
	 */
	void setLocationName(String firmware);

	String getLocationName();

	ReadOnlyBooleanProperty locationNameWritableProperty();

	boolean isLocationNameWritable();

	ReadOnlyIntegerProperty locationNameMaxLengthProperty();

	int getLocationNameMaxLength();

	ReadOnlyStringProperty serialNumberProperty();

	String getSerialNumber();

	/**
	 * Read-only here; this interface offers no setter for the download mode.
	 */
	ReadOnlyObjectProperty<DownloadMode> downloadModeProperty();

	DownloadMode getDownloadMode();


	// endregion

	// region ## USER LEVELS

	ReadOnlyObjectProperty<DAUserLevel> userLevelProperty();

	/**
	 * Lets callers test a level before requesting it, separately from the level currently reported
	 * by getUserLevel.
	 */
	boolean isUserLevelSupported(DAUserLevel daUserLevel);

	/**
	 * Same signature as in IETDeviceBase, so one implementation satisfies both interfaces.
	 */
	DAUserLevel getUserLevel();

	// endregion

	// region ## MODEL STATE

	ReadOnlyEnumProperty<ICola2DeviceInfo.DeviceStatus> deviceStatusProperty();

	ICola2DeviceInfo.DeviceStatus getDeviceStatus();

	// endregion

	// region ## Exclusive Access

	ReadOnlyBooleanProperty exclusiveAccessProperty();

	boolean isExclusiveAccess();

	// endregion

	// region ## DEVICE DESCRIPTION WINDOW

	BooleanProperty deviceWindowOpenProperty();

	/**
	 * Unlike most properties here, deviceWindowOpenProperty is a writable BooleanProperty, so both
	 * this setter and a binding can change it.
	 */
	void setDeviceWindowOpen(boolean deviceWindowOpen);

	boolean isDeviceWindowOpen();

	// endregion

	// region ## COMMUNICATION STATE

	/** Address to specify target device in a hub */
	List<Integer> getHubAddress();
	/**
	 * Same signatures as in IETDeviceBase. The list is indexed hop by hop to reach the target
	 * device inside a hub.
	 */
	ReadOnlyObjectProperty<List<Integer>> hubAddressProperty();

	ReadOnlyEnumProperty<CommState> commStateProperty();

	CommState getCommState();

	// endregion

	// region ## USERS

	ListProperty<ETUser> usersProperty();

	/**
	 * Gives the contents of usersProperty as an ObservableList, so listeners can react to added
	 * and removed users.
	 */
	ObservableList<ETUser> getUsers();

	// endregion

	// region ## LAYOUT STATE

	DoubleProperty getGridPositionXProperty();

	DoubleProperty getGridPositionYProperty();

	/**
	 * A second, independent coordinate pair kept next to the grid pair. Both pairs are writable
	 * DoubleProperty instances, despite the get prefix.
	 */
	DoubleProperty getFreePositionXProperty();

	DoubleProperty getFreePositionYProperty();

	// endregion

	// region ## DEVICE WINDOW STAGE INFO

	/** fetch the device's window stage info if present for saving purpose */
	DeviceWindowStageInfo getDeviceWindowStageInfo();

	/** transfer device's window stage info to the device when restored */
	void setDeviceWindowStageInfo(DeviceWindowStageInfo info);

	// endregion

	// region ## UI

	IDeviceUI getUI();
	// endregion

	// region ## RESOURCES

	IZAResourceDriver getResources() throws ZAException;
	// endregion

	// region ## LIFE TIME

	/** Performs clean up work */
	void terminate();

	// endregion

	// region ## SoftSensors

	ObjectProperty<SoftSensor> softSensorProperty();

	// endregion

	// region ## COMMUNICATION SETTINGS

	SimpleObjectProperty<CommunicationSettings> softSensorCommunicationSettingsProperty();

	/**
	 * Apply {@link Settings} to given Device
	 * @param settings
	 * 			communicationSettings
	 * @param hubAddress
	 * 			hubAddress
	 */
	void setCommunicationSettings(Settings settings, List<Integer> hubAddress);

	/**
	 * Same as the two-argument overload, plus an explicit timeout value.
	 */
	void setCommunicationSettings(Settings settings, List<Integer> hubAddress, int timeout);

	/**
	 * Counterpart of both setCommunicationSettings overloads.
	 */
	void clearCommunicationSettings();

	// endregion

	// region ## CoLa2 connection handling

	ReadOnlyStringProperty connectionIdProperty();

	String getConnectionId();

	ReadOnlyIntegerProperty additionalTimeoutProperty();

	int getAdditionalTimeout();

	/**
	 * additionalTimeoutProperty is read-only, so this setter is the only write path this interface
	 * offers.
	 */
	void setAdditionalTimeout(int timeout);

	// endregion

	// region ## CoLa2 Communication Adaptions

	AggregatedDeviceStates getAggregatedDeviceStates();

	// endregion

	// region ## Additional info based bindings

	ReadOnlyBooleanProperty noSDDProperty();
	// endregion

	// region ## Synchron with PC flag property
	/**
	 * Indicates valid protocol state and a valid set of parameters.
	 * No transmission of parameters is necessary
	 */
	boolean isSynchron();

	/**
	 * Observable form of isSynchron.
	 */
	ReadOnlyBooleanProperty synchronProperty();
	// endregion

	// region ## Identifier comparison
	/**
	 * Compare the scl device's bound with this device's information
	 * @return <code>true</code> if they matches
	 */
	boolean matchesSclDevice();
	// endregion

	// region ## Hook functions access
	IHookFunctions getHookFunctions();
	// endregion

	// region ## Conflicting parameters
	/**
	 * Property holding the conflicting parameters of the current device.
	 * @return the conflicting parameters property
	 */
	ListProperty<ISpcReadingConflict> conflictingParametersProperty();

	/**
	 * Set the conflicting parameters
	 * @param conflictingParameters the parameters
	 */
	void setConflictingParameters(List<ISpcReadingConflict> conflictingParameters);

	/**
	 * List view of conflictingParametersProperty, which setConflictingParameters replaces as a
	 * whole.
	 */
	ObservableList<ISpcReadingConflict> getConflictingParameters();
	// endregion

	// region ## Busy state
	ReadOnlyBooleanProperty busyProperty();

	boolean isBusy();
	// endregion

	// region ## Attachment
	void setAttachment(DataAttachment attachment);

	/**
	 * The attachment is set as a DataAttachment but read back only as an InputStream.
	 */
	InputStream getAttachment();
	// endregion

	// region update operation
	/**
	 * Only relevant for physical devices
	 * runs update of providers context
	 *
	 * @param deviceIdent
	 *            the ident of the device to update
	 * @throws Exception
	 */
	void updateDevice(Ident deviceIdent) throws Exception;
	// endregion

	// region model context

	boolean hasModelContext();

	/**
	 * IETSystem and ISopasAirDevice narrow this return type to their own model context classes.
	 */
	ModelContextBase getModelContext();

	// endregion

	// region message box handler
	void setDeviceWindowMessageHandler(IMessageBoxHandler handler);

	IMessageBoxHandler getMessageBoxHandler();
	// endregion

	// region change password support

	boolean isChangePasswordSupportVisible();

	ReadOnlyBooleanProperty changePasswordSupportVisibleProperty();

	/**
	 * Returns a boxed Boolean, unlike isChangePasswordSupportVisible. Unboxing a null result
	 * throws NullPointerException.
	 */
	Boolean isChangePasswordSupportDisabled();

	ReadOnlyBooleanProperty changePasswordSupportDisableProperty();

	// endregion

	// region save permanent support
	boolean isSavePermanentSupportVisible();

	ReadOnlyBooleanProperty savePermanentSupportVisibleProperty();

	/**
	 * Boxed like isChangePasswordSupportDisabled; unboxing a null result throws
	 * NullPointerException.
	 */
	Boolean isSavePermanentSupportDisabled();

	ReadOnlyBooleanProperty savePermanentSupportDisableProperty();
	// endregion

	// region settings wizard configuration
	/**
	 * Get the settings wizard configuration for the device,
	 * depend on the connection type.
	 *
	 * @return the {@link SettingsWizardConfiguration}
	 */
	SettingsWizardConfiguration getSettingsWizardConfiguration(boolean isOpen);
	// endregion

	// region quick information access
	boolean isSystem();

	/**
	 * Paired with isSystem. IETSystem extends IETDevice, so a system device can be narrowed to it.
	 */
	IETSystem toSystem();

	boolean isSopasAirDevice();

	/**
	 * Paired with isSopasAirDevice. ISopasAirDevice extends IETDevice.
	 */
	ISopasAirDevice toSopasAirDevice();
	// endregion

	// #######################
	// region user level v2
	// #######################

	// region is secure user level 2 supported
	/**
	 * Get the property for the flag indicating if user level 2 is supported by the device.
	 */
	BooleanProperty secureUserlevelV2SupportedProperty();

	/**
	 * Indicates if user level 2 is supported by the device.
	 */
	boolean isSecureUserlevelV2Supported();
	// endregion

	// region GetUserLevelInformation supported
	/**
	 * Indicates if the device supports the GetUserLevelInformation message.
	 */
	BooleanProperty getGetUserLevelInformationSupportedProperty();

	/**
	 * Indicates if the device supports the GetUserLevelInformation message.
	 */
	boolean isGetUserLevelInformationSupported();
	// endregion

	// region EnableUserLevel supported

	/**
	 * Indicates if the device supports the EnableUserLevel message.
	 */
	BooleanProperty getEnableUserLevelSupportedProperty();

	/**
	 * Indicates if the device supports the EnableUserLevel message.
	 */
	boolean isEnableUserLevelSupported();
	// endregion

	// region SwitchChangeDefaultPasswordDialogState supported

	/**
	 * Indicates if the device supports the SwitchChangeDefaultPasswordDialogState message.
	 */
	BooleanProperty switchChangeDefaultPasswordDialogStateSupportedProperty();

	/**
	 * Indicates if the device supports the SwitchChangeDefaultPasswordDialogState message.
	 */
	boolean isSwitchChangeDefaultPasswordDialogStateSupported();

	// endregion

	// region GetUserLevelPasswordState supported

	/**
	 * Indicates if the device supports the GetUserLevelPasswordState message.
	 */
	BooleanProperty getGetUserLevelPasswordStateSupportedProperty();

	/**
	 * Indicates if the device supports the GetUserLevelPasswordState message.
	 */
	boolean isGetUserLevelPasswordStateSupported();

	// endregion

	// ########################
	// endregion
	// ########################
}
