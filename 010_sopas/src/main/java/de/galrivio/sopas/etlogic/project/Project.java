/*
 * Keeps the ordered, observable list of devices and systems that make up a project, together with
 * its selection state, modified flag, name, password and save location. Every add path first runs
 * checkPreconditions, builds the device through an ETDevice or ETSystem factory, and then hands it
 * to addToList. addToList registers the shared connection-key listener, records the device in
 * ProjectPersistence, adds it to the list on the FX thread, notifies connection-key listeners and
 * selects the new device. removeDevice undoes these steps in the reverse direction. Lookups find
 * devices by communication settings and hub address, by UID or by core device.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.datalogger.api.IDatalogger;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedSystem;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ProjectSettings;
import de.galrivio.sopas.etlogic.spc.system.SystemConfiguration;
import de.galrivio.sopas.etlogic.tasks.ITaskMessageSupport;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.device.view.ETDevice;
import de.galrivio.sopas.framework.device.view.ETDeviceException;
import de.galrivio.sopas.framework.device.view.ETSystem;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.framework.device.view.attachement.AttachementException;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.ISelectable;
import de.galrivio.sopas.one.toolkit.fx.SelectableObservableList;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.SettingsComparator;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaScanResult;
import de.galrivio.sopas.zero.api.scan.results.IHttpScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.apiimpl.scan.TalreviaScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.TalreviaTCPScanResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Adds must run on a worker thread, while changes to the device list and save location are handed
 * to the FX thread through runLaterAndWait and waited for.
 */
public class Project {


    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(Project.class);
    private static final Logger LOGGER = Logger.getLogger(Project.class.getName());
    /**
     * checkPreconditions compares the list size to this value for equality, so adding through the
     * add and addSystem entry points stops once 64 devices are held; addToList on its own does not
     * check it.
     */
    public static final int MAX_DEVICES = 64;

    /**
     * Ordered list of every project device; its selected sub-list is built from each device's
     * selected state, and any change to the list sets the modified flag.
     */
    private final SelectableObservableList<IETDevice> m_devices;
    /**
     * Read-only property that wraps the same device list instance, so changes to m_devices show up
     * through devicesProperty without copying.
     */
    private final ReadOnlyListWrapper<IETDevice> m_devicesProperty;
    /**
     * Separate list of devices that this class only exposes and prunes in removeDevice; nothing
     * here adds to it.
     */
    private final ObservableList<IETDevice> m_deviceGroup;
    /**
     * Holds an ETDeviceInfo per device; addToList and removeDevice keep it in step with m_devices.
     */
    private final ProjectPersistence m_projectPersistence;
    /**
     * Resolves a device type and version to a list of matches, of which the first is used; the
     * no-argument constructor leaves it null, while databaseUpdated, createSystem and createDevice
     * call it without a check.
     */
    private final DeviceMatcher m_deviceMatcher;
    /**
     * Set to true by every list change, rename, password change, add and remove; only an outside
     * call to setModified(false) clears it.
     */
    private final SimpleBooleanProperty m_modifiedProperty;
    private final ProjectFilters m_projectFilters;

    /**
     * Starts with the localized default project name until setName replaces it.
     */
    private final StringProperty m_nameProperty = new SimpleStringProperty(RESOURCES.getString("project.new.name"));
    /**
     * Plain field rather than a property, so a change is only visible through the modified flag.
     */
    private String m_password;
    private final ObjectProperty<File> m_saveFileProperty = new SimpleObjectProperty<>(null);
    /**
     * Listeners told through fireConnectionKeyUpdated; being a set, adding the same listener twice
     * registers it once, and the order of notification is not fixed.
     */
    private final Set<IConnectionKeyListener> m_connectionKeyListeners;
    /**
     * A single shared instance, so removeDevice can detach exactly the listener that addToList and
     * databaseUpdated attached.
     */
    private final ChangeListener<ConnectionKey> m_connectionKeyChangeListener;
    private IDatalogger m_logger;
    /**
     * Holds any object for copy and paste; this class only exposes it and never reads it.
     */
    private final ObjectProperty<Object> m_clipBoardProperty;
    
    /**
     * Stored and returned as given, with no effect on the modified flag.
     */
    private String m_projectRelatedPath;
    private IMessageBoxHandler m_messageBoxHandler;
    /**
     * Optional; when set, it is told about a removal before the device leaves the project.
     */
    private IProjectObserver m_projectObserver;
    /**
     * May stay null; getSystemConfiguration wraps it in an Optional.
     */
    private SystemConfiguration m_systemConfiguration;



