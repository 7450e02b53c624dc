/*
 * Applies a manually entered IP address, subnet mask and gateway to one device of the project,
 * then finds the device again at its new address. doWork validates the input and asks about
 * warnings, refuses an address already used by another TCP device of the project, and takes the
 * device and its online sub-devices offline after a confirmation. It then sends the configuration
 * through the IPManager and waits the reported duration. Next it rescans with settings derived
 * from the original discovery result, whose type selects AutoIP, HTTP or COLA 2 scanning, and
 * moves the matching device and its COLA TCP sub-devices onto new connection settings or clears
 * them. createScanSettings supplies the AutoIP settings for that rescan.
 */
package de.galrivio.sopas.etlogic.ipconfig;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.gooffline.GoOfflineTask;
import de.galrivio.sopas.etlogic.tasks.rearranger.IRearrangeCommandStack;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.zero.api.scan.IIPConfigResult;
import de.galrivio.sopas.zero.api.scan.IScanListener;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.IHttpScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.AutoIPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2DiscoveryScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaEthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.IIPManager;
import de.galrivio.sopas.zero.apiimpl.scan.IPManager;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.EthernetColaDiscoveryResult;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import javafx.collections.ObservableList;

/**
 * Task which can set manual IP address configuration for managed devices within ET tool.
 */
public class SetManualConfigTask extends IPConfigTaskBase<ConfigResult> {

    private static final Logger LOG = Logger.getLogger(SetManualConfigTask.class.getName());

    /**
     * Holds the address, mask, gateway, host address, device and original discovery result that
     * doWork reads throughout; this class only reads it.
     */
    private final IPConfigModel m_model;
    /**
     * Validates the entered configuration before anything happens and later sends it to the
     * device.
     */
    private final IPManager m_ipManager;
    /**
     * The device whose address changes, taken from the model once in the constructor, so a later
     * change of the model's device is not seen by this task.
     */
    private final IETDevice m_device;

    /**
     * The task title is built from the model's device label; the same text is reused as the dialog
     * title of the go-offline questions.
     */
    public SetManualConfigTask(IPConfigModel model, IPManager ipManager, IResultHandler<ConfigResult> resultHandler) {
        super(RES.getMessage("ip.config.task.title", model.getDeviceLabel()), resultHandler);
        m_model = model;
        m_ipManager = ipManager;
        m_device = m_model.getDevice();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ConfigResult doWork() throws Exception {
        // doWork ends in one of three ways: null when the user declines a question or the device
        // rejects the configuration, a ConfigResult with error content when validation fails or
        // the address is taken, or a ConfigResult wrapping the device's configuration result.
        // Validation and the duplicate-address check run before any device is taken offline or any
        // configuration is sent, so stopping there does neither.
        updateMessage(RES.getString("ip.config.task.progress.checkConfiguration"));

        //memorize devices
        collectStates(m_device);

        // This handler is bound to the progress window and is shared by every question here, by
        // the go-offline subtasks and by setNewConnectionSettings.
        IMessageBoxHandler l_questionHandler = new FXMessageBoxHandler(getProgressWindow());

        // An error result stops the task with a message; a warning result only asks whether to
        // continue.
        IIPManager.ValidationResult l_validationResult = m_ipManager.validateConfiguration(m_model.getIpAddress(),
                m_model.getSubnetMask(), m_model.getGateway(), m_model.getHostAddress(), true);
        
        if (l_validationResult.isError()) {

            String l_dialogTitle = RES.getString("change.ip.settings.dialog.title");
            String l_title = "";
            String l_message = "";

            // Only these three error kinds get a title; any other error kind shows a dialog with
            // an empty title, and the details text stays empty in every case.
            if (l_validationResult == IIPManager.ValidationResult.INVALID_HOST_ADDRESS) {
                l_title = RES.getString("error.config.invalid_hostaddress");
            } else if (l_validationResult == IIPManager.ValidationResult.INVALID_NETMASK) {
                l_title = RES.getString("error.config.invalid.netmask");
            } else if (l_validationResult == IIPManager.ValidationResult.INVALID_GATEWAY) {
                l_title = RES.getString("error.config.invalid.gateway");
            }
            // Returning here sends nothing and takes no device offline; MANUAL tags the result as
            // coming from manual configuration.
            return new ConfigResult(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dialogTitle).title(l_title).detailsTxt(l_message).build(), ConfigResult.IPChangeActionType.MANUAL);

        } 
        else if(l_validationResult.isWarning()) {
            
                String l_dialogTitle = RES.getString("change.ip.settings.dialog.title");
                String l_title = "";
                String l_message = "";

                // Example: UNREACHABLE_GATEWAY shows the invalid-gateway title and its details and
                // asks the user; a warning kind outside these three asks with an empty title and
                // message.
                if (l_validationResult == IIPManager.ValidationResult.ADDRESSCONFLICT) {

                    l_title = RES.getString("error.config.addressconflict");
                    l_message = RES.getString("change.ip.settings.config.addressconflict.details");

                } else if (l_validationResult == IIPManager.ValidationResult.UNREACHABLE_HOST_ADDRESS) {

                    l_title = RES.getString("error.config.unreachable");
                    l_message = RES.getString("change.ip.settings.config.unreachable.details");

                } else if (l_validationResult == IIPManager.ValidationResult.UNREACHABLE_GATEWAY) {

                    l_title = RES.getString("error.config.invalid.gateway");
                    l_message = RES.getString("change.ip.settings.config.invalid.gateway.details");

                }

                // The question defaults to NO and hides Cancel, so the answer is YES or NO.
                MessageOption l_option = l_questionHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create().dialogTitle(l_dialogTitle)
                        .title(l_title).message(l_message).hideCancel().defaultOption(MessageOption.NO).build());
                
                if (l_option == MessageOption.NO) {
                    // A NO answer ends the task with null before any device is taken offline or
                    // reconfigured.
                    return null;
                }
            
        }

