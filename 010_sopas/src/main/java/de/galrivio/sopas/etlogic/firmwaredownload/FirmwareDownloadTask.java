/*
 * Runs a firmware download for one device as a global task. If the device window is open, it only
 * shows an information box and stops. Otherwise it builds the download algorithm and wraps the
 * bridge call in a callable. That callable runs as the pre-replace step of a device replace task,
 * which goes online, reauthenticates and restores parameters. If the parameter backup fails, the
 * user may retry without parameter restore. Any other failure propagates out of doWork.
 */
package de.galrivio.sopas.etlogic.firmwaredownload;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.devicereplace.DeviceReplaceConfiguration;
import de.galrivio.sopas.etlogic.tasks.devicereplace.DeviceReplaceException;
import de.galrivio.sopas.etlogic.tasks.devicereplace.DeviceReplaceTask;
import de.galrivio.sopas.framework.device.communicator.ETConnectionObserver;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Window;

/**
 * Task that does a firmware download.
 *
 */
public class FirmwareDownloadTask extends GlobalTask<Void> {

	private static final Logger LOG = Logger.getLogger(FirmwareDownloadTask.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(FirmwareDownloadTask.class);

	private FirmwareDownloader m_firmwareDownloader;
	private FXMessageBoxHandler m_messageBoxHandler;
	
	/** owner window of the dialogs */
	private Window m_owner;
	
	private final IGlobalTaskManager m_taskManager = AppContext.getBean("GlobalTaskManager");

	/**
	 * Message boxes and bridge dialogs share the given owner window.
	 */
	public FirmwareDownloadTask(FirmwareDownloader firmwareDownloader, Window owner) {
		super("Firmware download", new FXResultHandler());

		m_firmwareDownloader = firmwareDownloader;
		m_messageBoxHandler = new FXMessageBoxHandler(owner);
		m_owner = owner;
	}

	@Override
	protected Void doWork() throws Exception {
		// An open device window ends the task at once, before any algorithm is created or the
		// device is touched.
		if (m_firmwareDownloader.getDevice().isDeviceWindowOpen()) {
			MessageBoxContent l_mbc = new MessageBoxContent.InfoBuilder()
				.dialogTitle(RES.getMessage(
						"firmware.download.devicewindow.open.dialogtitle", m_firmwareDownloader.getDevice().getIdent().getName()))
				.title(RES.getString("firmware.download.devicewindow.open.title"))
				.message(RES.getMessage(
						"firmware.download.devicewindow.open.message", m_firmwareDownloader.getDevice().getIdent().getName()))
				.build();
			m_messageBoxHandler.handle(l_mbc);
			return null;
		}

		// Created outside the callable, so a FirmwareDownloadException thrown here stops the task
		// before the replace flow starts. A null result is handled inside the callable.
		final Object l_fwdlAlgorithm = FirmwareDownloadManager.createFirmwareDownload(m_firmwareDownloader);

		final Callable<DeviceReplaceConfiguration> l_fwdlCallable = new Callable<DeviceReplaceConfiguration>() {
			@Override
			public DeviceReplaceConfiguration call() throws Exception {
				// With no algorithm, the callable reports an error, logs it and returns a
				// configuration with both flags false instead of throwing.
				if (l_fwdlAlgorithm == null) {
					MessageBoxContent l_mbc = new MessageBoxContent.ErrorBuilder()
						.dialogTitle(RES.getMessage(
								"firmware.download.no.downloader.found.title", m_firmwareDownloader.getDevice().getIdent().getName()))
						.message(RES.getMessage(
								"firmware.download.no.downloader.found.message", m_firmwareDownloader.getDevice().getIdent().getName()))
						.build();

					m_messageBoxHandler.handle(l_mbc);
					LOG.log(Level.SEVERE, new StringBuilder("No firmware downloader found for device: ")
							.append(m_firmwareDownloader.getDevice().getIdent()).toString());
					return new DeviceReplaceConfiguration(false, false);
				}

				// The bridge bean is looked up by name on each call of the callable.
				IFWUploadBridge l_fwBridge = AppContext.getBean("FirmwareDownload", IFWUploadBridge.class);
				final ETConnectionObserver l_connectionObserver =
					(ETConnectionObserver)m_firmwareDownloader.getDevice()
						.getCoreDevice().getCommunicator().getConnectionObserver();

				// never ask for a reconnect while the firmware download is running
				l_connectionObserver.setReconnectQuestionHandler(hubAddress -> false);

				// The finally block clears the reconnect handler even when the bridge throws, so
				// later connection losses are not silently declined.
				try {
					// Passes this task as the download task, so the bridge works with the running
					// task.
					return l_fwBridge.execute(m_firmwareDownloader.getDevice(), l_fwdlAlgorithm,
						m_messageBoxHandler, FirmwareDownloadTask.this, m_owner);
				} finally {
					l_connectionObserver.setReconnectQuestionHandler(null);
				}
			}
		};

		DeviceReplaceTask l_deviceExchangeTask = DeviceReplaceTask.Builder.create(m_firmwareDownloader.getDevice())
			.goOnline(true, m_messageBoxHandler)
			.preReplaceCallable(l_fwdlCallable)
			.reauthenticate(true)
			.restoreParameters(true)
			.build();

		// Repeats until execute returns or an exception is rethrown. Only a parameter backup
		// failure followed by a YES answer leads to another pass.
		while (true) {
			try {
				l_deviceExchangeTask.execute(this);

				// task succeeded
				break;
			} catch (DeviceReplaceException ex) {
				// Only the parameter backup failure gets a second chance. Every other
				// DeviceReplaceException, including one without a failure kind, is rethrown.
				if (ex.getFailure() != null && ex.getFailure() == DeviceReplaceException.Failure.PARAMETER_BACKUP) {
					MessageBoxContent l_mbc = new MessageBoxContent.QuestionBuilder()
						.dialogTitle(RES.getMessage(
								"firmware.download.no.backup.possible.dialogtitle", m_firmwareDownloader.getDevice().getIdent().getName()))
						.message(RES.getMessage(
								"firmware.download.no.backup.possible.message", m_firmwareDownloader.getDevice().getIdent().getName()))
						.hideCancel()
						.defaultOption(MessageOption.NO)
						.title(RES.getMessage(
								"firmware.download.no.backup.possible.title", m_firmwareDownloader.getDevice().getIdent().getName()))
						.build();

					// Blocks until the user answers. Cancel is hidden and NO is the default, so
					// any answer other than YES rethrows the original exception.
					MessageOption l_result = m_messageBoxHandler.handleAndWait(l_mbc);
					if (l_result == MessageOption.YES) {
						// execute again without restoring parameters
						l_deviceExchangeTask = DeviceReplaceTask.Builder.create(m_firmwareDownloader.getDevice())
							.goOnline(true, m_messageBoxHandler)
							.preReplaceCallable(l_fwdlCallable)
							.reauthenticate(true)
							.restoreParameters(false)
							.build();
					} else {
						throw ex;
					}
				} else {
					throw ex;
				}
			}
		}

		return null;
	}
}
