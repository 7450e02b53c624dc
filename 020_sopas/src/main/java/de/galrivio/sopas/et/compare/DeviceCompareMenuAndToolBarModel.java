package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.etlogic.compare.CompareState;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareModel;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareTreeFilter;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareWindowManager;
import de.galrivio.sopas.etlogic.compare.ITreeNode;
import de.galrivio.sopas.etlogic.compare.LogEntry;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.resources.ResourceDriver;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.scene.control.TreeItem;
import javafx.stage.FileChooser;

/**
 * {@link DeviceCompareMenuAndToolBarModel} implements all logic for menu items {@link DeviceCompareMenuBar}
 * and tool bar buttons {@link DeviceCompareToolBar}.
 */
public class DeviceCompareMenuAndToolBarModel
{
    /**
     * Source of the localized texts of the enable-edit question below.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceCompareMenuAndToolBarModel.class);

    // Properties used for active/inactive view of menu items
    private final BooleanProperty m_exportEnabledProperty = new SimpleBooleanProperty();
    private final BooleanProperty m_editEnableProperty = new SimpleBooleanProperty();
    private final BooleanProperty m_copyEnabledProperty = new SimpleBooleanProperty();
    private final BooleanProperty m_copyAllEnabledProperty = new SimpleBooleanProperty();
    private final BooleanProperty m_refreshEnabledProperty = new SimpleBooleanProperty();
    private final BooleanProperty m_collapseAllEnabledProperty = new SimpleBooleanProperty();
    private final BooleanProperty m_expandAllEnabledProperty = new SimpleBooleanProperty();
    private final BooleanProperty m_removeDevicesEnabledProperty = new SimpleBooleanProperty();
    private final BooleanProperty m_logClearable = new SimpleBooleanProperty();


    private final IDeviceCompareModel m_model;
    private final IDeviceCompareTreeFilter m_filter;
    
    private final DeviceCompareWorkspace m_workspace;
    private final IDeviceCompareWindowManager m_windowManager;

    
    public DeviceCompareMenuAndToolBarModel(IDeviceCompareModel model, IDeviceCompareTreeFilter filter,
                                            DeviceCompareWorkspace workspace, IDeviceCompareWindowManager windowManager)
    {
        m_model = model;
        m_filter = filter;

        m_workspace = workspace;
        m_windowManager = windowManager;


        // Binds properties used for active/inactive view of menu items
        m_exportEnabledProperty.bind(Bindings.size(m_model.getComparedDevicesUnmodifiable()).isEqualTo(2));
        
        // Bind refresh button to the ability to build a device compare tree
        m_refreshEnabledProperty.bind(Bindings.createBooleanBinding(() -> {
            // Re-evaluated only when buildingTreeProperty or the compared device list changes.
            return model.isBuildingDeviceCompareTreePossible();
        }, model.buildingTreeProperty(), model.getComparedDevicesUnmodifiable()));

        // Copy is possible when edit mode is enabled and when a asynchron selected
        m_copyEnabledProperty.bind(m_editEnableProperty.and(Bindings.createBooleanBinding(() -> {
            ObservableList<TreeItem<ITreeNode>> l_items = m_workspace.getSelectedItemsUnmodifiable();

            // A null entry in the selection enables copy on its own. This check must run first,
            // because the test below calls getValue() on every item and would throw on a null
            // entry.
            if(l_items.stream().anyMatch((item) -> {
                        return item == null;
                    }))
            {
                return true;
            } else {
                // Otherwise at least one selected node must be ASYNCHRON, and items with a null
                // value are skipped. Only changes to the selection list re-evaluate this, not
                // state changes of nodes that are already selected.
                return l_items.stream().anyMatch((item) -> {
                    return item.getValue() != null && item.getValue().getState() == CompareState.ASYNCHRON;
                });
            }

        }, m_workspace.getSelectedItemsUnmodifiable())));

        // Copy all button is possible when a tree root exists and root node state is asynchron,
        // when edit mode is enabled.
        m_copyAllEnabledProperty.bind(m_editEnableProperty.and(Bindings.createBooleanBinding(() -> {
            // The null test guards the getValue() call. This depends only on rootProperty, so a
            // state change of the current root node does not update the flag unless the root item
            // is replaced.
            return ( m_workspace.rootProperty().get() != null &&
                     m_workspace.rootProperty().get().getValue().getState() == CompareState.ASYNCHRON );

        }, m_workspace.rootProperty())));


        // Expand and collapse are both available exactly when a tree root exists.
        m_collapseAllEnabledProperty.bind(m_workspace.rootProperty().isNotNull());
        m_expandAllEnabledProperty.bind(m_workspace.rootProperty().isNotNull());



        // Shares edit mode with the model. bindBidirectional first copies the model's current
        // value into this property. The property is not bound one-way, so setEditEnabled can still
        // set it, and the change reaches the model.
        m_editEnableProperty.bindBidirectional(m_model.editEnabledProperty());
        
        // Removing needs at least one compared device.
        m_removeDevicesEnabledProperty.bind(Bindings.isNotEmpty(m_model.getComparedDevicesUnmodifiable()));

        // Clearing needs at least one log entry.
        m_logClearable.bind(Bindings.isNotEmpty(m_model.getDeviceCompareLogger().getLogUnmodifiable()));
    }
    
    /**
     * This is the logger's live filter set. updateLogFilter edits it, and the menu bar listens to
     * it.
     */
    public ObservableSet<LogEntry.Type> logTypeFilter()
    {
        return m_model.getDeviceCompareLogger().typesFilter();
    }
    