    /**
     * Creates a project without a device matcher, so matcher-based methods can only be used on a
     * project built with the other constructor.
     */
    public Project() {
        this(null);
    }

    public Project(final DeviceMatcher deviceMatcher) {
        m_deviceMatcher = deviceMatcher;
        m_devices = new SelectableObservableList<>();
        m_devicesProperty = new ReadOnlyListWrapper<>(m_devices);
        m_deviceGroup = FXCollections.observableArrayList();
        m_projectPersistence = new ProjectPersistence();
        m_projectFilters= new ProjectFilters(this);
        m_modifiedProperty = new SimpleBooleanProperty();
        m_connectionKeyListeners = new HashSet<>();
        // Ignores the old and new keys and simply tells every registered connection-key listener
        // that a key changed, whether it belongs to a device or to a system slot.
        m_connectionKeyChangeListener = new ChangeListener<ConnectionKey>() {
            @Override
            public void changed(ObservableValue<? extends ConnectionKey> observable,
                                ConnectionKey oldValue, ConnectionKey newValue) {
                fireConnectionKeyUpdated();
            }
        };
        // Reacts to any change the list reports, such as an add or a remove, and only ever sets
        // the flag, never clears it.
        m_devices.addListener(new ListChangeListener<IETDevice>() {
            @Override
            public void onChanged(final Change<? extends IETDevice> change) {
                m_modifiedProperty.set(true);
            }
        });
        // Starts empty and stays null until a caller sets it.
        m_clipBoardProperty = new SimpleObjectProperty<>();
    }



    /**
     * Replaces any earlier observer; passing null turns the removal notice off.
     */
    public void setProjectObserver(final IProjectObserver observer) {
        m_projectObserver = observer;
    }



    /**
     * Passed to every device and system factory call, so devices created before this call keep the
     * handler that was set at that time.
     */
    public void setMessageBoxHandler(final IMessageBoxHandler messageBoxHandler) {
        m_messageBoxHandler = messageBoxHandler;
    }



    /**
     * The filters are built with this project and provide the available-devices view.
     */
    public ProjectFilters getFilters() {
        return m_projectFilters;
    }



    /**
     * Re-resolves every unavailable device after the device catalog changed; devices that are
     * already available are left untouched. SOPAS air devices are matched against a fixed
     * container type and version, and all others against their own type and version. Where there
     * is a match, the first one is applied through updateDevice.
     */
    public void databaseUpdated() throws Exception {
        for (IETDevice l_device : getDevices()) {
            if (!l_device.isAvailable()) {
                if (l_device.isSopasAirDevice()) {
                    // Air devices are not looked up by their own type; any match found for the
                    // fixed container description is applied to them.
                    final List<DeviceMatcher.Match> l_matches = m_deviceMatcher.match("SOPASairContainer", "1.0.0.0R");
                    if (!l_matches.isEmpty()) {
                        l_device.updateDevice(l_matches.get(0).getIdent());
                    }
                    // Skips the general type lookup below, so an air device is never re-resolved
                    // by its own type and version.
                    continue;
                }
                final List<DeviceMatcher.Match> l_matches = m_deviceMatcher.match(l_device.getType(), l_device.getVersion());
                if (l_matches.isEmpty()) {
                    continue;
                }
                // The first match is treated as the best one; the order comes from the matcher.
                final DeviceMatcher.Match l_bestMatch = l_matches.get(0);
                LOGGER.info(new StringBuilder("After a catalog update the database says that it found for device: ").append(l_device.getIdent()).append(" a ").append(l_bestMatch.getType()).append(" with ident: ").append(l_bestMatch.getIdent()).append(".").toString());
                l_device.updateDevice(l_bestMatch.getIdent());
                if (l_device.isSystem()) {
                    // addToList only attaches slot listeners to systems that were available when
                    // added, so a system that becomes available here needs them attached now.
                    for (IDFXSystemSlot l_slot : l_device.toSystem().getSystemSlots()) {
                        final ETSlotModelContext l_context = (ETSlotModelContext) l_slot;
                        l_context.connectionKeyProperty().addListener(m_connectionKeyChangeListener);
                    }
                    // Notifies listeners once per system after its slots are attached, so they see
                    // the slots' keys.
                    fireConnectionKeyUpdated();
                }
            }
        }
    }



