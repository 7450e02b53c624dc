/*
 * USB COLA result that fixes the settings types to USB connection and USB scan settings.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaUSBScanSettings;

public interface IColaUSBScanResult extends IColaScanResult<ColaUSBSettings, ColaUSBScanSettings> {

}
