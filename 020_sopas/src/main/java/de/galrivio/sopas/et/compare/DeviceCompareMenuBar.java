/*
 * Builds the device compare menu bar from FXML and keeps each item in step with the shared
 * DeviceCompareMenuAndToolBarModel. After loading, initialize binds each action item's disabled
 * state to the negation of a model flag. It binds the two filter check items both ways to the tree
 * filter, and mirrors the log type filter and the edit mode into the check and radio items through
 * listeners. Most handlers forward to a single model method; export first picks a target file with
 * a file chooser and remembers its folder in the user settings.
 */
package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.compare.LogEntry;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.SetChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.stage.Window;

/**
 * Device compare menu bar, implemented with FXML.
 */
public class DeviceCompareMenuBar extends MenuBar implements Initializable
{
    private static final Logger LOG = Logger.getLogger(DeviceCompareMenuBar.class.getName());

    // Devicecompare
    @FXML
    private MenuItem devicecompareExport;
    @FXML
    private MenuItem devicecompareClose;

    // Edit
    @FXML
    private RadioMenuItem editEnable;
    @FXML
    private MenuItem editCopyToRight;
    @FXML
    private MenuItem editCopyAllToRight;
    @FXML
    private MenuItem editCopyToLeft;
    @FXML
    private MenuItem editCopyAllToLeft;

    // View
    @FXML
    private CheckMenuItem viewShowDifferencesOnly;
    @FXML
    private CheckMenuItem viewHideSingles;
    @FXML
    private MenuItem viewExpandAll;
    @FXML
    private MenuItem viewCollapseAll;
    @FXML
    private MenuItem viewRemoveDevices;
    @FXML
    private MenuItem viewRefresh;

    // View - Log
    @FXML
    private MenuItem viewLogClear;
    @FXML
    private CheckMenuItem viewLogShowErrors;
    @FXML
    private CheckMenuItem viewLogShowWarnings;
    @FXML
    private CheckMenuItem viewLogShowConfirmations;
    @FXML
    private CheckMenuItem viewLogShowInfos;
    
    private final DeviceCompareMenuAndToolBarModel m_model;
    private final Window m_window;


