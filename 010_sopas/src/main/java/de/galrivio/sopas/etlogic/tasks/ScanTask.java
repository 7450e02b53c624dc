/*
 * Turns a scan job into a list of scan settings and runs them through a scan manager as a
 * background task, returning the manager's results. A device-type job draws on named scan profiles
 * and overlays the job's selected IP addresses and serial ports, while a communication-component
 * job builds one or more settings for each selected component from its UI properties. Both paths
 * sort the list so CoLa USB settings come first, then other CoLa variants, then the rest.
 * Unsupported entries are then filtered out and the list is scanned. While the scan runs, the
 * inner listener turns scan events into task progress, status text and published notices;
 * listeners and comm-log observation are attached before the scan and detached after it.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.iolink.communication.IoLinkConnectionFactory;
import de.galrivio.iolink.tmg.v2.MasterInfo;
import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.publisher.EtPublisher;
import de.galrivio.sopas.etlogic.scanwizard.IPConfig;
import de.galrivio.sopas.etlogic.scanwizard.ScanStrategy;
import de.galrivio.sopas.etlogic.scanwizard.SerialPort;
import de.galrivio.sopas.etlogic.scanwizard.TcpPort;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaDialectOptions;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaSerialComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaTCPComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaUsbComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.CommunicationComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.TalreviaTCPComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.HiperfaceComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.IOLinkComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ODSeriesComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.SerialLinkComponent;
import de.galrivio.sopas.etlogic.scanwizard.jobs.CommComponentScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.DeviceTypeScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.profiles.IScanProfileRepository;
import de.galrivio.sopas.etlogic.scanwizard.profiles.ScanProfile;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.util.UnsupportedCommunicationHandler;
import de.galrivio.sopas.framework.device.communicator.commlog.CommLogManager;
import de.galrivio.sopas.message.IMessageDefinition;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.MessagePublisher;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DuplexMode;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.iolink.IOLinkUtils;
import de.galrivio.sopas.scl.iolink.TransparentModeBaudrates;
import de.galrivio.sopas.scl.iolink.TransparentModeDatabits;
import de.galrivio.sopas.scl.iolink.TransparentModeParity;
import de.galrivio.sopas.zero.api.scan.IScanListener;
import de.galrivio.sopas.zero.api.scan.IScanManager;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.AutoIPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2DiscoveryScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2EthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2ScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2TCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2USBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaEthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaSerialScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaUSBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.TalreviaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.HiperfaceScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.HttpScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.IOLinkScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.NonColaSerialScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ODSeriesScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.SerialLinkScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IHiperfaceInterceptor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task for scanning {@link CommunicationComponent communication components} or {@link ScanProfile scan profiles} for
 * sensors on known interfaces.
 */
public class ScanTask extends LocalTask<List<IScanResult<? extends Settings, ? extends ScanSettings>>> {

    /** Logger usable for all logging related to the ScanTask **/
    private static final Logger LOG = Logger.getLogger(ScanTask.class.getName());

    /**
     * Replaceable through setUnsupportedCommunicationsHandler; doWork reads it only after building
     * the settings list, so a replacement takes effect only if it is set before the task runs.
     */
    private UnsupportedCommunicationHandler m_unsupportedCommunicationsHandler = new UnsupportedCommunicationHandler();

    /**
     * Receives both listeners, the Hiperface interceptor and the settings list in doWork, and is
     * set to null once doScan returns, so the task holds no reference to it afterwards.
     */
    private IScanManager m_scanManager;

    /**
     * Its getScanStrategy value decides which convertJobToSettings overload builds the settings,
     * and the job is cast to the matching subtype for that call.
     */
    private final ScanJob m_scanJob;

    /**
     * External result listener: registered with the scan manager only for the duration of doWork,
     * and the only object told to cancel when the task is cancelled.
     */
    private final ScanResultRepository m_scanListener;

    /**
     * Inner listener that feeds scan events into this task's progress and message and publishes
     * start, found, cancel and completion notices.
     */
    private final ScanListener m_internalProgressListener;

    /**
     * Handed to the scan manager in doWork before any setting is scanned.
     */
    private final IHiperfaceInterceptor m_hiperfaceInterceptor;

    /**
     * Constructor
     * 
     * @param p_title The title of the scan instance.
     * @param p_scanJob The complete scans to be executed.
     * @param p_scanListener A listener for scan results
     * @param p_resultHandler A handler for the full scan result
     * @param p_hiperfaceInterceptor An interceptor for Hiperface scan result handling.
     * @param p_scanManager The scan manager that performs the scan.
     */
    public ScanTask(final String p_title, final ScanJob p_scanJob, final ScanResultRepository p_scanListener,
            final IResultHandler<List<IScanResult<? extends Settings, ? extends ScanSettings>>> p_resultHandler,
            final IHiperfaceInterceptor p_hiperfaceInterceptor, final IScanManager p_scanManager) {
        // The title and result handler go to LocalTask; initScanTaskResources runs next, while
        // every field below is still unset.
        super(p_title, p_resultHandler);
        initScanTaskResources();
        m_scanJob = p_scanJob;
        m_scanListener = p_scanListener;
        // Built here, so the inner listener's publisher bean lookup happens when the task is
        // constructed, not when the scan starts.
        m_internalProgressListener = new ScanListener();
        m_hiperfaceInterceptor = p_hiperfaceInterceptor;
        m_scanManager = p_scanManager;
    }

    /**
     * Set a customized {@link UnsupportedCommunicationHandler}.
     * 
     * @param p_unsupportedCommunicationsHandler An instance of the {@link UnsupportedCommunicationHandler} to be
     *            applied.
     */
    public void setUnsupportedCommunicationsHandler(final UnsupportedCommunicationHandler p_unsupportedCommunicationsHandler) {
        this.m_unsupportedCommunicationsHandler = p_unsupportedCommunicationsHandler;
    }