        Project l_project = AppContext.getBean("Project", Project.class);

        ObservableList<IETDevice> l_devices = l_project.getDevices();
        // Scans the project for another device reached over COLA or COLA 2 TCP that already holds
        // the new address; the device being changed is skipped, so re-entering its current address
        // passes.
        for (IETDevice l_ietDevice : l_devices) {

            if (l_ietDevice.getSettings() != null && l_ietDevice.getSettings() instanceof ColaTCPSettings || 
                    l_ietDevice.getSettings() instanceof Cola2TCPSettings) {
                if(!l_ietDevice.equals(m_device)) {
                    InetAddress l_ipAddress;
                    // isColaVariant picks the conversion chain that yields the TCP address: the
                    // COLA chain for COLA settings, the COLA 2 chain otherwise.
                    if(l_ietDevice.getSettings().isColaVariant()) {
                        l_ipAddress = l_ietDevice.getSettings().toColaVariant().toColaTCPVariant().getIpAddress();
                        
                    }
                    else {
                        l_ipAddress = l_ietDevice.getSettings().toCola2Variant().toCola2TCPVariant().getIpAddress();
                    }                   
                    if (l_ipAddress.equals(m_model.getIpAddress())) {
                        return new ConfigResult(MessageBoxContent.ErrorBuilder.create().title(RES.getString("error.config.deviceexist.title")).message(RES.getString("error.config.deviceexist")).build(), ConfigResult.IPChangeActionType.MANUAL);
                    }
                }
            }

        }

        // The rearrange command stack is emptied before any device goes offline or changes its
        // connection.
        IRearrangeCommandStack l_commandStack = AppContext.getBean("RearrangeCommandStack", IRearrangeCommandStack.class);
        l_commandStack.reset();

        // The full sub-device list is kept for the offline steps and the later rematching; the
        // online subset is built from it.
        List<IETDevice> l_subDevices = AppContext.getBean("Project", Project.class).getSubDevices(m_device, true);

        List<IETDevice> l_onlineSubDevice = new ArrayList<IETDevice>();

        for (IETDevice l_ietDevice : l_subDevices) {
            // A device counts as online only when it has a core device and its model state is
            // ONLINE.
            if (l_ietDevice.getCoreDevice() != null && l_ietDevice.getModelState() == ModelState.ONLINE) {
                l_onlineSubDevice.add(l_ietDevice);
            }
        }

