/*
 * Switches a device's IP configuration to DHCP and then finds the device again on the network. The
 * task takes the root device and its online sub-devices offline after a yes/no question. It then
 * asks the IP manager to enable DHCP, waits the reported configuration duration, and rescans with
 * settings that match the kind of original discovery result (AutoIP, HTTP or Cola2 discovery).
 * Scan results are matched to the root device, and in the AutoIP case also to each sub-device, by
 * MAC address and further keys. Matched devices receive new connection settings, while unmatched
 * ones lose their communication settings and the returned result records that the device was not
 * found.
 */
package de.galrivio.sopas.etlogic.ipconfig;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.gooffline.GoOfflineTask;
import de.galrivio.sopas.etlogic.tasks.rearranger.IRearrangeCommandStack;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.zero.api.scan.IIPConfigResult;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.IHttpScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.AutoIPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2DiscoveryScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaEthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.IPManager;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.EthernetColaDiscoveryResult;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Task for switching the IP config to DHCP.
 */
public class SetDHCPConfigTask extends IPConfigTaskBase<ConfigResult>
{
	private static final Logger LOG = Logger.getLogger(SetManualConfigTask.class.getName());
	/**
	 * Supplies the dialog titles, questions and progress texts; keys such as ip.config.task.title
	 * take the device label as their argument.
	 */
	private static final ResourceDriver RES_DRIVER = ResourceDriver.getResourceDriver(SetManualConfigTask.class);

	/**
	 * Provides the device, its label and the discovery result whose runtime type selects the
	 * rescan branch in doWork.
	 */
	private final IPConfigModel  m_model;
	private final IPManager      m_ipManager;
	private final IETDevice      m_device;

	/**
	 * Ctor.
	 * 
	 * @param model          the IP config model.
	 * @param ipManager      the IP manager.
	 * @param resultHandler  the result handler.
	 */
	public SetDHCPConfigTask(IPConfigModel model,
			                 IPManager ipManager,
	                         IResultHandler<ConfigResult> resultHandler)
	{
		super(RES_DRIVER.getMessage("ip.config.task.title", model.getDeviceLabel()), resultHandler);

		m_model = model;
		m_ipManager = ipManager;
		// The device is read from the model once here, and every later step of doWork works on
		// this instance.
		m_device = model.getDevice();
	}