    /**
     * Adds a scanned device. Unreachable Cola AutoIP, Cola2 discovery and Talrevia TCP results are
     * checked first, so these become unreachable placeholders even when the scan has matches.
     * Throws IllegalStateException on the FX thread and ProjectFullException at the size limit.
     */
    public IETDevice addDevice(final IScannedDevice scanResult, final ITaskMessageSupport messageListener, final ITaskProgressSupport progressSupport) throws Exception {
        // Runs before the scan result is examined, so nothing is created on the FX thread or in a
        // full project.
        checkPreconditions();
        final IScanResult<? extends Settings, ? extends ScanSettings> l_scanResult = scanResult.getScanResult();
        if (l_scanResult.isColaScanResult() && (l_scanResult.toColaScanResult()).isColaEthernet()) {
            IColaScanResult<? extends Settings, ? extends ScanSettings> l_colaScanResult = l_scanResult.toColaScanResult();
            if (l_colaScanResult.toColaEthernetScanResult().isAutoIPResult()) {
                // AutoIP results with status UNREACHABLE, REACHABLE_DUPLICATE or UNAVAILABLE
                // become unreachable placeholders; any other status falls through to the checks
                // below.
                if (l_scanResult.toColaScanResult().toColaEthernetScanResult().toAutoIPResult().getAutoIPStatus() == IAutoIPScanResult.AutoIPStatus.UNREACHABLE || l_scanResult.toColaScanResult().toColaEthernetScanResult().toAutoIPResult().getAutoIPStatus() == IAutoIPScanResult.AutoIPStatus.REACHABLE_DUPLICATE || l_scanResult.toColaScanResult().toColaEthernetScanResult().toAutoIPResult().getAutoIPStatus() == IAutoIPScanResult.AutoIPStatus.UNAVAILABLE) {
                    final IETDevice l_device = ETDevice.createUnreachableDevice(scanResult, messageListener, m_messageBoxHandler);
                    addToList(l_device);
                    return l_device;
                }
            }
        }
        // Same rule as for Cola AutoIP, applied to Cola2 Ethernet discovery results and their
        // three matching statuses.
        if (l_scanResult.isCola2ScanResult() && (l_scanResult.toCola2ScanResult()).isCola2Ethernet()) {
            ICola2ScanResult<? extends Settings, ? extends ScanSettings> l_colaScanResult = l_scanResult.toCola2ScanResult();
            if (l_colaScanResult.toCola2EthernetScanResult().isCola2DiscoveryScanResult()) {
                if ((l_scanResult.toCola2ScanResult().toCola2EthernetScanResult().toCola2DiscoveryScanResult().getCola2DiscoveryStatus() == ICola2DiscoveryScanResult.Cola2DiscoveryStatus.UNREACHABLE) || (l_scanResult.toCola2ScanResult().toCola2EthernetScanResult().toCola2DiscoveryScanResult().getCola2DiscoveryStatus() == ICola2DiscoveryScanResult.Cola2DiscoveryStatus.REACHABLE_DUPLICATE) || (l_scanResult.toCola2ScanResult().toCola2EthernetScanResult().toCola2DiscoveryScanResult().getCola2DiscoveryStatus() == ICola2DiscoveryScanResult.Cola2DiscoveryStatus.UNAVAILABLE)) {
                    final IETDevice l_device = ETDevice.createUnreachableDevice(scanResult, messageListener, m_messageBoxHandler);
                    addToList(l_device);
                    return l_device;
                }
            }
        }
        if (l_scanResult.isTalrevia()) {
            TalreviaScanResult l_talreviaScanResult = l_scanResult.toTalreviaScanResult();
            // Only the TCP form of a Talrevia result is checked for reachability; any other
            // Talrevia result goes on to the match checks.
            if (l_talreviaScanResult instanceof TalreviaTCPScanResult && !((TalreviaTCPScanResult) l_talreviaScanResult).isReachable()) {
                final IETDevice l_device = ETDevice.createUnreachableDevice(scanResult, messageListener, m_messageBoxHandler);
                addToList(l_device);
                return l_device;
            }
        }
        // A device is created without SDD when there is no match at all, or when the first match
        // has type SDD_DEVICE_UPLOAD or SDD_INTERNET_DOWNLOAD.
        if (scanResult.getMatches().isEmpty() || scanResult.getMatches().get(0).getType() == DeviceMatcher.MatchType.SDD_DEVICE_UPLOAD || scanResult.getMatches().get(0).getType() == DeviceMatcher.MatchType.SDD_INTERNET_DOWNLOAD) {
            final IETDevice l_device = ETDevice.createWithoutSDD(scanResult, messageListener, m_messageBoxHandler);
            addToList(l_device);
            return l_device;
        }
        // Reached only with a usable first match, so an HTTP result without one was already
        // handled by the branch above.
        if (l_scanResult.isHttpResult()) {
            final IHttpScanResult l_httpScanResult = l_scanResult.toHttpScanResult();
            if (l_httpScanResult.isReachable()) {
                // A reachable HTTP result becomes an air container device built from the first
                // match's Ident and keeps the scan result.
                final IETDevice l_device = ETDevice.createAirContainerDevice(scanResult.getMatches().get(0).getIdent(), messageListener, m_messageBoxHandler, scanResult);
                addToList(l_device);
                return l_device;
            }
            final IETDevice l_device = ETDevice.createUnreachableAirDevice(scanResult, messageListener, m_messageBoxHandler);
            addToList(l_device);
            return l_device;
        }
        // Default path: an offline device built from the first match's Ident.
        final IETDevice l_etDevice = ETDevice.createOfflineDevice(scanResult.getMatches().get(0).getIdent(), messageListener, m_messageBoxHandler);
        final Settings l_settings = l_scanResult.getSettings();
        l_etDevice.setScanResult(scanResult);
        // Settings, hub address and the extra scan timeout are set before addToList, so findDevice
        // and contains can already see the new device's address once it is in the list.
        l_etDevice.setCommunicationSettings(l_settings, scanResult.getHubAddress(), l_scanResult.getScanSettings().getAdditionalTimeout());
        addToList(l_etDevice);
        return l_etDevice;
    }