    /**
     * Registers listeners and the comm log, converts the job into settings, filters them, runs the
     * scan, then detaches everything again and returns the scan manager's result list unchanged.
     */
    @Override
    protected List<IScanResult<? extends Settings, ? extends ScanSettings>> doWork() throws Exception {
        // Register listeners
        m_scanManager.addScanListener(m_scanListener);
        // Both listeners are attached before doScan, so progress and result events from the very
        // start of the scan reach them.
        m_scanManager.addScanListener(m_internalProgressListener);

        // The comm log observes the scan manager only while this method runs; it is removed again
        // once doScan has returned.
        CommLogManager l_commLogManager = AppContext.getBean("commLogManager", CommLogManager.class);
        l_commLogManager.addObservable(m_scanManager);
        m_scanManager.addHiperfaceInterceptor(m_hiperfaceInterceptor);

        List<ScanSettings> l_settings = new ArrayList<>();
        // Only DEVICE_TYPE and COMMUNICATION_COMPONENT produce settings; any other strategy leaves
        // the list empty and doScan is called with no settings.
        if (m_scanJob.getScanStrategy() == ScanStrategy.DEVICE_TYPE) {
            l_settings.addAll(ScanTask.convertJobToSettings((DeviceTypeScanJob) m_scanJob));
        } else if (m_scanJob.getScanStrategy() == ScanStrategy.COMMUNICATION_COMPONENT) {
            l_settings.addAll(ScanTask.convertJobToSettings((CommComponentScanJob) m_scanJob));
        }
        // The filter sees the already sorted list, and the list it returns replaces the local one
        // before scanning.
        l_settings = m_unsupportedCommunicationsHandler.removeUnsupportedCommunications(l_settings);

        // Actually do the work
        List<IScanResult<? extends Settings, ? extends ScanSettings>> l_scanResult = m_scanManager.doScan(l_settings);

        // Cleaning up
        l_commLogManager.removeObservable(m_scanManager);
        m_scanManager.removeScanListener(m_scanListener);
        m_scanManager.removeScanListener(m_internalProgressListener);
        m_scanManager = null;

        return l_scanResult;
    }

    /**
     * Cancellation is passed on only to the external result repository; the null check covers a
     * task built without one.
     */
    @Override
    protected void cancelled() {
        if (m_scanListener != null) {
            m_scanListener.cancel();
        }
    }