        // Three cases follow: only the root online, the root and some sub-devices online, and only
        // sub-devices online; when neither the root nor any sub-device is online, no question is
        // asked and the configuration is sent directly.
        if (m_device.getCoreDevice() != null && m_device.getModelState() == ModelState.ONLINE && l_onlineSubDevice.isEmpty()) {
            String l_dialogTitle = RES.getMessage("ip.config.task.title", m_model.getDeviceLabel());
            String l_title = RES.getString("question.go.offline.title");
            String l_message = RES.getString("question.go.offline.message");
            // All three go-offline questions default to YES, hide Cancel and carry the same silent
            // key ip.config.do.go.offline with YES.
            MessageOption l_option = l_questionHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create().dialogTitle(l_dialogTitle)
                    .title(l_title).message(l_message).defaultOption(MessageOption.YES).hideCancel()
                    .silent("ip.config.do.go.offline", MessageOption.YES).build());
            
            // NO leaves every device as it is and sends nothing.
            if (l_option == MessageOption.NO) {
                return null;
            }

            // The go-offline task runs synchronously in this thread through doWork, with this task
            // as its progress interceptor; a failure is only logged and the IP change still goes
            // ahead.
            GoOfflineTask l_goOfflineTask = m_device.getTaskFactory().createGoOfflineTask(l_questionHandler, false, false);
            l_goOfflineTask.setProgressInterceptor(this);
            try {
                l_goOfflineTask.doWork();
            } catch (Exception e) {
                LOG.severe("Error while setting the device offline on deletion: " + m_device.getLabel());
            }

        } else if (m_device.getCoreDevice() != null && m_device.getModelState() == ModelState.ONLINE && !l_onlineSubDevice.isEmpty()) {

            // Lists each online sub-device as a tab-indented line; labels A and B give
            // "\tA\n\tB\n", which is inserted into the message.
            StringBuilder l_sb = new StringBuilder();
            for (IETDevice l_ietDevice : l_onlineSubDevice) {
                l_sb.append("\t");
                l_sb.append(l_ietDevice.getLabel());
                l_sb.append("\n");
            }

            String l_dialogTitle = RES.getMessage("ip.config.task.title", m_model.getDeviceLabel());
            String l_title = RES.getString("question.go.offline.rootandsubdevices.title");
            String l_message = RES.getMessage("question.go.offline.rootandsubdevices.message", l_sb.toString());

            MessageOption l_option = l_questionHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create().dialogTitle(l_dialogTitle)
                    .title(l_title).message(l_message).defaultOption(MessageOption.YES).hideCancel()
                    .silent("ip.config.do.go.offline", MessageOption.YES).build());
            
            if (l_option == MessageOption.NO) {
                return null;
            }

            // Every sub-device is taken offline first, then the root device; each failure is
            // logged without stopping the loop.
            for (IETDevice l_ietDevice : l_subDevices) {
                GoOfflineTask l_goOfflineTask = l_ietDevice.getTaskFactory().createGoOfflineTask(l_questionHandler, false,
                        false);
                l_goOfflineTask.setProgressInterceptor(this);
                try {
                    l_goOfflineTask.doWork();
                } catch (Exception e) {
                    LOG.severe("Error while setting the device offline on deletion: " + m_device.getLabel());
                }

            }
            GoOfflineTask l_goOfflineTask = m_device.getTaskFactory().createGoOfflineTask(l_questionHandler, false, false);
            l_goOfflineTask.setProgressInterceptor(this);
            try {
                l_goOfflineTask.doWork();
            } catch (Exception e) {
                LOG.severe("Error while setting the device offline on deletion: " + m_device.getLabel());
            }
        }

        else if ((m_device.getCoreDevice() == null || m_device.getModelState() != ModelState.ONLINE) && !l_onlineSubDevice.isEmpty()) {

            // Unlike the previous branch, these labels have no tab: A and B give "A\nB\n".
            StringBuilder l_sb = new StringBuilder();
            for (IETDevice l_ietDevice : l_onlineSubDevice) {
                l_sb.append(l_ietDevice.getLabel());
                l_sb.append("\n");
            }

            String l_dialogTitle = RES.getMessage("ip.config.task.title", m_model.getDeviceLabel());
            String l_title = RES.getString("question.go.offline.onlysubdevices.title");
            String l_message = RES.getMessage("question.go.offline.onlysubdevices.message", l_sb.toString());

            MessageOption l_option = l_questionHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create().dialogTitle(l_dialogTitle)
                    .title(l_title).message(l_message).defaultOption(MessageOption.YES).hideCancel()
                    .silent("ip.config.do.go.offline", MessageOption.YES).build());
            
            if (l_option == MessageOption.NO) {
                return null;
            }

            // Only sub-devices are taken offline here, since the root is not online; the loop
            // covers the whole sub-device list, not just the online subset.
            for (IETDevice l_ietDevice : l_subDevices) {

                GoOfflineTask l_goOfflineTask = l_ietDevice.getTaskFactory().createGoOfflineTask(l_questionHandler, false,
                        false);
                l_goOfflineTask.setProgressInterceptor(this);
                try {
                    l_goOfflineTask.doWork();
                } catch (Exception e) {
                    LOG.severe("Error while setting the device offline on deletion: " + m_device.getLabel());
                }

            }
        }

        // Sends the configuration using the original discovery result; the wait that follows lasts
        // the duration the configuration result reports.
        updateMessage(RES.getString("ip.config.task.progress.sendConfiguration"));
        IIPConfigResult l_configResult = m_ipManager.setIPAddress(m_model.getDiscoveryResult(), m_model.getIpAddress(),
                m_model.getSubnetMask(), m_model.getGateway());

        //wait for device
        doWait(l_configResult.getConfigDuration());


        // Probes the new address once per local network interface with a 100 ms timeout each; the
        // boolean result is discarded and any Throwable, including one from listing the
        // interfaces, is swallowed, so this step can add delay but never stops the task.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface interf : Collections.list(interfaces)) {
                m_model.getIpAddress().isReachable(interf, Integer.MAX_VALUE, 100);
            }
        } catch (Throwable e) {

        }

        // A device rejection is checked only when the discovery result is an
        // EthernetColaDiscoveryResult; other discovery kinds go straight to verification whatever
        // the error code.
        if (m_model.getDiscoveryResult() instanceof EthernetColaDiscoveryResult && l_configResult.getErrorCode() != 0) {
            String l_message = RES.getString("error.not.accepted.title");

            if (l_configResult.getCustomText() != null && !l_configResult.getCustomText().isEmpty()) {

                // Example: custom text "Busy" with code 5 gives the title, a colon, a line break,
                // then "Busy (Code: 5)"; without custom text the title alone is shown.
                l_message = RES.getString("error.not.accepted.title") + ":\n" + l_configResult.getCustomText() + " (Code: " + l_configResult.getErrorCode() + ")";
            }

            // This warning uses the handler from getMessageBoxHandler rather than the
            // progress-window handler, and the task then ends with null.
            getMessageBoxHandler().handleAndWait(MessageBoxContent.WarningBuilder.create().title(RES.getString("error.not.accepted.title")).message(l_message).dialogTitle(RES.getString("error.change.ip.settings.title")).build());
            return null;
        }

        updateMessage(RES.getString("ip.config.task.progress.verifyConfiguration"));
        // A work value of -1 against a total of 1 reports progress without a known fraction while
        // the device is searched for.
        updateProgress(-1, 1);
        // update conntection settings

        boolean l_foundNewRoot = false;
        // Results reach one list from two sources: the listener callbacks for unreachable,
        // unavailable and reachable duplicate results, and the list doScan returns; the list is
        // final because the anonymous listeners capture it.
        ScanManager l_scanManager = new ScanManager();
        final List<IScanResult<? extends Settings, ? extends ScanSettings>> l_scanResults = new ArrayList<>();
        
        if (m_model.getDiscoveryResult() instanceof IAutoIPScanResult) {
            
            // Two copies of the original AutoIP settings, differing only in COLA dialect, are
            // scanned together so the device is found in either dialect.
            AutoIPScanSettings l_colaAScanSettings = createScanSettings(ColaDialect.COLA_A);
            AutoIPScanSettings l_colaBScanSettings = createScanSettings(ColaDialect.COLA_B);
            
            l_scanManager.addScanListener(new IScanListener() {
                
                // The scan can never be cancelled through this listener; callbacks other than the
                // three collecting ones do nothing.
                @Override
                public boolean isCancelled() {
                    return false;
                }
                
                @Override
                public void reportUnreachableScanResult(IScanResult<?, ?> scanResult) {
                    l_scanResults.add(scanResult);

                }
                
                @Override
                public void reportUnavailableScanResult(IScanResult<?, ?> scanResult) {
                    l_scanResults.add(scanResult);

                }
                
                @Override
                public void reportScanStarted() {
                }
                
                @Override
                public void reportScanResult(IScanResult<?, ?> scanResult) {
                }
                
                @Override
                public void reportScanCompleted() {
                }
                
                @Override
                public void reportScanCanceled() {
                }
                
                @Override
                public void reportReachableDuplicateScanResult(IScanResult<?, ?> scanResult) {
                    l_scanResults.add(scanResult);
                }
                
                @Override
                public void reportError(IMessage scanError, Exception exception) {
                }
                
                @Override
                public void reportError(IMessage scanError, Settings setting) {
                }
                
                @Override
                public void reportError(IMessage scanError) {
                }
                
                @Override
                public void progress(int curValue, int maxValue) {
                }
                
                @Override
                public void progress(IMessage message) {                    
                }
            });
            
            l_scanResults.addAll(l_scanManager.doScan(Arrays.<ScanSettings>asList(l_colaAScanSettings, l_colaBScanSettings)));
            
        }
        else if (m_model.getDiscoveryResult() instanceof IHttpScanResult) {
            
            // For HTTP discovery, the original result supplies its own discovery scan settings.
            List<ScanSettings> l_createDiscoveryScanSettings = ((IHttpScanResult) m_model.getDiscoveryResult()).createDiscoveryScanSettings();
            // Same listener as the AutoIP branch: it collects unreachable, unavailable and
            // reachable duplicate results and ignores everything else.
            l_scanManager.addScanListener(new IScanListener() {
                
                @Override
                public boolean isCancelled() {
                    return false;
                }
                
                @Override
                public void reportUnreachableScanResult(IScanResult<?, ?> scanResult) {
                    l_scanResults.add(scanResult);

                }
                
                @Override
                public void reportUnavailableScanResult(IScanResult<?, ?> scanResult) {
                    l_scanResults.add(scanResult);

                }
                
                @Override
                public void reportScanStarted() {
                }
                
                @Override
                public void reportScanResult(IScanResult<?, ?> scanResult) {
                }
                
                @Override
                public void reportScanCompleted() {
                }
                
                @Override
                public void reportScanCanceled() {
                }
                
                @Override
                public void reportReachableDuplicateScanResult(IScanResult<?, ?> scanResult) {
                    l_scanResults.add(scanResult);
                }
                
                @Override
                public void reportError(IMessage scanError, Exception exception) {
                }
                
                @Override
                public void reportError(IMessage scanError, Settings setting) {
                }
                
                @Override
                public void reportError(IMessage scanError) {
                }
                
                @Override
                public void progress(int curValue, int maxValue) {
                }
                
                @Override
                public void progress(IMessage message) {                    
                }
            });
            l_scanResults.addAll(l_scanManager.doScan(l_createDiscoveryScanSettings));
        }
        else {
            // Any discovery result that is neither AutoIP nor HTTP is cast here, so another type
            // throws ClassCastException.
            EthernetColaDiscoveryResult l_res = (EthernetColaDiscoveryResult) m_model.getDiscoveryResult();
            AddressingMode l_addressingMode = l_res.getAddressingMode();
            ColaAddressingMode l_mode = ColaAddressingMode.BY_NAME;
            // BY_INDEX maps to BY_INDEX; every other addressing mode, null included, falls back to
            // BY_NAME.
            if(l_addressingMode == AddressingMode.BY_INDEX) {
                l_mode = ColaAddressingMode.BY_INDEX;
            }
            
            // The COLA 2 discovery scan keeps the original result's addressing mode and byte
            // order.
            Cola2DiscoveryScanSettings l_settings = new Cola2DiscoveryScanSettings.Builder()
                        .colaAddressingMode(l_mode)
                        .byteOrder(l_res.getEndianess())
                        .build();
            
            // Same collecting listener as the other two branches.
            l_scanManager.addScanListener(new IScanListener() {
                
                @Override
                public boolean isCancelled() {
                    return false;
                }
                
                @Override
                public void reportUnreachableScanResult(IScanResult<?, ?> scanResult) {
                    l_scanResults.add(scanResult);
                }
                
                @Override
                public void reportUnavailableScanResult(IScanResult<?, ?> scanResult) {
                    l_scanResults.add(scanResult);
                }
                
                @Override
                public void reportScanStarted() {
                }
                
                @Override
                public void reportScanResult(IScanResult<?, ?> scanResult) {
                }
                
                @Override
                public void reportScanCompleted() {
                }
                
                @Override
                public void reportScanCanceled() {
                }
                
                @Override
                public void reportReachableDuplicateScanResult(IScanResult<?, ?> scanResult) {
                    l_scanResults.add(scanResult);
                }
                
                @Override
                public void reportError(IMessage scanError, Exception exception) {
                }
                
                @Override
                public void reportError(IMessage scanError, Settings setting) {
                }
                
                @Override
                public void reportError(IMessage scanError) {
                }
                
                @Override
                public void progress(int curValue, int maxValue) {
                }
                
                @Override
                public void progress(IMessage message) {                    
                }
            });
            
            l_scanResults.addAll(l_scanManager.doScan(Arrays.<ScanSettings>asList(l_settings)));
            
        }

        // The first scan result matching the original device ends the loop, so later matches are
        // not applied; COLA results can match only an AutoIP discovery, HTTP results only an HTTP
        // discovery, and COLA 2 results only an EthernetColaDiscoveryResult.
        for (IScanResult<? extends Settings, ? extends ScanSettings> l_scanResult : l_scanResults) {
            if (l_scanResult.isColaScanResult()) {
                // An AutoIP match needs both an equal MAC address and an equal hub address.
                if (m_model.getDiscoveryResult() instanceof IAutoIPScanResult
                        && ((IAutoIPScanResult) m_model.getDiscoveryResult()).getMacAddress().equals(l_scanResult.toColaScanResult().toColaEthernetScanResult().toAutoIPResult().getMacAddress())
                        && ((IAutoIPScanResult) m_model.getDiscoveryResult()).getHubAddress().equals(l_scanResult.toColaScanResult().toColaEthernetScanResult().toAutoIPResult().getHubAddress())) {
                    // Example: stored port 2112 and scanned port 2111 skip this result; an equal
                    // port is accepted, and a stored port of 0 lies outside 1..65535, so any
                    // scanned port is accepted.
                    int l_port = ((IAutoIPScanResult) m_model.getDiscoveryResult()).getPort();
                    // a valid port that differs from the scanned one does not identify this device
                    if (l_port != l_scanResult.toColaScanResult().toColaEthernetScanResult().toAutoIPResult().getPort()
                            && l_port >= 1 && l_port <= 65535) {
                        continue;
                    }
                    // The root receives the new settings together with the online flag m_wasOnline
                    // from the base class.
                    l_foundNewRoot = true;
                    setNewConnectionSettings(l_questionHandler, l_scanResult, m_device, m_wasOnline);

                    // Each sub-device with a scan result and COLA TCP settings must reappear with
                    // the same MAC, hub address and port; other sub-devices are left as they are.
                    for (IETDevice l_ietDevice : l_subDevices) {
                        if (l_ietDevice.getScanResult() == null || !(l_ietDevice.getSettings() instanceof ColaTCPSettings)) {
                            continue;
                        }
                        boolean l_foundDevice = false;
                        for (IScanResult<? extends Settings, ? extends ScanSettings> l_res : l_scanResults) {

                            String l_subDeviceMac = l_ietDevice.getScanResult().macAddressProperty().get();
                            String l_scanResultMac = l_res.toColaScanResult().toColaEthernetScanResult().getMACAddress();

                            int l_subDevicePort = l_ietDevice.getSettings().toColaVariant().toColaTCPVariant().getPort();
                            int l_scanResultPort = l_res.toColaScanResult().toColaEthernetScanResult().getPort();

                            // Hub addresses are compared through HubAddress.compareTo, where 0
                            // means equal.
                            HubAddress l_subDeviceHubAddress = HubAddress.create(l_ietDevice.getHubAddress());
                            HubAddress l_scanResultHubAddress = HubAddress.create(l_res.toColaScanResult().getHubAddress());

                            if (l_subDeviceMac.equals(l_scanResultMac)
                                    && l_subDeviceHubAddress.compareTo(l_scanResultHubAddress) == 0
                                    && l_subDevicePort == l_scanResultPort) {
                                // A sub-device is passed as previously online if it was in the
                                // online subset collected before the offline steps.
                                setNewConnectionSettings(l_questionHandler, l_res, l_ietDevice, l_onlineSubDevice.contains(l_ietDevice));
                                l_foundDevice = true;
                                break;
                            }

                        }
                        if (!l_foundDevice) {
                            // A sub-device not found again loses its communication settings and
                            // its scan result.
                            l_ietDevice.clearCommunicationSettings();
                            l_ietDevice.setScanResult(null);
                        }
                    }
                    // Ends the search after the first AutoIP match, once its sub-devices are
                    // handled.
                    break;
                }
            } else if (l_scanResult.isHttpResult()) {
                // HTTP results match on MAC address alone.
                if (m_model.getDiscoveryResult() instanceof IHttpScanResult
                        && ((IHttpScanResult) m_model.getDiscoveryResult()).getMacAddress().equals(l_scanResult.toHttpScanResult().getMacAddress())) {
                    l_foundNewRoot = true;
                    setNewConnectionSettings(l_questionHandler, l_scanResult, m_device, m_wasOnline);
                    break;
                }
            } else if (l_scanResult.isCola2ScanResult()) {
                // COLA 2 results match when the original MAC, taken as a string, equals the
                // scanned MAC.
                if (m_model.getDiscoveryResult() instanceof EthernetColaDiscoveryResult
                        && ((EthernetColaDiscoveryResult) m_model.getDiscoveryResult()).getMacAddress().getString()
                        .equals(l_scanResult.toCola2ScanResult().toCola2EthernetScanResult().toCola2DiscoveryScanResult().getMacAddress())) {
                    l_foundNewRoot = true;
                    setNewConnectionSettings(l_questionHandler, l_scanResult, m_device, m_wasOnline);                
                    break;
                }

            }

        }

        // The returned result wraps the device's configuration result whether or not the device
        // was found again.
        ConfigResult l_ret = new ConfigResult(l_configResult, ConfigResult.IPChangeActionType.MANUAL);
        if (!l_foundNewRoot) {
            l_ret.setDeviceFoundAfterAction(false);
            LOG.warning("Couldn't find any matching device after IP address change");

            // Without a match the root loses its connection settings and scan result; its
            // sub-devices are not changed here.
            m_device.clearCommunicationSettings();
            m_device.setScanResult(null);
        }

        // The project is marked modified on every path that reaches this point, found or not.
        AppContext.getBean("Project", Project.class).setModified(true);

        return l_ret;
        
    }
    
    /**
     * Copies every setting of the original AutoIP scan, so only the dialect differs. This requires
     * the discovery result to be an IAutoIPScanResult, or the cast throws ClassCastException.
     */
    private AutoIPScanSettings createScanSettings(ColaDialect colaDialect) {
        ColaEthernetScanSettings l_scanSettings = ((IAutoIPScanResult) m_model.getDiscoveryResult()).getScanSettings();
        
        // The builder starts from the requested dialect; each following call copies one value of
        // the original scan settings.
        AutoIPScanSettings.Builder l_builder = new AutoIPScanSettings.Builder(colaDialect);
        l_builder.additionalTimeout(l_scanSettings.getAdditionalTimeout());
        l_builder.byteOrder(l_scanSettings.getByteOrder());
        l_builder.colaAddressingMode(l_scanSettings.getAddressingMode());
        l_builder.connectTimeout(l_scanSettings.getConnectTimeout());
        l_builder.deviceFilter(l_scanSettings.getDeviceFilter());
        l_builder.duplexMode(l_scanSettings.getDuplexMode());
        l_builder.hubscanEnabled(l_scanSettings.isHubscanEnabled());
        // Collections are converted to the arrays the builder takes; an empty list gives an empty
        // array.
        l_builder.ipAdresses(l_scanSettings.getIpAddresses().toArray(new InetAddress[0]));
        Integer[] l_array = l_scanSettings.getPorts().toArray(new Integer[0]);
        l_builder.ports(l_array);
        l_builder.scanTimeout(l_scanSettings.getScanTimeout());
        
        return l_builder.build();
    }
}
