/*
 * Table model over a list of group items, showing a selection checkbox and a device name for each
 * item, that reads and writes each item's selection flag directly. Rows whose device belongs to
 * the given core device are read-only. On other rows only the checkbox can be edited. The list is
 * passed in through setItems and kept by reference, so edits land on the caller's items. Until
 * setItems is called the model reports no rows.
 */
package de.galrivio.sopas.framework.frontend.dialogs.devicegroup;

import de.galrivio.sopas.framework.device.GroupItem;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * This model works as the backing model for the JTable
 */
public class DeviceGroupTableModel extends DefaultTableModel
{
    /** Resource Driver. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceGroupTableModel.class);

    /** The items backing the table */
    private List<GroupItem> m_items;

    /** The core device; items already belonging to it are not editable */
    private ICoreDevice m_coreDevice;

    /**
     * Constructor
     */
    public DeviceGroupTableModel(ICoreDevice coreDevice)
    {
        // The inherited data storage is bypassed, because getValueAt, setValueAt and getRowCount
        // are overridden below to work on m_items.
        m_coreDevice = coreDevice;
    }

    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:
                // Selected column
                return "";
            case 1:
                // Device name column
                return RES.getString("device.column");
            case 2:
                // Serialnumber column
                return RES.getString("serialnumber.column");
            default:
                return "";
        }
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Is the item already associated with the same device, if so dont let the user change it.
        GroupItem l_item = m_items.get(row);
        // The check runs before the column switch, so a row for the core device is read-only in
        // every column, including the checkbox.
        if (l_item.getDevice().getCoreDevice() == m_coreDevice)
        {
            return false;
        }

        switch (column)
        {
            case 0:
                // Only the selection column is editable
                return true;
            default:
                return false;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                // Reporting Boolean makes JTable draw and edit column 0 as a checkbox; the other
                // columns report String, so the dialog's String renderer applies to them.
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        GroupItem l_item = m_items.get(row);
        switch (column)
        {
            case 0:
                return l_item.isSelected();
            case 1:
                return l_item.getDeviceName();
            default:
                // Any column from 2 upward falls through to the serial number.
                return l_item.getSerialNumber();
        }
    }

    @Override
    public int getRowCount()
    {
        // A null list, before setItems, is treated as an empty table.
        if (m_items == null)
        {
            return 0;
        }

        return m_items.size();
    }

    @Override
    public int getColumnCount()
    {
        // Only the checkbox column and the name column are shown.
        return 2;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column)
    {
        GroupItem l_item = m_items.get(row);
        switch (column)
        {
            case 0:
                // JTable's checkbox editor passes a Boolean; writes to any other column are
                // ignored.
                l_item.setSelected((Boolean) aValue);
                break;
            default:
                break;
        }
    }

    public void setItems(List<GroupItem> items)
    {
        m_items = items;
        // Listeners are told that all rows may have changed, so an attached table re-reads its
        // rows.
        fireTableDataChanged();
    }

    public List<GroupItem> getItems()
    {
        // Returns the stored list itself, not a copy, or null before setItems.
        return m_items;
    }

}