    /**
     * Builds settings from named scan profiles, taking each profile's stored entries and
     * overlaying the job's selected IP configs and serial ports where the entry kind uses them;
     * other entries are used as stored.
     */
    private static List<ScanSettings> convertJobToSettings(final DeviceTypeScanJob p_job) {
        ScanSettings l_setting;
        IScanProfileRepository l_repo = AppContext.getBean("ScanProfileRepository");
        List<ScanSettings> l_ret = new ArrayList<>();
        // Each profile contributes its entries in this fixed sequence of kinds; the closing sort
        // then moves CoLa USB and other CoLa variants to the front.
        for (String l_profileName : p_job.getProfiles()) {
            ScanProfile l_profile = l_repo.getScanProfile(l_profileName);
            // A profile name missing from the repository is logged and skipped, so the other
            // profiles still contribute.
            if (l_profile == null) {
                LOG.info("Profile not found: " + l_profileName);
                continue;
            }
            if (l_profile.getSettings().getAutoIPScanSettings() != null) {
                for (AutoIPScanSettings l_scanSettings : l_profile.getSettings().getAutoIPScanSettings()) {
                    // Built from the profile entry, then its address list is replaced by the
                    // addresses of the job's selected IP configs.
                    AutoIPScanSettings l_autoIpScanSettings = new AutoIPScanSettings.Builder(l_scanSettings).build();
                    applyIPAddresses(l_autoIpScanSettings, p_job);
                    l_ret.add(l_autoIpScanSettings);

                    // Besides the auto-IP entry, each selected IP config gets its own CoLa TCP
                    // entry built from the same profile entry with that config's addresses and the
                    // entry's ports; for example two selected configs give one auto-IP plus two
                    // TCP settings.
                    List<IPConfig> l_ipConfigs = p_job.getIpConfigs();
                    for (IPConfig l_inetAddress : l_ipConfigs) {
                        if (l_inetAddress.isSelected()) {
                            Integer[] l_portsAsArray = new Integer[l_scanSettings.getPorts().size()];
                            Integer[] l_ports = l_scanSettings.getPorts().toArray(l_portsAsArray);
                            // A config that cannot be resolved is logged and only its TCP entry is
                            // dropped; the auto-IP entry was already added above.
                            try {
                                List<InetAddress> l_resolve = l_inetAddress.resolve();
                                InetAddress[] l_addresses = new InetAddress[l_resolve.size()];
                                l_addresses = l_resolve.toArray(l_addresses);
                                l_setting = new ColaTCPScanSettings.Builder(l_scanSettings).ipAdresses(l_addresses).ports(
                                        l_ports).build();
                                l_ret.add(l_setting);
                            } catch (UnknownHostException e) {
                                LOG.severe("Cannot parse host: " + e.getMessage());
                            }
                        }
                    }
                }
            }
            if (l_profile.getSettings().getCola2DiscoveryScanSettings() != null) {
                for (Cola2DiscoveryScanSettings l_scanSettings : l_profile.getSettings().getCola2DiscoveryScanSettings()) {
                    // Rebuilt field by field rather than from the profile entry, with SSL off and
                    // the port fixed to 2122 whatever the profile holds; remote scan takes the
                    // entry's hubscan flag.
                    Cola2DiscoveryScanSettings.Builder l_cola2DiscoveryScanSettingsBuilder = new Cola2DiscoveryScanSettings.Builder();
                    l_cola2DiscoveryScanSettingsBuilder.additionalTimeout(l_scanSettings.getAdditionalTimeout());
                    l_cola2DiscoveryScanSettingsBuilder.connectTimeout(l_scanSettings.getConnectTimeout());
                    l_cola2DiscoveryScanSettingsBuilder.deviceFilter(l_scanSettings.getDeviceFilter());
                    l_cola2DiscoveryScanSettingsBuilder.scanTimeout(l_scanSettings.getScanTimeout());
                    l_cola2DiscoveryScanSettingsBuilder.sessionTimeout(l_scanSettings.getSessionTimeout());
                    l_cola2DiscoveryScanSettingsBuilder.remoteScanEnabled(l_scanSettings.isHubscanEnabled());
                    l_cola2DiscoveryScanSettingsBuilder.sslEnabled(false);
                    l_cola2DiscoveryScanSettingsBuilder.ports(new Integer[] { 2122 });
                    Cola2DiscoveryScanSettings l_cola2DiscoveryScanSettings = l_cola2DiscoveryScanSettingsBuilder.build();
                    applyIPAddresses(l_cola2DiscoveryScanSettings, p_job);
                    l_ret.add(l_cola2DiscoveryScanSettings);

                    // As for auto-IP, each selected config also yields a CoLa2 TCP entry, but this
                    // one is built from the profile entry and keeps that entry's own ports rather
                    // than 2122.
                    List<IPConfig> l_ipConfigs = p_job.getIpConfigs();
                    for (IPConfig l_inetAddress : l_ipConfigs) {
                        if (l_inetAddress.isSelected()) {
                            Integer[] l_portsAsArray = new Integer[l_scanSettings.getPorts().size()];
                            Integer[] l_ports = l_scanSettings.getPorts().toArray(l_portsAsArray);
                            try {
                                List<InetAddress> l_resolve = l_inetAddress.resolve();
                                InetAddress[] l_addresses = new InetAddress[l_resolve.size()];
                                l_addresses = l_resolve.toArray(l_addresses);
                                l_setting = new Cola2TCPScanSettings.Builder(l_scanSettings).ipAdresses(l_addresses).ports(
                                        l_ports).build();
                                l_ret.add(l_setting);
                            } catch (UnknownHostException e) {
                                LOG.severe("Cannot parse host: " + e.getMessage());
                            }
                        }
                    }
                }
            }
            if (l_profile.getSettings().getColaTCPScanSettings() != null) {
                // The CoLa TCP profile setting is a single object, not a list, so each profile
                // adds at most one such entry.
                l_setting = new ColaTCPScanSettings.Builder(l_profile.getSettings().getColaTCPScanSettings()).build();

                // The cast selects the ColaEthernetScanSettings overload of applyIPAddresses,
                // since l_setting is declared as plain ScanSettings.
                applyIPAddresses((ColaTCPScanSettings) l_setting, p_job);
                l_ret.add(l_setting);
            }
            if (l_profile.getSettings().getColaUsbScanSettings() != null) {
                // USB entries, CoLa and CoLa2 alike, are used as stored, with no job addresses or
                // ports applied.
                l_setting = new ColaUSBScanSettings.Builder(l_profile.getSettings().getColaUsbScanSettings()).build();
                l_ret.add(l_setting);
            }
            if (l_profile.getSettings().getCola2usbScanSettings() != null) {
                l_setting = new Cola2USBScanSettings.Builder(l_profile.getSettings().getCola2usbScanSettings()).build();
                l_ret.add(l_setting);
            }
            if (l_profile.getSettings().getColaSerialScanSettings() != null) {
                for (ColaSerialScanSettings l_scanSettings : l_profile.getSettings().getColaSerialScanSettings()) {
                    l_setting = new ColaSerialScanSettings.Builder(l_scanSettings).build();
                    // Each serial entry has its COM port list replaced by the job's serial ports;
                    // the cast picks the CoLa serial overload.
                    applyComPorts((ColaSerialScanSettings) l_setting, p_job);
                    l_ret.add(l_setting);
                }
            }
            if (l_profile.getSettings().getHiperfaceScanSettings() != null) {
                // Hiperface is a single stored entry taken as it is.
                l_setting = new HiperfaceScanSettings.Builder(l_profile.getSettings().getHiperfaceScanSettings())
                        .build();
                l_ret.add(l_setting);
            }
            if (l_profile.getSettings().getIOLinkScanSettings() != null) {
                // IO-Link takes its connections from the machine, not the profile: for each
                // connection found and each profile entry one setting is built, so two connections
                // and one entry give two settings; only timeouts, device filter and poll delay
                // come from the profile.
                List<ConnectionId> l_connectionIds = IoLinkConnectionFactory.findConnectionIds();
                for (ConnectionId l_connectionId : l_connectionIds) {
                    for (IOLinkScanSettings l_scanSetting : l_profile.getSettings().getIOLinkScanSettings()) {
                        IOLinkScanSettings.Builder l_builder = new IOLinkScanSettings.Builder(l_connectionId.getConnectionType(),
                                l_connectionId.getConnectionString());
                        l_builder.additionalTimeout(l_scanSetting.getAdditionalTimeout());
                        l_builder.connectTimeout(l_scanSetting.getConnectTimeout());
                        l_builder.scanTimeout(l_scanSetting.getScanTimeout());
                        l_builder.deviceFilter(l_scanSetting.getDeviceFilter());
                        l_builder.pollDelay(l_scanSetting.getPollDelay());
                        l_ret.add(l_builder.build());
                    }
                }
            }
            if (l_profile.getSettings().getOdSeriesScanSettings() != null) {
                ODSeriesScanSettings l_odSeriesScanSettings = new ODSeriesScanSettings.Builder(l_profile.getSettings()
                        .getOdSeriesScanSettings()).build();
                // Single OD-series entry; its COM ports are replaced through the
                // NonColaSerialScanSettings overload.
                applyComPorts(l_odSeriesScanSettings, p_job);
                l_ret.add(l_odSeriesScanSettings);
            }
            if (l_profile.getSettings().getSeriaLinkScanSettings() != null) {
                for (SerialLinkScanSettings l_scanSettings : l_profile.getSettings().getSeriaLinkScanSettings()) {
                    SerialLinkScanSettings l_serialLinkScanSettings = new SerialLinkScanSettings.Builder(l_scanSettings)
                            .build();
                    applyComPorts(l_serialLinkScanSettings, p_job);
                    // Activation is switched on after building for every serial link entry,
                    // whatever the profile stored.
                    l_serialLinkScanSettings.setActivationEnabled(true);
                    l_ret.add(l_serialLinkScanSettings);
                }
            }
            if (l_profile.getSettings().getHttpScanSettings() != null) {
                for (HttpScanSettings l_scanSettings : l_profile.getSettings().getHttpScanSettings()) {
                    HttpScanSettings l_httpScanSettings = new HttpScanSettings.Builder(l_scanSettings).build();
                    // Each HTTP entry gets the job's selected addresses in place of the stored
                    // ones.
                    applyIPAddresses(l_httpScanSettings, p_job);
                    l_ret.add(l_httpScanSettings);
                }
            }
        }
        // Fix sort order
        ScanTask.sort(l_ret);
        return l_ret;

    }

