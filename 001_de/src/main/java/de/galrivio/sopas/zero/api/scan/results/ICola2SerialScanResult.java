/*
 * Serial COLA 2 result that fixes the settings types to serial connection and serial scan
 * settings.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaSerialScanSettings;

public interface ICola2SerialScanResult extends ICola2ScanResult<ColaSerialSettings, ColaSerialScanSettings> {

}
