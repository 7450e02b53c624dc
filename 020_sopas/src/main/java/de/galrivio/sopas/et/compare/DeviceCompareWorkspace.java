/*
 * Shows the parameters of two compared devices side by side in a tree table and lets the user copy
 * values between them. When the model's root node changes, handleRootChanged builds a tree of
 * DeviceCompareTreeItem objects, and handleFilterChanged shows either that tree or a filtered copy
 * of it as the table root. Each device column keeps an ObjectProperty of IETDevice in its user
 * data; handleDeviceAdded and handleDeviceRemoved fill or clear it as the model's compared-device
 * list changes, and createValue uses it to read each cell's value. Row context menus and key
 * shortcuts start copy or copyAll, which turn the current column order into a source and target
 * device and hand the selected nodes to the model. Children of an item are built again when its
 * branch is first expanded.
 */
package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.etlogic.compare.CompareState;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareModel;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareTreeFilter;
import de.galrivio.sopas.etlogic.compare.ITreeItemPredicate;
import de.galrivio.sopas.etlogic.compare.ITreeNode;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.fx.controls.searchbox.SearchBox;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * <p>
 * View component for displaying and editing the differences between two
 * devices.
 * </p>
 *
 * <p>
 * Shows a tree table to show the parameters of both devices. The root is not
 * visible. The compare state of each parameter is marked by a style class.
 * </p>
 *
 * <p>
 * Allows copying parameters between the devices, selecting the
 * copy-source-device.
 * </p>
 *
 */
public class DeviceCompareWorkspace extends AnchorPane implements Initializable
{

    /**
     * Direction of copy operations
     */
    public static enum CopyDirection
    {
        /**
         * left-to-right copy
         */
        LEFT_TO_RIGHT,

        /**
         * right-to-left copy
         */
        RIGHT_TO_LEFT;
    }

    /**
     * Internal ContextMenu for DeviceCompareWorkspace when right click on a
     * tree item.
     */
    private class DeviceCompareTreeTableRowContextMenu extends ContextMenu
    {

        /**
         * The menu items are built once per menu; each row owns one menu, so their disable
         * bindings are evaluated separately for every row.
         */
        private final MenuItem m_copyToRight;
        private final MenuItem m_copyToLeft;
        private final MenuItem m_copyAllToRight;
        private final MenuItem m_copyAllToLeft;
        private final SeparatorMenuItem m_copySeparator;
        private final MenuItem m_expand;
        private final MenuItem m_collapse;

