package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.ICola2SecurityEnhancements;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.device.communicator.CompatibilityException;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.ConnectionObserver;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public interface IDeviceCommunicator {

	/**
	 * Changes are signalled through ISCLCommunicatorListener.deviceMatchTypeChanged with the old
	 * and new match type.
	 */
	enum DeviceMatchType {
		UNDEFINED, NO_MATCH, COMPATIBILITY_MATCH, PERFECT_MATCH
	}
	boolean isOnline();

	IDADevice getSclDevice();

	void goOnline() throws IOException, CompatibilityException;

	/**
	 * The fullDownload flag is the only difference from the parameterless goOnline. Neither
	 * overload declares DAAccessException, unlike ICoreDevice.
	 */
	void goOnline(final boolean fullDownload) throws IOException, CompatibilityException;

	void goOffline();

	/**
	 * Perform a synchronous download of variables.
	 *
	 * @param variables list of variables
	 * @param downloadListener progress listener
	 * @return map of the failed items to their exceptions
	 */
	Map<IDACidItem, Exception> downloadVariables(final Collection<ICoreVariable> variables, final DAProgressListener downloadListener) throws DAException;

	/**
	 * Perform a synchronous download of files.
	 *
	 * @param files list of files
	 * @param downloadListener progress listener
	 * @return map of the failed items to their exceptions
	 */
	Map<IDACidItem, Exception> downloadFiles(final Collection<ICoreFile> files, final DAProgressListener downloadListener) throws DAException;

	/**
	 * Takes variables and files together plus a CancelCallback. Like the single-kind methods, it
	 * returns a map of failed items to their exceptions.
	 */
	Map<IDACidItem, Exception> download(
			final Collection<ICoreVariable> variables, final Collection<ICoreFile> files,
			final DAProgressListener downloadListener,
			final CancelCallback cancelDownloadListener) throws DAException;

	/**
	 * Perform a synchronous upload of variables.
	 *
	 * @param variables     list of variables
	 * @param listener      progress listener
	 * @return map of the failed items to their exceptions
	 */
	Map<IDACidItem, Exception> uploadVariables(final Collection<ICoreVariable> variables, final DAProgressListener listener) throws DAException;


	/**
	 * Perform a synchronous upload of files.
	 *
	 * @param files list of files
	 * @param listener  progress listener
	 * @return map of the failed items to their exceptions
	 */
	Map<IDACidItem, Exception> uploadFiles(final Collection<ICoreFile> files, final DAProgressListener listener) throws DAException;

	/**
	 * Upload counterpart of download, with the same parameter shapes and return map.
	 */
	Map<IDACidItem, Exception> upload(
			final Collection<ICoreVariable> variables, final Collection<ICoreFile> files,
			final DAProgressListener downloadListener, final CancelCallback cancelDownloadListener
	) throws DAException;

	boolean setPassword(DAUserLevel level, String password) throws DAException;

	/**
	 * Transitions are signalled through ISCLCommunicatorListener.stateChanged with the old and new
	 * CommState.
	 */
	CommState getState();

	void addListener(final ISCLCommunicatorListener iscommunicatorlistener);

	void removeListener(final ISCLCommunicatorListener iscommunicatorlistener);

	/**
	 * Same reset callbacks as on ICoreDevice, at the communication layer.
	 */
	void beforeDeviceResetMethod();

	void afterDeviceResetMethod();

	/**
	 * Check the compatibility.
	 * @return true, if the device is compatible
	 * @throws DAException when the check fails
	 */
	boolean checkCompatibility() throws DAException;

	/**
	 * @return true if SDD upload is available
	 */
	boolean hasSDDUpload();

	/**
	 * Additional timeout (for slow connections)
	 * @return additional timeout
	 */
	int getAdditionalTimeout();

	/**
	 * Set an additional timeout
	 * @param additionalTimeout additional timeout
	 */
	void setAdditionalTimeout(final int additionalTimeout);

	ConnectionObserver getConnectionObserver();

	void setIOLinkProcessDataPollDelay(final int pollDelay);

	/**
	 * Query this before getCola2SecurityEnhancements to learn whether the enhancements are
	 * present.
	 */
	boolean hasCola2SecurityEnhancements();

	ICola2SecurityEnhancements getCola2SecurityEnhancements();
}
