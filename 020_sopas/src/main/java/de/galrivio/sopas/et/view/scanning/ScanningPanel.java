/*
 * Builds the scan view of the main window and connects it to the scan job and scan result
 * repositories. A scan is a ScanTask for the repository's current job, enqueued on the global task
 * manager. Its results go into the ScanResultRepository, which a ScanResultRepositoryFilter
 * narrows by the search box text before the list view shows them. An AcceptClassTaskDisplay
 * registered in the global registry follows the running ScanTask: it disables the buttons, shows
 * the progress cover and feeds the scan log. Properties derived from the selection are exposed for
 * other views to bind. The constructor and doInitialize must both run, in that order, before the
 * panel is used.
 */
package de.galrivio.sopas.et.view.scanning;

import de.galrivio.sopas.communication.cola.SerialPortProxy;
import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.et.scanwizard.ScanWizardContent;
import de.galrivio.sopas.et.view.dnd.DragDroppedHandler;
import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.jobs.IScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.profiles.IScanProfileRepository;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultIdentifier;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepositoryFilter;
import de.galrivio.sopas.etlogic.scanwizard.results.SortOrder;
import de.galrivio.sopas.etlogic.scanwizard.results.SortType;
import de.galrivio.sopas.etlogic.scanwizard.results.filtering.ScannedDeviceFilterByName;
import de.galrivio.sopas.etlogic.tasks.IScanTask;
import de.galrivio.sopas.etlogic.tasks.ScanTask;
import de.galrivio.sopas.one.fx.controls.notice.Notice;
import de.galrivio.sopas.one.fx.controls.searchbox.SearchBox;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.progress.AcceptClassTaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.one.toolkit.fx.stage.TaskDisplay;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.scan.IPManagerFactory;
import de.galrivio.sopas.zero.api.scan.IScanManager;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.util.Callback;

/**
 * The scan panel of the main window: it starts scans with the current scan job of the
 * {@link IScanJobRepository} and lists the results of the {@link ScanResultRepository}, filtered by
 * name, as {@link ScanPlate}s. Selected results are added to the project (button, Enter, double
 * click or drag to the project views). While a scan runs its progress covers the list.
 * <p>
 * The panel is built by {@link #doInitialize()}, which runs after construction so that subclasses
 * can provide their own cell factory.
 */
public class ScanningPanel extends VBox implements IScanTask {

    private static final Logger LOG = Logger.getLogger(ScanningPanel.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ScanningPanel.class);
    /**
     * Time prefix of each scan log line; for example, 14:03:27 is followed by two spaces and the
     * message.
     */
    private static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final ScanResultRepository m_scanResultRepository;
    private final IScanJobRepository m_scanJobRepository;
    /**
     * Holds the filtered view of the repository's results; the list view shows this view, not the
     * repository itself.
     */
    private final ScanResultRepositoryFilter m_scanResultRepositoryFilter;
    private final ScannedDeviceFilterByName m_nameFilter;
    /**
     * Reacts only to ScanTask instances, so other queued tasks neither cover the list nor lock the
     * buttons.
     */
    private final AcceptClassTaskDisplay m_taskDisplay = new AcceptClassTaskDisplay(ScanTask.class);
    private final ListView<IScannedDevice> m_scanResultListView = new ListView<>();
    private final SearchBox m_searchBox = new SearchBox();
    private final VBox m_notices = new VBox(5);
    /**
     * These wrappers are written only through the bindings set in doInitialize and are handed out
     * read-only.
     */
    private final ReadOnlyIntegerWrapper m_selectedItemsCount = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper m_totalItemsCount = new ReadOnlyIntegerWrapper();
    /**
     * Starts true, matching an empty selection, until doInitialize binds it.
     */
    private final ReadOnlyBooleanWrapper m_noAddableItemsSelected = new ReadOnlyBooleanWrapper(true);
    private final ReadOnlyBooleanWrapper m_beepEnabled = new ReadOnlyBooleanWrapper(false);
    /** Messages of the last scan, shown by {@link #onOpenProtocol()}. */
    private final StringBuilder m_scanLog = new StringBuilder();