    /**
     * Creates an offline device straight from a catalog Ident, with no scan data or communication
     * settings; a factory failure is rethrown as DeviceCreationException.
     */
    public IETDevice addDevice(final Ident ident, final IMessageListener messageListener) throws ProjectException.DeviceCreationException, ProjectException.ProjectFullException {
        checkPreconditions();
        try {
            final IETDevice l_device = ETDevice.createOfflineDevice(ident, messageListener, m_messageBoxHandler);
            addToList(l_device);
            return l_device;
        }
        catch (ETDeviceException e) {
            throw new ProjectException.DeviceCreationException(e);
        }
    }



    /**
     * System counterpart of addDevice(Ident, ...), building an offline system from the Ident.
     */
    public IETDevice addSystem(final Ident ident, final IMessageListener messageListener) throws ProjectException.DeviceCreationException, ProjectException.ProjectFullException {
        checkPreconditions();
        try {
            final IETSystem l_system = ETSystem.createOfflineSystem(ident, messageListener, m_messageBoxHandler);
            addToList(l_system);
            return l_system;
        }
        catch (ETDeviceException e) {
            throw new ProjectException.DeviceCreationException(e);
        }
    }



    /**
     * Uses the same no-SDD rule as the scanned-device path; otherwise it builds an offline system
     * from the first match and applies the scanned system configuration before adding it.
     */
    public IETDevice addSystem(final IScannedSystem scanResult, final IMessageListener messageListener) throws ProjectException.DeviceCreationException, ProjectException.ProjectFullException {
        checkPreconditions();
        try {
            if (scanResult.getMatches().isEmpty() || scanResult.getMatches().get(0).getType() == DeviceMatcher.MatchType.SDD_DEVICE_UPLOAD || scanResult.getMatches().get(0).getType() == DeviceMatcher.MatchType.SDD_INTERNET_DOWNLOAD) {
                final IETDevice l_device = ETSystem.createWithoutSSD(scanResult, messageListener, m_messageBoxHandler);
                addToList(l_device);
                return l_device;
            }
            final IETSystem l_system = ETSystem.createOfflineSystem(scanResult.getMatches().get(0).getIdent(), messageListener, m_messageBoxHandler);
            l_system.setScanResult(scanResult);
            l_system.applySystemConfiguration(scanResult.getSystemConfig());
            addToList(l_system);
            return l_system;
        }
        catch (ETDeviceException e) {
            throw new ProjectException.DeviceCreationException(e);
        }
    }



    /**
     * Builds the system through createSystem, copies the stored device info onto it and sets its
     * source. Unlike addDevice with an ETDeviceInfo, it applies no communication settings and does
     * no duplicate-address check.
     */
    public IETDevice addSystem(final ETDeviceInfo etDeviceInfo, final ISpcDeviceInfo spcDeviceInfo, final ISpcReader spcReader, final IMessageListener messageListener, final IETDevice.Source source, final IMessageBoxHandler messageBoxHandler) throws ProjectException.DeviceCreationException, ProjectException.SddParsingException, ProjectException.GoOnlineException,
            ProjectException.ProjectFullException, AttachementException {
        checkPreconditions();
        
        final IETDevice l_device = createSystem(etDeviceInfo, messageListener);

        ProjectPersistence.applyDeviceInfo(etDeviceInfo, l_device);

        l_device.setSource(source);

        addToList(l_device);
        return l_device;
    }



