/*
 * Lets the user choose which of a project's available devices form its device group. createContent
 * loads the FXML, then initTable binds the columns to GroupItem properties, wraps each available
 * device in a GroupItem and ticks those already in the group. The checkboxes and the select-all
 * and select-none actions change only these items. applyChanges writes the ticked devices back to
 * the project.
 */
package de.galrivio.sopas.et.dialog;

import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.device.GroupItem;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.text.Text;
import javafx.stage.Window;

public class DeviceGroupDialog extends Dialog {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceGroupDialog.class);
    
    /**
     * Backing list of the table, shared by initTable, applyChanges and both selection actions.
     */
    private final ObservableList<GroupItem> m_items;
    
    private Project m_project;
    
    @FXML
    private TableView<GroupItem> deviceTable;
    @FXML
    private TableColumn<GroupItem, Boolean> selectedColumn;
    @FXML
    private TableColumn<GroupItem, String> deviceColumn;
    @FXML
    private TableColumn<GroupItem, String> serialnumberColumn;
    
    public DeviceGroupDialog(Window owner, Project project) {
        super(owner, true, false, RES.getString("group.dialog.title"), RES.getString("group.dialog.titlebar"), 480, 480, 480, 480);
        m_project = project;
        m_items = FXCollections.observableArrayList();
    }
    
    @Override
    protected Node createContent() {
        Node l_content = null;

        try {
            l_content = FXUtil.loadFXML(this).getRoot();
        } catch (IOException e) {
            throw new RuntimeException("Cannot create settings dialog", e);
        }
        
        initTable();
        
        return l_content;
    }
    
    private void initTable() {
        // Checkbox cells can only write back when both the table and the column are editable.
        deviceTable.setEditable(true);
        // PropertyValueFactory resolves "selected" through GroupItem's property accessor, so
        // ticking a box updates the item itself.
        selectedColumn.setCellValueFactory(new PropertyValueFactory<>("selected"));
        selectedColumn.setCellFactory(CheckBoxTableCell.forTableColumn(selectedColumn));
        selectedColumn.setEditable(true);
        deviceColumn.setCellValueFactory(new PropertyValueFactory<>("deviceName"));
        serialnumberColumn.setCellValueFactory(new PropertyValueFactory<>("serialNumber"));
        
        ObservableList<IETDevice> l_availableDevices = m_project.getAvailableDevices();
        for (IETDevice l_device : l_availableDevices) {
            m_items.add(new GroupItem(l_device));
        }
        deviceTable.setItems(m_items);
        deviceTable.setPlaceholder(new Text(RES.getString("group.dialog.nodevices")));
        
        // Membership is tested with contains, so the device objects' equals decides which rows
        // start ticked.
        ObservableList<IETDevice> l_groupDevices = m_project.getDeviceGroup();
        for (GroupItem l_item : m_items) {
            if (l_groupDevices.contains(l_item.getDevice())) {
                l_item.setSelected(true);
            }
        }
    }
    
    @Override
    protected boolean applyChanges() {
        // The group is rebuilt from scratch, so a grouped device that is not in the available list
        // is dropped. The new order follows the available list.
        m_project.getDeviceGroup().clear();
        for (GroupItem l_item : m_items) {
            if (l_item.isSelected()) {
                m_project.getDeviceGroup().add(l_item.getDevice());
            }
        }
        return true;
    }
    
    @FXML
    public void onSelectAllAction(ActionEvent e) {
        for (GroupItem l_item : m_items) {
            l_item.setSelected(true);
        }
    }
    
    @FXML
    public void onSelectNoneAction(ActionEvent e) {
        for (GroupItem l_item : m_items) {
            l_item.setSelected(false);
        }
    }
}
