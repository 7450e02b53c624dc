/*
 * Runs a dialog where users manage scan jobs, shown as two lists that are filtered views of one
 * shared repository list: global jobs and project jobs. Selection and focus listeners on both
 * lists feed one property holding the job last chosen in either list. That property, along with
 * the selection models, drives bindings that enable the delete, export, up, down and copy buttons.
 * Reordering, copying and deleting change only the repository list, and the filtered views pick up
 * the changes. Import and export run as queued tasks after a file chooser that remembers the last
 * folder used.
 */
package de.galrivio.sopas.et.view.scanning;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.scanwizard.jobs.IScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob.ScanJobType;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJobFactory;
import de.galrivio.sopas.etlogic.tasks.ExportScanJobTask;
import de.galrivio.sopas.etlogic.tasks.ImportScanJobTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.util.Callback;

/** Controls manage scan settings dialog. */
public final class ManageScanSettings extends Dialog {
    /**
     * Provides the description text for the scan job file type filter in both the import and
     * export file choosers.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ManageScanSettings.class);

    /**
     * Shows only jobs of type global, as a filtered view of the repository list set up in
     * loadData.
     */
    @FXML
    private ListView<ScanJob> globalScanJobList;
    @FXML
    private ListView<ScanJob> projectScanJobList;

    @FXML
    private Button deleteButton, upButton, downButton, importButton, exportButton, copyToGlobalScanJobsButton, copyToProjectScanJobsButton;

    /**
     * Job that delete, export, up and down act on; focus and selection listeners on both lists
     * keep it pointing at the list the user last used, and it is null when that list has no
     * selection.
     */
    private ObjectProperty<ScanJob> m_lastSelectedScanJob = new SimpleObjectProperty<>(null);

    ManageScanSettings(final Node owner) {
        // The title passed here is empty; createContent sets the real one from the FXML resource
        // bundle.
        super(owner, false, true, "", 700, 750, 450, 400);
    }

    /**
     * Loads the FXML with this object as controller, takes the title from the bundle key "title",
     * and rethrows a load failure as an unchecked exception so the dialog cannot open without
     * content.
     */
    protected Node createContent() {
        final FXMLLoader l_loader;

        try {
            l_loader = FXUtil.loadFXML(this);
            setTitle(l_loader.getResources().getString("title"));
            return l_loader.getRoot();
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void loadData() {
        final IScanJobRepository l_repo = getScanJobRepository();
        final ScanJobCellFactory l_scanJobFactory = new ScanJobCellFactory();
        // Both filters wrap the live repository list, so adding, removing or swapping jobs in the
        // repository shows up in the lists without any extra code.
        final FilteredList<ScanJob> l_globalJobList = l_repo.getJobs().filtered(job -> job.getType().equals(ScanJobType.GLOBAL_SCANJOB));
        final FilteredList<ScanJob> l_projectJobList = l_repo.getJobs().filtered(job -> job.getType().equals(ScanJobType.PROJECT_SCANJOB));
        final ReadOnlyObjectProperty<ScanJob> l_selectedSystemItemProperty = globalScanJobList.getSelectionModel().selectedItemProperty();
        final ReadOnlyObjectProperty<ScanJob> l_selectedProjectItemProperty = projectScanJobList.getSelectionModel().selectedItemProperty();

        this.globalScanJobList.setItems(l_globalJobList);
        // Displays a separate project filter with the same predicate as l_projectJobList, so both
        // report the same size; l_projectJobList is used only for the down check.
        this.projectScanJobList.setItems(l_repo.getJobs().filtered(job -> job.getType().equals(ScanJobType.PROJECT_SCANJOB)));
        this.globalScanJobList.setCellFactory(l_scanJobFactory);
        this.projectScanJobList.setCellFactory(l_scanJobFactory);

        // When a list gains focus, its current selection becomes the active job, so clicking back
        // into a list that kept its selection makes the buttons act on that list again.
        this.projectScanJobList.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                m_lastSelectedScanJob.set(projectScanJobList.getSelectionModel().selectedItemProperty().get());
            }
        });