    /**
     * Collections.sort is stable, so this only groups: CoLa USB variants first, then other CoLa
     * variants, then all others, each group keeping build order; for example HTTP, CoLa TCP, CoLa
     * USB becomes CoLa USB, CoLa TCP, HTTP.
     */
    private static void sort(final List<ScanSettings> list) {
        Collections.sort(list, new Comparator<ScanSettings>() {
            @Override
            public int compare(final ScanSettings o1, final ScanSettings o2) {
                // A null first element sorts after a non-null second one and ties with another
                // null.
                if (o1 == null) {
                    return o2 == null ? 0 : 1;
                }

                // Between two CoLa variants only USB matters: USB before non-USB, otherwise equal.
                if (o1.isColaVariant()) {
                    if (o2.isColaVariant()) {
                        if (o1.toColaVariant().isColaUSBVariant()) {
                            return o2.toColaVariant().isColaUSBVariant() ? 0 : -1;
                        } else {
                            return o2.toColaVariant().isColaUSBVariant() ? 1 : 0;
                        }
                    } else {
                        return -1;
                    }
                } else {
                    // A non-CoLa first element goes after a CoLa second one and ties with another
                    // non-CoLa one.
                    return o2.isColaVariant() ? 1 : 0;
                }
            }

        });
    }

