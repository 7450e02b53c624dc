package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.scanwizard.results.filtering.ScannedDeviceFilter;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.collections.transformation.FilteredList;

/**
 * The ScanResultRepositoryFilter provides a generic list property of all scan results that
 * fulfill all filter conditions. A filter condition is represented by a
 * ScannedDeviceFilter.
 */
public class ScanResultRepositoryFilter implements IScanResultsUpdater {
    private final ScanResultRepository m_scanResultRepo;
    private final ListProperty<IScannedDevice> m_filteredResultsProperty;
    private final ResultListChangeListener m_resultChangeListener = new ResultListChangeListener();
    private final ObservableList<ScannedDeviceFilter> m_filter = FXCollections.observableArrayList();
    private final FilterListChangeListener m_filterChangeListener = new FilterListChangeListener();

    public ScanResultRepositoryFilter() {
        this(AppContext.getBean("ScanResultRepository", ScanResultRepository.class));
    }

    public ScanResultRepositoryFilter(ScanResultRepository repository) {
        m_scanResultRepo = repository;
        m_filteredResultsProperty = new SimpleListProperty<>(FXCollections.observableArrayList());
        // Both listeners are held weakly by the observed lists. The fields keep them alive exactly
        // as long as this object is reachable.
        m_scanResultRepo.getScanResults().addListener(new WeakListChangeListener<>(m_resultChangeListener));
        m_filter.addListener(new WeakListChangeListener<>(m_filterChangeListener));
    }

    public ObservableList<ScannedDeviceFilter> getFilter() {
        return m_filter;
    }

    /**
     * applies all filter to the list of all available scan results and stores
     * the result temporarily
     */
    @Override
    synchronized public void updateScanResults() {
        ObservableList<IScannedDevice> l_scanResults = m_scanResultRepo.getScanResults();
        // A device is kept when no filter rejects it, so an empty filter list keeps every result.
        FilteredList<IScannedDevice> l_filtered = l_scanResults.filtered(device -> m_filter.filtered(filter -> !filter.accepts(device)).isEmpty());
        // The filtered list is a live view over the repository list. Its current contents are
        // copied into this object's own list on the FX thread.
        FXUtil.runLaterAndWait(() -> m_filteredResultsProperty.get().setAll(l_filtered));
    }

    /**
     * Returns the list of all scan results that fulfills all filter.
     */
    public ReadOnlyListProperty<IScannedDevice> filteredScanResultsProperty() {
        return m_filteredResultsProperty;
    }

    /**
     * Returns the list of all scan results that fulfills all filter
     */
    public ObservableList<IScannedDevice> getFilteredScanResults() {
        return FXCollections.unmodifiableObservableList(m_filteredResultsProperty.get());
    }

    /**
     * The ResultListChangeListener forwards all changes to the list of all
     * available scan results to updateScanResults.
     */
    private class ResultListChangeListener implements ListChangeListener<IScannedDevice> {

        @Override
        public void onChanged(ListChangeListener.Change<? extends IScannedDevice> change) {
            // Each sub-change triggers a full recomputation, so a compound change recomputes the
            // list several times.
            while (change.next()) {
                updateScanResults();
            }
        }

    }

    /**
     * The FilterListChangeListener forwards all changes to the list of all
     * filter to updateScanResults.
     */
    private class FilterListChangeListener implements ListChangeListener<ScannedDeviceFilter> {

        @Override
        public void onChanged(ListChangeListener.Change<? extends ScannedDeviceFilter> onChanged) {
            while (onChanged.next()) {
                updateScanResults();
            }
        }

    }
}