	/**
	 * Returns null when the user answers NO to the go-offline question, or when the discovery
	 * result is none of the three handled types; otherwise it returns a DHCP ConfigResult whose
	 * found flag is cleared when any expected device is missing from the rescan.
	 */
	@Override
	protected ConfigResult doWork() throws Exception
	{
		// Questions appear over this task's progress window; the same handler is handed to every
		// go-offline task and to setNewConnectionSettings, so their dialogs share that window.
		IMessageBoxHandler l_questionHandler = new FXMessageBoxHandler(getProgressWindow());

		// reset stack
		AppContext.getBean("RearrangeCommandStack", IRearrangeCommandStack.class).reset();
		
		// check whether to request confirmation
		List<IETDevice> l_subDevices = AppContext.getBean("Project", Project.class).getSubDevices(m_device, true);
		// Only sub-devices whose core device exists and reports online are collected; this list
		// decides which question branch runs and later supplies each sub-device's online flag.
		List<IETDevice> l_onlineSubDevice = new ArrayList<IETDevice>();
		// Passed to setNewConnectionSettings for the root after the rescan; it stays false when
		// only sub-devices were online or nothing was online.
		boolean l_rootWasOnline = false;
		for (IETDevice l_ietDevice : l_subDevices) 
		{
			if(l_ietDevice.getCoreDevice() != null && l_ietDevice.getCoreDevice().isOnline())
			{
				l_onlineSubDevice.add(l_ietDevice);
			}
		}
		// Of the three branches, at most one runs: root alone online, root plus sub-devices
		// online, or only sub-devices online; with nothing online, no question is asked and
		// configuration starts at once.
		if( m_device.getCoreDevice() != null && m_device.getCoreDevice().isOnline() && l_onlineSubDevice.isEmpty())
		{
			// only root device is online
			l_rootWasOnline = true;
			String l_dialogTitle = RES_DRIVER.getMessage("ip.config.task.title", m_model.getDeviceLabel());
			String l_title = RES_DRIVER.getString("question.go.offline.title");
			String l_message = RES_DRIVER.getString("question.go.offline.message");
			
			// The question has no cancel button, and YES is both the default and the answer
			// registered under the silent key ip.config.do.go.offline.
			MessageOption l_option = l_questionHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create()
					.dialogTitle(l_dialogTitle)
					.title(l_title)
					.message(l_message)
					.defaultOption(MessageOption.YES)
					.hideCancel()
					.silent("ip.config.do.go.offline", MessageOption.YES)
					.build());
			
			// NO aborts before any device is touched or reconfigured.
			if (l_option == MessageOption.NO)
			{
				return null;
			}
			
			GoOfflineTask l_goOfflineTask = m_device.getTaskFactory().createGoOfflineTask(l_questionHandler, false, false);
			// The go-offline task runs synchronously inside this task, with this task as its
			// progress interceptor.
			l_goOfflineTask.setProgressInterceptor(this);
			try
			{
				// A failure here is only logged; the DHCP switch still goes ahead.
				l_goOfflineTask.doWork();
			}
			catch (Exception e)
			{
				// log the error and continue with the configuration
				LOG.severe("Error while setting the device offline on deletion: " + m_device.getLabel());
			}
		}
		else if(m_device.getCoreDevice() != null && m_device.getCoreDevice().isOnline() && !l_onlineSubDevice.isEmpty())
		{
			l_rootWasOnline = true;
			// root device and sub devices are online
			StringBuilder l_sb = new StringBuilder();
			for (IETDevice l_ietDevice : l_onlineSubDevice) 
			{
				// Each label is tab-indented on its own line for the message placeholder, e.g.
				// devices A and B give "\tA\n\tB\n".
				l_sb.append("\t");
				l_sb.append(l_ietDevice.getLabel());
				l_sb.append("\n");
			}
			
			String l_dialogTitle = RES_DRIVER.getMessage("ip.config.task.title", m_model.getDeviceLabel());
			String l_title = RES_DRIVER.getString("question.go.offline.rootandsubdevices.title");
			String l_message = RES_DRIVER.getMessage("question.go.offline.rootandsubdevices.message", l_sb.toString());
			
			MessageOption l_option = l_questionHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create()
					.dialogTitle(l_dialogTitle)
					.title(l_title)
					.message(l_message)
					.defaultOption(MessageOption.YES)
					.hideCancel()
					.silent("ip.config.do.go.offline", MessageOption.YES)
					.build());
			
			if (l_option == MessageOption.NO)
			{
				return null;
			}
			