    /**
     * m_model is assigned before the FXML is loaded because initialize, which binds the injected
     * items to it, reads it.
     */
    public DeviceCompareMenuBar(DeviceCompareMenuAndToolBarModel model, Window window)
    {
        m_model = model;
        m_window = window;

        try {
            FXUtil.loadFXML(this, this);

        } catch (IOException e) {
            // A failed load is logged and rethrown unchecked, so construction fails instead of
            // leaving a menu bar whose items were never injected.
            LOG.log(Level.SEVERE, "Failed to load FXML for DeviceCompareMenuBar!", e);
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void initialize(URL location, ResourceBundle resources)
    {

        // Device Compare
        devicecompareExport.disableProperty().bind(m_model.exportEnabledProperty().not());
        
        // Bindings for edit menu
        editCopyAllToRight.disableProperty().bind(m_model.copyAllEnabledProperty().not());
        // Copy all is enabled only in edit mode with an asynchron tree root, so both copy-all
        // directions switch on and off together.
        editCopyAllToLeft.disableProperty().bind(m_model.copyAllEnabledProperty().not());
        // The single copy items also need edit mode, plus a selection that contains a null item or
        // at least one asynchron node.
        editCopyToRight.disableProperty().bind(m_model.copyEnabledProperty().not());
        editCopyToLeft.disableProperty().bind(m_model.copyEnabledProperty().not());

        // Bindings for View menu
        viewExpandAll.disableProperty().bind(m_model.expandAllEnabledProperty().not());
        viewCollapseAll.disableProperty().bind(m_model.collapseAllEnabledProperty().not());
        viewRemoveDevices.disableProperty().bind(m_model.removeDevicesEnabledProperty().not());
        // Refresh follows the model's check whether a tree can be built, re-evaluated whenever
        // building starts or stops or the compared devices change.
        viewRefresh.disableProperty().bind(m_model.refreshEnabledProperty().not());
        
        // Bidirectional bindings let these check items drive the tree filter directly, so they
        // need no action handler, and filter changes made elsewhere update the checks.
        viewHideSingles.selectedProperty().bindBidirectional(m_model.hideSinglesProperty());
        viewShowDifferencesOnly.selectedProperty().bindBidirectional(m_model.showAsyncNodesOnlyProperty());
        
        // Log
        updateLogTypeFilterMenu();
        // The four log checks are re-synced from the set on every change, including changes made
        // by the show-log handlers below.
        m_model.logTypeFilter().addListener((SetChangeListener.Change<? extends LogEntry.Type> change) -> {
            updateLogTypeFilterMenu();
        });
        // Clear log stays disabled while the log is empty.
        viewLogClear.disableProperty().bind(m_model.logClearableProperty().not());

        // The edit enable is only set when the user confirms the enabling
        editEnable.setSelected(m_model.editEnabledProperty().get());
       
        // This listener picks up edit mode changes made outside this menu, such as through the
        // tool bar toggle that shares the same model.
        m_model.editEnabledProperty().addListener((observable, oldValue, newValue) -> {
            editEnable.setSelected(newValue);
        });
    }
    
    /**
     * Each check is selected exactly when its type is in the filter set; confirmations correspond
     * to SUCCESS entries.
     */
    private void updateLogTypeFilterMenu()
    {
        viewLogShowConfirmations.setSelected(m_model.logTypeFilter().contains(LogEntry.Type.SUCCESS));
        viewLogShowErrors.setSelected(m_model.logTypeFilter().contains(LogEntry.Type.ERROR));
        viewLogShowWarnings.setSelected(m_model.logTypeFilter().contains(LogEntry.Type.WARNING));
        viewLogShowInfos.setSelected(m_model.logTypeFilter().contains(LogEntry.Type.INFO));
    }



    @FXML
    public void onCompareExport(ActionEvent event)
    {
        // The chooser is fetched from the application context; each export format becomes a filter
        // and the first one is preselected when any exist.
        FileChooser l_fileChooser = AppContext.getBean("FileChooser", FileChooser.class);
        l_fileChooser.getExtensionFilters().addAll(m_model.getExportFormats());
        if (!l_fileChooser.getExtensionFilters().isEmpty()) {
            l_fileChooser.setSelectedExtensionFilter(l_fileChooser.getExtensionFilters().get(0));
        }

        // The last stored save folder, if any, becomes the start directory.
        String l_lastImportFolderPath = ETPrefs.getUserSetting("filechooser.save.project.path");
        if (l_lastImportFolderPath != null) {
            l_fileChooser.setInitialDirectory(new File(l_lastImportFolderPath));
        }

        File l_targetFile = l_fileChooser.showSaveDialog(m_window);
        // A null file means the dialog was cancelled, so nothing is stored or exported.
        if (l_targetFile != null) {
            File l_parentFile = l_targetFile.getParentFile();
            if (l_parentFile != null) {
                // The chosen folder is stored for the next save; a target without a parent folder
                // leaves the setting unchanged.
                ETPrefs.setUserSetting("filechooser.save.project.path", l_parentFile.getAbsolutePath());
            }

            // The model exports only while exactly two devices are compared, and reports through a
            // message box owned by this window.
            m_model.export(l_targetFile.toPath(), new FXMessageBoxHandler(m_window));
        }
    }

    @FXML
    public void onCompareClose(ActionEvent event)
    {
        // Closes the whole compare window through the window manager.
        m_model.closeDeviceCompare();
    }
    
    @FXML
    public void onEditEnable(ActionEvent event)
    {
        // Selecting the item only requests edit mode, which asks for confirmation first;
        // deselecting turns it off at once. Example: the user selects the item and answers NO, the
        // property stays false, and the next line deselects the item again.
        m_model.setEditEnabled(editEnable.isSelected(), new FXMessageBoxHandler(m_window));
        
        // Update the selection of the menu bar after the user has answered the question
        editEnable.setSelected(m_model.editEnabledProperty().get());
    }
    
    @FXML
    public void onEditCopyToLeft(ActionEvent event)
    {
        // Copies the selected asynchron nodes from the right device to the left one.
        m_model.copyToLeft();
    }
    
    @FXML
    public void onEditCopyAllToLeft(ActionEvent event)
    {
        // Copies the whole tree from right to left; only reachable in edit mode with an asynchron
        // root.
        m_model.copyAllToLeft();
    }
    
    @FXML
    public void onEditCopyToRight(ActionEvent event)
    {
        m_model.copyToRight();
    }
    
    @FXML
    public void onEditCopyAllToRight(ActionEvent event)
    {
        m_model.copyAllToRight();
    }

    @FXML
    public void onViewExpandAll(ActionEvent event)
    {
        m_model.expandAll();
    }

    @FXML
    public void onViewCollapseAll(ActionEvent event)
    {
        m_model.collapseAll();
    }
    
    @FXML
    public void onViewRemoveDevices(ActionEvent event)
    {
        // Removes every compared device; afterwards this item disables itself, since it needs a
        // non-empty device list.
        m_model.removeAllDevicesFromCompare();
    }
    
    @FXML
    public void onViewRefresh(ActionEvent event)
    {
        // Rebuilds the compare tree through the model; only reachable while building is possible.
        m_model.refresh();
    }

    @FXML
    public void onOpenLog(ActionEvent event)
    {
        m_model.openLog();
    }

    @FXML
    public void onClearLog(ActionEvent event)
    {
        m_model.clearLog();
    }

    @FXML
    public void onShowLogErrors(ActionEvent event)
    {
        // The item's new selection decides whether ERROR is added to or removed from the filter;
        // the set listener then re-syncs all four checks.
        m_model.updateLogFilter(LogEntry.Type.ERROR, viewLogShowErrors.isSelected());
    }

    @FXML
    public void onShowLogWarnings(ActionEvent event)
    {
        m_model.updateLogFilter(LogEntry.Type.WARNING, viewLogShowWarnings.isSelected());
    }

    @FXML
    public void onShowLogConfirmations(ActionEvent event)
    {
        // Confirmations map to SUCCESS entries in the filter.
        m_model.updateLogFilter(LogEntry.Type.SUCCESS, viewLogShowConfirmations.isSelected());
    }

    @FXML
    public void onShowLogInformations(ActionEvent event)
    {
        m_model.updateLogFilter(LogEntry.Type.INFO, viewLogShowInfos.isSelected());
    }
}
