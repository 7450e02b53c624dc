/*
 * Probes one USB device path with three CoLa variants and enqueues an AddScannedDeviceTask for
 * each distinct result that processes successfully. doWork builds CoLa A, CoLa B and CoLa 2
 * settings for the same path and runs them through a ScanManager. The task manager is passed into
 * the static result handler, either taken from AppContext or supplied by the caller. Duplicate
 * detection lives only in that handler.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.resources.ResourceDriver;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.SettingsComparator;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.Cola2USBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaUSBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UsbTask extends GlobalTask<List<IScanResult<? extends Settings, ? extends ScanSettings>>> {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UsbTask.class);

	/**
	 * The same path is passed unchanged to all three settings builders.
	 */
	private final String m_usbPath;

	public UsbTask(String usbPath, IMessageBoxHandler messageBoxHandler) {
		this(usbPath, (IGlobalTaskManager) AppContext.getBean("GlobalTaskManager"), messageBoxHandler);
	}

	public UsbTask(String usbPath, IGlobalTaskManager taskManager, IMessageBoxHandler messageBoxHandler) {
		super(RES.getString("UsbTask.title"), false, resultHandler(taskManager, messageBoxHandler));
		m_usbPath = usbPath;
	}

	@Override
	protected List<IScanResult<? extends Settings, ? extends ScanSettings>> doWork() throws Exception {

		updateMessage(RES.getString("UsbTask.messages.searchdevices"));

		// The CoLa A and CoLa B settings differ only in dialect. Both terminate short packets on
		// the input pipe but not the output pipe, use input and output transfer timeouts of 500
		// and 200, an additional timeout of 1000, and addressing by index.
		ColaUSBScanSettings.Builder l_builder = new ColaUSBScanSettings.Builder(ColaDialect.COLA_A);
		l_builder.usbDevicePath(m_usbPath).usbInputPipeShortPacketTerminate(true).usbInputPipeTransferTimeout(500l)
				.usbOutputPipeShortPacketTerminate(false).usbOutputPipeTransferTimeout(200l).additionalTimeout(1000).byteOrder(ByteOrder.BIG_ENDIAN)
				.colaAddressingMode(ColaAddressingMode.BY_INDEX).connectTimeout(500).deviceFilter(null).scanTimeout(200);

		ColaUSBScanSettings l_colaUSBScanSettingsA = l_builder.build();

		l_builder = new ColaUSBScanSettings.Builder(ColaDialect.COLA_B);
		l_builder.usbDevicePath(m_usbPath).usbInputPipeShortPacketTerminate(true).usbInputPipeTransferTimeout(500l)
				.usbOutputPipeShortPacketTerminate(false).usbOutputPipeTransferTimeout(200l).additionalTimeout(1000).byteOrder(ByteOrder.BIG_ENDIAN)
				.colaAddressingMode(ColaAddressingMode.BY_INDEX).connectTimeout(500).deviceFilter(null).scanTimeout(200);

		ColaUSBScanSettings l_colaUSBScanSettingsB = l_builder.build();

		// Unlike the other two, CoLa 2 takes no dialect, addresses by name and sets the additional
		// timeout to 0.
		final Cola2USBScanSettings.Builder l_cola2Builder = new Cola2USBScanSettings.Builder();

		l_cola2Builder.usbDevicePath(m_usbPath).usbInputPipeShortPacketTerminate(true).usbInputPipeTransferTimeout(500l)
				.usbOutputPipeShortPacketTerminate(false).usbOutputPipeTransferTimeout(200l).additionalTimeout(0).byteOrder(ByteOrder.BIG_ENDIAN)
				.colaAddressingMode(ColaAddressingMode.BY_NAME).connectTimeout(500).scanTimeout(200).deviceFilter(null);

		Cola2USBScanSettings l_colaUSBScanSettings2 = l_cola2Builder.build();

		// Order of scanning and of results handed to the handler: CoLa A, CoLa B, CoLa 2.
		List<ScanSettings> l_settings = new ArrayList<>();
		l_settings.add(l_colaUSBScanSettingsA);
		l_settings.add(l_colaUSBScanSettingsB);
		l_settings.add(l_colaUSBScanSettings2);

		ScanManager l_scanManager = new ScanManager();

		return l_scanManager.doScan(l_settings);
	}

	private static IResultHandler<List<IScanResult<? extends Settings, ? extends ScanSettings>>> resultHandler(IGlobalTaskManager taskManager,
			IMessageBoxHandler msgBoxHandler) {

		return new IResultHandler<List<IScanResult<? extends Settings, ? extends ScanSettings>>>() {

			@Override
			public void handleResult(List<IScanResult<? extends Settings, ? extends ScanSettings>> result) {

				if (!result.isEmpty()) {
					SettingsComparator l_settingsComparator = new SettingsComparator();
					// The set holds results already enqueued. Membership is tested by a linear
					// scan with a custom rule, not by the set's own equality. A result counts as
					// added when SettingsComparator returns 0 for the two settings and both device
					// infos report equal hub addresses.
					Set<IScanResult<? extends Settings, ? extends ScanSettings>> l_addedScanResults = new HashSet<>();

					for (IScanResult<? extends Settings, ? extends ScanSettings> l_result : result) {
						boolean l_alreadyAdded = l_addedScanResults.stream().anyMatch(addedResult -> {
							if (l_settingsComparator.compare(l_result.getSettings(), addedResult.getSettings()) == 0
									&& l_result.getDeviceInfo().getHubAddress().equals(addedResult.getDeviceInfo().getHubAddress())) {
								return true;
							}
							return false;
						});

						// For example, if CoLa A and CoLa B both answer from the same hub address
						// and their settings compare as 0, only the first is enqueued.
						if (l_alreadyAdded)
							continue;

						ProcessedScanResult l_processed = new ProcessedScanResult(l_result);
						// Only results whose process() returns true are recorded. A failed result
						// therefore does not block a later matching one. There is no project check
						// and no break, so every distinct result gets its own task.
						if (l_processed.process()) {
							l_addedScanResults.add(l_result);
							taskManager.enqueue(new AddScannedDeviceTask(l_processed, msgBoxHandler));
						}
					}

				}

			}

			// Failures and cancellation are ignored here, so no device is added and no message is
			// shown.
			@Override
			public void handleException(Exception exception, boolean isCancelled) {
			}
		};

	}
}
