/*
 * Downloads the variables and files chosen by the DownloadOperation base to an online device. The
 * whole transfer runs as a callable on the device model executor, and that callable's map becomes
 * this method's result. The callable can suspend the refresh manager's cyclic jobs and puts Cola 2
 * devices into config mode. It then hands both lists to the communicator. A finally block resumes
 * the jobs and returns Cola 2 devices to operate mode. A DAException first takes the device
 * offline and is then rethrown. Per-item errors come back under one empty-string key, and an
 * offline device is refused with DAConnectionException.
 */
package de.galrivio.sopas.etlogic.core.operations.download;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.framework.device.model.ISclRefreshManager;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXWriteUseCase;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LegacyDeviceDownloadOperation extends DownloadOperation {

	public LegacyDeviceDownloadOperation(final IETDevice a_device, final Map<String, List<ICoreVariable>> a_vars,
			final Map<String, List<ICoreFile>> a_files, final boolean a_suspendCyclicJobs,
			final DAProgressListener a_progressListener, final CancelCallback a_cancelCallback,
			final DFXWriteUseCase a_dfxWriteUseCase) {

		super(a_device, a_vars, a_files, a_suspendCyclicJobs, a_progressListener, a_cancelCallback, a_dfxWriteUseCase);
	}

	@Override
	public Map<String, Map<IDACidItem, Exception>> call() throws Exception { /* NOSONAR */

		if (getDevice().getCoreDevice().isOnline()) {

			return getDevice().getCoreDevice().getDeviceModelExecutor()
					.invokeAndWait(new Callable<Map<String, Map<IDACidItem, Exception>>>() {

						@Override
						public Map<String, Map<IDACidItem, Exception>> call() throws Exception {

							List<ICoreVariable> l_variables = getDownloadRelevantVariables();
							List<ICoreFile> l_files = getDownloadRelevantFiles();


							Map<String, Map<IDACidItem, Exception>> l_result = new HashMap<>();

							Map<IDACidItem, Exception> l_doDeviceWorkErrors = null;

							// Fetched before the try so that the finally block resumes cyclic jobs
							// on the same refresh manager it suspended them on.
							ISclRefreshManager l_refresh = getDevice().getCoreDevice().getRefreshManager();
							try {

								if (isSuspendCyclicJobs()) {
									l_refresh.suspendCyclicJobs();
								}

								if (getDevice().getCoreDevice().getCommunicator()
										.getSclDevice() instanceof Cola2DeviceImpl) {

									getDevice().getCoreDevice().getCommunicator().getSclDevice()
										.setDeviceMode(DADeviceMode.CONFIG);
								}

								l_doDeviceWorkErrors = getDevice().getCoreDevice().getCommunicator().download(
										l_variables,
										l_files, getProgressListener(), getCancelCallback());
							}
							catch (DAException e) {

								// Any DAException, a DASRTException included, takes the device
								// offline and is rethrown to the caller.
								getDevice().getOperationFactory()
										.createGoOfflineOperation(getDevice().getMessageBoxHandler()).call();
								throw e;
							}
							finally {

								// Keyed on the same flag as the suspend above, and it runs even
								// when the download or the go-offline path threw.
								if (isSuspendCyclicJobs()) {
									l_refresh.resumeCyclicJobs();
								}

								// Cola 2 devices are switched back to operate mode after the download
								if (getDevice().getCoreDevice().getCommunicator()
										.getSclDevice() instanceof Cola2DeviceImpl) {

									getDevice().getCoreDevice().getCommunicator().getSclDevice().setDeviceMode(
										DADeviceMode.OPERATE);
								}
							}

							// Errors are added only when the communicator returned a non-empty
							// map. With no errors, or a null return, the caller gets an empty map
							// rather than null.
							if (l_doDeviceWorkErrors != null && !l_doDeviceWorkErrors.isEmpty()) {
								l_result.put("", l_doDeviceWorkErrors);
							}

							return l_result;
						}
					});
		}
		else {
			throw new DAConnectionException("The device is offline.");
		}
	}
}