        this.globalScanJobList.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                m_lastSelectedScanJob.set(globalScanJobList.getSelectionModel().selectedItemProperty().get());
            }
        });

        // Every selection change sets the active job, including a cleared selection, which sets it
        // to null and disables delete and export.
        this.projectScanJobList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            m_lastSelectedScanJob.set(newValue);
        });

        this.globalScanJobList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            m_lastSelectedScanJob.set(newValue);
        });

        // True when no project job has the same label as the selected global job, comparing
        // trimmed and case-insensitive; for example " Default" matches "default", so copying is
        // blocked. It is recomputed only when the global selection changes.
        final BooleanBinding l_notExistsInProjectJobs = Bindings.createBooleanBinding(() -> projectScanJobList.getItems()
            .stream()
            .noneMatch(job -> job.getLabel().trim().equalsIgnoreCase(l_selectedSystemItemProperty.get().getLabel().trim())),
            l_selectedSystemItemProperty);

        final BooleanBinding l_notExistsInGlobalJobs = Bindings.createBooleanBinding(() -> globalScanJobList.getItems()
            .stream()
            .noneMatch(job -> job.getLabel().trim().equalsIgnoreCase(l_selectedProjectItemProperty.get().getLabel().trim())),
            l_selectedProjectItemProperty);

        // True when the active job is not the last row of its own list; for 3 global jobs, index 1
        // gives 1 < 2 (enabled) and index 2 gives 2 < 2 (disabled). It is recomputed only when the
        // active job changes.
        final BooleanBinding l_downableBinding = Bindings.createBooleanBinding(() -> {
            if (m_lastSelectedScanJob.get() != null) {
                if (isGlobalScanJob(m_lastSelectedScanJob.get())) {
                    if (globalScanJobList.getSelectionModel().selectedIndexProperty().get() < l_globalJobList.size() - 1) {
                        return true;
                    }

                    return false;
                }

                if (projectScanJobList.getSelectionModel().selectedIndexProperty().get() < l_projectJobList.size() - 1) {
                    return true;
                }

                return false;
            }

            return false;
        }, m_lastSelectedScanJob);

        // True when the active job's row index in its own list is above 0, so the first row cannot
        // move up.
        final BooleanBinding l_upableBinding = Bindings.createBooleanBinding(() -> {
            if (m_lastSelectedScanJob.get() != null) {
                if (isGlobalScanJob(m_lastSelectedScanJob.get())) {
                    if (globalScanJobList.getSelectionModel().selectedIndexProperty().get() > 0) {
                        return true;
                    }

                    return false;
                }

                if (projectScanJobList.getSelectionModel().selectedIndexProperty().get() > 0) {
                    return true;
                }

                return false;
            }

            return false;
        }, m_lastSelectedScanJob);

        // Delete and export need only an active job in either list; the copy buttons also need the
        // selected label to be missing from the other list.
        FXUtil.bindEnabled(m_lastSelectedScanJob.isNotNull(), deleteButton);
        FXUtil.bindEnabled(l_downableBinding, downButton);
        FXUtil.bindEnabled(l_upableBinding, upButton);
        FXUtil.bindEnabled(l_selectedProjectItemProperty.isNotNull().and(l_notExistsInGlobalJobs), copyToGlobalScanJobsButton);
        FXUtil.bindEnabled(l_selectedSystemItemProperty.isNotNull().and(l_notExistsInProjectJobs), copyToProjectScanJobsButton);
        FXUtil.bindEnabled(m_lastSelectedScanJob.isNotNull(), exportButton);

        // Focuses the global list and selects its first job so an active job exists and the
        // buttons start enabled.
        globalScanJobList.requestFocus();

        if (globalScanJobList.getItems().size() > 0) {
            globalScanJobList.getSelectionModel().selectFirst();
        }
    }

    @FXML
    public void onDelete(final ActionEvent event) {
        // Removes the job from the repository; the filtered list showing it updates itself.
        getScanJobRepository().removeJob(m_lastSelectedScanJob.get());
    }

    @FXML
    public void onUp(final ActionEvent event) {
        final IScanJobRepository l_repo = getScanJobRepository();
        final ScanJob l_selectedItem = m_lastSelectedScanJob.get();
        final boolean l_wasSelected = l_selectedItem.isSelected();
        // The repository holds both job types mixed together, so positions in a filtered list
        // differ from repository positions and must be converted with indexOf.
        final int l_previousIndex = l_repo.getJobs().indexOf(l_selectedItem);
        final List<ScanJob> l_ownJobs = isGlobalScanJob(l_selectedItem) ? globalScanJobList.getItems() : projectScanJobList.getItems();
        // Finds the neighbour one row above in the job's own filtered list, then its repository
        // position. The up binding keeps the row index above 0, so get never receives -1.
        final int l_newIndex = l_repo.getJobs().indexOf(l_ownJobs.get(l_ownJobs.indexOf(l_selectedItem) - 1));

        // Swaps the two jobs: the inner set puts the moved job into the neighbour's slot and
        // returns the neighbour, and the outer set puts the neighbour into the old slot. Example:
        // repository [G0, P0, G1], moving G1 up gives neighbour G0 at 0, so the result is [G1, P0,
        // G0].
        l_repo.getJobs().set(l_previousIndex, l_repo.getJobs().set(l_newIndex, l_selectedItem));

        /*
         * Reassign the previous selected property state of the item, because selected event handling might shifted in sense of
         * the just set index operation.
         */
        l_selectedItem.setSelected(l_wasSelected);

        // Moves the selection one row up from the current selected index so the highlight follows
        // the moved job.
        if (isGlobalScanJob(l_selectedItem)) {
            this.globalScanJobList.getSelectionModel().select(globalScanJobList.getSelectionModel().selectedIndexProperty().get() - 1);
        }
        else {
            this.projectScanJobList.getSelectionModel().select(projectScanJobList.getSelectionModel().selectedIndexProperty().get() - 1);
        }
    }

    @FXML
    public void onDown(final ActionEvent event) {
        final IScanJobRepository l_repo = getScanJobRepository();
        final ScanJob l_selectedItem = m_lastSelectedScanJob.get();
        final boolean l_wasSelected = l_selectedItem.isSelected();
        final int l_previousIndex = l_repo.getJobs().indexOf(l_selectedItem);
        final List<ScanJob> l_ownJobs = isGlobalScanJob(l_selectedItem) ? globalScanJobList.getItems() : projectScanJobList.getItems();
        // Mirror of onUp with the neighbour one row below; the down binding keeps the row index
        // below the last one.
        final int l_newIndex = l_repo.getJobs().indexOf(l_ownJobs.get(l_ownJobs.indexOf(l_selectedItem) + 1));

        l_repo.getJobs().set(l_previousIndex, l_repo.getJobs().set(l_newIndex, l_selectedItem));

        /*
         * Reassign the previous selected property state of the item, because selected event handling might shifted in sense of
         * the just set index operation.
         */
        l_selectedItem.setSelected(l_wasSelected);

        // Moves the selection one row down from the current selected index so the highlight
        // follows the moved job.
        if (isGlobalScanJob(l_selectedItem)) {
            this.globalScanJobList.getSelectionModel().select(globalScanJobList.getSelectionModel().selectedIndexProperty().get() + 1);
        }
        else {
            this.projectScanJobList.getSelectionModel().select(projectScanJobList.getSelectionModel().selectedIndexProperty().get() + 1);
        }
    }

    @FXML
    public void copyToProjectScanJobs(final ActionEvent event) {
        // Adds a copy of the selected global job to the repository, retyped as a project job and
        // with its selected flag cleared. The original global job is not changed.
        final ScanJob l_job = ScanJobFactory.copyScanJob(globalScanJobList.getSelectionModel().getSelectedItem());
        l_job.setType(ScanJobType.PROJECT_SCANJOB);
        l_job.selectedProperty().set(false);
        getScanJobRepository().addJob(l_job);
        // Clearing the selection sets the active job to null through the selection listener, so
        // delete, export and the move buttons turn off after the copy.
        globalScanJobList.getSelectionModel().clearSelection();
    }

    @FXML
    public void copyToGlobalScanJobs(final ActionEvent event) {
        // Mirror of copyToProjectScanJobs: the copy of the project job becomes a global job and
        // the project selection is cleared.
        final ScanJob l_job = ScanJobFactory.copyScanJob(projectScanJobList.getSelectionModel().getSelectedItem());
        l_job.setType(ScanJobType.GLOBAL_SCANJOB);
        l_job.selectedProperty().set(false);
        getScanJobRepository().addJob(l_job);
        projectScanJobList.getSelectionModel().clearSelection();
    }

    @FXML
    public void importScanJob(final ActionEvent event) {
        final de.galrivio.sopas.one.toolkit.fx.stage.FileChooser l_fileChooser = AppContext.getBean("FileChooser",
            FileChooser.class);
        l_fileChooser.getExtensionFilters().add(new ExtensionFilter(RES.getString("filechooser.scanjobfiletype.description"),
            "*.scanjob"));
        // The stored folder is a user setting shared by import and export, so either dialog opens
        // where the other last saved or loaded.
        String l_lastFilechooserLocation = ETPrefs.getUserSetting("Filechooser/Scanjob/Location");
        if (l_lastFilechooserLocation != null) {
            l_fileChooser.setInitialDirectory(new File(l_lastFilechooserLocation));
        }
        // Returns null when cancelled; more than one file may be chosen.
        final List<File> l_scanjobFiles = l_fileChooser.showOpenMultipleDialog(getOwner());

        if (l_scanjobFiles != null && !l_scanjobFiles.isEmpty()) {
            // Only the first file's parent folder is stored as the next starting folder.
            ETPrefs.setUserSetting("Filechooser/Scanjob/Location", l_scanjobFiles.get(0).getParentFile().getAbsolutePath());
            final GlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
            // All chosen files are passed to a single import task, with the repository to fill and
            // a handler that shows messages over this dialog's owner.
            l_taskManager.enqueue((GlobalTask) new ImportScanJobTask(l_scanjobFiles, getScanJobRepository(), new FXMessageBoxHandler(getOwner())));
        }
    }

    @FXML
    public void exportScanJob(final ActionEvent event) {
        final de.galrivio.sopas.one.toolkit.fx.stage.FileChooser l_fileChooser = AppContext.getBean("FileChooser",
            de.galrivio.sopas.one.toolkit.fx.stage.FileChooser.class);
        // Suggests a file name from the job label, dropping every character except ASCII letters,
        // digits and hyphens; for example "Scan Job #1" becomes "ScanJob1".
        l_fileChooser.setInitialFileName(this.m_lastSelectedScanJob.get()
            .getLabel().replaceAll("[^a-zA-Z0-9\\-]", ""));
        String l_lastFilechooserLocation = ETPrefs.getUserSetting("Filechooser/Scanjob/Location");
        if (l_lastFilechooserLocation != null) {
            l_fileChooser.setInitialDirectory(new File(l_lastFilechooserLocation));
        }
        l_fileChooser.getExtensionFilters().add(new ExtensionFilter(RES.getString("filechooser.scanjobfiletype.description"),
            "*.scanjob"));

        // Returns null when cancelled, and then nothing is stored or exported.
        final File l_scanjobFile = l_fileChooser.showSaveDialog(getOwner());
        if (l_scanjobFile != null) {
            ETPrefs.setUserSetting("Filechooser/Scanjob/Location", l_scanjobFile.getParentFile().getAbsolutePath());
            final GlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
            // The job is read from the active-job property again when the task is built, so it is
            // the job that was active when the save dialog closed.
            l_taskManager.enqueue((GlobalTask) new ExportScanJobTask(l_scanjobFile.toPath(), this.m_lastSelectedScanJob.get(),
                new FXMessageBoxHandler(getOwner())));
        }
    }

    private IScanJobRepository getScanJobRepository() {
        // Looks up the shared repository from the application context by name on each call, not
        // caching it in this dialog.
        return AppContext.getBean("ScanJobRepository", IScanJobRepository.class);
    }

    /**
     * One factory serves both lists and builds cells that show the job label; an empty cell gets
     * null text so a reused cell does not keep an old label.
     */
    private class ScanJobCellFactory implements Callback<ListView<ScanJob>, ListCell<ScanJob>> {
        @Override
        public ListCell<ScanJob> call(final ListView<ScanJob> param) {
            return new ListCell<ScanJob>() {
                @Override
                protected void updateItem(final ScanJob job, final boolean empty) {
                    super.updateItem(job, empty);
                    if (!empty && (job != null)) {
                        setText(job.labelProperty().get());
                    } else {
                        setText(null);
                    }
                }
            };
        }
    }

    /**
     * Only the global type counts as global; callers treat every other type as a project job.
     */
    private boolean isGlobalScanJob(final ScanJob job) {
        return job.getType().equals(ScanJobType.GLOBAL_SCANJOB);
    }
}
