/*
 * Common base for COLA results over serial, Ethernet or USB, with paired checks and narrowing
 * conversions for each transport, plus the hub address as a list of integers.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.util.List;

/** A result for a COLA device (SOPAS Serial, Ethernet or USB) */
public interface IColaScanResult<S extends Settings, T extends ScanSettings> extends IScanResult<S, T> {

    boolean isColaSerial();

    boolean isColaEthernet();

    boolean isColaUSB();

    IColaSerialScanResult toColaSerialScanResult();

    IColaEthernetScanResult toColaEthernetScanResult();

    IColaUSBScanResult toColaUSBScanResult();

    List<Integer> getHubAddress();
}
