/*
 * Loads the sub devices found behind a hub device at a caller-chosen set of hub addresses into the
 * project. doWork runs a hub scan through HubScanUtil, keeps only results one level deep whose
 * address was requested, and adds each one with addDevice. Each requested address is reported to
 * the callback as success or error, and the added devices are returned.
 */
package de.galrivio.sopas.etlogic.tasks.multidevicewizard;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.auth.SlotCredentials;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.ITaskMessageSupport;
import de.galrivio.sopas.etlogic.tasks.common.Credentials;
import de.galrivio.sopas.etlogic.tasks.common.DecisionBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoadMDWSubDevicesTask extends DeviceTask<List<IETDevice>> implements ITaskMessageSupport {
	private static final Logger LOG = Logger.getLogger(LoadMDWSubDevicesTask.class.getName());
	private final IMDWResultCallback m_resultCallback;
	private final int[] m_addresses;

	public LoadMDWSubDevicesTask(IETDevice device, int[] addresses, IMDWResultCallback resultCallback, IResultHandler<List<IETDevice>> resultHandler) {
		super(device, "Load sub devices", false, resultHandler);
		m_addresses = addresses;
		m_resultCallback = resultCallback;
	}

	@Override
	protected List<IETDevice> doWork() throws Exception {

		// Boxing matters for the remove below, which deletes by value and not by index: removing
		// Integer 1 from [1, 3] leaves [3], whereas removing at index 1 would leave [1].
		List<Integer> l_addresses = new ArrayList<>();
		for (int address : m_addresses) {
			l_addresses.add(address);
		}

		List<IETDevice> l_ret = new ArrayList<>();
		List<IScanResult<? extends Settings, ? extends ScanSettings>> l_scanResults = HubScanUtil.scanSubDevices(getDevice().getCoreDevice());
		for (IScanResult<? extends Settings, ? extends ScanSettings> l_result : l_scanResults) {
			List<Integer> l_hubAddress = l_result.toColaScanResult().getHubAddress();
			// Only direct sub devices, with a one-element hub address such as [4], are handled;
			// empty or deeper addresses are logged and skipped.
			if (l_hubAddress.size() != 1) {
				LOG.log(Level.FINE, "Skip result, depth not supported: " + l_hubAddress.size());
				continue;
			}

			Integer l_subAddress = l_hubAddress.get(0);

			// Because the address is removed here, a second scan result at the same address is
			// ignored unless the address was requested twice.
			if (l_addresses.contains(l_subAddress)) {
				// remaining entries are reported as not found afterwards
				l_addresses.remove(l_subAddress);

				// A failure while processing or adding one device becomes an error call for that
				// address and does not stop the loop.
				try {
					l_ret.add(addDevice(processResult(l_result)));
					m_resultCallback.success(l_subAddress);
				} catch (Exception e) {
					m_resultCallback.error(l_subAddress);
				}
			}
		}

		// Example: requesting {1, 2, 3} when the scan returns direct sub devices 1 and 3 leaves
		// [2] here, so 2 gets an error call.
		for (Integer l_notFound : l_addresses) {
			LOG.log(Level.FINE, "No sub device found at address " + l_notFound);
			m_resultCallback.error(l_notFound);
		}

		return l_ret;
	}

	/**
	 * Adds the scanned device to the project bean, passing this task as both extra arguments. An
	 * available device is then brought online with no further action, switched to immediate
	 * download mode and given an initial variable upload run under this task; an unavailable
	 * device is returned without these steps.
	 */
	private IETDevice addDevice(IScannedDevice scannedDevice) throws Exception {
		Project l_project = (Project) AppContext.getBean("Project");
		IETDevice l_device = l_project.addDevice(scannedDevice, this, this);

		if (l_device.isAvailable()) {
			l_device.getOperationFactory().createGoOnlineOperation(l_device.getMessageBoxHandler(), null, GoOnlineStrategy.NO_ACTION, null).call();
			l_device.getCoreDevice().setDownloadMode(DownloadMode.IMMEDIATE);

			// Answers without user interaction: decisions and message boxes get their default
			// option, login dialogs get null and plain messages are dropped.
			IMessageBoxHandler l_emptyHandler = new IMessageBoxHandler() {
				@Override
				public Credentials showLoginDialog(IETDevice device) {
					return null;
				}

				@Override
				public <T extends Enum<T>> T handleAndWait(DecisionBoxContent<T> decisionBoxContent) {
					return decisionBoxContent.getDefaultOption();
				}

				@Override
				public MessageOption handleAndWait(MessageBoxContent messageBoxContent) {
					return messageBoxContent.getDefaultOption();
				}

				@Override
				public void handle(MessageBoxContent messageBoxContent) {
				}

				@Override
				public List<SlotCredentials> showSlotsLoginDialog(IETSystem system,
						List<LoginResult> loginResults) {
					return null;
				}
			};

			l_device.getTaskFactory().createUploadVariablesTask(UploadUseCase.INITIAL_UPLOAD, l_emptyHandler).execute(this);
		}

		return l_device;
	}

	@Override
	public void receive(IMessage message) {
		// When m_resources is null or holds no text under the message's enum name, the message is
		// not shown; otherwise that text is the format for the message.
		if ( m_resources != null ) {
			String l_localizedScanMessage = m_resources.getString(message.getValue().name());
			if (l_localizedScanMessage != null) {
				updateMessage(message.format(l_localizedScanMessage));
			}

		}
	}

	@Override
	public void progress(long done, long total) {
		updateProgress(done, total);
	}

	/**
	 * Runs the processing step on the raw scan result and returns the processed result itself as
	 * the scanned device.
	 */
	private static IScannedDevice processResult(IScanResult<? extends Settings, ? extends ScanSettings> scanResult) {
		ProcessedScanResult l_processedScanResult = new ProcessedScanResult(scanResult);
		l_processedScanResult.process();

		return l_processedScanResult;
	}
}
