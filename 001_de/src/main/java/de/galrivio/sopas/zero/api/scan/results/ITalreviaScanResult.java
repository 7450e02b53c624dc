package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.talrevia.TalreviaSettings;
import de.galrivio.sopas.zero.api.scan.settings.TalreviaScanSettings;

public interface ITalreviaScanResult extends IScanResult<TalreviaSettings, TalreviaScanSettings> {

    /**
     * This is the only Talrevia-specific member; everything else comes from IScanResult.
     */
    public boolean isTCPScanResult();


}
