/*
 * Gathers network addresses from the selected devices in the invocation arguments and probes them
 * over TCP with six CoLa protocol variants. doWork first copies the project-related path into the
 * shared Project, then builds the address list, builds one ScanSettings per variant and hands them
 * all to a ScanManager. The list it returns goes to the handler built by resultHandler. That
 * handler enqueues an AddScannedDeviceTask for the first result the Project does not already
 * contain.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.arguments.ETArguments;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tci.DeviceItem;
import de.galrivio.sopas.etlogic.tci.SubsystemItem;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.Cola2TCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TCITask extends GlobalTask<List<IScanResult<? extends Settings, ? extends ScanSettings>>> {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(TCITask.class);

	/**
	 * Keys are compared with equalsIgnoreCase, so "IPAddress" or "IPADDRESS" in a device's
	 * parameter map also match.
	 */
	private final static String IPADDRESS = "ipaddress";

	private final ETArguments m_args;
	private final Project m_project;

	/**
	 * The Project bean is looked up twice because no local variable can be held before a this(...)
	 * call; both lookups ask AppContext for the same "Project" bean.
	 */
	public TCITask(ETArguments args, IMessageBoxHandler msgBoxHandler) {
		this(args, AppContext.getBean("Project", Project.class), msgBoxHandler,
				resultHandler(AppContext.getBean("Project", Project.class), msgBoxHandler));

	}

	public TCITask(ETArguments args, Project project, IMessageBoxHandler msgBoxHandler,
			IResultHandler<List<IScanResult<? extends Settings, ? extends ScanSettings>>> resultHandler) {
		super(RES.getString("TciTask.title"), false, resultHandler);
		m_args = args;
		m_project = project;
	}

	@Override
	protected List<IScanResult<? extends Settings, ? extends ScanSettings>> doWork() throws Exception {

		// The path is copied only when present, so a null in the arguments leaves the Project's
		// existing path unchanged.
		if (m_args.getInvocationInterface().getGeneral().getProjectRelatedPath() != null) {
			m_project.setProjectRelatedPath(m_args.getInvocationInterface().getGeneral().getProjectRelatedPath());
		}

		ArrayList<SubsystemItem> l_subSystemList = m_args.getInvocationInterface().getSubSystemList();

		updateMessage(RES.getString("TciTask.messages.searchdevices"));

		List<InetAddress> l_addresses = new ArrayList<>();

		for (SubsystemItem l_subsystemItem : l_subSystemList) {
			ArrayList<DeviceItem> l_deviceItemList = l_subsystemItem.getDeviceItemList();

			for (DeviceItem l_deviceItem : l_deviceItemList) {
				if (l_deviceItem.isSelected()) {
					HashMap<String, String> l_parameterList = l_deviceItem.getParameterList();

					// Every matching key is taken, so a map holding both "ipaddress" and
					// "IPAddress" adds two addresses for one device. Duplicates across devices are
					// not removed. A host name that getByName cannot resolve throws
					// UnknownHostException, which leaves doWork through its throws clause.
					for (String l_key : l_parameterList.keySet()) {
						if (l_key.equalsIgnoreCase(IPADDRESS)) {
							l_addresses.add(Inet4Address.getByName(l_parameterList.get(l_key)));
						}
					}
				}
			}
		}

		// With no selected device or no address key, no scan runs and null is returned; the result
		// handler checks for that null.
		if (!l_addresses.isEmpty()) {

			ColaTCPScanSettings.Builder l_builder;

			// CoLa A and CoLa B are probed on ports 2111 and 2112, CoLa 2 only on 2122.
			List<Integer> l_colaPorts = Arrays.asList(2111, 2112);
			final List<Integer> l_cola2Ports = Arrays.asList(2122);

			// The four CoLa settings cover dialect A or B combined with addressing by index or by
			// name. All four use big-endian, a 500 connect timeout and a 200 scan timeout. A fresh
			// builder is made for each so no earlier option carries over.
			l_builder = new ColaTCPScanSettings.Builder(l_addresses, l_colaPorts, ColaDialect.COLA_A);

			l_builder.byteOrder(ByteOrder.BIG_ENDIAN).colaAddressingMode(ColaAddressingMode.BY_INDEX)
					.connectTimeout(500).deviceFilter(null).scanTimeout(200);

			ColaTCPScanSettings l_settingsAIndex = l_builder.build();

			l_builder = new ColaTCPScanSettings.Builder(l_addresses, l_colaPorts, ColaDialect.COLA_A);

			l_builder.byteOrder(ByteOrder.BIG_ENDIAN).colaAddressingMode(ColaAddressingMode.BY_NAME).connectTimeout(500)
					.deviceFilter(null).scanTimeout(200);

			ColaTCPScanSettings l_settingsAName = l_builder.build();

			l_builder = new ColaTCPScanSettings.Builder(l_addresses, l_colaPorts, ColaDialect.COLA_B);

			l_builder.byteOrder(ByteOrder.BIG_ENDIAN).colaAddressingMode(ColaAddressingMode.BY_INDEX).connectTimeout(500)
					.deviceFilter(null).scanTimeout(200);

			ColaTCPScanSettings l_settingsBIndex = l_builder.build();

			l_builder = new ColaTCPScanSettings.Builder(l_addresses, l_colaPorts, ColaDialect.COLA_B);

			l_builder.byteOrder(ByteOrder.BIG_ENDIAN).colaAddressingMode(ColaAddressingMode.BY_NAME).connectTimeout(500)
					.deviceFilter(null).scanTimeout(200);

			ColaTCPScanSettings l_settingsBName = l_builder.build();

			// The CoLa 2 builders set only byte order and addressing mode; timeouts and filter
			// stay at the builder's defaults.
			final Cola2TCPScanSettings.Builder l_cola2Builder = new Cola2TCPScanSettings.Builder(l_addresses,
					l_cola2Ports);

			l_cola2Builder.byteOrder(ByteOrder.BIG_ENDIAN).colaAddressingMode(ColaAddressingMode.BY_NAME);

			final Cola2TCPScanSettings l_settingsCola2Name = l_cola2Builder.build();

			final Cola2TCPScanSettings.Builder l_cola2BuilderIndex = new Cola2TCPScanSettings.Builder(l_addresses,
					l_cola2Ports);

			l_cola2BuilderIndex.byteOrder(ByteOrder.BIG_ENDIAN).colaAddressingMode(ColaAddressingMode.BY_INDEX);

			final Cola2TCPScanSettings l_settingsCola2Index = l_cola2BuilderIndex.build();

			// The list order fixes the order handed to doScan: A-index, A-name, B-index, B-name,
			// CoLa2-name, CoLa2-index.
			List<ScanSettings> l_settings = new ArrayList<>();
			l_settings.add(l_settingsAIndex);
			l_settings.add(l_settingsAName);
			l_settings.add(l_settingsBIndex);
			l_settings.add(l_settingsBName);
			l_settings.add(l_settingsCola2Name);
			l_settings.add(l_settingsCola2Index);

			ScanManager l_scanManager = new ScanManager();

			return l_scanManager.doScan(l_settings);
		}

		return null;

	}

	/**
	 * Results are processed in list order. The loop breaks after enqueuing the first result the
	 * project does not contain, so each run adds at most one device. For example, with three
	 * results where only the second is new, the first is processed and skipped, the second is
	 * enqueued, and the third is never looked at.
	 */
	private static IResultHandler<List<IScanResult<? extends Settings, ? extends ScanSettings>>> resultHandler(
			Project project, IMessageBoxHandler msgBoxHandler) {

		return new IResultHandler<List<IScanResult<? extends Settings, ? extends ScanSettings>>>() {
			@Override
			public void handleResult(List<IScanResult<? extends Settings, ? extends ScanSettings>> result) {

				if (result == null) {
					return;
				}

				for (IScanResult<? extends Settings, ? extends ScanSettings> l_result : result) {

					ProcessedScanResult l_processed = new ProcessedScanResult(l_result);
					l_processed.process();

					if (!project.contains(l_processed)) {
						AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class)
								.enqueue(new AddScannedDeviceTask(l_processed, msgBoxHandler));
						break;
					}
				}

			}

			// Failures and cancellation are ignored here, so the handler adds no device and shows
			// no message.
			@Override
			public void handleException(Exception exception, boolean isCancelled) {
			}
		};

	}
}
