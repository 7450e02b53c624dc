package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2USBScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

/**
 * Fixes the generic types to Cola2 USB settings and exposes the discovered sensor.
 */
public interface ICola2USBScanResult extends ICola2ScanResult<Cola2USBSettings, Cola2USBScanSettings> {

    /**A reference to the sensor this result represents */
    IDiscoveryResult getSensor();
}
