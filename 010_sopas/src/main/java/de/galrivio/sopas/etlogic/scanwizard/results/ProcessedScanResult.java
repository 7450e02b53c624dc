/*
 * Wraps one raw scan result as a selectable, observable device entry for the scan results view.
 * The constructor copies identity fields from the scan result into read-only JavaFX properties.
 * For the status-carrying result types it binds the connectable and accessible flags to that
 * status. It then builds a connection key from the settings, hub address and remote path. A later
 * call to process() refills the match list from the device matcher, falls back to the cached
 * online device list, and requests a device image whose callback sets the image property on the
 * JavaFX thread. Subclasses adjust type, version, image and matches through the protected setters
 * and internalMatches().
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.util.ETLogicUtils;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageLoader;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.etlogic.view.catalog.image.MsddDeviceImageLoader;
import de.galrivio.sopas.firmwaredownload.services.IFirmwareDownloadRepository;
import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateDevice;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;
import de.galrivio.sopas.modulecatalog.update.sdd.CachedSDDUpdate;
import de.galrivio.sopas.one.toolkit.fx.Selectable;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.IHttpScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.TalreviaTCPScanResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

public class ProcessedScanResult extends Selectable implements IScannedDevice {

    /**
     * Ordered matches from the last process() call; code checks index 0 to decide whether a
     * perfect match was found. Outside callers see it only through the unmodifiable view from
     * getMatches().
     */
    private final ObservableList<DeviceMatcher.Match> m_matches = FXCollections
            .observableArrayList();
    /**
     * Returned directly by getChildren(), so callers change this map itself; nothing in this class
     * fills it.
     */
    private final Map<Integer, IScannedDevice> m_children = new HashMap<>();
    private final ReadOnlyStringWrapper m_typeProperty = new ReadOnlyStringWrapper(
            null);
    private final ReadOnlyStringWrapper m_versionProperty = new ReadOnlyStringWrapper(
            null);
    private final ReadOnlyStringWrapper m_serialNumberProperty = new ReadOnlyStringWrapper(
            null);
    private final ReadOnlyStringWrapper m_locationNameProperty = new ReadOnlyStringWrapper(
            null);
    private final ReadOnlyObjectWrapper<IConnectionID> m_connectionIdProperty = new ReadOnlyObjectWrapper<>(
            null);
    private final ReadOnlyStringWrapper m_macAddressProperty = new ReadOnlyStringWrapper(
            null);
    private final ReadOnlyObjectWrapper<Image> m_deviceImageProperty = new ReadOnlyObjectWrapper<>(
            null);
    private final ReadOnlyObjectWrapper<IAutoIPScanResult.AutoIPStatus> m_autoIpStatusProperty = new ReadOnlyObjectWrapper<>(
            null);
    private final ReadOnlyObjectWrapper<ICola2DiscoveryScanResult.Cola2DiscoveryStatus> m_cola2ScanStatusProperty = new ReadOnlyObjectWrapper<>(
            null);
    /**
     * Both start as true and stay true unless a constructor branch binds them; once bound, they
     * follow the bound expression and can no longer be set directly.
     */
    private final ReadOnlyBooleanWrapper m_connectableProperty = new ReadOnlyBooleanWrapper(
            true);
    private final ReadOnlyBooleanWrapper m_accessibleProperty = new ReadOnlyBooleanWrapper(
            true);
    private final BooleanProperty m_showDetailsProperty = new SimpleBooleanProperty(
            false);
    /**
     * Not final because setScanResult replaces it. Getters that delegate to it, such as settings,
     * hub address, firmware version and device ident, then reflect the new result, while the
     * property values copied in the constructor keep the old ones.
     */
    private IScanResult<? extends Settings, ? extends ScanSettings> m_pureScanResult;
    /**
     * Writable from outside through connectionInvalidProperty(); nothing in this class sets it.
     */
    private final BooleanProperty m_connectionInvalidProperty = new SimpleBooleanProperty();
    
    /**
     * Set only by the constructor, after the type-specific fields are filled in.
     */
    private final SimpleObjectProperty<ConnectionKey> m_connectionKeyProperty = new SimpleObjectProperty<>();
    
    /**
     * isBootLoader treats an ident as a boot loader when its version equals this text, ignoring
     * case.
     */
    private static final String DEVICEIDENT_VERSION_NO_PROGRAM = "No Program";

    /**
     * The branches below are tested in order and only the first matching result type is used. For
     * the Talrevia branch only connectability is bound, so accessibility keeps its initial true. A
     * scan result matching none of the types keeps both flags at true and has no MAC address.
     */
    public ProcessedScanResult(IScanResult<? extends Settings, ? extends ScanSettings> scanResult) {
        m_pureScanResult = scanResult;
        // The label combines the device name with the location name; ProcessedSystemScanResult can
        // replace it with the system name.
        setLabel(ETLogicUtils.createDeviceLabel(scanResult.getDeviceIdent().getName(),
                scanResult.getLocationName()));
        m_typeProperty.set(scanResult.getDeviceIdent().getName());
        m_versionProperty.set(scanResult.getDeviceIdent().getVersion());
        m_serialNumberProperty.set(scanResult.getSerialNumber());
        m_locationNameProperty.set(scanResult.getLocationName());
        m_connectionIdProperty.set(scanResult.getConnectionId());
        if (scanResult instanceof IAutoIPScanResult) {
            // The instanceof test picks the branch, but the typed view is obtained through the
            // result's own conversion chain rather than a cast.
            IAutoIPScanResult l_autoIPScanResult = scanResult.toColaScanResult()
                    .toColaEthernetScanResult().toAutoIPResult();
            m_autoIpStatusProperty.set(l_autoIPScanResult.getAutoIPStatus());
            m_macAddressProperty.set(l_autoIPScanResult.getMacAddress());
            // Connectable only when no status is known or the status is REACHABLE; accessible
            // unless the status is UNAVAILABLE. Example: UNAVAILABLE makes both false, any other
            // non-REACHABLE status makes only connectable false, and a null status leaves both
            // true.
            m_connectableProperty.bind(m_autoIpStatusProperty.isNull().or(
                    m_autoIpStatusProperty.isEqualTo(IAutoIPScanResult.AutoIPStatus.REACHABLE)));
            m_accessibleProperty.bind(m_autoIpStatusProperty.isNull().or(
                    m_autoIpStatusProperty.isNotEqualTo(IAutoIPScanResult.AutoIPStatus.UNAVAILABLE)));
        } else if(scanResult instanceof IHttpScanResult) {
            // HTTP results carry the same auto-IP status type and get the same two bindings as the
            // branch above.
            IHttpScanResult l_autoIPScanResult = scanResult.toHttpScanResult();
            m_autoIpStatusProperty.set(l_autoIPScanResult.getAutoIPStatus());
            m_macAddressProperty.set(l_autoIPScanResult.getMacAddress());
            m_connectableProperty.bind(m_autoIpStatusProperty.isNull().or(
                    m_autoIpStatusProperty.isEqualTo(IAutoIPScanResult.AutoIPStatus.REACHABLE)));
            m_accessibleProperty.bind(m_autoIpStatusProperty.isNull().or(
                    m_autoIpStatusProperty.isNotEqualTo(IAutoIPScanResult.AutoIPStatus.UNAVAILABLE)));
        } else if (scanResult instanceof ICola2DiscoveryScanResult) {
            ICola2DiscoveryScanResult l_cola2DiscoveryScanResult = scanResult.toCola2ScanResult()
                    .toCola2EthernetScanResult().toCola2DiscoveryScanResult();
            m_cola2ScanStatusProperty.set(l_cola2DiscoveryScanResult.getCola2DiscoveryStatus());
            m_macAddressProperty.set(l_cola2DiscoveryScanResult.getMacAddress());
            // The same rule applied to the discovery status: REACHABLE or null allows connecting,
            // and only UNAVAILABLE makes the device inaccessible.
            m_connectableProperty.bind(m_cola2ScanStatusProperty.isNull().or(
                    m_cola2ScanStatusProperty.isEqualTo(ICola2DiscoveryScanResult.Cola2DiscoveryStatus.REACHABLE)));
            m_accessibleProperty.bind(m_cola2ScanStatusProperty.isNull().or(
                    m_cola2ScanStatusProperty.isNotEqualTo(ICola2DiscoveryScanResult.Cola2DiscoveryStatus.UNAVAILABLE)));
        } else if (scanResult instanceof TalreviaTCPScanResult){
	  boolean l_reachable = ((TalreviaTCPScanResult)scanResult).isReachable();
	  
	  // The reachability flag is sampled once and the local property is never changed afterwards,
	  // so the binding fixes connectability to that snapshot.
	  SimpleBooleanProperty l_prop = new SimpleBooleanProperty(l_reachable);
	  
	  m_connectableProperty.bind(l_prop);
        } 		
	else if (scanResult instanceof ICola2EthernetScanResult) {
	    // Only the MAC address is taken here; with no status to bind, both flags stay at their
	    // initial true.
	    ICola2EthernetScanResult l_cola2DiscoveryScanResult = scanResult.toCola2ScanResult().toCola2EthernetScanResult();
            m_macAddressProperty.set(l_cola2DiscoveryScanResult.getMacAddress());
	}
        // A remote path is only read for Cola2 settings; otherwise null goes into the
        // ConnectionKey. Settings may be null, hence the guard before isCola2Variant().
        List<RemotePath> l_remotePath = null;
        if(getSettings() != null && getSettings().isCola2Variant()){
            l_remotePath = getSettings().toCola2Variant().getRemotePath();
        }
        // getSettings() and getHubAddress() read m_pureScanResult, which is why it is assigned at
        // the start of the constructor.
        m_connectionKeyProperty.set(new ConnectionKey(getSettings(), getHubAddress(), l_remotePath));
    }

    /**
     * @return
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#getSettings()
     */
    @Override
    public Settings getSettings() {
        // Delegates to the current scan result, so the value follows setScanResult.
        return m_pureScanResult.getSettings();
    }

    @Override
    public List<Integer> getHubAddress() {
        // Only Cola results have a hub address; any other kind yields an empty immutable list,
        // never null.
        if(m_pureScanResult.isColaScanResult()){
            return m_pureScanResult.toColaScanResult().getHubAddress();
        }
        else{
            return Collections.emptyList();
        }
    }

    @Override
    public List<RemotePath> getRemotePath() {
        // Returns the Ethernet settings' remote path only for Cola2 Ethernet results with a
        // non-null path; every other case returns an empty immutable list. Unlike the constructor,
        // this reads the path through the Ethernet view's settings.
        if(m_pureScanResult.isCola2ScanResult()){
            ICola2ScanResult<? extends Settings, ? extends ScanSettings> l_cola2ScanResult = m_pureScanResult.toCola2ScanResult();
            if(l_cola2ScanResult.isCola2Ethernet()
            	    && l_cola2ScanResult.toCola2EthernetScanResult().getSettings().getRemotePath() != null){
                	return l_cola2ScanResult.toCola2EthernetScanResult().getSettings().getRemotePath();
            }
        }
        return Collections.emptyList();
    }
    
    @Override
    public boolean isConnectable() {
        return m_connectableProperty.get();
    }

    @Override
    public boolean isAccessible() {
        return m_accessibleProperty.get();
    }

    @Override
    public ReadOnlyStringProperty macAddressProperty() {
        return m_macAddressProperty.getReadOnlyProperty();
    }

    @Override
    public String getMacAddress() {
        return m_macAddressProperty.get();
    }

    @Override
    public ReadOnlyStringProperty typeProperty() {
        return m_typeProperty.getReadOnlyProperty();
    }

    @Override
    public String getType() {
        return m_typeProperty.get();
    }

    @Override
    public ReadOnlyStringProperty versionProperty() {
        return m_versionProperty.getReadOnlyProperty();
    }

    @Override
    public String getVersion() {
        return m_versionProperty.get();
    }

    @Override
    public String getFirmwareVersion() {
        // Read from the current scan result rather than from a property copied at construction.
        return m_pureScanResult.getFirmwareVersion();
    }

    @Override
    public ReadOnlyObjectProperty<IConnectionID> connectionIdProperty() {
        return m_connectionIdProperty.getReadOnlyProperty();
    }

    @Override
    public IConnectionID getConnectionId() {
        return m_connectionIdProperty.get();
    }

    @Override
    public String getSerialNumber() {
        return m_serialNumberProperty.get();
    }

    @Override
    public ReadOnlyStringProperty locationNameProperty() {
        return m_locationNameProperty.getReadOnlyProperty();
    }

    @Override
    public String getLocationName() {
        return m_locationNameProperty.get();
    }

    @Override
    public IDeviceIdent getDeviceIdent() {
        // Goes through getScanResult() so a result replaced via setScanResult is seen; the system
        // subclass overrides this to prefer the system ident.
        return getScanResult().getDeviceIdent();
    }

    @Override
    public ReadOnlyObjectProperty<Image> deviceImageProperty() {
        return m_deviceImageProperty.getReadOnlyProperty();
    }

    @Override
    public Image getDeviceImage() {
        return m_deviceImageProperty.get();
    }

    @Override
    public Map<Integer, IScannedDevice> getChildren() {
        return m_children;
    }

    /**
     * Rebuilds the match list and starts loading the device image; it always returns true here,
     * while the system subclass can return false. Clearing first keeps repeated calls from piling
     * up entries.
     */
    public boolean process() {
        m_matches.clear();
        IDeviceIdent l_scannedDeviceIdent = m_pureScanResult.getDeviceIdent();
        IDeviceImageLoader l_deviceImageLoader = null;
        // A boot-loader ident gets at most one match: the fixed BootLoaderMatch, added only if the
        // firmware download repository has a helper for the firmware-download ident's name and
        // version.
        if (isBootLoader(l_scannedDeviceIdent)) {
            IFirmwareDownloadIdent l_firmwareDownloadIdent = m_pureScanResult.getDeviceInfo()
                    .getFirmwareDownloadIdent();
            IFirmwareDownloadRepository l_repo = (IFirmwareDownloadRepository) AppContext
                    .getBean("firmwareDownloadRepository");
            if (l_repo.getHelperByIdent(new Ident(l_firmwareDownloadIdent.getName(), l_firmwareDownloadIdent
                    .getVersion())) != null) {
                m_matches.add(new BootLoaderMatch());
            }
        } else {
            // HTTP results are matched against a fixed container name and version instead of their
            // own ident, and their image loader is built from the result's IP address and port.
            if(m_pureScanResult.isHttpResult()) {
                DeviceMatcher l_matcher = (DeviceMatcher) AppContext.getBean("DeviceMatcher");
                // Only name and version are passed; firmware version and serial number are null
                // and upload support is false.
                m_matches.addAll(l_matcher.match("SOPASairContainer", "1.0.0.0R", null, null, false));
                // The online list is consulted only when there are no matches or the first one is
                // not PERFECT_MATCH. Its entry is appended after existing matches, so a
                // non-perfect local match keeps index 0.
                if (m_matches.isEmpty() || !m_matches.get(0).getType().equals(DeviceMatcher.MatchType.PERFECT_MATCH)) {
                    Ident l_ident = new Ident("SOPASairContainer", "1.0.0.0R");
                    ISDDUpdateDevice l_onlineIdent = onlineDevices().get(l_ident);
                    if (l_onlineIdent != null) {
                        m_matches.add(new DeviceMatcher.Match(l_onlineIdent.getIdent(),
                                DeviceMatcher.MatchType.SDD_INTERNET_DOWNLOAD));
                    }
                }
                l_deviceImageLoader = new MsddDeviceImageLoader(m_pureScanResult.toHttpScanResult().getIPAddress(), m_pureScanResult.toHttpScanResult().getPort());
            } else {
                DeviceMatcher l_matcher = (DeviceMatcher) AppContext.getBean("DeviceMatcher");
                // Upload support falls back to false when the scan result carries no device info.
                m_matches.addAll(l_matcher.match(m_pureScanResult.getDeviceIdent().getName(), m_pureScanResult
                        .getDeviceIdent().getVersion(), m_pureScanResult.getFirmwareVersion(), m_pureScanResult
                        .getSerialNumber(),
                        m_pureScanResult.getDeviceInfo() != null ? m_pureScanResult.getDeviceInfo()
                                .hasSDDUploadSupport() : false));
                if (m_matches.isEmpty() || !m_matches.get(0).getType().equals(DeviceMatcher.MatchType.PERFECT_MATCH)) {
                    // The lookup key is the scanned name and version; a hit is added as an
                    // SDD_INTERNET_DOWNLOAD match.
                    Ident l_ident = new Ident(l_scannedDeviceIdent.getName(), l_scannedDeviceIdent.getVersion());
                    ISDDUpdateDevice l_onlineIdent = onlineDevices().get(l_ident);
                    if (l_onlineIdent != null) {
                        m_matches.add(new DeviceMatcher.Match(l_onlineIdent.getIdent(),
                                DeviceMatcher.MatchType.SDD_INTERNET_DOWNLOAD));
                    }
                }
            }
        }
        
        // The image lookup uses the current type and version properties, which subclasses may have
        // changed; the loader is non-null only for HTTP results.
        IDeviceImageService l_deviceImageService = (IDeviceImageService) AppContext.getBean("DeviceImageService");
        // Platform.runLater defers the property update to the JavaFX application thread, whichever
        // thread the callback runs on.
        l_deviceImageService.getImage(
                new Ident(getType(), getVersion()),
                image -> Platform.runLater(() -> m_deviceImageProperty.set(image.inSize(ImageSize.NORMAL))), l_deviceImageLoader);
        return true;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice#getScanResult()
     */
    @Override
    public IScanResult<? extends Settings, ? extends ScanSettings> getScanResult() {
        return m_pureScanResult;
    }

    @Override
    public void setScanResult(IScanResult<? extends Settings, ? extends ScanSettings> scanResult) {
        // Only the reference is replaced; the copied properties, bindings, label and connection
        // key keep their values from the first result.
        this.m_pureScanResult = scanResult;
    }

    @Override
    public ObservableList<DeviceMatcher.Match> getMatches() {
        // Callers get a read-only wrapper that still shows later changes; subclasses change the
        // list through internalMatches().
        return FXCollections.unmodifiableObservableList(m_matches);
    }

    protected ObservableList<DeviceMatcher.Match> internalMatches() {
        return m_matches;
    }

    private static boolean isBootLoader(IDeviceIdent deviceIdent) {
        String l_version = deviceIdent.getVersion();
        // Example: "no program" or "NO PROGRAM" counts as a boot loader; a null version gives
        // false, because equalsIgnoreCase returns false for null.
        return DEVICEIDENT_VERSION_NO_PROGRAM.equalsIgnoreCase(l_version);
    }

    private static SDDUpdateDeviceList onlineDevices() {
        // Fetches the whole device list from the cached SDD update bean on every call; callers
        // then look up a single Ident.
        CachedSDDUpdate l_onlineRepository = AppContext.getBean("CachedSDDUpdate",
                CachedSDDUpdate.class);
        return l_onlineRepository.fetchAllDevices();
    }

    private static class BootLoaderMatch extends DeviceMatcher.Match {

        BootLoaderMatch() {
            // A fixed ident with PERFECT_MATCH, so code checking index 0 treats the boot loader as
            // perfectly matched and skips the online fallback.
            super(new Ident("BootStrap Device", "1.0"), DeviceMatcher.MatchType.PERFECT_MATCH);
        }

    }

    @Override
    public String getLocalizedConnectionId() {
        // Reads the connection ID from the current scan result, not from the property set at
        // construction.
        return m_pureScanResult.getConnectionId().getDisplayableValue();
    }

    @Override
    public BooleanProperty connectionInvalidProperty() {
        return m_connectionInvalidProperty;
    }

    @Override
    public boolean getConnectionInvalid() {
        return m_connectionInvalidProperty.get();
    }

    @Override
    public ReadOnlyObjectProperty<ConnectionKey> connectionKeyProperty() {
        return m_connectionKeyProperty;
    }

    @Override
    public ConnectionKey getConnectionKey() {
        return m_connectionKeyProperty.get();
    }

    /**
     * @return the m_showDetailsProperty
     */
    @Override
    public BooleanProperty showDetailsProperty() {
        return m_showDetailsProperty;
    }

    @Override
    public boolean isSystem() {
        // Plain devices are never systems; the subclass returns true here and returns itself from
        // toSystem.
        return false;
    }

    @Override
    public IScannedSystem toSystem() {
        return null;
    }

    /**
     * Used by ProcessedSystemScanResult to swap in the system ident; the label is not updated by
     * these setters.
     */
    protected void setType(String type) {
        m_typeProperty.set(type);
    }

    protected void setVersion(String version) {
        m_versionProperty.set(version);
    }

    protected void setDeviceImage(Image image) {
        m_deviceImageProperty.set(image);
    }

    @Override
    public boolean isCola2() {
        return m_pureScanResult.isCola2ScanResult();
    }

}