    public ReadOnlyBooleanProperty exportEnabledProperty()
    {
        return m_exportEnabledProperty;
    }

    public ReadOnlyBooleanProperty refreshEnabledProperty()
    {
        return m_refreshEnabledProperty;
    }

    public ReadOnlyBooleanProperty editEnabledProperty()
    {
        return m_editEnableProperty;
    }

    public ReadOnlyBooleanProperty copyEnabledProperty()
    {
        return m_copyEnabledProperty;
    }

    public ReadOnlyBooleanProperty copyAllEnabledProperty()
    {
        return m_copyAllEnabledProperty;
    }

    public ReadOnlyBooleanProperty expandAllEnabledProperty()
    {
        return m_expandAllEnabledProperty;
    }

    public ReadOnlyBooleanProperty collapseAllEnabledProperty()
    {
        return m_collapseAllEnabledProperty;
    }
    
    public ReadOnlyBooleanProperty removeDevicesEnabledProperty()
    {
        return m_removeDevicesEnabledProperty;
    }
    
    /**
     * Menu items bind bidirectionally to this filter property, and the same applies to
     * showAsyncNodesOnlyProperty.
     */
    public BooleanProperty hideSinglesProperty()
    {
        return m_filter.hideSinglesProperty();
    }

    public BooleanProperty showAsyncNodesOnlyProperty()
    {
        return m_filter.showAsyncNodesOnlyProperty();
    }
    
    public BooleanProperty logClearableProperty()
    {
        return m_logClearable;
    }

    /**
     * Returns a list of {@link FileChooser.ExtensionFilter} for different exportable file formats
     * @return list of filters for export to file
     */
    public List<FileChooser.ExtensionFilter> getExportFormats()
    {
        // Each format becomes one filter whose description and pattern are equal, e.g. "csv" gives
        // "*.csv". No formats gives an empty list.
        return m_model.getExportFileFormats().stream()
                      .map((format) -> { return new FileChooser.ExtensionFilter("*." + format, "*." + format); })
                      .collect(Collectors.toList());
    }


