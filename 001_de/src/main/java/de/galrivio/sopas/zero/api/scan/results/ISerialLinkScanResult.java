/*
 * Serial link result that binds IScanResult to serial link connection and scan settings, adding
 * nothing else.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.zero.api.scan.settings.SerialLinkScanSettings;

public interface ISerialLinkScanResult extends IScanResult<SerialLinkSettings, SerialLinkScanSettings>{}
