/*
 * Serial COLA result that fixes the settings types to serial connection and serial scan settings.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaSerialScanSettings;

public interface IColaSerialScanResult extends IColaScanResult<ColaSerialSettings, ColaSerialScanSettings> {

}