    /**
     * Exports the comparison of the selected devices to the target file if
     * export to file is possible.
     *
     * @param targetFile
     * @param msgBoxHandler
     */
    public void export(Path targetFile, IMessageBoxHandler msgBoxHandler)
    {
        // Export needs exactly two compared devices. Otherwise the call does nothing and no
        // message is shown.
        if (m_exportEnabledProperty.get()) {
            // Devices are passed left first, then right.
            m_model.export(targetFile, m_workspace.getRoot().getValue(), m_filter,
                           Arrays.asList(m_workspace.getLeftDevice(), m_workspace.getRightDevice()), msgBoxHandler);
        }
    }

    /**
     * Closes the device compare feature
     */
    public void closeDeviceCompare()
    {
        m_windowManager.closeDeviceCompareWindow();
    }

    /**
     * Enables edit mode of device compare if the user confirms the change, disables it directly.
     * This method is called by {@link DeviceCompareMenuBar#onEditEnable(javafx.event.ActionEvent)} and
     * {@link DeviceCompareToolBar#onEditEnable(javafx.event.ActionEvent)}.
     *
     * @param enabled
     * @param messageBoxHandler
     */
    public void setEditEnabled(boolean enabled, IMessageBoxHandler messageBoxHandler)
    {
        // Enabling needs confirmation, but disabling never asks.
        if (enabled) {
            // No dialog is shown when edit mode is already on.
            if (!m_editEnableProperty.get()) {
                // Ask for enable edit
                MessageOption l_enableEditAnswer = messageBoxHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create()
                                                                                                  .dialogTitle(RES.getString("questions.enableedit.dialogtitle"))
                                                                                                  .title(RES.getString("questions.enableedit.title"))
                                                                                                  .message(RES.getString("questions.enableedit.message"))
                                                                                                  .defaultOption(MessageOption.NO)
                                                                                                  .hideCancel()
                                                                                                  .build());
                // Only an explicit YES enables edit mode. NO is the default and cancel is hidden.
                if (l_enableEditAnswer == MessageOption.YES) {
                    m_editEnableProperty.set(true);
                } 
                // else leave edit disabled
            }
        } else {
            //disable
            m_editEnableProperty.set(false);
        }
    }

    /**
     * Copies the selected asynchron nodes from right to left
     */
    public void copyToLeft()
    {
        m_workspace.copy(DeviceCompareWorkspace.CopyDirection.RIGHT_TO_LEFT);
    }

    /**
     * Copies all nodes from right to left
     */
    public void copyAllToLeft()
    {
        m_workspace.copyAll(DeviceCompareWorkspace.CopyDirection.RIGHT_TO_LEFT);
    }

    /**
     * Copies the selected asynchron nodes from left to right
     */
    public void copyToRight()
    {
        m_workspace.copy(DeviceCompareWorkspace.CopyDirection.LEFT_TO_RIGHT);
    }

    /**
     * Copies all nodes from left to right
     */
    public void copyAllToRight()
    {
        m_workspace.copyAll(DeviceCompareWorkspace.CopyDirection.LEFT_TO_RIGHT);
    }

    /**
     * Opens/shows the device compare log
     */
    public void openLog()
    {
        m_workspace.openLogDetails();
    }

    /**
     * Clears the device compare log
     */
    public void clearLog()
    {
        m_model.getDeviceCompareLogger().clearLog();
    }

    /**
     * Adds or removes the given log message type from the {@link #logTypeFilter()}
     * @param type
     * @param selected
     */
    public void updateLogFilter(LogEntry.Type type, boolean selected)
    {
        if (selected) {
            logTypeFilter().add(type);
        } else {
            logTypeFilter().remove(type);
        }
    }
    
    /**
     * Reloads the device compare tree
     */
    public void refresh()
    {
        m_model.buildDeviceCompareTree();
    }
    
    /**
     * Removes all devices from compare
     */
    public void removeAllDevicesFromCompare()
    {
        m_model.removeAll();
    }

    /**
     * Collapses the whole device compare tree
     */
    public void collapseAll()
    {
        m_workspace.collapseAll();
    }

    /**
     * expand the whole device compare tree
     */
    public void expandAll()
    {
        m_workspace.expandAll();
    }
}