    /**
     * Creates the panel; {@link #doInitialize()} builds its content.
     *
     * @param scanResultRepository the repository that collects the scan results
     * @param scanJobRepository the repository of the scan jobs (settings)
     */
    public ScanningPanel(final ScanResultRepository scanResultRepository, final IScanJobRepository scanJobRepository) {
        m_scanResultRepository = scanResultRepository;
        m_scanJobRepository = scanJobRepository;
        // The filter and the name filter are created here but joined only in doInitialize, where
        // the name filter is added to the filter's list and bound to the search box.
        m_scanResultRepositoryFilter = new ScanResultRepositoryFilter(scanResultRepository);
        m_nameFilter = new ScannedDeviceFilterByName(m_scanResultRepositoryFilter);
    }

    /**
     * Builds the content: scan job choice with scan and settings buttons, name filter, notices and
     * the result list with the scan progress on top of it.
     */
    protected void doInitialize() {
        setSpacing(5);
        setPadding(new Insets(5));

        final ComboBox<ScanJob> l_scanJobs = new ComboBox<>();
        l_scanJobs.setId("scanJobs");
        // allJobs gives a list that is kept in step with both repository lists.
        l_scanJobs.setItems(allJobs());
        l_scanJobs.setMaxWidth(Double.MAX_VALUE);
        l_scanJobs.setPrefWidth(120);
        // The closed combo box and its popup both use ScanJobCell, so a job always shows as its
        // label.
        l_scanJobs.setButtonCell(new ScanJobCell());
        l_scanJobs.setCellFactory(list -> new ScanJobCell());
        // choosing a job selects it, which makes it the repository's current job
        l_scanJobs.setValue(m_scanJobRepository.currentScanJobProperty().get());
        // Keeps the combo box on the repository's current job when that job changes elsewhere, for
        // example after the settings wizard selected a new job.
        m_scanJobRepository.currentScanJobProperty().addListener((observable, oldJob, newJob) -> l_scanJobs.setValue(newJob));
        l_scanJobs.valueProperty().addListener((observable, oldJob, newJob) -> {
            // Because of the isSelected check, a value pushed in by the listener above is already
            // current and is not selected a second time; a null value selects nothing.
            if (newJob != null && !newJob.isSelected())
                newJob.setSelected(true);
        });
        final Button l_scanButton = new Button(RES.getString("scan.button.text"));
        l_scanButton.setId("scanButton");
        l_scanButton.setOnAction(event -> doScan());
        // Scanning is blocked while a ScanTask is submitted or while no job is chosen.
        l_scanButton.disableProperty().bind(m_taskDisplay.submittedProperty().or(l_scanJobs.valueProperty().isNull()));
        final Button l_settingsButton = new Button(RES.getString("settings.button.text"));
        l_settingsButton.setId("scanSettingsButton");
        l_settingsButton.setOnAction(event -> openScanSettingsWizard());
        // The settings cannot be changed during a scan.
        l_settingsButton.disableProperty().bind(m_taskDisplay.submittedProperty());
        // With minimum width equal to preferred width, the buttons keep their full text while the
        // combo box, set to grow, takes or gives up the rest of the row.
        l_scanButton.setMinWidth(Region.USE_PREF_SIZE);
        l_settingsButton.setMinWidth(Region.USE_PREF_SIZE);
        HBox.setHgrow(l_scanJobs, Priority.ALWAYS);
        final HBox l_scanBar = new HBox(5, l_scanJobs, l_scanButton, l_settingsButton);
        l_scanBar.setAlignment(Pos.CENTER_LEFT);

        // Typing in the search box updates the name filter at once.
        m_nameFilter.filterProperty().bind(m_searchBox.textProperty());
        m_scanResultRepositoryFilter.getFilter().add(m_nameFilter);

        m_scanResultListView.setId("scanResults");
        m_scanResultListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // The selection and the counts refer to this filtered list.
        m_scanResultListView.setItems(m_scanResultRepositoryFilter.filteredScanResultsProperty());
        m_scanResultListView.setCellFactory(createScanPanelCellFactory());
        // Releasing Enter in the list adds the whole selection to the project.
        m_scanResultListView.setOnKeyReleased(event -> {
            if (event.getCode() == KeyCode.ENTER)
                addSelectedDevices();
        });

        final TaskDisplay l_progress = new TaskDisplay();
        l_progress.titleProperty().bind(m_taskDisplay.titleProperty());
        l_progress.messageProperty().bind(m_taskDisplay.messageProperty());
        l_progress.progressProperty().bind(m_taskDisplay.progressProperty());
        final Button l_cancelButton = new Button(RES.getString("cancel.button.text"));
        l_cancelButton.setId("cancelScanButton");
        // Cancel only raises the display's cancelled flag; the listener below clears the flag
        // again when the next scan is submitted.
        l_cancelButton.setOnAction(event -> m_taskDisplay.cancelledProperty().set(true));
        // The button can be used only while the display reports the running task as cancelable.
        l_cancelButton.disableProperty().bind(m_taskDisplay.cancelableProperty().not());
        final VBox l_progressPane = new VBox(8, l_progress, l_cancelButton);
        l_progressPane.setAlignment(Pos.CENTER);
        // The translucent white cover dims the list behind the progress during a scan.
        l_progressPane.setStyle("-fx-background-color: rgba(255, 255, 255, 0.8);");
        // The cover is shown exactly while a ScanTask is submitted.
        l_progressPane.visibleProperty().bind(m_taskDisplay.submittedProperty());
        // The later child lies on top, so the progress pane covers the list.
        final StackPane l_resultArea = new StackPane(m_scanResultListView, l_progressPane);
        VBox.setVgrow(l_resultArea, Priority.ALWAYS);

        // From top to bottom: job bar, search box, notices and results; the result area takes all
        // spare height.
        getChildren().addAll(l_scanBar, m_searchBox, m_notices, l_resultArea);

        // the cancel flag is set by the button only; a new scan starts uncancelled
        m_taskDisplay.submittedProperty().addListener((observable, wasSubmitted, submitted) -> {
            if (submitted) {
                m_taskDisplay.cancelledProperty().set(false);
            }
        });
        m_taskDisplay.messageProperty().addListener((observable, oldMessage, message) -> {
            // Null and empty messages are skipped, so the log holds only progress texts.
            if (message != null && !message.isEmpty())
                m_scanLog.append(LocalTime.now().format(LOG_TIME)).append("  ").append(message).append(System.lineSeparator());
        });
        // From here on, this display is in the global registry; the registration is made once per
        // doInitialize call.
        AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class).register(m_taskDisplay);

