/*
 * Node of the tree used to group and order scanned devices. A root at level -1 receives every
 * device and nests it under intermediate nodes keyed by address, creating device-less placeholder
 * nodes for missing levels. appendChildrenToList flattens the tree depth-first with siblings
 * sorted. A device's selected property is bound both ways to the node wrapping it. The label,
 * location and version accessors fall back to a resource string, an empty string or null for
 * placeholders.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ScannedDeviceItem {
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(ScannedDeviceItem.class);
    private IScannedDevice m_scannedDevice;
    private final BooleanProperty m_selected = new SimpleBooleanProperty();
    private final BooleanProperty m_visible = new SimpleBooleanProperty(true);
    /**
     * Keys are SystemKey objects, Settings objects or MAC strings at the root, and hub or
     * remote-path addresses below it. A second entry with the same key never adds a sibling.
     */
    private final Map<Object, ScannedDeviceItem> m_children;
    private final int m_level;
    public ScannedDeviceItem(IScannedDevice scannedDevice) {
        m_children = new HashMap<>();
        setDevice(scannedDevice);
        // The depth is the longer of the hub address and the remote path. A device with both empty
        // has level 0 and sits directly under the root.
        m_level = Math.max(m_scannedDevice.getHubAddress().size(), m_scannedDevice.getRemotePath().size());
    }

    /**
     * Used for the root (-1) and for placeholders; getDevice then returns null.
     */
    public ScannedDeviceItem(int level) {
        m_children = new HashMap<>();
        m_level = level;
    }

    private void setDevice(IScannedDevice scannedDevice) {
        m_scannedDevice = scannedDevice;
        // Selecting in either place updates the other. A node that is handed another device also
        // binds that device.
        m_scannedDevice.selectedProperty().bindBidirectional(m_selected);
    }

    void setSelected(boolean bln) {
        m_selected.set(bln);
    }

    public int getLevel() {
        return m_level;
    }

    void addChild(ScannedDeviceItem entry) {
        Object l_address;
        // At the root, the key is chosen by device kind: system, connectable or Cola2, or
        // otherwise the MAC address.
        if (m_level == -1) {
            if (entry.getDevice().isSystem()) {
                l_address = new SystemKey(entry.getDevice().getSettings(), entry.getDevice().getSerialNumber());
            } else if (entry.getDevice().isConnectable() || entry.getDevice().isCola2()) {
                if (entry.getDevice().isCola2()) {
                    Settings l_settings = entry.getDevice().getSettings();
                    if (l_settings.toCola2Variant().isCola2TCPVariant()) {
                        // The Cola2 TCP key is rebuilt from only the IP address and port.
                        Cola2TCPSettings l_set = new Cola2TCPSettings.Builder(l_settings.toCola2Variant().toCola2TCPVariant().getIpAddress(), l_settings.toCola2Variant().toCola2TCPVariant().getPort()).build();
                        l_address = l_set;
                    } else {
                        l_address = l_settings;
                    }
                } else {
                    l_address = entry.getDevice().getSettings();
                }
            } else {
                l_address = entry.getDevice().getMacAddress();
            }
        } else {
            if (entry.getDevice().isCola2()) {
                l_address = entry.getDevice().getRemotePath().get(m_level).getAddress();
                // Below the root, a Cola2 entry is dropped when a sibling already wraps a device
                // with the same non-null MAC address.
                for (ScannedDeviceItem l_item : m_children.values()) {
                    String l_macAddress1 = l_item.getDevice() == null ? null : l_item.getDevice().getMacAddress();
                    String l_macAddress2 = entry.getDevice().getMacAddress();
                    if (l_macAddress1 != null && l_macAddress2 != null && l_macAddress1.equals(l_macAddress2)) {
                        return;
                    }
                }
            } else {
                l_address = entry.getDevice().getHubAddress().get(m_level);
            }
        }
        ScannedDeviceItem l_child = m_children.get(l_address);
        // The entry lies deeper, so the method descends, creating placeholders where needed.
        // Example: a non-system, non-Cola2 entry with a hub address of length 2 gets a level 0
        // placeholder under the root. That placeholder gets a level 1 placeholder keyed by hub
        // address 0, and the entry is stored under it keyed by hub address 1.
        if (entry.m_level > m_level + 1) {
            if (l_child == null) {
                l_child = new ScannedDeviceItem(m_level + 1);
                m_children.put(l_address, l_child);
            }
            l_child.addChild(entry);
        } else if (l_child == null) {
            m_children.put(l_address, entry);
        } else {
            // An existing node at this key takes over the device instead of being replaced, so its
            // subtree is kept.
            l_child.setDevice(entry.getDevice());
        }
    }

    void setVisible(boolean bln) {
        m_visible.set(bln);
    }

    boolean isVisible() {
        return m_visible.get();
    }

    /**
     * Preorder: each sorted child is followed by its whole subtree, and each child is marked
     * visible.
     */
    public void appendChildrenToList(List<ScannedDeviceItem> list, Comparator<ScannedDeviceItem> comparator) {
        List<ScannedDeviceItem> l_children = new ArrayList<>(m_children.values());
        Collections.sort(l_children, comparator);
        for (ScannedDeviceItem e : l_children) {
            list.add(e);
            e.appendChildrenToList(list, comparator);
            e.setVisible(true);
        }
    }

    public IScannedDevice getDevice() {
        return m_scannedDevice;
    }

    public ReadOnlyStringProperty labelProperty() {
        return m_scannedDevice == null ? new SimpleStringProperty(RES.getString("sopas.hub.type")) : m_scannedDevice.labelProperty();
    }

    public String getLabel() {
        return labelProperty().get();
    }

    public ReadOnlyStringProperty locationNameProperty() {
       return m_scannedDevice == null ? new SimpleStringProperty("") : m_scannedDevice.locationNameProperty();
    }

    public String getLocationName() {
        return locationNameProperty().get();
    }

    public ReadOnlyStringProperty connectionIdProperty() {
        // Each call builds a new property from the current display value, so the result does not
        // follow later changes.
        return m_scannedDevice == null ? new SimpleStringProperty("") : new SimpleStringProperty(m_scannedDevice.connectionIdProperty().get().getDisplayableValue());
    }

    public String getConnectionId() {
        return connectionIdProperty().get();
    }

    public ReadOnlyStringProperty versionProperty() {
        return m_scannedDevice == null ? new SimpleStringProperty() : m_scannedDevice.versionProperty();
    }

    public String getVersion() {
        return versionProperty().get();
    }
}
