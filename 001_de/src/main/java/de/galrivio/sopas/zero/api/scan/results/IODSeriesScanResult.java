/*
 * ODSeries result that binds IScanResult to ODSeries connection and scan settings, adding nothing
 * else.
 */
package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.zero.api.scan.settings.ODSeriesScanSettings;

public interface IODSeriesScanResult extends IScanResult<ODSeriesSettings, ODSeriesScanSettings>{}
