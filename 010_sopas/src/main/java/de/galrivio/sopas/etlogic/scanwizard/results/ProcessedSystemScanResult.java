/*
 * Specialises the processed scan result for a scanned system, whose identity comes from its slot
 * configuration rather than its device ident. Construction may already swap type, version and
 * label to the auto-IP system ident. process() then reads the system configuration from the
 * settings and, when one is present, replaces type, version, label, image and matches with values
 * derived from its system ident. Until process() succeeds, getDeviceIdent() falls back to the scan
 * result's ident and getSystemConfig() returns null.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.system.SystemConfig;
import de.galrivio.sopas.etlogic.system.SystemConfigReader;
import de.galrivio.sopas.etlogic.util.ETLogicUtils;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateDevice;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.modulecatalog.update.sdd.CachedSDDUpdate;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Class representing a scan result from scanning a system.
 * 
 */
public class ProcessedSystemScanResult extends ProcessedScanResult implements IScannedSystem {

    private static final Logger LOG = Logger.getLogger(ProcessedSystemScanResult.class.getName());

    /**
     * Null until process() runs, and null again whenever the configuration cannot be read;
     * getDeviceIdent() depends on it.
     */
    private SystemConfig m_systemConfig;

    /**
     * Creates a new scan result and evals system scan result attributes.
     * 
     * @param scanResult
     *            Scan result.
     */
    public ProcessedSystemScanResult(
            IScanResult<? extends Settings, ? extends ScanSettings> scanResult) {
        super(scanResult);
        // For auto-IP results the system ident overrides the type, version and label set by the
        // superclass constructor; other results keep the device values.
        if (scanResult instanceof IAutoIPScanResult) {
            final IAutoIPScanResult l_autoIpResult = scanResult.toColaScanResult()
                    .toColaEthernetScanResult().toAutoIPResult();
            setType(l_autoIpResult.getSystemIdent().getName());
            setVersion(l_autoIpResult.getSystemIdent().getVersion());
            setLabel(ETLogicUtils.createDeviceLabel(getType(), getScanResult().getLocationName()));
        } 
    }

    /**
     * Initializes the scan result by detecting and setting the match type. Also
     * used to determine the system device ident and system configuration.
     */
    @Override
    public boolean process() {
        IDeviceIdent l_scannedSystemIdent = getScanResult().getDeviceIdent();
        internalMatches().clear();
        // Reassigned on every call, so a failed read also clears a configuration from an earlier
        // call.
        m_systemConfig = SystemConfigReader.read(getScanResult().getSettings());
        if (m_systemConfig != null) {
            IDeviceImageService l_imageService = AppContext.getBean("DeviceImageService",
                    IDeviceImageService.class);
            DeviceMatcher l_matcher = (DeviceMatcher) AppContext.getBean("DeviceMatcher");
            setType(m_systemConfig.getSystemIdent().getName());
            setVersion(m_systemConfig.getSystemIdent().getVersion());
            // Unlike the superclass, no image loader is passed and the callback sets the image
            // property directly, without Platform.runLater.
            l_imageService.getImage(m_systemConfig.getSystemIdent(),
                    image -> setDeviceImage(image.inSize(ImageSize.NORMAL)));
            setLabel(ETLogicUtils.createDeviceLabel(m_systemConfig.getSystemIdent().getName(),
                    getScanResult().getLocationName()));
            // Only the system ident's name and version are matched; firmware version, serial
            // number and upload support are not passed.
            internalMatches().addAll(
                    l_matcher.match(m_systemConfig.getSystemIdent().getName(),
                            m_systemConfig.getSystemIdent().getVersion(), null, null, false));
            // The same fallback as in the superclass: the online entry is appended only when no
            // perfect match heads the list.
            if (internalMatches().isEmpty()
                    || !internalMatches().get(0).getType().equals(DeviceMatcher.MatchType.PERFECT_MATCH)) {
                CachedSDDUpdate l_onlineRepository = AppContext.getBean("CachedSDDUpdate",
                        CachedSDDUpdate.class);
                ISDDUpdateDevice l_onlineIdent = l_onlineRepository.fetchAllDevices().get(
                        m_systemConfig.getSystemIdent());
                if (l_onlineIdent != null) {
                    internalMatches().add(
                            new DeviceMatcher.Match(l_onlineIdent.getIdent(),
                                    DeviceMatcher.MatchType.SDD_INTERNET_DOWNLOAD));
                }
            }
            return true;
        } else {
            // On this path the matches stay empty, and type, version, label and image keep their
            // earlier values.
            LOG.log(Level.SEVERE, new StringBuilder(
                    "Unable to read slot configuration from scanned system ").append(
                    l_scannedSystemIdent.getName()).toString());
        }
        return false;
    }

    /**
     * @return
     * @see de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult#isSystem()
     */
    @Override
    public boolean isSystem() {
        return true;
    }

    /**
     * @return
     * @see de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult#toSystem()
     */
    @Override
    public IScannedSystem toSystem() {
        return this;
    }

    /**
     * @return Either the real system configuration device ident, if configuration present, or the device ident, that is present in the scan result.
     * @see de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult#getDeviceIdent()
     */
    @Override
    public IDeviceIdent getDeviceIdent() {
        if (m_systemConfig != null) {
            return m_systemConfig.getSystemIdent();
        }
        return super.getDeviceIdent(); 
    }

    /**
     * @return the m_systemConfig
     */
    @Override
    public SystemConfig getSystemConfig() {
        return m_systemConfig;
    }

}
