package de.galrivio.sopas.etlogic.scanwizard.results;

/**
 * updates the scan results table
 */
public interface IScanResultsUpdater {

    /**
     * updates the scan results.
     */
    void updateScanResults();
}
