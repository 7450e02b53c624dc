/*
 * Common base for COLA 2 results over serial, Ethernet or USB; each is method pairs with a to
 * method that yields the matching typed result.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

public interface ICola2ScanResult<S extends Settings, T extends ScanSettings> extends IScanResult<S, T>{

    boolean isCola2Serial();

    boolean isCola2Ethernet();

    boolean isCola2USB();

    ICola2SerialScanResult toCola2SerialScanResult();

    ICola2EthernetScanResult toCola2EthernetScanResult();

    ICola2USBScanResult toCola2USBScanResult();
}
