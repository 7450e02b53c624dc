/*
 * Selection model in which each device's own selected flag is the source of truth: the select and
 * clear methods only set that flag, and per-device listeners mirror it into m_selectedItems. Every
 * change of the selected items, and every addition to the project, rebuilds m_selectedIndices from
 * project positions and sets the single selected index and item to the first entry, or to -1 and
 * null when nothing is selected. Added devices are wired with a listener; removed ones are unwired
 * and dropped from the selection.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.MultipleSelectionModel;

/**
 * The selection model for devices in the project.
 * 
 */
class DeviceSelectionModel extends MultipleSelectionModel<IETDevice> {
    
    /**
     * Bound to one device; adds it to the selected items when its flag turns true and removes it
     * when false, so m_selectedItems follows the order in which flags were set.
     */
    private final class DeviceSelectionListener implements ChangeListener<Boolean> {
        
        private final IETDevice m_device;
        
        private DeviceSelectionListener(IETDevice a_device) {
            m_device = a_device;
        }

        @Override
        public void changed(ObservableValue<? extends Boolean> a_observable, Boolean a_oldValue, Boolean a_newValue) {
            
            // The Boolean is unboxed here, so a null new value would throw NullPointerException.
            if(a_newValue) {
                m_selectedItems.add(m_device);
            } else {
                m_selectedItems.remove(m_device);
            }
        }
    }
    
    private final Project m_project;
    
    private final ObservableList<Integer> m_selectedIndices = FXCollections.observableArrayList();
    private final ObservableList<IETDevice> m_selectedItems = FXCollections.observableArrayList();
    /**
     * Remembers each device's listener so unwire can remove exactly the instance that was added.
     */
    private final Map<IETDevice, DeviceSelectionListener> m_listeners = new HashMap<>();
    
    DeviceSelectionModel(Project a_project) {
        
        super();
        
        m_project = a_project;
        
        m_project.getDevices().addListener(new ListChangeListener<IETDevice>() {
            @Override
            public void onChanged(Change<? extends IETDevice> a_change) {
                while (a_change.next()) {
                    if (a_change.wasRemoved()) {
                        // Within each change step removals run before additions, so a replaced
                        // device is unwired before its replacement is wired.
                        unwire(a_change.getRemoved());
                    }
                    if (a_change.wasAdded()) {
                        wire(a_change.getAddedSubList());
                        // Needed even when no selected item changed, because inserted devices
                        // shift the project positions of already selected ones.
                        updateSelectedIndices();
                    }
                }
            }
        });
        
        m_selectedItems.addListener(new ListChangeListener<IETDevice>() {
            @Override
            public void onChanged(Change<? extends IETDevice> a_change) {
                while (a_change.next()) {
                    updateSelectedIndices();
                }
            }
        });
        
        // Runs after both listeners exist, so devices already selected at construction enter
        // m_selectedItems and the indices update through the items listener.
        wire(m_project.getDevices());
    }
    
    private void wire(List<? extends IETDevice> a_devices) {
        
        for(IETDevice l_device : a_devices) {
            
            // A device already flagged selected is added at once; the listener only reports later
            // changes.
            if(l_device.isSelected()) {
                m_selectedItems.add(l_device);
            }
            
            DeviceSelectionListener l_deviceSelectionListener = new DeviceSelectionListener(l_device);
            l_device.selectedProperty().addListener(l_deviceSelectionListener);
            
            m_listeners.put(l_device, l_deviceSelectionListener);
        }
    }
    
    private void unwire(List<? extends IETDevice> a_plates) {
        
        for(IETDevice l_plate : a_plates) {
            // remove both forgets the listener and returns it, so it is detached in the same step.
            l_plate.selectedProperty().removeListener(m_listeners.remove(l_plate));
        }
        
        // Removed devices may still carry a true flag, so they are taken out of the selection
        // explicitly; indices are recomputed because removals shift positions.
        m_selectedItems.removeAll(a_plates);
        updateSelectedIndices();
    }
    
    /**
     * Each selected item's position comes from indexOf, so indices follow selection order: with
     * devices A, B, C, D and D selected before B, the indices become 3 and 1, and the selected
     * index is 3 with item D.
     */
    private void updateSelectedIndices() {
        
        m_selectedIndices.clear();
        
        for(IETDevice l_plate : m_selectedItems) {
            m_selectedIndices.add(m_project.getDevices().indexOf(l_plate));
        }
        
        if(m_selectedIndices.size() > 0) {
            setSelectedIndex(m_selectedIndices.get(0));
            setSelectedItem(m_selectedItems.get(0));
        } else {
            setSelectedIndex(-1);
            setSelectedItem(null);
        }
    }

    @Override
    public ObservableList<Integer> getSelectedIndices() {
        return m_selectedIndices;
    }

    @Override
    public ObservableList<IETDevice> getSelectedItems() {
        return m_selectedItems;
    }

    /**
     * Sets flags only; items and indices update through the device listeners.
     */
    @Override
    public void selectAll() {
        
        for(IETDevice l_plate : m_project.getDevices()) {
            l_plate.setSelected(true);
        }
    }

    @Override
    public void selectFirst() {
        
        if(m_project.getDevices().size() > 0) {
            m_project.getDevices().get(0).setSelected(true);
        }
    }

    @Override
    public void selectIndices(int a_index, int... a_indices) {
        
        // An index outside the project list throws IndexOutOfBoundsException from that list.
        m_project.getDevices().get(a_index).setSelected(true);
        
        for(int l_extraIndex : a_indices) {
            m_project.getDevices().get(l_extraIndex).setSelected(true);
        }
    }

    @Override
    public void selectLast() {
        
        if(m_project.getDevices().size() > 0) {
            m_project.getDevices().get(m_project.getDevices().size()-1).setSelected(true);
        }
    }

    @Override
    public void clearAndSelect(int a_index) {
        
        clearSelection();
        selectIndices(a_index);
    }

    @Override
    public void clearSelection() {
        
        for(IETDevice l_plate : m_project.getDevices()) {
            l_plate.setSelected(false);
        }
    }

    @Override
    public void clearSelection(int a_index) {
        m_project.getDevices().get(a_index).setSelected(false);
    }

    @Override
    public boolean isEmpty() {
        if(getSelectedItems().size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSelected(int a_index) {
        return m_project.getDevices().get(a_index).isSelected();
    }

    @Override
    public void select(int a_index) {
        m_project.getDevices().get(a_index).setSelected(true);
    }

    /**
     * Matches by identity, not equals; a device not in the project changes nothing.
     */
    @Override
    public void select(IETDevice a_plate) {
        
        for(IETDevice l_plate : m_project.getDevices()) {
            if(l_plate == a_plate) {
                l_plate.setSelected(true);
            }
        }
    }

    @Override
    public void selectNext() {
        // Steps from the current selected index; with nothing selected (-1) and at least one
        // device, device 0 gets selected, and an empty project does nothing.
        if(getSelectedIndex() < m_project.getDevices().size()-1) {
           clearAndSelect(getSelectedIndex()+1);
        }
    }

    @Override
    public void selectPrevious() {
        // With index 0 or nothing selected (-1), nothing happens.
        if(getSelectedIndex() > 0) {
            clearAndSelect(getSelectedIndex()-1); 
        }
    }
}