    /**
     * Only builds the system: it neither checks preconditions nor adds it to the project. With no
     * catalog match it falls back to a system without SDD built from the info.
     */
    public IETSystem createSystem(final ETDeviceInfo etDeviceInfo, final IMessageListener messageListener) throws ProjectException.DeviceCreationException {
        final List<DeviceMatcher.Match> l_matches = m_deviceMatcher.match(etDeviceInfo.getDeviceName(), etDeviceInfo.getDeviceVersion());
        IETSystem l_device;
        if (l_matches.isEmpty()) {
            l_device = ETSystem.createWithoutSDD(etDeviceInfo, messageListener, m_messageBoxHandler);
        }
        else {
            final Ident l_ident = l_matches.get(0).getIdent();
            try {
                l_device = ETSystem.createOfflineSystem(l_ident, messageListener, m_messageBoxHandler, etDeviceInfo);
            }
            catch (ETDeviceException e) {
                throw new ProjectException.DeviceCreationException(e);
            }
        }
        return l_device;
    }



    /**
     * Restores a device from stored info. Communication settings are applied only when the info
     * has settings and no project device or system slot already uses the same settings and hub
     * address. A rejected setting is logged, and the device is still added.
     */
    public IETDevice addDevice(final ETDeviceInfo etDeviceInfo, final ISpcDeviceInfo spcDeviceInfo, final ISpcReader spcReader, final IMessageListener messageListener, final IETDevice.Source source, final IMessageBoxHandler messageBoxHandler) throws ProjectException.DeviceCreationException, ProjectException.SddParsingException, ProjectException.GoOnlineException,
            ProjectException.ProjectFullException, AttachementException {
        checkPreconditions();
        final IETDevice l_device = createDevice(etDeviceInfo, messageListener);

        ProjectPersistence.applyDeviceInfo(etDeviceInfo, l_device);

        l_device.setSource(source);

        if (etDeviceInfo.getSettings() != null) {
            // For example, restoring two entries that both use the same settings and hub address
            // leaves the second device without communication settings, because findDevice already
            // finds the first.
            if (!contains(etDeviceInfo.getSettings(), etDeviceInfo.getHubAddress(), etDeviceInfo.isSystem())) {
                try {
                    l_device.setCommunicationSettings(etDeviceInfo.getSettings(), etDeviceInfo.getHubAddress());
                }
                catch (IllegalArgumentException e) {
                    LOGGER.log(Level.WARNING, "Cannot set communication settings", e);
                }
            }
        }
        addToList(l_device);
        return l_device;
    }



    /**
     * Builds without adding; with a match it passes the stored UID, so the device keeps the UID
     * recorded in its info and the UID lookups below can find it.
     */
    public IETDevice createDevice(final ETDeviceInfo etDeviceInfo, final IMessageListener messageListener) throws ProjectException.DeviceCreationException {
        final List<DeviceMatcher.Match> l_matches = m_deviceMatcher.match(etDeviceInfo.getDeviceName(), etDeviceInfo.getDeviceVersion());
        IETDevice l_device;
        if (l_matches.isEmpty()) {
            l_device = ETDevice.createWithoutSDD(etDeviceInfo, messageListener, m_messageBoxHandler);
        }
        else {
            final Ident l_ident = l_matches.get(0).getIdent();
            try {
                l_device = ETDevice.createOfflineDevice(l_ident, messageListener, m_messageBoxHandler, etDeviceInfo.getUID());
            }
            catch (ETDeviceException e) {
                throw new ProjectException.DeviceCreationException(e);
            }
        }
        return l_device;
    }



    /**
     * Callers must be on a worker thread, since addToList hands list updates to the FX thread and
     * waits for them; it also throws ProjectFullException once the size equals MAX_DEVICES.
     */
    private void checkPreconditions() throws ProjectException.ProjectFullException {
        if (Platform.isFxApplicationThread()) {
            throw new IllegalStateException("Add device only from a worker thread and never from the FX application thread");
        }
        if (m_devices.size() == MAX_DEVICES) {
            throw new ProjectException.ProjectFullException();
        }
    }



    /**
     * The observer is called first, while the device is still in the project. Then the device is
     * taken out of the group and the list (on the FX thread, waiting), out of persistence, and
     * finally terminated. Slot listeners are detached only for a system that is still available,
     * the same condition addToList used. A final notification lets listeners drop the removed
     * keys.
     */
    public void removeDevice(final IETDevice device) {
        if (m_projectObserver != null) {
            m_projectObserver.prepareRemoveDevice(device);
        }
        m_deviceGroup.remove(device);
        setModified(true);
        FXUtil.runLaterAndWait(() -> m_devices.remove(device));        
        m_projectPersistence.removeDevice(device);
        device.terminate();

        if (device.isSystem() && device.isAvailable()) {
            for (IDFXSystemSlot l_slot : device.toSystem().getSystemSlots()) {
                final ETSlotModelContext l_context = (ETSlotModelContext) l_slot;
                l_context.connectionKeyProperty().removeListener(m_connectionKeyChangeListener);
            }
        }
        device.connectionKeyProperty().removeListener(m_connectionKeyChangeListener);
        fireConnectionKeyUpdated();
    }