    /**
     * Builds settings from the wizard's communication components; each selected component adds
     * entries according to its kind and its switches, and unselected components add nothing.
     */
    private static List<ScanSettings> convertJobToSettings(final CommComponentScanJob p_job) {
        List<ScanSettings> l_ret = new ArrayList<>();

        for (CommunicationComponent l_component : p_job.getCommunicationComponents()) {
            // Unselected components are skipped entirely, whatever their other settings.
            if (!l_component.selectedProperty().get()) {
                continue;
            }
            // CoLa
            if (l_component.isColaComponent()) {
                // Declared outside the dialect and baud-rate loops, so transparent mode is
                // requested on only the first serial setting of this component across all
                // dialects.
                boolean l_enabledTransparentMode = false;
                if (l_component.toColaComponent().useColaProperty().getValue()) {
                    // One pass per dialect from resolveDialects; AUTO gives two passes, so each
                    // CoLa entry below is built once for COLA_A and again for COLA_B.
                    for (ColaDialect l_dialect : ScanTask
                            .resolveDialects(l_component.toColaComponent()
                                    .colaDialectProperty().get())) {
                        // CoLa via TCP/IP (Ethernet)
                        if (l_component.isColaTcpComponent()) {
                            ColaTCPComponent l_colaTcpComponent = l_component.toColaTcpComponent();
                            // With auto IP on, one selected custom IP and AUTO dialects, this and
                            // the next branch add four settings: auto-IP then TCP for COLA_A, then
                            // the same two for COLA_B.
                            if (l_colaTcpComponent.useAutoIpProperty().get()) { // auto scan tcp
                                // The auto-IP entry also carries the resolved addresses, CoLa
                                // ports and HTTP flag through applyColaEthernetScanSettings.
                                AutoIPScanSettings.Builder l_builder = new AutoIPScanSettings.Builder(l_dialect);
                                ScanTask.applyColaEthernetScanSettings(l_builder, l_colaTcpComponent);
                                ScanTask.applyGeneralScanSettings(l_builder, l_colaTcpComponent);
                                ScanTask.applyColaScanSettings(l_builder, l_colaTcpComponent);
                                l_ret.add(l_builder.build());
                            }
                            // Addresses are resolved once for this test and again for the builder;
                            // the TCP entry is added only when at least one address resolves,
                            // while its port list may still be empty.
                            if (!ScanTask.resolveIpAddresses(l_colaTcpComponent).isEmpty()) { // Normal tcp scan
                                ColaEthernetScanSettings.Builder<?, ?> l_builder = new ColaTCPScanSettings.Builder(ScanTask
                                        .resolveIpAddresses(l_colaTcpComponent), ScanTask
                                        .resolveTcpPorts(l_colaTcpComponent), l_dialect);
                                ScanTask.applyGeneralScanSettings(l_builder, l_colaTcpComponent);
                                ScanTask.applyColaScanSettings(l_builder, l_colaTcpComponent);
                                l_ret.add(l_builder.build());
                            }

                            // CoLa via Serial
                        } else if (l_component.isColaSerialComponent()) {
                            ColaSerialComponent l_colaSerialComponent = l_component.toColaSerialComponent();

                            List<Baudrate> l_baudrates = l_colaSerialComponent.getBaudrates();
                            // Reverses Baudrate's natural order so the highest rate is tried
                            // first; it sorts the list returned by getBaudrates.
                            Collections.sort(l_baudrates, new Comparator<Baudrate>() {
                                @Override
                                public int compare(final Baudrate o1, final Baudrate o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            for (Baudrate l_baudrate : l_baudrates) {
                                // One setting per baud rate, covering every serial port of the
                                // component with the same data bits, parity, stop bits and
                                // dialect.
                                ColaSerialScanSettings.Builder l_builder = new ColaSerialScanSettings.Builder(SerialPort
                                        .toPortList(l_colaSerialComponent.getSerialPorts(), true), l_baudrate,
                                        l_colaSerialComponent.databits().get(), l_colaSerialComponent.parity().get(),
                                        l_colaSerialComponent.stopbits().get(), l_dialect);
                                l_builder.siLinkWakeupEnabled(l_colaSerialComponent.siLinkWeakup().get());

                                boolean l_siLink2TransparentModeEnabled = l_colaSerialComponent.siLink2TransparentMode()
                                        .get();

                                // The first setting gets transparent mode with its baud rate, data
                                // bits, parity and return pattern; every later one is explicitly
                                // disabled; AUTO with two baud rates gives four settings and only
                                // COLA_A at the highest rate tries it.
                                if (l_siLink2TransparentModeEnabled && !l_enabledTransparentMode) {
                                    // Only try Transparent Mode once
                                    l_builder.siLink2TransparentModeEnabled(l_siLink2TransparentModeEnabled);
                                    l_builder.transparentModeBaudrate(l_colaSerialComponent.getTransparentModeBaudrate()
                                            .get());
                                    l_builder.transparentModeDatabits(l_colaSerialComponent
                                            .transparentModeDatabits().get());
                                    l_builder
                                            .transparentModeParity(l_colaSerialComponent.transparentModeParity().get());
                                    l_builder.transparentModeReturnPattern(l_colaSerialComponent
                                            .transparentModeReturnPattern().get());

                                    l_enabledTransparentMode = true;
                                } else {
                                    l_builder.siLink2TransparentModeEnabled(false);
                                }

                                ScanTask.applyGeneralScanSettings(l_builder, l_colaSerialComponent);
                                ScanTask.applyColaScanSettings(l_builder, l_colaSerialComponent);
                                l_ret.add(l_builder.build());
                            }

                            // CoLa via USB
                        } else if (l_component.isColaUsbComponent()) {
                            ColaUsbComponent l_colaUsbComponent = l_component.toColaUsbComponent();
                            // One CoLa USB setting per dialect, with only general and CoLa options
                            // applied.
                            ColaUSBScanSettings.Builder l_builder = new ColaUSBScanSettings.Builder(l_dialect);
                            ScanTask.applyGeneralScanSettings(l_builder, l_colaUsbComponent);
                            ScanTask.applyColaScanSettings(l_builder, l_colaUsbComponent);
                            l_ret.add(l_builder.build());
                        }
                    }
                }

                // CoLa2
                if (l_component.toColaComponent().useCola2Property().getValue()) {
                    // CoLa2 via TCP/IP (Ethernet)
                    if (l_component.isColaTcpComponent()) {
                        // CoLa2 is handled once per component, outside the dialect loop, since
                        // CoLa2 settings take no dialect.
                        ColaTCPComponent l_colaTcpComponent = l_component.toColaTcpComponent();
                        if (l_colaTcpComponent.useAutoIpProperty().get()) { // auto scan tcp
                            // The discovery entry takes the resolved addresses, CoLa2 ports and
                            // HTTP flag through applyCola2EthernetScanSettings.
                            Cola2DiscoveryScanSettings.Builder l_builder = new Cola2DiscoveryScanSettings.Builder();
                            ScanTask.applyCola2EthernetScanSettings(l_builder, l_colaTcpComponent);
                            ScanTask.applyGeneralScanSettings(l_builder, l_colaTcpComponent);
                            ScanTask.applyCola2ScanSettings(l_builder, l_colaTcpComponent);
                            l_ret.add(l_builder.build());
                        }

                        List<InetAddress> l_resolvedIpAddresses = ScanTask.resolveIpAddresses(l_colaTcpComponent);
                        List<Integer> l_resolvedCola2TcpPorts = ScanTask.resolveCola2TcpPorts(l_colaTcpComponent);
                        // Unlike CoLa TCP, this entry also needs at least one port; with 2122 off
                        // and no custom CoLa2 ports nothing is added.
                        if (!l_resolvedIpAddresses.isEmpty() && !l_resolvedCola2TcpPorts.isEmpty()) { // Normal tcp scan
                            Cola2EthernetScanSettings.Builder<?, ?> l_builder = new Cola2TCPScanSettings.Builder(l_resolvedIpAddresses,
                                    l_resolvedCola2TcpPorts);
                            ScanTask.applyGeneralScanSettings(l_builder, l_colaTcpComponent);
                            ScanTask.applyCola2ScanSettings(l_builder, l_colaTcpComponent);
                            l_ret.add(l_builder.build());
                        }
                    }

                    // CoLa2 via USB
                    if (l_component.isColaUsbComponent()) {
                        ColaUsbComponent l_colaUsbComponent = l_component.toColaUsbComponent();
                        // The USB builder gets no SSL flag, since applyCola2ScanSettings sets it
                        // only for Ethernet builders.
                        Cola2USBScanSettings.Builder l_builder = new Cola2USBScanSettings.Builder();
                        ScanTask.applyGeneralScanSettings(l_builder, l_colaUsbComponent);
                        ScanTask.applyCola2ScanSettings(l_builder, l_colaUsbComponent);
                        l_ret.add(l_builder.build());
                    }
                }

                // HTTP (only TCP)
                if (l_component.isColaTcpComponent() && l_component.toColaTcpComponent().useHttpProperty().getValue()) {
                    ColaTCPComponent l_colaTcpComponent = l_component.toColaTcpComponent();
                    // The HTTP entry is added only when some address resolves; its port is fixed
                    // at 80 and only general timeouts apply.
                    if (!ScanTask.resolveIpAddresses(l_colaTcpComponent).isEmpty()) {
                        HttpScanSettings.Builder l_builder = new HttpScanSettings.Builder(ScanTask
                                .resolveIpAddresses(l_colaTcpComponent)).webserverPort(80);
                        ScanTask.applyGeneralScanSettings(l_builder, l_colaTcpComponent);
                        l_ret.add(l_builder.build());
                    }
                }

            } else if (l_component.isHiperfaceComponent()) { // Hiperface
                HiperfaceComponent l_hiperfaceComponent = l_component.toHiperfaceComponent();
                HiperfaceScanSettings.Builder l_builder = new HiperfaceScanSettings.Builder();
                // Baud rate is set to NONE and only the component's general timeouts are applied.
                l_builder.baudRate(UsbBaudRate.NONE);
                ScanTask.applyGeneralScanSettings(l_builder, l_hiperfaceComponent);
                l_ret.add(l_builder.build());
            } else if (l_component.isTalreviaTCPComponent()) { // Talrevia
                TalreviaTCPComponent l_talreviaComponent = l_component.toTalreviaTCPComponent();
                List<InetAddress> l_resolvedTalreviaIpAddresses = ScanTask
                        .resolveTalreviaIpAddresses(l_talreviaComponent);
                List<Integer> l_resolvedTalreviaTcpPorts = ScanTask.resolveTalreviaTcpPorts(l_talreviaComponent);

                // Unlike the CoLa branches, the Talrevia entry is added even when the address and
                // port lists are both empty.
                TalreviaTCPScanSettings.Builder l_builder = new TalreviaTCPScanSettings.Builder(
                        l_resolvedTalreviaIpAddresses, l_resolvedTalreviaTcpPorts);
                ScanTask.applyGeneralScanSettings(l_builder, l_talreviaComponent);

                // Discovery and standard-port flags come straight from the component's properties.
                l_builder.discovery(l_talreviaComponent.useDiscovery().get());
                l_builder.standardPort(l_talreviaComponent.useStandardPort().get());
                l_ret.add(l_builder.build());
            } else if (l_component.isIOLinkComponent()) { // IO-Link
                IOLinkComponent l_ioLinkComponent = l_component.toIOLinkComponent();

                // If the IO-Link native library is missing, the link error is caught below, no
                // IO-Link entries are added and the remaining components are still converted.
                try {
                    // Connections are looked up once and the same list serves both loops below.
                    final List<ConnectionId> l_connectionIds = IoLinkConnectionFactory.findConnectionIds();
                    // Info for all TMGBox connections
                    for (ConnectionId l_connectionId : l_connectionIds) {
                        // Only TMG box connections are queried, and only to log their version; a
                        // failed query is logged and does not stop building the settings.
                        if (l_connectionId.getConnectionType() == ConnectionType.TMG_BOX) {
                            try {
                                MasterInfo l_boxVersion = IOLinkUtils.getBoxVersion(l_connectionId
                                        .getConnectionString());
                                LOG.info("Found TMGBox on " + l_connectionId.getConnectionString());
                                LOG.info("Box version is: " + l_boxVersion.getVersion());
                            } catch (Exception e) {
                                LOG.warning("Error while retrieving the box version: " + e.getMessage());
                            }
                        }
                    }

                    // Every connection found, whatever its type, gets one setting with the
                    // component's timeouts and poll delay; with no connections no IO-Link settings
                    // are added.
                    for (ConnectionId l_connectionId : l_connectionIds) {
                        IOLinkScanSettings.Builder l_builder = new IOLinkScanSettings.Builder(l_connectionId.getConnectionType(), l_connectionId.getConnectionString());
                        ScanTask.applyGeneralScanSettings(l_builder, l_ioLinkComponent);
                        l_builder.pollDelay(l_ioLinkComponent.pollDelayProperty().get());
                        l_ret.add(l_builder.build());
                    }
                } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
                    // For linux there is no IOLinkUSBIf20 Library
                    LOG.log(Level.SEVERE, "No IOLUSBIF20 library...are you on linux? There is no IOLink on linux: "
                            + e);
                }
                // OD-Series
            } else if (l_component.isODSeriesComponent()) {
                ODSeriesComponent l_odSeriesComponent = l_component.toODSeriesComponent();
                // One OD-series setting per baud rate, in the list's own order, since these rates
                // are not sorted as the CoLa serial ones are.
                for (Baudrate l_baudrate : l_odSeriesComponent.getBaudrates()) {
                    ODSeriesScanSettings.Builder l_builder = new ODSeriesScanSettings.Builder(SerialPort.toPortList(
                            l_odSeriesComponent.getSerialPorts(), true), l_baudrate, l_odSeriesComponent.databits()
                            .get(), l_odSeriesComponent.parity().get(), l_odSeriesComponent.stopbits().get());
                    ScanTask.applyGeneralScanSettings(l_builder, l_odSeriesComponent);
                    l_ret.add(l_builder.build());
                }

                // Serial Link
            } else if (l_component.isSerialLinkComponent()) {
                SerialLinkComponent l_serialLinkComponent = l_component.toSerialLinkComponent();
                for (Baudrate l_baudrate : l_serialLinkComponent.getBaudrates()) {
                    SerialLinkScanSettings.Builder l_builder = new SerialLinkScanSettings.Builder(SerialPort.toPortList(
                            l_serialLinkComponent.getSerialPorts(), true), l_baudrate, l_serialLinkComponent
                            .databits().get(), l_serialLinkComponent.parity().get(),
                            l_serialLinkComponent.stopbits().get());
                    // Activation follows the component's switch here, unlike the device-type path,
                    // which always enables it.
                    l_builder.activationEnabled(l_serialLinkComponent.isActivation().get());
                    ScanTask.applyGeneralScanSettings(l_builder, l_serialLinkComponent);
                    l_ret.add(l_builder.build());
                }
            }
        }
        // Fix sort order
        ScanTask.sort(l_ret);
        return l_ret;

    }

    /**
     * Clears the settings' address list, then adds the resolved addresses of each selected job IP
     * config in job order; a config that fails to resolve is logged and skipped, so if none
     * resolve the list ends empty.
     */
    private static void applyIPAddresses(final ColaEthernetScanSettings settings, final DeviceTypeScanJob job) {
        settings.getIpAddresses().clear();
        job.getIpConfigs().stream().filter(ip -> ip.isSelected()).forEach(ip -> {
            try {
                settings.addIpAddresses(ip.resolve().toArray(new InetAddress[0]));
            } catch (UnknownHostException e) {
                LOG.warning(e.getMessage());
            }
        });
    }

    /**
     * Same clearing and resolving rule as the CoLa Ethernet overload, applied to HTTP settings.
     */
    private static void applyIPAddresses(final HttpScanSettings settings, final DeviceTypeScanJob job) {
        settings.getIpAddresses().clear();
        job.getIpConfigs().stream().filter(ip -> ip.isSelected()).forEach(ip -> {
            try {
                settings.addIpAddresses(ip.resolve().toArray(new InetAddress[0]));
            } catch (UnknownHostException e) {
                LOG.warning(e.getMessage());
            }
        });
    }

    /**
     * Same clearing and resolving rule again, for CoLa2 Ethernet settings such as the discovery
     * entry.
     */
    private static void applyIPAddresses(final Cola2EthernetScanSettings settings, final DeviceTypeScanJob job) {
        settings.getIpAddresses().clear();
        job.getIpConfigs().stream().filter(ip -> ip.isSelected()).forEach(ip -> {
            try {
                settings.addIpAddresses(ip.resolve().toArray(new InetAddress[0]));
            } catch (UnknownHostException e) {
                LOG.warning(e.getMessage());
            }
        });
    }

    /**
     * Replaces the COM port list with the job's serial ports, one add call per port, keeping job
     * order; an empty job list leaves no ports.
     */
    private static void applyComPorts(final ColaSerialScanSettings settings, final DeviceTypeScanJob job) {
        settings.getComPorts().clear();
        for (String l_port : job.getSerialPorts()) {
            settings.addComPorts(new String[] { l_port });
        }
    }

    /**
     * Same replacement for non-CoLa serial settings, used for OD-series and serial link entries.
     */
    private static void applyComPorts(final NonColaSerialScanSettings settings, final DeviceTypeScanJob job) {
        settings.getComPorts().clear();
        for (String l_port : job.getSerialPorts()) {
            settings.addComPorts(new String[] { l_port });
        }
    }

    /**
     * Maps the dialect option to the dialects to try, in order: AUTO gives COLA_A then COLA_B,
     * AUTO_WITH_AB adds COLA_AB third, each single option gives itself; any other value gives an
     * empty list, so that component gets no CoLa entries.
     */
    private static List<ColaDialect> resolveDialects(final ColaDialectOptions p_colaDialectOptions) {
        List<ColaDialect> l_ret = new ArrayList<>();
        switch (p_colaDialectOptions) {
        case AUTO:
            l_ret.add(ColaDialect.COLA_A);
            l_ret.add(ColaDialect.COLA_B);
            break;
        case AUTO_WITH_AB:
            l_ret.add(ColaDialect.COLA_A);
            l_ret.add(ColaDialect.COLA_B);
            l_ret.add(ColaDialect.COLA_AB);
            break;
        case COLA_A:
            l_ret.add(ColaDialect.COLA_A);
            break;
        case COLA_B:
            l_ret.add(ColaDialect.COLA_B);
            break;
        case COLA_AB:
            l_ret.add(ColaDialect.COLA_AB);
            break;
        default:
            break;
        }
        return l_ret;
    }

    /**
     * Copies the additional, connect and scan timeouts; every component kind goes through this.
     */
    private static void applyGeneralScanSettings(final ScanSettings.Builder<?, ?> p_builder,
            final CommunicationComponent p_communicationComponent) {
        p_builder.additionalTimeout(p_communicationComponent.additionalTimeoutProperty().get());
        p_builder.connectTimeout(p_communicationComponent.connectTimeoutProperty().get());
        p_builder.scanTimeout(p_communicationComponent.scanTimeoutProperty().get());
    }

    /**
     * Copies the CoLa-only options: byte order, addressing mode, hubscan flag and duplex mode.
     */
    private static void applyColaScanSettings(final ColaScanSettings.Builder<?, ?> p_builder,
            final ColaComponent p_colaComponent) {
        ((ColaScanSettings.Builder<?, ?>) p_builder).byteOrder(p_colaComponent.byteOrderProperty().get());
        ((ColaScanSettings.Builder<?, ?>) p_builder).colaAddressingMode(p_colaComponent.colaAddressingModeProperty()
                .get());
        p_builder.hubscanEnabled(p_colaComponent.hubscanEnabledProperty().get());
        ((ColaScanSettings.Builder<?, ?>) p_builder).duplexMode(p_colaComponent.duplexModeProperty().get());
    }

    /**
     * Copies byte order, addressing mode and session timeout; remote scan takes the separate CoLa2
     * hubscan property, not the CoLa one.
     */
    private static void applyCola2ScanSettings(final Cola2ScanSettings.Builder<?, ?> p_builder,
            final ColaComponent p_colaComponent) {
        ((Cola2ScanSettings.Builder<?, ?>) p_builder).byteOrder(p_colaComponent.byteOrderProperty().get());
        ((Cola2ScanSettings.Builder<?, ?>) p_builder).colaAddressingMode(p_colaComponent.colaAddressingModeProperty()
                .get());
        p_builder.sessionTimeout(p_colaComponent.sessionTimeoutProperty().get());
        p_builder.remoteScanEnabled(p_colaComponent.hubscanEnabledCola2Property().get());
        // SSL applies only to Ethernet builders, so CoLa2 USB settings never receive the flag.
        if (p_builder instanceof Cola2EthernetScanSettings.Builder) {
            ((Cola2EthernetScanSettings.Builder<?, ?>) p_builder).sslEnabled(p_colaComponent.sslEnabledCola2Property()
                    .get());
        }
    }

    /**
     * Used only for the CoLa auto-IP builder; ports follow the 2111, 2112 and custom-port rules of
     * resolveTcpPorts.
     */
    private static void applyColaEthernetScanSettings(final ColaEthernetScanSettings.Builder<?, ?> p_builder,
            final ColaTCPComponent p_colaComponent) {
        p_builder.ipAdresses(ScanTask.resolveIpAddresses(p_colaComponent).toArray(new InetAddress[0]));
        p_builder.ports(ScanTask.resolveTcpPorts(p_colaComponent).toArray(new Integer[0]));
        p_builder.useHttp(p_colaComponent.useHttpProperty().get());
    }

    /**
     * CoLa2 counterpart, drawing ports from the 2122 option and the CoLa2 custom port list.
     */
    private static void applyCola2EthernetScanSettings(final Cola2EthernetScanSettings.Builder<?, ?> p_builder,
            final ColaTCPComponent p_colaComponent) {
        p_builder.ipAdresses(ScanTask.resolveIpAddresses(p_colaComponent).toArray(new InetAddress[0]));
        p_builder.ports(ScanTask.resolveCola2TcpPorts(p_colaComponent).toArray(new Integer[0]));
        p_builder.useHttp(p_colaComponent.useHttpProperty().get());
    }

    /**
     * Empty unless the custom IP switch is on; then each selected config is resolved in list
     * order, failures are logged and skipped, and duplicate addresses are kept.
     */
    private static List<InetAddress> resolveIpAddresses(final ColaTCPComponent p_colaComponent) {
        List<InetAddress> l_ret = new ArrayList<>();
        if (p_colaComponent.useCustomIp().get()) {
            for (IPConfig l_config : p_colaComponent.getIpConfigs()) {
                if (!l_config.selectedProperty().get()) {
                    continue;
                }
                try {
                    l_ret.addAll(l_config.resolve());
                } catch (UnknownHostException e) {
                    ScanTask.LOG.warning(e.getMessage());
                }
            }
        }
        return l_ret;
    }

    /**
     * Like resolveIpAddresses but with no custom-IP switch: every selected config of the Talrevia
     * component counts.
     */
    private static List<InetAddress> resolveTalreviaIpAddresses(final TalreviaTCPComponent p_talreviaComponent) {
        List<InetAddress> l_ret = new ArrayList<>();
        for (IPConfig l_config : p_talreviaComponent.getIpConfigs()) {
            if (!l_config.selectedProperty().get()) {
                continue;
            }
            try {
                l_ret.addAll(l_config.resolve());
            } catch (UnknownHostException e) {
                ScanTask.LOG.warning(e.getMessage());
            }
        }
        return l_ret;
    }

    /**
     * A selected single entry adds its port; a selected range adds every port from its lower to
     * its upper bound inclusive, so 2111 to 2113 adds three ports and a lower bound above the
     * upper adds none; unselected entries add nothing.
     */
    private static List<Integer> resolveTalreviaTcpPorts(final TalreviaTCPComponent p_talreviaComponent) {
        List<Integer> l_ret = new ArrayList<>();
        for (TcpPort l_port : p_talreviaComponent.getPorts()) {
            if (l_port.typeProperty().get() == TcpPort.TCPPortType.SINGLE) {
                if (!l_port.selectedProperty().get()) {
                    continue;
                }
                l_ret.add(l_port.portProperty().get());
            } else {
                if (!l_port.selectedProperty().get()) {
                    continue;
                }
                int l_from = l_port.fromProperty().get();
                int l_to = l_port.toProperty().get();
                for (int i = l_from; i <= l_to; i++) {
                    l_ret.add(i);
                }
            }
        }
        return l_ret;
    }

    /**
     * Fixed ports 2111 and 2112 come first, then custom entries in list order, with ranges
     * expanded inclusively as for Talrevia. Nothing removes duplicates, so ticking 2111 and also
     * entering it as a custom port yields it twice. With no option set, the list is empty.
     */
    private static List<Integer> resolveTcpPorts(final ColaTCPComponent p_colaComponent) {
        List<Integer> l_ret = new ArrayList<>();
        if (p_colaComponent.usePort2111().get()) {
            l_ret.add(2111);
        }
        if (p_colaComponent.usePort2112().get()) {
            l_ret.add(2112);
        }
        // Custom entries are considered only while this switch is on; each entry then also needs
        // its own selection.
        if (p_colaComponent.useCustomPorts().get()) {
            for (TcpPort l_port : p_colaComponent.getPorts()) {
                if (l_port.typeProperty().get() == TcpPort.TCPPortType.SINGLE) {
                    if (!l_port.selectedProperty().get()) {
                        continue;
                    }
                    l_ret.add(l_port.portProperty().get());
                } else {
                    if (!l_port.selectedProperty().get()) {
                        continue;
                    }
                    int l_from = l_port.fromProperty().get();
                    int l_to = l_port.toProperty().get();
                    for (int i = l_from; i <= l_to; i++) {
                        l_ret.add(i);
                    }
                }
            }
        }
        return l_ret;
    }

    /**
     * Port 2122 comes first when enabled, then the separate CoLa2 custom list under its own
     * switch, with the same single and range rules; both switches off give an empty list.
     */
    private static List<Integer> resolveCola2TcpPorts(final ColaTCPComponent p_colaComponent) {
        List<Integer> l_ret = new ArrayList<>();
        if (p_colaComponent.usePort2122().get()) {
            l_ret.add(2122);
        }
        if (p_colaComponent.useCustomPortsCola2().get()) {
            for (TcpPort l_port : p_colaComponent.getPortsCola2()) {
                if (l_port.typeProperty().get() == TcpPort.TCPPortType.SINGLE) {
                    if (!l_port.selectedProperty().get()) {
                        continue;
                    }
                    l_ret.add(l_port.portProperty().get());
                } else {
                    if (!l_port.selectedProperty().get()) {
                        continue;
                    }
                    int l_from = l_port.fromProperty().get();
                    int l_to = l_port.toProperty().get();
                    for (int i = l_from; i <= l_to; i++) {
                        l_ret.add(i);
                    }
                }
            }
        }
        return l_ret;
    }

    /**
     * Implementation of {@link IScanListener} which publishes certain events and forwards the scan progress.
     */
    private class ScanListener implements IScanListener {

        /**
         * Obtained when the listener is constructed, which happens in the ScanTask constructor.
         */
        private final MessagePublisher m_publisher = AppContext.getBean("EtPublisher", EtPublisher.class)
                .getPublisher(ScanListener.class);

        /**
         * Set by the first reportScanCanceled and returned by isCancelled; nothing resets it.
         */
        private boolean m_canceled;

        /**
         * Message definitions mapped to a publish level; a message whose definition is a key is
         * also published at that level, all others only update the task's message.
         */
        private final Map<IMessageDefinition, IMessage.MessageLevel> m_messagesFilter = new HashMap<>();

        @Override
        public void progress(final de.galrivio.sopas.message.IMessage p_scanMessage) {
            // Passed through updateMessage so the text is localized before it reaches the task.
            updateMessage(p_scanMessage);
        }

        @Override
        public void progress(final int p_done, final int p_total) {
            // Done and total counts go unchanged into the task's progress.
            updateProgress(p_done, p_total);
        }

        @Override
        public void reportScanResult(final IScanResult<?, ?> p_scanResult) {
            // The DEVICE_FOUND template gets the device name as argument 0 and the connection's
            // displayable value as argument 1.
            this.m_publisher.publishInfo(MessageFormat.format(m_resources.getString("DEVICE_FOUND"), p_scanResult
                    .getDeviceIdent().getName(), p_scanResult.getConnectionId().getDisplayableValue()));
        }

        /**
         * Unreachable, unavailable and duplicate results produce no notice or progress change from
         * this listener.
         */
        @Override
        public void reportUnreachableScanResult(final IScanResult<?, ?> p_scanResult) {
            // Nothing to do here
        }

        @Override
        public void reportUnavailableScanResult(final IScanResult<?, ?> p_scanResult) {
            // Nothing to do here
        }

        @Override
        public void reportReachableDuplicateScanResult(final IScanResult<?, ?> p_scanResult) {
            // Nothing to do here
        }

        @Override
        public void reportScanStarted() {
            // Published once the scan manager reports the start.
            this.m_publisher.publishInfo(ScanTask.this.m_resources.getString("START_SCAN"));
        }

        @Override
        public void reportScanCanceled() {
            // Only the first cancel report publishes a notice; later ones find the flag already
            // set and do nothing.
            if (!this.isCancelled()) {
                this.m_canceled = true;
                this.m_publisher.publishInfo(ScanTask.this.m_resources.getString("SCAN_CANCELED"));
            }
        }

        @Override
        public void reportScanCompleted() {
            // Completion is published as a confirmation, unlike the start and cancel notices,
            // which are info.
            this.m_publisher.publishConfirmation(ScanTask.this.m_resources.getString("SCAN_COMPLETED"));

        }

        @Override
        public void reportError(final de.galrivio.sopas.message.IMessage p_scanError) {
            // All three error overloads show the error the same way as a progress message.
            updateMessage(p_scanError);
        }

        @Override
        public void reportError(final de.galrivio.sopas.message.IMessage p_scanError, final Settings p_settings) {
            updateMessage(p_scanError);
        }

        @Override
        public void reportError(final de.galrivio.sopas.message.IMessage p_scanError, final Exception p_exception) {
            updateMessage(p_scanError);
        }

        /**
         * Looks up the template under the name of the message's enum value, fills it through the
         * message's format, and sets the result as the task message before checking the filter.
         */
        private void updateMessage(final de.galrivio.sopas.message.IMessage p_message) {
            final String l_localizedScanMessage = p_message.format(ScanTask.this.m_resources.getString(p_message
                    .getValue().name()));
            ScanTask.this.updateMessage(l_localizedScanMessage);
            // Publishing depends only on the filter; the task message was already updated above
            // either way.
            if (this.m_messagesFilter.containsKey(p_message.getValue())) {
                this.m_publisher.publish(this.m_messagesFilter.get(p_message.getValue()), l_localizedScanMessage);
            }
        }

        @Override
        public boolean isCancelled() {
            // Returns this listener's own flag, not the task's cancelled state.
            return this.m_canceled;
        }
    }

}
