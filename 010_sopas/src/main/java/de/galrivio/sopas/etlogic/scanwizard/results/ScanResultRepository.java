/*
 * Collects scan results for the scan wizard and keeps a sorted, observable list of them for the
 * UI. Each reported result that passes ScanResultFilter is wrapped and processed, then appended to
 * m_incomingResults. The whole list is then regrouped into a fresh ScannedDeviceItem tree and
 * flattened in the order of the current comparator. The sorted list is merged into m_resultList on
 * the FX thread, either by single edits after a report or by setAll after a sort change. A scan
 * start clears everything. Changes to the project's connection keys recompute each entry's
 * connection-invalid flag, and device database updates re-process the shown entries.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.etlogic.project.IConnectionKeyListener;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabaseListener;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.IScanListener;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ScanResultRepository implements IScanListener, IDeviceDatabaseListener, IConnectionKeyListener {
    private static final Logger LOG = Logger.getLogger(ScanResultRepository.class.getName());
    /**
     * Sorted list handed out through getScanResults; every change to it runs inside
     * FXUtil.runLaterAndWait, so it happens on the FX application thread.
     */
    private final ObservableList<IScannedDevice> m_resultList;
    private final ReadOnlyListWrapper<IScannedDevice> m_resultListProperty;
    /**
     * Every device reported since the last scan start, in arrival order, and the source for each
     * rebuild. It is a synchronized list because reports and sort changes read it from different
     * threads; iteration is wrapped in synchronized blocks, as synchronized lists require.
     */
    private final List<IScannedDevice> m_incomingResults;
    private final Predicate<IScanResult<?, ?>> m_scanResultFilter;
    private final Project m_project;
    private final ObjectProperty<SortOrder> m_sortOrderProperty = new SimpleObjectProperty<>();
    private final ObjectProperty<SortType> m_sortTypeProperty = new SimpleObjectProperty<>();
    /**
     * Depends only on m_sortOrderProperty. The comparators are given the sort type property itself
     * rather than its current value.
     */
    private final ObjectProperty<Comparator<ScannedDeviceItem>> m_currentComparator = new SimpleObjectProperty<>();
    /**
     * true, if the user requested to end the scanning process
     */
    private boolean m_cancelled;

    public ScanResultRepository(IDeviceDatabase deviceDatabase, Project project) {
        m_resultList = FXCollections.observableArrayList();
        m_resultListProperty = new ReadOnlyListWrapper<>(m_resultList);
        m_scanResultFilter = new ScanResultFilter();
        m_project = project;
        m_project.addConnectionKeyChangedListener(this);
        // Defaults are set here because a switch on a null sort order throws a
        // NullPointerException when the binding evaluates, so the property must stay non-null.
        m_sortOrderProperty.set(SortOrder.LABEL);
        m_sortTypeProperty.set(SortType.ASCENDING);
        m_currentComparator.bind(Bindings.createObjectBinding(new Callable<Comparator<ScannedDeviceItem>>() {
            @Override
            public Comparator<ScannedDeviceItem> call() throws Exception {
                switch (m_sortOrderProperty.get()) {
                case LABEL:
                    return new LabelComparator(m_sortTypeProperty);
                case CONNECTIONID:
                    return new ConnectionComparator(m_sortTypeProperty);
                // Any other sort order falls back to label order.
                default:
                    return new LabelComparator(m_sortTypeProperty);
                }
            }
        }, m_sortOrderProperty));
        // Each change of order or direction starts a full rebuild on a new thread, so the listener
        // returns at once. updateModel is synchronized, so overlapping rebuilds run one after
        // another.
        m_sortOrderProperty.addListener(new ChangeListener<SortOrder>() {
            @Override
            public void changed(ObservableValue<? extends SortOrder> observable, SortOrder oldValue, SortOrder newValue) {
                new Thread(() -> updateModel()).start();
            }
        });
        m_sortTypeProperty.addListener(new ChangeListener<SortType>() {
            @Override
            public void changed(ObservableValue<? extends SortType> observable, SortType oldValue, SortType newValue) {
                new Thread(() -> updateModel()).start();
            }
        });
        m_incomingResults = Collections.synchronizedList(new ArrayList<IScannedDevice>());
        // This registration is what makes databaseUpdated re-process the shown results.
        deviceDatabase.addDatabaseListener(this);
    }

    public ObjectProperty<SortOrder> sortOrderProperty() {
        return m_sortOrderProperty;
    }

    public ObjectProperty<SortType> sortTypeProperty() {
        return m_sortTypeProperty;
    }

    /**
     * Rebuilds the list from scratch. Each incoming device goes into a new tree under a level -1
     * root, the tree is flattened depth-first with siblings in comparator order, and m_resultList
     * is replaced with one setAll. It shares the object lock with report, so a re-sort never
     * interleaves with adding a result.
     */
    private synchronized void updateModel() {
        ScannedDeviceItem l_root = new ScannedDeviceItem(-1);
        // The lock must be held for the whole loop, as a synchronized list demands for iteration.
        synchronized (m_incomingResults) {
            for (IScannedDevice l_device : m_incomingResults) {
                l_root.addChild(new ScannedDeviceItem(l_device));
            }
        }
        List<ScannedDeviceItem> l_sortedList = new ArrayList<>();
        l_root.appendChildrenToList(l_sortedList, m_currentComparator.get());
        List<IScannedDevice> l_resultList = l_sortedList.stream().map(device -> device.getDevice()).collect(Collectors.toList());
        FXUtil.runLaterAndWait(() -> m_resultList.setAll(l_resultList));
    }

    /**
     * Cancels the current scanning process
     */
    public void cancel() {
        m_cancelled = true;
    }

    /**
     * This method reinitializes the result model.
     */
    private void reinit() {
        // The flag and both lists are reset before any new result arrives. The lists are cleared
        // together on the FX thread, so UI and source stay in step.
        m_cancelled = false;
        FXUtil.runLaterAndWait(() -> {
            m_resultList.clear();
            m_incomingResults.clear();
        });
    }

    private synchronized void report(IScanResult<?, ?> scanResult) {
        if (m_scanResultFilter.test(scanResult)) {
            ProcessedScanResult l_deviceScanResult = new ProcessedScanResult((IScanResult<? extends Settings, ? extends ScanSettings>) scanResult);
            l_deviceScanResult.process();
            // The flag is true when the project already holds a connection for this device.
            l_deviceScanResult.connectionInvalidProperty().set(m_project.contains(l_deviceScanResult));
            m_incomingResults.add(l_deviceScanResult);
            // A connectable system result with an empty hub address adds a second, system-level
            // entry. That entry is kept only if its process call returns true.
            if (l_deviceScanResult.isConnectable() && scanResult.isSystemScanResult() && scanResult.getDeviceInfo().getHubAddress().isEmpty()) {
                ProcessedSystemScanResult l_systemScanResult = new ProcessedSystemScanResult((IScanResult<? extends Settings, ? extends ScanSettings>) scanResult);
                if (l_systemScanResult.process()) {
                    l_systemScanResult.connectionInvalidProperty().set(m_project.contains(l_systemScanResult));
                    m_incomingResults.add(l_systemScanResult);
                }
            }
            // Same tree rebuild as updateModel. The result is then merged into m_resultList with
            // single removals, inserts and moves, so list listeners see small changes instead of a
            // full replacement.
            ScannedDeviceItem l_root = new ScannedDeviceItem(-1);
            synchronized (m_incomingResults) {
                for (IScannedDevice l_device : m_incomingResults) {
                    l_root.addChild(new ScannedDeviceItem(l_device));
                }
            }
            List<ScannedDeviceItem> l_sortedList = new ArrayList<>();
            l_root.appendChildrenToList(l_sortedList, m_currentComparator.get());
            List<IScannedDevice> l_resultList = l_sortedList.stream().map(item -> item.getDevice()).collect(Collectors.toList());

            // First pass: drop every shown entry that no longer appears in the new order.
            for (ListIterator<IScannedDevice> l_iterator = m_resultList.listIterator(); l_iterator.hasNext(); ) {
                if (!l_resultList.contains(l_iterator.next())) {
                    FXUtil.runLaterAndWait(l_iterator::remove);
                }
            }
            // Second pass: walk the target order and make position i hold the target element.
            // Example: shown [A,C], target [A,B,C]. At i=0, A is already in place. At i=1, B is
            // not in [C], so it is inserted, giving [A,B,C]. At i=2, C is found at offset 0 and
            // left as it is.
            for (ListIterator<IScannedDevice> l_iterator = l_resultList.listIterator(); l_iterator.hasNext(); ) {
                int l_index = l_iterator.nextIndex();
                IScannedDevice l_element = l_iterator.next();
                if (l_index >= m_resultList.size()) {
                    FXUtil.runLaterAndWait(() -> m_resultList.add(l_index, l_element));
                } else {
                    // The search starts at l_index, because positions before it already match the
                    // target.
                    int l_offset = m_resultList.subList(l_index, m_resultList.size()).indexOf(l_element);
                    int l_currentPos = l_offset == -1 ? -1 : l_index + l_offset;
                    if (l_currentPos == -1) {
                        FXUtil.runLaterAndWait(() -> m_resultList.add(l_index, l_element));
                    } else if (l_currentPos != l_index) {
                        // l_currentPos is greater than l_index here, so removing first does not
                        // shift the insert position.
                        FXUtil.runLaterAndWait(() -> m_resultList.add(l_index, m_resultList.remove(l_currentPos)));
                    }
                }
            }
        } else {
            LOG.log(Level.INFO, new StringBuilder("ScanResult ").append(scanResult.toString()).append(" did not pass the test. Skipping scan result.").toString());
        }
    }

    @Override
    public void progress(IMessage scanMessage) {

    }

    @Override
    public void progress(int done, int total) {

    }

    /**
     * Reachable, unreachable, unavailable and duplicate results all take the same path, and only
     * the filter decides what is kept.
     */
    @Override
    public void reportScanResult(IScanResult<?, ?> scanResult) {
        report(scanResult);
    }

    @Override
    public void reportUnreachableScanResult(IScanResult<?, ?> scanResult) {
        report(scanResult);
    }

    @Override
    public void reportUnavailableScanResult(IScanResult<?, ?> scanResult) {
        report(scanResult);
    }

    @Override
    public void reportReachableDuplicateScanResult(IScanResult<?, ?> scanResult) {
        report(scanResult);
    }

    @Override
    public void reportError(IMessage scanError) {

    }

    @Override
    public void reportError(IMessage scanError, Settings settings) {

    }

    @Override
    public void reportError(IMessage scanError, Exception exception) {

    }

    @Override
    public void reportScanStarted() {
        // A new scan discards the previous results and clears the cancel flag.
        reinit();
    }

    @Override
    public void reportScanCanceled() {

    }

    @Override
    public void reportScanCompleted() {

    }

    @Override
    public void databaseUpdated() {
        // Each shown entry is cast to ProcessedScanResult to reach process(); the list itself is
        // not changed.
        for (IScannedDevice l_result : m_resultList) {
            if (l_result != null) {
                ((ProcessedScanResult)l_result).process();
            }
        }
    }

    /**
     * checks the status of the current scanning process
     *
     * @return true, if the user requested to end the scanning process
     */
    public boolean isCancelled() {
        return m_cancelled;
    }

    @Override
    public void update() {
        for (IScannedDevice l_scannedDevice : m_resultList) {
            if (l_scannedDevice != null) {
                // Each entry is updated with a separate wait on the FX thread.
                FXUtil.runLaterAndWait(() -> l_scannedDevice.connectionInvalidProperty().setValue(m_project.contains(l_scannedDevice)));
            }
        }
    }

    public IScannedDevice getScanResult(ScanResultIdentifier id) {
        for (IScannedDevice l_scannedDevice : m_resultList) {
            // This is a linear search that needs both the system flag and the connection ID to
            // match. It returns null when no entry matches.
            if (l_scannedDevice != null && id.isSystem() == l_scannedDevice.isSystem() && l_scannedDevice.getConnectionId().equals(id.getConnectionId())) {
                return l_scannedDevice;
            }
        }
        return null;
    }

    public ReadOnlyListProperty<IScannedDevice> getScanResults() {
        // Callers get a read-only view and can observe it but not modify it.
        return m_resultListProperty.getReadOnlyProperty();
    }
}