    /**
     * Listeners are attached before the device enters the list, so no key change made after the
     * add is missed. Persistence is updated before the list, so a list listener can already find
     * the device's info. The new device is then selected on the FX thread. This method does not
     * check the thread or size limit.
     */
    public void addToList(final IETDevice device) {
        if (device.isSystem() && device.isAvailable()) {
            for (IDFXSystemSlot l_slot : device.toSystem().getSystemSlots()) {
                final ETSlotModelContext l_context = (ETSlotModelContext) l_slot;
                l_context.connectionKeyProperty().addListener(m_connectionKeyChangeListener);
            }
        }
        device.connectionKeyProperty().addListener(m_connectionKeyChangeListener);
        m_projectPersistence.addDevice(device);
        setModified(true);
        FXUtil.runLaterAndWait(() -> m_devices.add(device));        
        fireConnectionKeyUpdated();
        FXUtil.runLaterAndWait(() -> device.selectedProperty().setValue(true));
    }



    /**
     * Calls every registered listener in turn on the calling thread.
     */
    public void fireConnectionKeyUpdated() {
        for (IConnectionKeyListener l_listener : m_connectionKeyListeners) {
            l_listener.update();
        }
    }



    /**
     * Returns the live list itself; adding or removing through it skips the listener, persistence
     * and selection work done by addToList and removeDevice.
     */
    public ObservableList<IETDevice> getDevices() {
        return m_devices;
    }
    
    
    
    /**
     * Unmodifiable view supplied by ProjectFilters.
     */
    public ObservableList<IETDevice> getAvailableDevices() {
        return m_projectFilters.getAvailableDevicesUnmodifiable();
    }



    public ReadOnlyListProperty<IETDevice> devicesProperty() {
        return m_devicesProperty;
    }



    /**
     * Live list of selected devices maintained by the selectable list.
     */
    public ReadOnlyListProperty<IETDevice> selectedDevicesProperty() {
        return m_devices.selectedListProperty();
    }



    /**
     * Read-only view of the live selected list, so it changes as the selection changes.
     */
    public ObservableList<IETDevice> getSelectedDevicesUnmodifiable() {
        return FXCollections.unmodifiableObservableList(m_devices.selectedListProperty().get());
    }



    /**
     * Follows the size of the selected list, for binding.
     */
    public ReadOnlyIntegerProperty selectedSizeProperty() {
        return selectedDevicesProperty().sizeProperty();
    }



    public int getSelectedSize() {
        return selectedSizeProperty().get();
    }



    public ReadOnlyBooleanProperty selectedEmptyProperty() {
        return selectedDevicesProperty().emptyProperty();
    }



    public boolean isSelectedEmpty() {
        return selectedEmptyProperty().get();
    }



    /**
     * Property provided by the selectable list; this class does not act on it itself.
     */
    public BooleanProperty selectAllProperty() {
        return m_devices.selectAllProperty();
    }



    /**
     * Sets each device in turn, on the calling thread.
     */
    public void selectAll() {
        for (final ISelectable l_selectable : m_devices) {
            l_selectable.setSelected(true);
        }
    }



    public void clearSelection() {
        for (final ISelectable l_selectable : m_devices) {
            l_selectable.setSelected(false);
        }
    }



    public void removeAll() {
        removeAll(new ITaskProgressSupport.NullTaskProgressSupport());
    }



    /**
     * Walks from the last index down to the first, so each removal leaves the indices still to
     * visit unchanged. Progress counts finished removals: with 3 devices, index 2 reports 1 of 3,
     * index 1 reports 2 of 3 and index 0 reports 3 of 3.
     */
    public void removeAll(final ITaskProgressSupport progressSupport) {
        final long l_maxSteps = m_devices.size();
        for (int l_index = m_devices.size() - 1; l_index >= 0; l_index--) {
            final IETDevice l_device = m_devices.get(l_index);
            // Message is the localized prefix followed by the device label.
            final String l_message = new StringBuilder(String.valueOf(RESOURCES.getString("project.remove.device.message"))).append(l_device.getLabel()).toString();
            progressSupport.updateMessage(l_message);
            removeDevice(l_device);
            progressSupport.updateProgress(l_maxSteps - l_index, l_maxSteps);
        }
    }



