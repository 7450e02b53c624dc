/*
 * Declares a store of scan jobs: a property for the current job, observable lists of the jobs and
 * the default jobs, adding, removing and clearing jobs by type, and saving the settings.
 */
package de.galrivio.sopas.etlogic.scanwizard.jobs;

import java.io.FileNotFoundException;
import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

public interface IScanJobRepository {
    ObjectProperty<ScanJob> currentScanJobProperty();

    ObservableList<ScanJob> getJobs();

    ObservableList<ScanJob> getDefaultJobs();

    void storeSettings() throws IOException, FileNotFoundException;

    void removeJob(ScanJob job);

    void addJob(ScanJob job);

    void clearJobsByType(ScanJob.ScanJobType type);

}