        // The selection list is live, so the bindings below follow every selection change.
        final ObservableList<IScannedDevice> l_selection = getSelectedDevices();
        m_selectedItemsCount.bind(Bindings.size(l_selection));
        m_totalItemsCount.bind(Bindings.size(m_scanResultRepositoryFilter.filteredScanResultsProperty()));
        // True when nothing is selected, or when every selected entry is null or reports an
        // invalid connection. For example, two selected results of which one has a valid
        // connection give false. The value is recomputed on selection changes only.
        m_noAddableItemsSelected.bind(Bindings.createBooleanBinding(
                () -> l_selection.stream().noneMatch(device -> device != null && !device.getConnectionInvalid()), l_selection));
        // Recomputed on selection changes; getBeepTarget decides whether a beep is possible.
        m_beepEnabled.bind(Bindings.createBooleanBinding(() -> getBeepTarget() != null, l_selection));
    }

    /** Default jobs first, then the stored ones; both lists are followed. */
    private ObservableList<ScanJob> allJobs() {
        // The whole list is rebuilt on every change: with default jobs A and B and stored job C it
        // holds A, B, C, and storing D makes it A, B, C, D.
        final ObservableList<ScanJob> l_jobs = FXCollections.observableArrayList();
        final Runnable l_update = () -> {
            final List<ScanJob> l_all = new ArrayList<>(m_scanJobRepository.getDefaultJobs());
            l_all.addAll(m_scanJobRepository.getJobs());
            l_jobs.setAll(l_all);
        };
        l_update.run();
        m_scanJobRepository.getDefaultJobs().addListener((javafx.collections.ListChangeListener.Change<? extends ScanJob> c) -> l_update.run());
        m_scanJobRepository.getJobs().addListener((javafx.collections.ListChangeListener.Change<? extends ScanJob> c) -> l_update.run());
        return l_jobs;
    }

    /**
     * Creates the cells of the result list. Each cell shows its device in a {@link ScanPlate}; a
     * double click adds the selected devices to the project, dragging carries them to the project views.
     *
     * @return the cell factory
     */
    protected Callback<ListView<IScannedDevice>, ListCell<IScannedDevice>> createScanPanelCellFactory() {
        return list -> new ListCell<IScannedDevice>() {
            // Each cell keeps one ScanPlate and reuses it for whatever device the list assigns to
            // the cell.
            private final ScanPlate m_scanPlate = new ScanPlate(getResources());

            {
                setOnMouseClicked(event -> {
                    // A double click on an empty cell does nothing; on a filled cell it adds the
                    // whole selection, not only the clicked device.
                    if (event.getClickCount() >= 2 && getItem() != null)
                        addSelectedDevices();
                });
                // dragging puts the selected results on the dragboard, for a drop onto the project views
                setOnDragDetected(event -> {
                    // Null entries are dropped, and the ids are collected into an ArrayList, a
                    // serializable list, as dragboard content for the custom data format.
                    final List<ScanResultIdentifier> l_ids = getSelectedDevices().stream().filter(device -> device != null)
                            .map(ScanResultIdentifier::new).collect(Collectors.toCollection(ArrayList::new));
                    // Without a selected result no drag starts; the event is consumed either way.
                    if (!l_ids.isEmpty()) {
                        // In COPY mode the results stay in the scan list after the drop.
                        final Dragboard l_dragboard = startDragAndDrop(TransferMode.COPY);
                        final ClipboardContent l_content = new ClipboardContent();
                        l_content.put(ETDeviceDataFormat.ET_SELECTED_SCAN_RESULTS, l_ids);
                        l_dragboard.setContent(l_content);
                    }
                    event.consume();
                });
            }

            @Override
            protected void updateItem(final IScannedDevice item, final boolean empty) {
                super.updateItem(item, empty);
                setText(null);
                // The plate is updated for empty cells too, so it lets go of the device it showed
                // before.
                m_scanPlate.updateItem(item, empty);
                // Only a filled cell shows the plate; empty rows stay blank.
                setGraphic(item == null || empty ? null : m_scanPlate);
            }
        };
    }

    /**
     * Starts a scan with the current scan job. The results go to the scan result repository.
     */
    @Override
    public void doScan() {
        final ScanJob l_job = m_scanJobRepository.currentScanJobProperty().get();
        // Without a current job, only a warning is logged and nothing is enqueued.
        if (l_job == null) {
            LOG.warning("No scan job selected, no scan started.");
            return;
        }
        // The task gets a title built from the job's label, the result repository to fill, an
        // FXResultHandler and the ScanManager bean.
        final ScanTask l_task = new ScanTask(RES.getMessage("scan.task.title", l_job.getLabel()), l_job, m_scanResultRepository,
                new FXResultHandler<>(), null, (IScanManager) AppContext.getBean("ScanManager"));
        // the log starts with the scan: the display is marked submitted only once the glass pane shows, after the first messages
        m_scanLog.setLength(0);
        // The task runs under the global task manager; the panel follows it only through
        // m_taskDisplay.
        AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_task);
    }

    /**
     * Moves the keyboard focus to the name filter.
     */
    public void activateDefaultControl() {
        m_searchBox.requestFocus();
    }

    /**
     * Adds the selected devices to the project, as if they were dropped onto it.
     */
    public void addSelectedDevices() {
        // Null entries are skipped; with no selection, an empty list is handed on.
        final List<ScanResultIdentifier> l_ids = getSelectedDevices().stream().filter(device -> device != null)
                .map(ScanResultIdentifier::new).collect(Collectors.toList());
        // A fresh handler is created for each call, with this panel as its owner node.
        new AddToProjectHandler(this).add(l_ids);
    }

    /** Opens the details of every listed result. */
    public void onExpandAll() {
        setShowDetails(true);
    }

    /** Closes the details of every listed result. */
    public void onCollapseAll() {
        setShowDetails(false);
    }

    private void setShowDetails(final boolean show) {
        // Only listed results change; results hidden by the name filter keep their detail state.
        for (IScannedDevice l_device : m_scanResultRepositoryFilter.getFilteredScanResults()) {
            if (l_device != null)
                l_device.showDetailsProperty().set(show);
        }
    }

    /** Shows the details dialog of the single selected result. */
    public void onShowDetails() {
        new ScannedDeviceDetails(this, getSelectedDevices().get(0)).showModal();
    }

    /** Shows the messages of the last scan. */
    public void onOpenProtocol() {
        // The dialog gets a copy of the log as it is now; messages that arrive later do not appear
        // in it.
        new ScanLogDialog(this, m_scanLog.toString()).showModal();
    }

    /** Opens the dialog that manages the stored scan jobs. */
    public void onManageSettings() {
        new ManageScanSettings(this).showModal();
    }

    /** Lets the single selected device signal itself (beep), if it supports that. */
    public void findMe() {
        final IAutoIPScanResult l_target = getBeepTarget();
        if (l_target != null) {
            // The beep runs on a background executor, so its I/O does not block the FX thread; a
            // failure is only logged.
            GlobalExecutor.execute(() -> {
                try {
                    IPManagerFactory.getInstance().createIPManager().beep(l_target);
                } catch (IOException e) {
                    LOG.log(Level.WARNING, "Find me failed for " + l_target.getConnectionId().getDisplayableValue() + ": " + e.getMessage(), e);
                }
            });
        }
    }

    private IAutoIPScanResult getBeepTarget() {
        final List<IScannedDevice> l_selection = getSelectedDevices();
        // Only exactly one non-null selected device whose scan result is an IAutoIPScanResult
        // qualifies; for example, two selected devices, or a result of another type, give null.
        if (l_selection.size() == 1 && l_selection.get(0) != null && l_selection.get(0).getScanResult() instanceof IAutoIPScanResult) {
            final IAutoIPScanResult l_result = (IAutoIPScanResult) l_selection.get(0).getScanResult();
            // A result that cannot beep also gives null.
            return l_result.isBeepSupported() ? l_result : null;
        }
        return null;
    }

    /** Clears the name filter, so all results are listed again. */
    public void resetResultRepositoryFilter() {
        // The search box text feeds the name filter through its binding, so clearing the text also
        // clears the filter.
        m_searchBox.textProperty().set("");
    }

    private void openScanSettingsWizard() {
        // The wizard model gets the profile repository, the job repository and the serial ports of
        // this machine.
        final ScanWizardModel l_model = new ScanWizardModel(AppContext.getBean("ScanProfileRepository", IScanProfileRepository.class),
                m_scanJobRepository, serialPorts());
        // the wizard starts from the settings of the current scan job
        final ScanJob l_current = m_scanJobRepository.currentScanJobProperty().get();
        // Without a current job, the model keeps its own starting values.
        if (l_current != null)
            l_model.loadJob(l_current);
        // This cast needs the job repository to be a ScanJobRepository; any other
        // IScanJobRepository fails here.
        final ScanWizardContent l_content = new ScanWizardContent(l_model, (ScanJobRepository) m_scanJobRepository);
        // The panel must be part of a shown scene, because its window becomes the wizard's owner.
        final ScanSettingsWizard l_wizard = new ScanSettingsWizard(l_content, getScene().getWindow());
        // The content needs its wizard before the wizard is shown.
        l_content.setWizard(l_wizard);
        l_wizard.showModal();
    }

    /** The serial ports of this machine; none if they cannot be listed. */
    private static List<String> serialPorts() {
        try {
            return SerialPortProxy.getPortList();
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Serial ports could not be listed: " + e.getMessage(), e);
            // Returning an empty list lets the wizard open even when the ports cannot be listed.
            return new ArrayList<>();
        }
    }

    public ObjectProperty<SortOrder> sortOrderProperty() {
        // Returns the repository's own property, so setting it acts on the repository directly.
        return m_scanResultRepository.sortOrderProperty();
    }

    public ObjectProperty<SortType> sortTypeProperty() {
        return m_scanResultRepository.sortTypeProperty();
    }

    /** True while no selected result can be added to the project (none, or all already in it). */
    public ReadOnlyBooleanProperty noAddableItemsSelectedProperty() {
        return m_noAddableItemsSelected.getReadOnlyProperty();
    }

    public ReadOnlyIntegerProperty selectedItemsCountProperty() {
        return m_selectedItemsCount.getReadOnlyProperty();
    }

    /** Number of listed (filtered) results. */
    public ReadOnlyIntegerProperty totalItemsCountProperty() {
        return m_totalItemsCount.getReadOnlyProperty();
    }

    /** True while a scan runs; the results are then not to be inspected. */
    public ObservableBooleanValue scanningPanelEnabled() {
        return m_taskDisplay.submittedProperty();
    }

    /** True while exactly one result is selected that can signal itself (see {@link #findMe()}). */
    public ReadOnlyBooleanProperty beepEnabledProperty() {
        return m_beepEnabled.getReadOnlyProperty();
    }

    /** Texts of this package, used by the scan plates. */
    protected ResourceBundle getResources() {
        return RES.getTextResourceBundle();
    }

    protected ListView<IScannedDevice> getScanResultListView() {
        return m_scanResultListView;
    }

    /**
     * The selection model's live list changes as the user selects; callers here drop null entries
     * before using it.
     */
    protected ObservableList<IScannedDevice> getSelectedDevices() {
        return m_scanResultListView.getSelectionModel().getSelectedItems();
    }

    protected AcceptClassTaskDisplay getTaskDisplay() {
        return m_taskDisplay;
    }

    protected ScanResultRepository getScanResultRepository() {
        return m_scanResultRepository;
    }

    public ScanResultRepositoryFilter getScanResultRepositoryFilter() {
        return m_scanResultRepositoryFilter;
    }

    /** Shows a notice above the result list. */
    protected void addNotice(final Notice notice) {
        // Notices are stacked in the order they are added, between the search box and the results.
        m_notices.getChildren().add(notice);
    }

    /** Adds scan results to the project the way a drop onto the project views does. */
    private static final class AddToProjectHandler extends DragDroppedHandler {
        private AddToProjectHandler(final Node owner) {
            super(owner);
        }

        private void add(final List<ScanResultIdentifier> ids) {
            // Reuses the inherited drop handling, so adding by Enter or by double click behaves
            // like a drop.
            handleDroppedScannedDevices(ids);
        }
    }

    /** Shows a scan job by its label. */
    private static final class ScanJobCell extends ListCell<ScanJob> {
        @Override
        protected void updateItem(final ScanJob job, final boolean empty) {
            super.updateItem(job, empty);
            // Clearing the text for empty cells keeps a reused cell from showing an old label.
            setText(job == null || empty ? null : job.getLabel());
        }
    }

    /**
     * The wizard that edits the scan settings. On finish its content has already put the created
     * job into the repository (replacing the edited one) and selected it; the job is then scanned.
     */
    public final class ScanSettingsWizard extends Wizard {

        private ScanSettingsWizard(final ScanWizardContent content, final Window owner) {
            super(content, owner, RES.getString("scansettings.wizard.title"), 640, 480);
        }

        /** Finishes the wizard as its finish button does. */
        public void invokeFinish() {
            // Lets other code finish the wizard without pressing its button.
            doFinish();
        }

        @Override
        protected void finishedAndClosed() {
            // After finishing, the scan uses the repository's current job, which the content has
            // just set to the created one.
            doScan();
        }
    }
}