    /**
     * Checks the scanned device's settings, hub address and system flag against the project.
     */
    public boolean contains(final IScannedDevice item) {
        return contains(item.getSettings(), item.getHubAddress(), item.isSystem());
    }



    public boolean contains(final Settings settings) {
        // An empty hub address means a device addressed directly, not behind a hub; the check runs
        // outside a system context.
        List<Integer> l_hubAddress = Collections.emptyList();
        return contains(settings, l_hubAddress, false);
    }



    public boolean contains(final Settings settings, List<Integer> hubAddress, boolean systemContext) {
        if (findDevice(settings, hubAddress, systemContext) != null) {
            return true;
        }
        return false;
    }



    /**
     * Returns the Ident of the first project device whose own settings compare equal and whose hub
     * address is equal. For available systems it also checks each slot and returns the owning
     * system's Ident, not the slot's. A null settings or hub address gives null.
     */
    public IDeviceIdent findDevice(final Settings settings, List<Integer> hubAddress, boolean systemContext) {
        if (settings == null || hubAddress == null) {
            return null;
        }
        final SettingsComparator l_settingsComparator = new SettingsComparator();
        for (final IETDevice l_device : m_devices) {
            if (l_settingsComparator.compare(settings, l_device.getSettings()) == 0 && hubAddress.equals(l_device.getHubAddress())) {
                return l_device.getIdent();
            }
            if (l_device.isSystem() && l_device.isAvailable()) {
                for (IDFXSystemSlot l_slot : l_device.toSystem().getSystemSlots()) {
                    final ETSlotModelContext l_context = (ETSlotModelContext) l_slot;
                    // Controller slots are compared with compareSystemController only when the
                    // lookup is in system context; otherwise they use the ordinary comparison like
                    // every other slot.
                    if (l_slot.isController() && systemContext) {
                        if (l_settingsComparator.compareSystemController(settings, l_context.getSettings()) == 0 && hubAddress.equals(l_context.getHubAddress())) {
                            return l_device.getIdent();
                        }
                    }
                    else {
                        if (l_settingsComparator.compare(settings, l_context.getSettings()) == 0 && hubAddress.equals(l_context.getHubAddress())) {
                            return l_device.getIdent();
                        }
                    }
                }
            }
        }
        return null;
    }



    /**
     * Only devices with Cola-variant settings equal to the given device's are taken. With
     * includeSiblings, every such device whose hub address sorts after the given one's is
     * returned; without it, only those whose address is a sub-address of it. The device itself is
     * never returned with siblings, since equal addresses compare as 0.
     */
    public List<IETDevice> getSubDevices(final IETDevice device, boolean includeSiblings) {
        if (device == null) {
            throw new IllegalArgumentException("Null is not permitted");
        }
        final SettingsComparator l_settingsComparator = new SettingsComparator();
        final List<IETDevice> l_subDevices = new ArrayList<>();
        final HubAddress l_deviceHubAddress = HubAddress.create(device.getHubAddress());
        for (final IETDevice l_device : m_devices) {
            if (!(device.getSettings() == null) && !(l_device.getSettings() == null) 
                    && device.getSettings().isColaVariant() && l_device.getSettings().isColaVariant()
                    && l_settingsComparator.compare(device.getSettings(), l_device.getSettings()) == 0  ) 
            {
                final HubAddress l_projectDeviceHubAddress = HubAddress.create(l_device.getHubAddress());
                if (includeSiblings) {
                    if (l_projectDeviceHubAddress.compareTo(l_deviceHubAddress) > 0) {
                        l_subDevices.add(l_device);
                    }
                }
                else {
                    if (l_projectDeviceHubAddress.isSubAddressOf(l_deviceHubAddress)) {
                        l_subDevices.add(l_device);
                    }
                }
            }
        }
        return l_subDevices;
    }



    /**
     * Builds a new snapshot list from each device's selected state, in list order, unlike the live
     * selected property.
     */
    public List<IETDevice> getSelectedDevices() {
        final List<IETDevice> l_selectedDevices = new ArrayList<>();
        for (final IETDevice l_device : m_devices) {
            if (l_device.selectedProperty().getValue()) {
                l_selectedDevices.add(l_device);
            }
        }
        return l_selectedDevices;
    }



    /**
     * True only while a save file location is set.
     */
    public boolean isPreparedToSave() {
        if (m_saveFileProperty.get() != null) {
            return true;
        }
        return false;
    }



    /**
     * Runs on the FX thread and waits, so the location is cleared when this returns.
     */
    public void clearProjectLocation() {
        FXUtil.runLaterAndWait(() -> m_saveFileProperty.set(null));
    }



