/*
 * IO-Link result that binds IScanResult to IO-Link connection and scan settings, adding nothing
 * else.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.zero.api.scan.settings.IOLinkScanSettings;

public interface IIOLinkScanResult extends IScanResult<IOLinkSettings, IOLinkScanSettings>{}
