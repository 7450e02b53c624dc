/*
 * Extends IDADevice with the model-layer view of one device: typed access to its variables,
 * events, files and methods, and to its communicator, condition manager, executor, authenticator
 * and refresh manager. It also controls connection, mapping, download mode and listeners.
 * Connection runs through goOnline and goOffline, and one goOnline overload takes a fullDownload
 * flag. The mapping setters place the device either by settings alone or at a container address,
 * optionally with an index.
 */
package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.device.communicator.CompatibilityException;
import de.galrivio.sopas.framework.device.model.ICoreAuthenticator;
import de.galrivio.sopas.framework.device.model.ISclRefreshManager;
import de.galrivio.sopas.framework.device.model.Synchronizer;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.IZASddAccess;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface ICoreDevice extends IDADevice {

	ICoreVariable getCoreVariable(final String name);

	IDeviceCommunicator getCommunicator();

	void goOnline() throws IOException, CompatibilityException, DAAccessException;

	/**
	 * Same as the plain goOnline but with a fullDownload flag; callers handle the same three
	 * checked exceptions.
	 */
	void goOnline(final boolean fullDownload) throws IOException, CompatibilityException, DAAccessException;

	void goOffline();

	/**
	 * Method callback to handle the DeviceReset method.
	 */
	void beforeDeviceResetMethod();

	/**
	 * Method callback to handle the DeviceReset method.
	 */
	void afterDeviceResetMethod();

	ClassLoader getDeviceClassLoader();

	/**
	 * Executor for this device's events; DeviceModelExecutor runs whitelisted progress events at
	 * once on the calling thread and queues all others.
	 */
	DeviceModelExecutor getDeviceModelExecutor();

	String getLocationName();
	void setLocationName(final String name);
	IZASddAccess getSddAccess();

	Collection<ICoreVariable> getVariables();

	Collection<ICoreEvent> getEvents();

	Collection<ICoreFile> getFiles();

	Collection<ICoreMethod> getMethods();

	Ident getIdent();

	ICola2DeviceInfo.DeviceStatus getDeviceStatus();

	IVariantFilter getVariantFilter();

	/**
	 * Simplest mapping form; the next overload also passes an IDeviceInfo, and the List<Integer>
	 * overloads add a hierarchical container address.
	 */
	void setMapping(final Settings mapping);

	void setMapping(final IDeviceInfo deviceInfo, final Settings mapping);

	/**
	 * Set device mapping to a hierachical level without a specified index
	 * @param containerAddress address of the container to plug into.
	 * @param mapping mapping settings.
	 */
	void setMapping(final List<Integer> containerAddress, final Settings mapping);

	/**
	 * Set device mapping to a hierachical position
	 * @param containerAddress address of the container to plug into.
	 * @param mapping mapping settings.
	 * @param mappingIndex index within the container.
	 */
	void setMapping(final List<Integer> containerAddress, final Settings mapping, final int mappingIndex);
	void removeMapping();

	ICoreConditionManager getConditionManager();

	Settings getCommSettings();

	void terminate();

	/**
	 * State listeners extend the abstract IDeviceStateListener, whose callbacks are empty, so a
	 * listener overrides only the ones it needs.
	 */
	void addDeviceStateListener(final IDeviceStateListener listener);
	void removeDeviceStateListener(final IDeviceStateListener listener);

	void addDeviceStatusListener(final IDeviceStatusListener listener);
	void removeDeviceStatusListener(final IDeviceStatusListener listener);

	Synchronizer doSyncCheck() throws DAException;

	ICoreAuthenticator getAuthenticator();

	/**
	 * IMMEDIATE sends every variable change straight to the device, while ON_DEMAND waits for an
	 * explicit trigger; IDeviceStateListener offers downloadModeChanged with the old and new mode.
	 */
	DownloadMode getDownloadMode();

	void setDownloadMode(final DownloadMode downloadMode);

	IDeviceDescription getDescription();

	List<Integer> getHubAddress();

	boolean isConsistent();

	IDADevice getFileReadingWrapper();

	boolean isReplayActive();

	void setReplayActive(final boolean replayActive);

	ISclRefreshManager getRefreshManager();

	/**
	 * Additional timeout (for slow connections)
	 * @return additional timeout
	 */
	int getAdditionalTimeout();

	/**
	 * Bundles the downloader's Ident, minimum user level and condition string in one
	 * FirmwareDownloaderInfo.
	 */
	FirmwareDownloaderInfo getFirmwareDownloaderInfo();

	boolean checkCompatibility()throws DAException;

	boolean isAutoLoginSupported();

	/**
	 * Paired with resetMinDownloadUserLevel below.
	 */
	void ensureMinDownloadUserLevel();

	void resetMinDownloadUserLevel();

	void setDeviceAddedHookRunning(final boolean deviceAddedHookRunning);

	DriverType getDriverType();

	boolean isSyncAfterReconnect();

	void setAdditionalTimeout(final int additionalTimeout);

	boolean isSystemCoreDevice();

	/**
	 * Narrows this device to ISystemCoreDevice, which adds slot devices; isSystemCoreDevice above
	 * reports whether the device is of that kind.
	 */
	ISystemCoreDevice toSystemCoreDevice();
}