        /**
         * Builds all entries. The disable bindings read the table's selection, the model's edit
         * flag and the root state, so menus created before those exist would fail.
         */
        public DeviceCompareTreeTableRowContextMenu()
        {

            // Copy is disabled when editing is off or when no selected node is ASYNCHRON. An empty
            // selection makes noneMatch true, so both copy entries are disabled. A null entry in
            // the selection makes the inner binding false, so copy then depends only on the edit
            // flag.
            final BooleanBinding l_copyDisabledBinding = m_model.editEnabledProperty().not().or(Bindings.createBooleanBinding(() ->
                    {
                        ObservableList<TreeItem<ITreeNode>> l_items = deviceCompareTreeTable.getSelectionModel().getSelectedItems();
                        if (l_items.stream().anyMatch((item) -> (item == null)))
                        {
                            return Boolean.FALSE;
                        }
                        else
                        {
                            //! Disable copy if none of the selected nodes is asynchron
                            return l_items.stream().noneMatch((item) -> item.getValue() != null && item.getValue().getState().equals(CompareState.ASYNCHRON));
                        }
                    },
                    deviceCompareTreeTable.getSelectionModel().getSelectedItems()));

            // Ctrl+R copies the selected nodes from the left column's device to the right column's
            // device.
            m_copyToRight = new MenuItem(m_resources.getString("treetable.contextmenu.copy.toright"));
            m_copyToRight.setOnAction((ActionEvent t) ->
            {
                copy(CopyDirection.LEFT_TO_RIGHT);
                //! Ensure that the state of the items is rechecked
                l_copyDisabledBinding.invalidate();
            });
            m_copyToRight.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("icons/16x16_arrow_right_green.png"))));
            m_copyToRight.disableProperty().bind(l_copyDisabledBinding);
            m_copyToRight.setAccelerator(new KeyCodeCombination(KeyCode.R, KeyCombination.CONTROL_DOWN));

            m_copyToLeft = new MenuItem(m_resources.getString("treetable.contextmenu.copy.toleft"));
            m_copyToLeft.setOnAction((ActionEvent t) ->
            {
                copy(CopyDirection.RIGHT_TO_LEFT);
            });
            m_copyToLeft.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("icons/16x16_arrow_left_green.png"))));
            m_copyToLeft.disableProperty().bind(l_copyDisabledBinding);
            m_copyToLeft.setAccelerator(new KeyCodeCombination(KeyCode.L, KeyCombination.CONTROL_DOWN));

            // Copy-all is disabled when editing is off, when no root is shown, or when the root
            // state is anything other than ASYNCHRON. A root that is fully SYNCHRON therefore
            // offers nothing to copy.
            final BooleanBinding l_copyAllDisabledBinding = m_model.editEnabledProperty().not().or(Bindings.createBooleanBinding(() ->
                    {
                        return getRoot() == null || getRootState() == null
                               || !getRootState().equals(CompareState.ASYNCHRON);
                    },
                    deviceCompareTreeTable.rootProperty(),
                    m_rootStateProperty));

            // Ctrl+Shift+R hands the whole shown root to copyAll, left to right; Ctrl+Shift+L does
            // the same right to left.
            m_copyAllToRight = new MenuItem(m_resources.getString("treetable.contextmenu.copy.all.toright"));
            m_copyAllToRight.setOnAction((ActionEvent t) ->
            {
                copyAll(CopyDirection.LEFT_TO_RIGHT);
            });
            m_copyAllToRight.disableProperty().bind(l_copyAllDisabledBinding);
            m_copyAllToRight.setAccelerator(new KeyCodeCombination(KeyCode.R, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN));

            m_copyAllToLeft = new MenuItem(m_resources.getString("treetable.contextmenu.copy.all.toleft"));
            m_copyAllToLeft.setOnAction((ActionEvent t) ->
            {
                copyAll(CopyDirection.RIGHT_TO_LEFT);
            });
            m_copyAllToLeft.disableProperty().bind(l_copyAllDisabledBinding);
            m_copyAllToLeft.setAccelerator(new KeyCodeCombination(KeyCode.L, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN));

            m_copySeparator = new SeparatorMenuItem();

            m_expand = new MenuItem(m_resources.getString("treetable.contextmenu.expand"));
            m_expand.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("icons/16x16_expand.png"))));
            // Only collapsed items are handled. setExpanded(true) fires a branch-expanded event,
            // and the handler on the root loads the item's children before expand() goes deeper.
            m_expand.setOnAction((ActionEvent t) ->
            {
                deviceCompareTreeTable.getSelectionModel().getSelectedItems()
                .filtered(p -> !p.isExpanded())
                .forEach(p ->
                        {
                            p.setExpanded(true);
                            ((DeviceCompareTreeItem)p).expand();
                        });
            });

            // Expand and collapse share one binding. It is disabled when every selected item is a
            // leaf, and also when the selection is empty, because noneMatch on an empty stream is
            // true. Any null in the selection enables both entries.
            final BooleanBinding l_openCloseNodeDisabledBinding = Bindings.createBooleanBinding(() ->
                    {
                        //! Disable only if every selected item is a leaf
                        if (deviceCompareTreeTable.getSelectionModel().getSelectedItems().stream().anyMatch(item -> item == null))
                        {
                            return Boolean.FALSE;
                        }
                        else
                        {
                            return deviceCompareTreeTable.getSelectionModel().getSelectedItems().stream().noneMatch(item -> !item.isLeaf());
                        }
                    },
                    deviceCompareTreeTable.getSelectionModel().getSelectedItems());

            m_expand.disableProperty().bind(l_openCloseNodeDisabledBinding);

            m_collapse = new MenuItem(m_resources.getString("treetable.contextmenu.collapse"));
            m_collapse.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("icons/16x16_collapse.png"))));
            m_collapse.setOnAction((ActionEvent t) ->
            {
                // Every selected item is cast to DeviceCompareTreeItem, so the shown tree must
                // hold only that item type; handleRootChanged and filterDeviceCompareTree build it
                // that way.
                deviceCompareTreeTable.getSelectionModel().getSelectedItems().forEach(item ->
                {
                    ((DeviceCompareTreeItem)item).collapse();
                });
            });
            m_collapse.disableProperty().bind(l_openCloseNodeDisabledBinding);

            // The separator divides the four copy entries from the two tree-navigation entries.
            getItems().addAll(m_copyToRight, m_copyToLeft, m_copyAllToRight, m_copyAllToLeft, m_copySeparator, m_expand, m_collapse);
        }
    }

    /**
     * Internal TreeTableRow implementation to update the ContextMenu on item
     * change.
     */
    private class DeviceCompareTreeTableRow extends TreeTableRow<ITreeNode>
    {

        /**
         * Rows are reused by the table, so one menu per row is enough; updateItem only attaches or
         * detaches it.
         */
        private DeviceCompareTreeTableRowContextMenu m_contextMenu = new DeviceCompareTreeTableRowContextMenu();

        @Override
        protected void updateItem(ITreeNode item, boolean empty)
        {
            super.updateItem(item, empty);
            // Filled rows carry the node's id as their node id, so styles or lookups can find a
            // parameter row. Empty rows lose the menu and get an empty id, so a reused row keeps
            // neither from the item it showed before.
            if (!empty && item != null)
            {
                setContextMenu(m_contextMenu);
                setId(item.getId());
            }
            else
            {
                setContextMenu(null);
                setId("");
            }
        }

    }

    /**
     * Custom TreeTableCell for CID column that sets the style class depending
     * on the CompareState of the ITreeNode.
     */
    private class CidItemTreeTableCell extends TreeTableCell<ITreeNode, String>
    {

        /**
         * Identifier for CompareState.SYNCHRON
         */
        private static final String SYNCHRON_STYLECLASS = "synchron";
        /**
         * Identifier for CompareState.ASYNCHRON
         */
        private static final String ASYNCHRON_STYLECLASS = "asynchron";
        /**
         * Identifier for CompareState.STANDALONE
         */
        private static final String STANDALONE_STYLECLASS = "standalone";
        /**
         * Identifier for CompareState.NOT_SYNCHRONIZABLE_ANYMORE
         */
        private static final String NOTSYNCHRONIZABLE_STYLECLASS = "not-synchronizable";

        /**
         * Follows the state of the row's node through binding. The listener registered in the
         * constructor turns each change into a style class.
         */
        private final ObjectProperty<CompareState> m_stateProperty = new SimpleObjectProperty<>();

        public CidItemTreeTableCell()
        {
            // All four state classes are removed before one is added, so a cell reused for a node
            // in another state never carries two state classes.
            ChangeListener<? super CompareState> l_stateListener = (ObservableValue<? extends CompareState> observable,
                    CompareState oldState, CompareState newState) ->
            {
                // runLater moves the style change to the FX thread, because the bound node state
                // may change on another thread.
                Platform.runLater(() ->
                {
                    getStyleClass().removeAll(SYNCHRON_STYLECLASS, ASYNCHRON_STYLECLASS, STANDALONE_STYLECLASS, NOTSYNCHRONIZABLE_STYLECLASS);
                    getStyleClass().add(getStyleClass(newState));
                });
            };

            m_stateProperty.addListener(l_stateListener);
        }

        /**
         * Maps a state to its style class. A state matched by no case falls back to the synchron
         * class.
         */
        private String getStyleClass(CompareState state)
        {
            if (m_stateProperty != null)
            {
                switch (state)
                {
                    case STANDALONE:
                        return STANDALONE_STYLECLASS;
                    case SYNCHRON:
                        return SYNCHRON_STYLECLASS;
                    case NOT_SYNCHRONIZABLE_ANYMORE:
                        return NOTSYNCHRONIZABLE_STYLECLASS;
                    case ASYNCHRON:
                        return ASYNCHRON_STYLECLASS;
                }
            }

            return SYNCHRON_STYLECLASS;
        }

        @Override
        protected void updateItem(String item, boolean empty)
        {
            super.updateItem(item, empty);
            // The cell binds to the row's node state instead of adding a listener for each item.
            // binding again replaces the previous source, so a reused cell follows only its
            // current node.
            if (item != null && !empty)
            {
                //! Set the cid string
                setText(item);

                //! this way we do not create a lambda-change-listener for every item
                if (getTreeTableRow().getItem() != null)
                {
                    m_stateProperty.bind(getTreeTableRow().getItem().stateProperty());
                }
            }
            else
            {
                //! Clean the cell
                setText(null);
                // Unbinding on empty cells detaches the cell from its old node, so that node's
                // state changes no longer restyle it.
                m_stateProperty.unbind();
            }
        }
    }

    /**
     * Logger for this class
     */
    private static final Logger LOG = Logger.getLogger(DeviceCompareWorkspace.class.getName());

    /**
     * root TreeTableView
     */
    @FXML
    private TreeTableView<ITreeNode> deviceCompareTreeTable;

    /**
     * CID column
     */
    @FXML
    private TreeTableColumn<ITreeNode, String> cidTreeColumn;

    /**
     * value column of device1
     */
    @FXML
    private TreeTableColumn<ITreeNode, String> device1Column;

    /**
     * value column of device2
     */
    @FXML
    private TreeTableColumn<ITreeNode, String> device2Column;

    /**
     * label-filter CID values not containing certain text
     */
    @FXML
    private SearchBox filter;

    /**
     * checkbox "differences only" in model filter
     */
    @FXML
    private CheckBox differencesOnlyCheckbox;

    /**
     * checkbox case sensitivity in model filter
     */
    @FXML
    private CheckBox caseSensitiveCheckbox;

    /**
     * ResourceBundle for languaged dependent texts
     */
    private ResourceBundle m_resources;

    /**
     * Encapsulated parent SOPAS-ONE Panel view
     */
    private Panel m_panel;

    /**
     * The data model
     */
    private final IDeviceCompareModel m_model;

    /**
     * Filter for the DeviceCompareWorkspace
     */
    private final IDeviceCompareTreeFilter m_filter;

    /**
     * Service for retrieving sensor pictures for the header
     */
    private final IDeviceImageService m_imageService;

    /**
     * Change listener for root change handling
     */
    private final ChangeListener<ITreeNode> m_treeChangedListener;

    /**
     * List change listener for comparing device change handling
     */
    private final ListChangeListener<? super IETDevice> m_comparablesChangedListener;

    /**
     * Property representing the panel title
     */
    private final StringProperty m_titleProperty = new SimpleStringProperty();

    /**
     * Mirrors the state of the model's root node. It is null while there is no root and drives the
     * copy-all disable binding.
     */
    private final ObjectProperty<CompareState> m_rootStateProperty = new SimpleObjectProperty<>(null);

    /**
     * UI dependent version of the root ITreeNode
     */
    private DeviceCompareTreeItem m_root;

    /**
     * Handler for expanded branches in the shown tree
     */
    private final EventHandler<TreeItem.TreeModificationEvent<ITreeNode>> m_treeExpandedHandler
            = (TreeItem.TreeModificationEvent<ITreeNode> event) -> handleDeviceCompareTreeExpanded(event);

    /**
     * Creates a new DeviceCompareWorkspace view.
     *
     * @param model Data model
     * @param filter Model-based filter
     * @param imageService Image service for provide sensor pictures
     * @param window Parent window
     */
    public DeviceCompareWorkspace(final IDeviceCompareModel model, final IDeviceCompareTreeFilter filter,
            final IDeviceImageService imageService, final Stage window)
    {
        setId("devicecompare-workspace-panel");
        m_model = model;
        m_filter = filter;
        m_imageService = imageService;

        // Both listeners are assigned before the FXML is loaded, so they already exist when
        // initialize registers them. The root listener is kept in a field because it is registered
        // only through a WeakChangeListener, which would otherwise let it be collected.
        m_treeChangedListener = (observable, oldRoot, newRoot) -> handleRootChanged(observable, oldRoot, newRoot);
        m_comparablesChangedListener = this::handleDevicesChanged;

        try
        {
            // Loading injects the @FXML controls. A failure is logged and rethrown unchecked, so
            // no half-built workspace is returned.
            FXUtil.loadFXML(this, this);
        }
        catch (IOException e)
        {
            LOG.log(Level.SEVERE, "Unable to load FXML for DeviceCompareWorkspace!", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle rb)
    {
        m_resources = rb;

        // Title from the compared devices. With devices A and B the title pattern gets A and B;
        // with only A it gets A and "...". With none, the empty-title text is used. The binding
        // listens to the list, so adding or removing devices updates it.
        m_titleProperty.bind(Bindings.createStringBinding(() ->
                {
                    if (!m_model.getComparedDevicesUnmodifiable().isEmpty())
                    {
                        return MessageFormat.format(m_resources.getString("title"),
                                m_model.getComparedDevicesUnmodifiable().get(0).getLabel(),
                                (m_model.getComparedDevicesUnmodifiable().size() == 1) ? "..."
                                : m_model.getComparedDevicesUnmodifiable().get(1).getLabel());
                    }
                    else
                    {
                        return m_resources.getString("title.empty");
                    }
                },
                m_model.getComparedDevicesUnmodifiable()));

        // The root stays hidden, so its direct children form the top level of the tree;
        // collapseAll depends on this.
        deviceCompareTreeTable.setShowRoot(false);

        //! Rows provide the context menu and the node id
        deviceCompareTreeTable.setRowFactory((TreeTableView<ITreeNode> param) -> new DeviceCompareTreeTableRow());

        // Multiple selection lets copy, expand and collapse act on several rows at once.
        deviceCompareTreeTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // The placeholder shows while the table has no rows. Zero devices asks for two, one device
        // asks for a second, and two or more means the current filter matches nothing.
        deviceCompareTreeTable.placeholderProperty().bind(Bindings.createObjectBinding(() ->
                {
                    if (m_model.getComparedDevicesUnmodifiable().isEmpty())
                    {
                        return new Label(m_resources.getString("treetable.placeholder.add.2"));
                    }
                    else if (m_model.getComparedDevicesUnmodifiable().size() == 1)
                    {
                        return new Label(m_resources.getString("treetable.placeholder.add.1"));
                    }
                    else
                    {
                        return new Label(m_resources.getString("treetable.placeholder.nomatches"));
                    }
                },
                m_model.getComparedDevicesUnmodifiable()));

        //! Bind the filters
        m_filter.nameFilterProperty().bindBidirectional(filter.textProperty());
        // The case-sensitivity and differences-only checkboxes write straight into the model
        // filter and are updated by it.
        m_filter.nameFilterCaseSensitiveProperty().bindBidirectional(caseSensitiveCheckbox.selectedProperty());
        m_filter.showAsyncNodesOnlyProperty().bindBidirectional(differencesOnlyCheckbox.selectedProperty());
        // Every change of the filter's combined predicate rebuilds the shown tree through
        // handleFilterChanged.
        m_filter.predicateProperty().addListener((observable, oldFilter, newFilter) -> handleFilterChanged(observable, oldFilter, newFilter));

        // Each device column holds its own device holder in user data. createValue, getLeftDevice,
        // getRightDevice and the add/remove handlers all cast user data to this type. The header
        // graphic gets the same holder, so it can follow the device shown in that column.
        ObjectProperty<IETDevice> l_device1 = new SimpleObjectProperty<>(null);
        device1Column.setUserData(l_device1);
        device1Column.setGraphic(new DeviceInfoHeader(m_model, m_imageService, l_device1));
        // Both device columns use createValue, so a cell shows the value of its column's current
        // device and stays empty when the slot has no device.
        device1Column.setCellValueFactory((TreeTableColumn.CellDataFeatures<ITreeNode, String> cellData)
                -> createValue(cellData));
        device1Column.setCellFactory((column) -> new EditableTreeTableCell(m_model));

        ObjectProperty<IETDevice> l_device2 = new SimpleObjectProperty<>(null);
        device2Column.setUserData(l_device2);
        device2Column.setGraphic(new DeviceInfoHeader(m_model, m_imageService, l_device2));
        device2Column.setCellValueFactory((TreeTableColumn.CellDataFeatures<ITreeNode, String> cellData)
                -> createValue(cellData));
        device2Column.setCellFactory((column) -> new EditableTreeTableCell(m_model));

        // The CID column shows the label of each node. The wrapper is read-only, so this column
        // never writes back to the node.
        cidTreeColumn.setCellValueFactory((TreeTableColumn.CellDataFeatures<ITreeNode, String> cellData) ->
        {
            return new ReadOnlyObjectWrapper<>(cellData.getValue().getValue().getLabel());
        });

        cidTreeColumn.setCellFactory((column) -> new CidItemTreeTableCell());

        //! Drag a device from the device list onto the workspace
        addEventHandler(DragEvent.DRAG_OVER, event ->
        {
            handleDragOver(event);
        });

        addEventHandler(DragEvent.DRAG_DROPPED, event ->
        {
            handleDragDropped(event);
        });

        // Root changes are seen through a weak listener, so the model does not keep this view
        // alive; m_treeChangedListener keeps the listener alive for as long as the workspace
        // exists.
        m_model.rootProperty().addListener((ChangeListener< ITreeNode>) new WeakChangeListener<>(m_treeChangedListener));

        // This list listener is registered strongly, so the model's device list keeps a reference
        // to the workspace.
        m_model.getComparedDevicesUnmodifiable().addListener(m_comparablesChangedListener);
    }

    /**
     * Only drags that carry a device UUID are accepted; other drags are neither accepted nor
     * refused here.
     */
    private void handleDragOver(DragEvent event)
    {
        if (event.getDragboard().hasContent(DeviceCompareDataFormats.DEVICE_UUID))
        {
            event.acceptTransferModes(TransferMode.ANY);
        }
    }

    private void handleDragDropped(DragEvent event)
    {
        if (event.getDragboard().hasContent(DeviceCompareDataFormats.DEVICE_UUID))
        {
            // The UUID is read back as a Long and matched against getUID() of each available
            // device.
            final Long l_uuid = (Long) event.getDragboard().getContent(DeviceCompareDataFormats.DEVICE_UUID);

            Optional<IETDevice> l_device = m_model.getAvailableDevicesUnmodifiable().stream().filter(device -> device.getUID().equals(l_uuid)).findFirst();
            // A device that is not in the available list, or that the model refuses, is silently
            // ignored, so a drop never adds a device twice or past the model's limit.
            if (l_device.isPresent() && m_model.isAddingPossible(l_device.get()))
            {
                //! Add the device
                m_model.addDevice(l_device.get());
            }
        }
    }

    /**
     * Decides which tree the table shows. The swap of the root is posted with runLater, so the
     * table changes on the FX thread after the current event has finished.
     */
    private void handleFilterChanged(ObservableValue<? extends ITreeItemPredicate<ITreeNode>> observable, ITreeItemPredicate<ITreeNode> oldFilter,
            ITreeItemPredicate<ITreeNode> newFilter)
    {
        // Without a root there is nothing to filter yet; handleRootChanged reapplies the filter.
        if (m_root == null)
        {
            return;
        }

        //! (re-)Apply the filter
        if (newFilter == null)
        {
            // With no predicate the complete unfiltered tree is shown again, with the expand
            // handler attached so lazy loading keeps working.
            m_root.addEventHandler(TreeItem.branchExpandedEvent(), m_treeExpandedHandler);
            Platform.runLater(() -> deviceCompareTreeTable.setRoot(m_root));
        }
        else
        {
            // A filtered view is a new item tree. Its root wraps the model root, so copyAll still
            // hands the model's root node to the model while a filter is active.
            DeviceCompareTreeItem l_filteredRoot = new DeviceCompareTreeItem(m_model.getRoot());
            l_filteredRoot.addEventHandler(TreeItem.branchExpandedEvent(), m_treeExpandedHandler);
            filterDeviceCompareTree(m_root, l_filteredRoot, m_filter);

            // The expand handler is removed from the root leaving the table, so a discarded tree
            // no longer loads children when it is expanded.
            if(deviceCompareTreeTable.getRoot() != null)
            {
                deviceCompareTreeTable.getRoot().removeEventHandler(TreeItem.branchExpandedEvent(), m_treeExpandedHandler);
            }

            Platform.runLater(() -> deviceCompareTreeTable.setRoot(l_filteredRoot));
        }
    }

    /**
     * A single change can hold several added and removed ranges. Removals run before additions in
     * each range, so a device that is replaced frees its column before the new one looks for an
     * empty slot.
     */
    private void handleDevicesChanged(ListChangeListener.Change<? extends IETDevice> change)
    {
        while (change.next())
        {
            change.getRemoved().forEach(device -> handleDeviceRemoved(device));
            change.getAddedSubList().forEach(device -> handleDeviceAdded(device));
        }
    }

    /**
     * Clears the first column holding an equal device. The CID column passes the null check
     * because it has no holder.
     */
    private void handleDeviceRemoved(IETDevice device)
    {
        for (TreeTableColumn<ITreeNode, ?> l_column : deviceCompareTreeTable.getColumns())
        {
            ObjectProperty<IETDevice> l_device = (ObjectProperty<IETDevice>) l_column.getUserData();
            if (l_device != null && l_device.get() != null && l_device.get().equals(device))
            {
                l_device.set(null);
                break;
            }
        }
    }

    /**
     * Puts the device into the first device column with an empty slot, skipping the CID column,
     * which has no holder. With both slots filled the device gets no column.
     */
    private void handleDeviceAdded(IETDevice device)
    {
        for (TreeTableColumn<ITreeNode, ?> l_column : deviceCompareTreeTable.getColumns())
        {
            if(l_column.equals(cidTreeColumn))
            {
                continue;
            }

            ObjectProperty<IETDevice> l_device = (ObjectProperty<IETDevice>) l_column.getUserData();
            if (l_device.get() == null)
            {
                l_device.set(device);
                break;
            }
        }
    }

    /**
     * Returns the node value property for the column's device, found by device UID. It returns
     * null when the slot is empty, the row has no node, or the node has no value for that device,
     * and the cell then shows nothing.
     */
    private ObservableValue<String> createValue(TreeTableColumn.CellDataFeatures<ITreeNode, String> param)
    {
        // The column's user data must be a device holder; only the two device columns use this
        // factory.
        IETDevice l_device = ((ObjectProperty<IETDevice>) param.getTreeTableColumn().getUserData()).get();

        if (l_device != null && param.getValue() != null && param.getValue().getValue() != null)
        {
            ITreeNode l_treeNode = param.getValue().getValue();

            if (l_treeNode.hasValue(l_device.getUID()))
            {
                return l_treeNode.getValue(l_device.getUID()).nodeValueProperty();
            }
        }
        return null;
    }

    /**
     * Expands all children of the shown model.
     *
     * @param event
     */
    @FXML
    public void expandAll(ActionEvent event)
    {
        // FXML action entry point that delegates to expandAll().
        expandAll();
    }

    /**
     * Expands all children of the shown model.
     */
    public void expandAll()
    {
        ((DeviceCompareTreeItem) deviceCompareTreeTable.getRoot()).expand();
    }

    /**
     * Collapses all children of the shown model.
     *
     * @param event
     */
    @FXML
    public void collapseAll(ActionEvent event)
    {
        // FXML action entry point that delegates to collapseAll().
        collapseAll();
    }

    /**
     * Collapses all children of the shown model.
     */
    public void collapseAll()
    {
        //! Do not collapse the root
        for (TreeItem<ITreeNode> item : deviceCompareTreeTable.getRoot().getChildren())
        {
            ((DeviceCompareTreeItem) item).collapse();
        }
    }

    /**
     * The actual selected TreeItems
     *
     * @return All currently selected TreeItems, unmodifiable.
     */
    public ObservableList<TreeItem<ITreeNode>> getSelectedItemsUnmodifiable()
    {
        // Same list the context-menu bindings observe, so listeners here see every selection
        // change.
        return deviceCompareTreeTable.getSelectionModel().getSelectedItems();
    }

    /**
     * The root property
     *
     * @return Property to observe the root of the workspace
     */
    public ReadOnlyObjectProperty<TreeItem<ITreeNode>> rootProperty()
    {
        // Reflects the table's shown root, which is the filtered copy while a filter is active,
        // not the model root.
        return deviceCompareTreeTable.rootProperty();
    }

    /**
     * The root
     *
     * @return Actual root of the workspace
     */
    public TreeItem<ITreeNode> getRoot()
    {
        return deviceCompareTreeTable.getRoot();
    }

    /**
     * The state property
     *
     * @return The root state property
     */
    public ReadOnlyObjectProperty<CompareState> rootStateProperty()
    {
        // Exposed read-only; only handleRootChanged binds or clears it.
        return m_rootStateProperty;
    }

    /**
     * The state
     *
     * @return The actual state of the root node
     */
    public CompareState getRootState()
    {
        return m_rootStateProperty.get();
    }

    /**
     * Expand internal log view
     */
    public void openLogDetails()
    {
        // m_panel is assigned only by toSopasPanel, so this must run after the panel has been
        // created. The change is posted to the FX thread.
        if (!m_panel.isDetailsExpanded())
        {
            Platform.runLater(() -> m_panel.setDetailsExpanded(true));
        }
    }

    /**
     * Copies the currently selected tree item value to oppsite direction
     * (left-to-right or right-to-left).
     *
     * @param direction The copy direction.
     */
    public void copy (CopyDirection direction)
    {
        /** We try up to 3 times to receive the selected items without
         * null entries
         */
        for (int i = 0; i < 3; i++)
        {
            // The selection is copied and checked for null entries up to three times. On the first
            // check without nulls the live selection is copied and the loop stops. If all three
            // checks find a null, nothing is copied.
            List<TreeItem<ITreeNode>> l_nodes = new ArrayList<>(deviceCompareTreeTable.getSelectionModel().getSelectedItems());
            if (!l_nodes.stream().anyMatch(node -> node == null))
            {
                copyValue(direction, deviceCompareTreeTable.getSelectionModel().getSelectedItems());
                break;
            }
        }
    }

    /**
     * Copy all tree item values to opposite direction (left-to-right or
     * right-to-left).
     *
     * @param direction The copy direction.
     */
    public void copyAll (CopyDirection direction)
    {
        // The whole shown root is passed as one node, leaving it to the model how far the copy
        // reaches below it.
        copyValue(direction, Arrays.asList(deviceCompareTreeTable.getRoot()));
    }

    /**
     * @return the left device (underlying tree: device1)
     */
    public IETDevice getLeftDevice()
    {
        // The left device is the device of the first non-CID column in the table's current column
        // order, so reordering the columns swaps left and right.
        for (TreeTableColumn<ITreeNode, ?> l_column : deviceCompareTreeTable.getColumns())
        {
            if(l_column.equals(cidTreeColumn))
            {
                continue;
            }

            return ((ObjectProperty<IETDevice>) l_column.getUserData()).get();
        }

        // Null only when the table has no columns besides CID.
        return null;
    }

    /**
     * @return  the right device (underlying tree: device2)
     */
    public IETDevice getRightDevice()
    {
        // The right device is taken from the last column, or from the one before it when CID is
        // last. With columns CID, device1, device2 the result is device2's slot.
        List<TreeTableColumn<ITreeNode, ?>> l_columns = deviceCompareTreeTable.getColumns();
        if(l_columns.get(l_columns.size() - 1).equals(cidTreeColumn))
        {
            // skip the CID column if it is the last column
            return ((ObjectProperty<IETDevice>) l_columns.get(l_columns.size() - 2).getUserData()).get();
        }

        return ((ObjectProperty<IETDevice>) l_columns.get(l_columns.size() - 1).getUserData()).get();
    }
    
    /**
     * Converts the tree items to model nodes and asks the model to copy them from source to
     * target. The result handler and the message-box handler are tied to the current window.
     */
    private void copyValue(CopyDirection direction, List<TreeItem<ITreeNode>> nodes)
    {
        // An empty list returns at once, before either device is looked up.
        if (nodes.isEmpty()) return;

        IETDevice l_left  = getLeftDevice();
        IETDevice l_right = getRightDevice();

        // Both slots must hold a device; otherwise nothing is copied and only an error is logged.
        if (l_left != null && l_right != null)
        {
            List<ITreeNode> l_nodes = nodes.stream()
                    .map(node -> node.getValue())
                    .collect(Collectors.toList());


            // The direction only decides which device is the source: LEFT_TO_RIGHT passes (left,
            // right), RIGHT_TO_LEFT passes (right, left).
            switch (direction)
            {
                case LEFT_TO_RIGHT:
                    m_model.copy(l_left, l_right, l_nodes, new FXResultHandler(), new FXMessageBoxHandler(getScene().getWindow()));
                    break;
                case RIGHT_TO_LEFT:
                    m_model.copy(l_right, l_left, l_nodes, new FXResultHandler(), new FXMessageBoxHandler(getScene().getWindow()));
                    break;
            }
        }
        else
        {
            LOG.log(Level.SEVERE,"Unable to copy value! Left or right device is null!");
        }
    }

    /**
     * Rebuilds the view for a new model root. The old tree is detached first: its expand handler
     * is removed and the state binding dropped, so the old root can no longer change the copy-all
     * state.
     */
    private void handleRootChanged(ObservableValue<? extends ITreeNode> observable, ITreeNode oldRoot, ITreeNode newRoot)
    {
        if (m_root != null)
        {
            if(deviceCompareTreeTable.getRoot()!=null)
            {
                deviceCompareTreeTable.getRoot().removeEventHandler(TreeItem.branchExpandedEvent(), m_treeExpandedHandler);
            }

            m_rootStateProperty.unbind();
            m_rootStateProperty.set(null);

            m_root = null;
        }

        if(newRoot != null)
        {
            // The new item tree is built first and then passed through the current predicate. That
            // call uses oldFilter null and returns early unless m_root is set, which is why m_root
            // is assigned before it.
            m_root = new DeviceCompareTreeItem(newRoot);
            createDeviceCompareTree(m_root);
            handleFilterChanged(m_filter.predicateProperty(), null, m_filter.getPredicate());

            // Bound only after the tree is shown, so copy-all follows the new root's state from
            // then on.
            m_rootStateProperty.bind(newRoot.stateProperty());
        }
        else
        {
            // With no new root the table is cleared at once, not through runLater.
            deviceCompareTreeTable.setRoot(null);
        }
    }

    /**
     * Lazy loading. Branch-expanded events from any item reach the handler on the shown root. On
     * the first expansion of an item the node's children are loaded in the model if needed, items
     * are built for them, and the item is marked loaded so later expansions add nothing again.
     */
    private void handleDeviceCompareTreeExpanded(TreeItem.TreeModificationEvent<ITreeNode> event)
    {
        DeviceCompareTreeItem l_treeItem = (DeviceCompareTreeItem) event.getTreeItem();
        if (!l_treeItem.isLoaded())
        {
            if (!l_treeItem.getValue().isLoaded())
            {
                l_treeItem.getValue().loadChildren();
            }

            createDeviceCompareTree(l_treeItem);
            l_treeItem.setLoaded(true);
        }
    }

    /**
     * Recursively wraps every child node the model currently holds in a new DeviceCompareTreeItem
     * and adds it under its parent item.
     */
    private void createDeviceCompareTree(TreeItem<ITreeNode> root)
    {
        for (ITreeNode l_node : (root.getValue()).getChildrenUnmodifiable())
        {
            TreeItem<ITreeNode> l_childTreeItem = new DeviceCompareTreeItem(l_node);
            createDeviceCompareTree(l_childTreeItem);
            root.getChildren().add(l_childTreeItem);
        }
    }

    /**
     * Copies the item tree into filteredRoot. A child is kept when the filter accepts it or when
     * any of its descendants survived; a rejected parent with one accepted child is therefore kept
     * so that child stays reachable.
     */
    private void filterDeviceCompareTree(TreeItem<ITreeNode> root, TreeItem<ITreeNode> filteredRoot, IDeviceCompareTreeFilter filter)
    {
        for (TreeItem<ITreeNode> l_child : root.getChildren())
        {
            final TreeItem<ITreeNode> l_filteredTreeItem = new DeviceCompareTreeItem(l_child.getValue());
            l_filteredTreeItem.setValue(l_child.getValue());
            // The expanded state is copied so filtering does not change which branches the user
            // has open.
            l_filteredTreeItem.setExpanded(l_child.isExpanded());
            filterDeviceCompareTree(l_child, l_filteredTreeItem, filter);

            if(l_filteredTreeItem.getChildren().isEmpty() &&
                    !l_filteredTreeItem.getValue().accept(filter))
            {
                continue;
            }

            filteredRoot.getChildren().add(l_filteredTreeItem);
        }
    }

    /**
     * Creates a SOPAS Panel view for this DeviceCompareWorkspace.
     *
     * @return Panel view for this DeviceCompareWorkspace.
     */
    public Panel toSopasPanel()
    {
        // Each call creates a new Panel and log view and replaces m_panel, so openLogDetails acts
        // on the latest panel.
        final DeviceCompareLog l_logDetails = new DeviceCompareLog(m_model.getDeviceCompareLogger());

        m_panel = new Panel(getId(), m_titleProperty.get(),
                        View.Builder.create(getId(), this).build());

        // The compare log goes into the panel's details area.
        m_panel.getDetails().add(l_logDetails.toSopasContentView());

        //! For dynamic changes of the title
        m_panel.titleProperty().bind(m_titleProperty);
        // The log view follows the panel's details-expanded state, which openLogDetails sets.
        l_logDetails.expandedProperty().bind(m_panel.detailsExpandedProperty());
        return m_panel;
    }

}
