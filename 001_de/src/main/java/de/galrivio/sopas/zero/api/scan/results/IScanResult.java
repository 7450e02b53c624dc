package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.TalreviaScanResult;

/** Represents a Result of a found device */
public interface IScanResult<S extends Settings, T extends ScanSettings> {

    IDeviceInfo getDeviceInfo();

    S getSettings();

    T getScanSettings();

    IDeviceIdent getDeviceIdent();

    String getLocationName();

    String getSerialNumber();

    String getFirmwareVersion();

    /** A wrapper for a string for displaying the connection details to a unsuspecting user */
    IConnectionID getConnectionId();

    boolean isColaScanResult();
    boolean isCola2ScanResult();

    boolean isHiperface();
    boolean isIOLink();

    boolean isSerialLink();

    boolean isODSeries();

    boolean isTalrevia();


    /**True when this is a pure SystemScanResult
     * for Example, a AutoIP discovery which found a 'device' which did not respond
     * to a discover request
     */
    boolean isSystemScanResult();

    /** Returns true if this is a ScanResult for a AppsClient */
    boolean isHttpResult();

    /**
     * These conversions keep this result's S and T. Each one pairs with its is... test above.
     */
    IColaScanResult<S, T> toColaScanResult();
    ICola2ScanResult<S, T> toCola2ScanResult();



    IHiperfaceScanResult toHiperfaceScanResult();

    IIOLinkScanResult toIOLinkScanResult();


    ISerialLinkScanResult toSerialLinkScanResult();

    IODSeriesScanResult toODSeriesScanResult();

    /**
     * Unlike the other conversions, this returns the implementation class TalreviaScanResult, not
     * an interface.
     */
    TalreviaScanResult toTalreviaScanResult();

    IHttpScanResult toHttpScanResult();
}
