/*
 * Hiperface result that binds IScanResult to Hiperface connection and scan settings, adding
 * nothing else.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.zero.api.scan.settings.HiperfaceScanSettings;

public interface IHiperfaceScanResult extends IScanResult<HiperfaceSettings, HiperfaceScanSettings>{}
