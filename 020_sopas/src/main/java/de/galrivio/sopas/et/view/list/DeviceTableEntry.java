/*
 * Builds a tree of table rows and flattens it into a list for display. Each entry either wraps one
 * device or, created from a level alone, stands in as a device-less node. addChild routes an entry
 * downward by an address key per level and creates placeholder nodes for missing intermediate
 * levels. appendChildrenToList writes the tree out depth first, with siblings ordered by a
 * comparator. While a device is set, the entry's selected flag is bound both ways to the device's
 * selectedProperty, and the property getters fall back to empty or hub values when no device is
 * set.
 */
package de.galrivio.sopas.et.view.list;

import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableColumn;

public class DeviceTableEntry
{
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceTableEntry.class);
    
    private final BooleanProperty m_selected = new SimpleBooleanProperty();
    /**
     * The keys are settings objects, remote path addresses, hub addresses or UIDs, so grouping
     * depends on their equals and hashCode.
     */
    private final Map<Object, DeviceTableEntry> m_children = new HashMap<Object, DeviceTableEntry>();

    private IETDevice m_device;
    /**
     * Tree depth, where addChild treats -1 as the root. A device's level is the longer of its hub
     * address list and its remote path list. For example, two hub addresses and no remote path
     * give level 2.
     */
    private final int m_level;

    public DeviceTableEntry(IETDevice device)
    {
        setDevice(device);
        m_level = Math.max(m_device.getHubAddress().size(), m_device.getRemotePath().size());
    }
    
    /**
     * Used for the root and for placeholder nodes, which have no device until addChild hands one
     * over.
     */
    public DeviceTableEntry(int level)
    {
        m_level = level;
    }

    /**
     * Must only be called while a device is set. The binding is undone before the reference is
     * dropped, so the device's selection no longer follows this row.
     */
    void removeDevice()
    {
        m_selected.unbindBidirectional(m_device.selectedProperty());
        m_ulConverter = null;
        m_device = null;
    }

    private void setDevice(IETDevice device)
    {
        m_device = device;
        m_ulConverter = new DAUserLevelConverter(device);

        m_selected.bindBidirectional(m_device.selectedProperty());
    }

    void setSelected(boolean sel)
    {
        m_selected.set(sel);
    }

    boolean isSelected()
    {
        return m_selected.get();
    }

    void addChild(DeviceTableEntry entry)
    {
        Object l_address = null;
        // At the root, the key is the connection settings. For online-switchable Cola2 devices
        // with a TCP variant, the key is rebuilt from only the IP address and port, so such
        // devices group by that endpoint.
        if (m_level == -1)
        {
            if (entry.getDevice() != null && entry.getDevice().getScanResult() != null && entry.getDevice().getScanResult().isCola2())
            {
                if (entry.getDevice().isOnlineSwitchable())
                {
                    Settings l_settings = entry.getDevice().getSettings();
                    if (l_settings != null && l_settings.toCola2Variant().isCola2TCPVariant())
                    {
                        Cola2TCPSettings l_set = new Cola2TCPSettings.Builder(l_settings.toCola2Variant().toCola2TCPVariant().getIpAddress(), l_settings.toCola2Variant().toCola2TCPVariant().getPort()).build();
                        l_address = l_set;
                    }
                    else
                    {
                        l_address = l_settings;
                    }
                }
                else
                {
                    l_address = entry.getDevice().getSettings();
                }
            }
            else
            {
                l_address = entry.getDevice().getSettings();
            }
        }
        else
        {
            // Below the root, the key is the element at index m_level: the remote path address for
            // Cola2 devices, otherwise the hub address. For example, a level-0 parent reads index
            // 0.
            if (entry.getDevice() != null && entry.getDevice().getScanResult() != null && entry.getDevice().getScanResult().isCola2())
            {
                l_address = entry.getDevice().getRemotePath().get(m_level).getAddress();
            }
            else
            {
                l_address = entry.getDevice().getHubAddress().get(m_level);
            }
        }
        // Devices without any address fall back to their UID as the key.
        if (l_address == null)
        {
            l_address = entry.m_device.getUID();
        }

        DeviceTableEntry l_child = m_children.get(l_address);
        
        // When the entry lies deeper than the next level, it descends through a child at
        // m_level+1, creating a placeholder if needed. For example, the root (-1) adding a level-1
        // entry creates a level-0 node, and that node then stores the entry directly, since 1 > 1
        // is false.
        if (entry.m_level > m_level + 1)
        {
            if (l_child == null)
            {
                l_child = new DeviceTableEntry(m_level + 1);
                m_children.put(l_address, l_child);
            }

            l_child.addChild(entry);
        }
        else
        {
            if (l_child == null)
            {
                m_children.put(l_address, entry);
            }
            else
            {
                // An existing child with the same key, such as a placeholder, takes over the
                // device and keeps its own children. The passed entry itself is not stored.
                l_child.setDevice(entry.m_device);
            }
        }
    }

    public void appendChildrenToList(List<DeviceTableEntry> list, Comparator<DeviceTableEntry> comparator, TableColumn.SortType sortType)
    {
        // The values are copied into a list because HashMap iteration order is unspecified and
        // must not drive the display order.
        List<DeviceTableEntry> l_children = new ArrayList<DeviceTableEntry>(m_children.values());

        Collections.sort(l_children, comparator);

        for (DeviceTableEntry e : l_children)
        {
            switch (sortType)
            {
            // DESCENDING writes each child's subtree before the child, so parents follow their
            // descendants. ASCENDING writes the parent first. The comparator is applied unchanged
            // in both cases.
            case DESCENDING:
                e.appendChildrenToList(list, comparator, sortType);
                list.add(e);
                break;
            case ASCENDING:
            default:
                list.add(e);
                e.appendChildrenToList(list, comparator, sortType);
            }
        }
    }

    public IETDevice getDevice()
    {
        return m_device;
    }

    /**
     * Created with the device in setDevice and nulled in removeDevice. It turns the device's user
     * level into display text.
     */
    private DAUserLevelConverter m_ulConverter;

    public ReadOnlyStringProperty typeProperty()
    {
        // Each call returns a new property. Device-less entries show the resource text for a hub
        // type.
        return m_device == null ? new SimpleStringProperty(RES.getString("sopas.hub.type")) : m_device.typeProperty();
    }

    public ReadOnlyStringProperty locationNameProperty()
    {
        return m_device == null ? new SimpleStringProperty() : m_device.locationNameProperty();
    }

    public ReadOnlyStringProperty serialNumberProperty()
    {
        return m_device == null ? new SimpleStringProperty() : m_device.serialNumberProperty();
    }

    public ReadOnlyStringProperty connectionIdProperty()
    {
        return m_device == null ? new SimpleStringProperty() : m_device.connectionIdProperty();
    }

    public ReadOnlyStringProperty versionProperty()
    {
        return m_device == null ? new SimpleStringProperty() : m_device.versionProperty();
    }

    public ReadOnlyStringProperty firmwareProperty()
    {
        return m_device == null ? new SimpleStringProperty() : m_device.firmwareProperty();
    }

    public ReadOnlyStringProperty userLevelProperty()
    {
        // Each call returns a fresh property bound to the device's userLevelProperty through the
        // converter. Without a device it stays empty.
        StringProperty l_property = new SimpleStringProperty();
        if (m_device != null)
        {
            l_property.bind(Bindings.createStringBinding(new Callable<String>()
            {
                @Override
                public String call() throws Exception
                {
                    return m_ulConverter.toString(m_device.getUserLevel());
                }
            }, m_device.userLevelProperty()));
        }

        return l_property;
    }
}