			// first disconnect all subdevices
			for (IETDevice l_ietDevice : l_subDevices) 
			{
				// Every sub-device gets a go-offline task, not only the online ones, and all of
				// them run before the root device's task below.
				GoOfflineTask l_goOfflineTask = l_ietDevice.getTaskFactory().createGoOfflineTask(l_questionHandler, false, false);
				l_goOfflineTask.setProgressInterceptor(this);
				try
				{
					l_goOfflineTask.doWork();
				}
				catch (Exception e)
				{
					// log the error and continue with the configuration
					LOG.severe("Error while setting the device offline on deletion: " + m_device.getLabel());
				}
			}
			// now disconnect the root device
			GoOfflineTask l_goOfflineTask = m_device.getTaskFactory().createGoOfflineTask(l_questionHandler, false, false);
			// The root goes offline last, after all of its sub-devices.
			l_goOfflineTask.setProgressInterceptor(this);
			try
			{
				l_goOfflineTask.doWork();
			}
			catch (Exception e)
			{
				// log the error and continue with the configuration
				LOG.severe("Error while setting the device offline on deletion: " + m_device.getLabel());
			}
		}
		else if((m_device.getCoreDevice() == null || !m_device.getCoreDevice().isOnline()) && !l_onlineSubDevice.isEmpty())
		{
			// only subdevices are online
			StringBuilder l_sb = new StringBuilder();
			for (IETDevice l_ietDevice : l_onlineSubDevice) 
			{
				// These labels are listed one per line without the tab indent used in the other
				// branch.
				l_sb.append(l_ietDevice.getLabel());
				l_sb.append("\n");
			}
			
			String l_dialogTitle = RES.getMessage("ip.config.task.title", m_model.getDeviceLabel());
			String l_title = RES.getString("question.go.offline.onlysubdevices.title");
			String l_message = RES.getMessage("question.go.offline.onlysubdevices.message", l_sb.toString());
			
			MessageOption l_option = l_questionHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create()
					.dialogTitle(l_dialogTitle)
					.title(l_title)
					.message(l_message)
					.defaultOption(MessageOption.YES)
					.hideCancel()
					.silent("ip.config.do.go.offline", MessageOption.YES)
					.build());
			
			if (l_option == MessageOption.NO)
			{
				return null;
			}
			
			// first disconnect all subdevices
			for (IETDevice l_ietDevice : l_subDevices) 
			{
				// Only sub-devices go offline here, because the root was not online.
				GoOfflineTask l_goOfflineTask = l_ietDevice.getTaskFactory().createGoOfflineTask(l_questionHandler, false, false);
				l_goOfflineTask.setProgressInterceptor(this);
				try
				{
					l_goOfflineTask.doWork();
				}
				catch (Exception e)
				{
					// log the error and continue with the configuration
					LOG.severe("Error while setting the device offline on deletion: " + m_device.getLabel());
				}
			}
		}
		
		// set the new config			
		IIPConfigResult l_configResult = m_ipManager.setDHCPEnabled(m_model.getDiscoveryResult());
		
		// wait for the duration of the config duration
		doWait(l_configResult.getConfigDuration());
		
		// starting verification now
		updateMessage(RES_DRIVER.getString("ip.config.task.progress.verifyConfiguration"));
		// A negative work value marks the progress as indeterminate while the rescan runs for an
		// unknown time.
		updateProgress(-1, 1);
		
		// rescan the device and all sub devices and update the connection settings
		ScanManager l_scanManager = new ScanManager();
		// The runtime type of the original discovery result picks the rescan method; AutoIP is
		// tested first, then HTTP, then Cola2 discovery.
		if(m_model.getDiscoveryResult() instanceof IAutoIPScanResult)
		{
			// One settings object per Cola dialect, both copied from the original scan settings,
			// so the rescan reaches the device whichever dialect it answers in.
			AutoIPScanSettings l_colaAScanSettings = createAutoIPScanSettings(ColaDialect.COLA_A);
			AutoIPScanSettings l_colaBScanSettings = createAutoIPScanSettings(ColaDialect.COLA_B);

			// perform scan using scan settings
			List<IScanResult<? extends Settings, ? extends ScanSettings>> l_scanResults = l_scanManager.doScan(Arrays.asList(new ScanSettings[]{l_colaAScanSettings, l_colaBScanSettings}));
			// The found flag of this result is cleared when the root or any sub-device has no
			// matching scan result.
			ConfigResult l_ret = new ConfigResult(l_configResult, ConfigResult.IPChangeActionType.DHCP);
			boolean l_rootFound = false;
			// The root matches a Cola result only when MAC address, hub address and port all equal
			// those of the original AutoIP result.
			for (IScanResult<? extends Settings, ? extends ScanSettings> l_scanResult : l_scanResults) 
			{
				// calculate the root device
				if(l_scanResult.isColaScanResult() && 
				   ((IAutoIPScanResult)m_model.getDiscoveryResult()).getMacAddress().equals(l_scanResult.toColaScanResult()
						                                                                                .toColaEthernetScanResult()
						                                                                                .toAutoIPResult()
						                                                                                .getMacAddress()) &&
				   ((IAutoIPScanResult)m_model.getDiscoveryResult()).getHubAddress().equals(l_scanResult.toColaScanResult()
						                                                                                .toColaEthernetScanResult()
						                                                                                .toAutoIPResult()
						                                                                                .getHubAddress()) &&
				   ((IAutoIPScanResult)m_model.getDiscoveryResult()).getPort() == l_scanResult.toColaScanResult()
				                                                                               .toColaEthernetScanResult()
									                                                           .toAutoIPResult().getPort())
				{
					l_rootFound = true;
					// The last argument tells setNewConnectionSettings whether the root was online
					// before the switch.
					setNewConnectionSettings(l_questionHandler, l_scanResult, m_device, l_rootWasOnline);
					
					// now calculate the subdevices
					for (IETDevice l_ietDevice : l_subDevices) 
					{
						boolean l_foundDevice = false;
						for (IScanResult<? extends Settings, ? extends ScanSettings> l_res : l_scanResults) 
						{
							// A sub-device matches a scan result when MAC address, port and hub
							// address all agree; hub addresses are compared through
							// HubAddress.compareTo rather than string equality.
							String l_subDeviceMac = l_ietDevice.getScanResult().macAddressProperty().get();
							String l_scanResultMac = l_res.toColaScanResult()
									                      .toColaEthernetScanResult()
									                      .getMACAddress();
							int l_subDevicePort = l_ietDevice.getSettings()
									                         .toColaVariant()
									                         .toColaTCPVariant()
									                         .getPort();
							int l_scanResultPort = l_res.toColaScanResult()
									                    .toColaEthernetScanResult()
									                    .getPort();
							
							HubAddress l_subDeviceHubAddress = HubAddress.create(l_ietDevice.getHubAddress());
							HubAddress l_scanResultHubAddress = HubAddress.create(l_res.toColaScanResult()
					                                                                   .getHubAddress());
							
							if(l_subDeviceMac.equals(l_scanResultMac) && 
							   l_subDeviceHubAddress.compareTo(l_scanResultHubAddress) == 0 &&
							   l_subDevicePort == l_scanResultPort)
							{
								// Each sub-device's online flag comes from the list built before
								// the devices went offline.
								setNewConnectionSettings(l_questionHandler, l_res, l_ietDevice, l_onlineSubDevice.contains(l_ietDevice));
								l_foundDevice = true;
								break;
							}
						}
						// A sub-device without a match loses its communication settings and scan
						// result, and the whole result is flagged not found even when the root was
						// found.
						if(!l_foundDevice)
						{
							l_ietDevice.clearCommunicationSettings();
							l_ietDevice.setScanResult(null);
							l_ret.setDeviceFoundAfterAction(false);
						}
					}
					// Only the first matching root result is processed, so sub-devices are handled
					// once.
					break;
				}
			} 
			// When the root is not found, sub-devices are left unchanged, because their matching
			// runs only inside the root match.
			if(!l_rootFound)
			{
				m_device.clearCommunicationSettings();
				m_device.setScanResult(null);
				l_ret.setDeviceFoundAfterAction(false);
			}
			
			// Every branch that reaches its end marks the project modified, whether or not the
			// devices were found.
			AppContext.getBean("Project", Project.class).setModified(true);
			return l_ret;
		}
		else if(m_model.getDiscoveryResult() instanceof IHttpScanResult)
		{
			// The HTTP result builds its own discovery settings, and only the MAC address
			// identifies the root; sub-devices are not rematched in this branch.
			List<ScanSettings> l_createDiscoveryScanSettings = ((IHttpScanResult)m_model.getDiscoveryResult()).createDiscoveryScanSettings();
			List<IScanResult<? extends Settings, ? extends ScanSettings>> l_scanResults = l_scanManager.doScan(l_createDiscoveryScanSettings);
			ConfigResult l_ret = new ConfigResult(l_configResult, ConfigResult.IPChangeActionType.DHCP);
			boolean l_rootFound = false;
			for (IScanResult<? extends Settings, ? extends ScanSettings> l_scanResult : l_scanResults) 
			{
				if(l_scanResult.isHttpResult() && 
				   ((IHttpScanResult)m_model.getDiscoveryResult()).getMacAddress().equals(l_scanResult.toHttpScanResult().getMacAddress()))
				{
					l_rootFound = true;
					setNewConnectionSettings(l_questionHandler, l_scanResult, m_device, l_rootWasOnline);
					break;
				}
			}
			if(!l_rootFound)
			{
				m_device.clearCommunicationSettings();
				m_device.setScanResult(null);
				l_ret.setDeviceFoundAfterAction(false);
			}
			
			AppContext.getBean("Project", Project.class).setModified(true);
			return l_ret;
		}
		else if(m_model.getDiscoveryResult() instanceof EthernetColaDiscoveryResult)
		{
			// A Cola2 discovery scan with builder defaults is used, with no values copied from the
			// original scan.
			Cola2DiscoveryScanSettings l_cola2ScanSettings = new Cola2DiscoveryScanSettings.Builder()
			                                           .build();

			// perform scan using scan settings
			List<IScanResult<? extends Settings, ? extends ScanSettings>> l_scanResults = l_scanManager.doScan(Arrays.asList(new ScanSettings[]{l_cola2ScanSettings}));
			boolean l_found = false;
			ConfigResult l_ret = new ConfigResult(l_configResult, ConfigResult.IPChangeActionType.DHCP);
			// This loop has no break, so every Cola2 result whose MAC address matches calls
			// setNewConnectionSettings in scan order.
			for (IScanResult<? extends Settings, ? extends ScanSettings> l_scanResult : l_scanResults) 
			{
				// calculate the root device
				if(l_scanResult.isCola2ScanResult() && 
				   ((EthernetColaDiscoveryResult)m_model.getDiscoveryResult()).getMacAddress().getString().equals(l_scanResult.toCola2ScanResult()
						                                                                                .toCola2EthernetScanResult()
						                                                                                .toCola2DiscoveryScanResult()
						                                                                                .getMacAddress()))
				{
					l_found = true;
					setNewConnectionSettings(l_questionHandler, l_scanResult, m_device, l_rootWasOnline);
				}
			}
			if(!l_found)
			{
				m_device.clearCommunicationSettings();
				m_device.setScanResult(null);
				l_ret.setDeviceFoundAfterAction(false);
			}
			
			AppContext.getBean("Project", Project.class).setModified(true);
			return l_ret;
		}
		
		// For any other discovery result type, DHCP has already been requested, but no rescan
		// happens and null is returned.
		return null;
	}
	
	/**
	 * Copies each setting of the original AutoIP scan into a builder for the given dialect, so the
	 * rescan targets the same addresses, ports, filter and timeouts; the cast holds because it is
	 * called only from the IAutoIPScanResult branch.
	 */
	private AutoIPScanSettings createAutoIPScanSettings(ColaDialect colaDialect)
	{
		ColaEthernetScanSettings l_scanSettings = ((IAutoIPScanResult)m_model.getDiscoveryResult()).getScanSettings();
		
		AutoIPScanSettings.Builder l_builder = new AutoIPScanSettings.Builder(colaDialect);
		l_builder.additionalTimeout(l_scanSettings.getAdditionalTimeout());
		l_builder.byteOrder(l_scanSettings.getByteOrder());
		l_builder.colaAddressingMode(l_scanSettings.getAddressingMode());
		l_builder.connectTimeout(l_scanSettings.getConnectTimeout());
		l_builder.deviceFilter(l_scanSettings.getDeviceFilter());
		l_builder.duplexMode(l_scanSettings.getDuplexMode());
		l_builder.hubscanEnabled(l_scanSettings.isHubscanEnabled());
		// The builder takes arrays, so the address and port lists are converted; the zero-length
		// array lets toArray allocate one of the right size.
		l_builder.ipAdresses(l_scanSettings.getIpAddresses().toArray(new InetAddress[0]));
		l_builder.ports(l_scanSettings.getPorts().toArray(new Integer[0]));
		l_builder.scanTimeout(l_scanSettings.getScanTimeout());
		return l_builder.build();
	}
}