    public ObjectProperty<File> saveFileLocationProperty() {
        return m_saveFileProperty;
    }



    public File getSaveLocation() {
        return m_saveFileProperty.get();
    }



    /**
     * Also set on the FX thread and waited for; unlike setName, it leaves the modified flag
     * unchanged.
     */
    public void setSaveLocation(final File saveLocation) {
        FXUtil.runLaterAndWait(() -> m_saveFileProperty.set(saveLocation));
    }



    /**
     * Returns the info recorded by addToList, or whatever persistence gives for a device it does
     * not hold.
     */
    public ETDeviceInfo getDevicePersistence(final IETDevice device) {
        return m_projectPersistence.getDeviceInfo(device);
    }



    public StringProperty nameProperty() {
        return m_nameProperty;
    }



    /**
     * Marks the project modified even when the new name equals the old one.
     */
    public void setName(final String name) {
        setModified(true);
        nameProperty().set(name);
    }



    public String getName() {
        return m_nameProperty.get();
    }
    
    
    
    public String getPassword() {
        return m_password;
    }
    
    
    
    /**
     * Same as setName: any call, even with an unchanged password, marks the project modified.
     */
    public void setPassword(final String pw) {
        setModified(true);
        m_password = pw;
    }
    
    
    
    /**
     * Returns a new snapshot of the current name and password on each call.
     */
    public ProjectSettings getProjectSettings() {
        return new ProjectSettings(getName(), getPassword());
    }



    /**
     * Compares by the UID's numeric value and returns the first matching device's core device; a
     * null uid throws NullPointerException.
     */
    public IDADevice getDeviceByUID(UID uid) {
        for (final IETDevice l_device : m_devices) {
            if (l_device.getUID() == uid.getValue())
                return l_device.getCoreDevice();
        }
        return null;
    }



    public IDADevice getDeviceByUID(long uid) {
        for (final IETDevice l_device : m_devices) {
            if (l_device.getUID() == uid)
                return l_device.getCoreDevice();
        }
        return null;
    }



    /**
     * Like getDeviceByUID, but returns the project device itself rather than its core device.
     */
    public IETDevice getETDeviceFromProjectByUID(long uid) {
        for (final IETDevice l_device : m_devices) {
            if (l_device.getUID() == uid)
                return l_device;
        }
        return null;
    }



    /**
     * Matches the core device by identity, not by equals.
     */
    public IETDevice getETDeviceByCoreDevice(final ICoreDevice coreDevice) {
        for (final IETDevice l_device : m_devices) {
            if (l_device.getCoreDevice() == coreDevice)
                return l_device;
        }
        return null;
    }



    public void addConnectionKeyChangedListener(final IConnectionKeyListener connectionKeyObserver) {
        // A listener registered twice is held once, so one removal detaches it.
        m_connectionKeyListeners.add(connectionKeyObserver);
    }



    public void removeConnectionKeyChangedListener(final IConnectionKeyListener connectionKeyObserver) {
        m_connectionKeyListeners.remove(connectionKeyObserver);
    }



    /**
     * Only stored for callers; this class does not use it.
     */
    public void setDatalogger(final IDatalogger logger) {
        m_logger = logger;
    }



    public IDatalogger getDataLogger() {
        return m_logger;
    }



    /**
     * Live, modifiable list; removeDevice keeps it free of removed devices.
     */
    public ObservableList<IETDevice> getDeviceGroup() {
        return m_deviceGroup;
    }



    public SimpleBooleanProperty modifiedProperty() {
        return m_modifiedProperty;
    }



    public boolean isModified() {
        return m_modifiedProperty.get();
    }



    /**
     * The only way to clear the flag after a save.
     */
    public void setModified(final boolean modified) {
        m_modifiedProperty.set(modified);
    }



    /**
     * Live property shared by all holders of this project.
     */
    public ObjectProperty<Object> clipBoardProperty() {
        return m_clipBoardProperty;
    }
    
    
    
    public String getProjectRelatedPath() {
        return m_projectRelatedPath;
    }
    
    
    
    public void setProjectRelatedPath(final String projectRelatedPath) {
        m_projectRelatedPath = projectRelatedPath;
    }

    
    
    public void setSystemConfiguration(final SystemConfiguration systemConfiguration) {
        m_systemConfiguration = systemConfiguration;
    }
    
    
    
    /**
     * Empty until setSystemConfiguration is given a non-null value.
     */
    public Optional<SystemConfiguration> getSystemConfiguration() {
        return Optional.ofNullable(m_systemConfiguration);
    }
    
}
