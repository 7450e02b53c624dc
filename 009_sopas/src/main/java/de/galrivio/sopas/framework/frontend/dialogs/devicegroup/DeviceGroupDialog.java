/*
 * Presents a list of group items as a checkbox table and returns the devices whose items stay
 * ticked. The dialog and its table model share one item list and one core device. Load hands the
 * list to the model and preselects every item whose device does not belong to the core device.
 * Items that do belong to it are unticked and drawn disabled. The select all and select none
 * buttons set the items' flags directly and then fire a data change so the table repaints.
 * Cancelling clears the flags on the model's items.
 */
package de.galrivio.sopas.framework.frontend.dialogs.devicegroup;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.framework.device.GroupItem;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dialog for selecting the devices of a group.
 */
public class DeviceGroupDialog extends DefaultPropertySheet
{
    /** Resource Driver. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceGroupDialog.class);

    /** The table that contains all the eligible devices */
    private JTable m_groupsTable;

    /** The model of the table */
    private DeviceGroupTableModel m_model;

    /** The backing list containing all the eligible devices */
    private List<GroupItem> m_items;

    /** The Button for selecting all the devices */
    private JButton m_selectAllButton;

    /** The button for deselecting all the devices */
    private JButton m_selectNoneButton;

    /** The core device; items already belonging to it cannot be selected. */
    private ICoreDevice m_coreDevice;

    public DeviceGroupDialog(List<GroupItem> items, ICoreDevice coreDevice)
    {
        super(0, null);

        m_items = items;
        // Reverses the caller's list in place, because the same list object is kept, so the rows
        // appear in the opposite order and the caller's list is reordered too.
        Collections.reverse(m_items);
        m_coreDevice = coreDevice;
        // The model gets the core device now for its editability rule, but it gets no items until
        // load calls setItems, so until then it reports zero rows.
        m_model = new DeviceGroupTableModel(m_coreDevice);
        addPage(new DefaultPage());
        setSize(new Dimension(600, 400));
    }

    /**
     * Returns the selected elements
     */
    public List<IETDevice> getItems()
    {
        // Reads the flags from the dialog's own list, which is the list the model edits, so
        // checkbox clicks, button actions and cancel all show up here; for example, three items
        // with only the second ticked give a one-element list.
        List<IETDevice> l_devices = new ArrayList<>();

        for (GroupItem l_item : m_items)
        {
            if (l_item.isSelected())
            {
                l_devices.add(l_item.getDevice());
            }
        }

        return l_devices;
    }

    private final class DefaultPage extends AbstractPropertyPage
    {
        private JScrollPane m_scrollPane;

        DefaultPage()
        {
            super(RES.getString("devicegroupdialog.title"));
        }

        @Override
        public String getHelpItemId()
        {
            return null;
        }

        @Override
        protected void createControls()
        {
            // create a table
            m_groupsTable = new JTable();

            // Only String-typed columns get this renderer; column 0 is Boolean and keeps JTable's
            // checkbox renderer, so the checkbox itself is not greyed out by it.
            m_groupsTable.setDefaultRenderer(String.class, new EnableTableCellRenderer());
            // With auto resize off, the preferred widths below are kept as they are, and the
            // scroll pane scrolls horizontally when the columns are wider than the view.
            m_groupsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // create a scroll pane to contain the table
            m_scrollPane = new JScrollPane(m_groupsTable);

            m_groupsTable.setModel(m_model);
            // The widths are set after setModel because the column objects are built from the
            // model's column count; the model reports two columns, so only indexes 0 and 1 exist.
            m_groupsTable.getColumnModel().getColumn(0).setPreferredWidth(25);
            m_groupsTable.getColumnModel().getColumn(1).setPreferredWidth(400);

            m_selectAllButton = new JButton(RES.getString("select.all"));
            m_selectNoneButton = new JButton(RES.getString("select.none"));

            m_selectAllButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    for (GroupItem l_item : m_model.getItems())
                    {
                        // Items whose device already belongs to the core device are compared by
                        // identity and left untouched, matching the model's rule that such rows
                        // cannot be edited.
                        if (l_item.getDevice().getCoreDevice() != m_coreDevice)
                        {
                            l_item.setSelected(true);
                        }
                    }
                    // The flags were changed on the items, not through setValueAt, so the table
                    // learns of the change only through this event.
                    m_model.fireTableDataChanged();
                }
            });

            m_selectNoneButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    for (GroupItem l_item : m_model.getItems())
                    {
                        // Unlike select all, this clears every item, including those of the core
                        // device, which load already left unticked.
                        l_item.setSelected(false);
                    }
                    m_model.fireTableDataChanged();
                }
            });
        }

        @Override
        protected void createLayout()
        {
            setLayout(new BorderLayout());
            add(m_scrollPane, BorderLayout.CENTER);

            JPanel l_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            l_buttonPanel.add(m_selectAllButton);
            l_buttonPanel.add(m_selectNoneButton);

            add(l_buttonPanel, BorderLayout.SOUTH);
        }

        @Override
        protected void load()
        {
            // The same list goes to the model, so the table and getItems see one set of flags.
            m_model.setItems(m_items);
            for (GroupItem item : m_items)
            {
                // This is an identity comparison: items of the core device start unticked and all
                // other items start ticked.
                if (item.getDevice().getCoreDevice() == m_coreDevice)
                {
                    item.setSelected(false);
                }
                else
                {
                    item.setSelected(true);
                }
            }
        }

        @Override
        protected void store()
        {
            // Nothing to do.
        }
    }

    @Override
    protected void doCancel()
    {
        super.doCancel();

        // After load, the model's items are the dialog's list, so clearing them here leaves
        // getItems with nothing selected.
        for (GroupItem l_item : m_model.getItems())
        {
            l_item.setSelected(false);
        }
    }

    /**
     * This class renders non selectable elements as disabled.
     */
    private class EnableTableCellRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The enabled state below comes from column 0 rather than from the column being drawn,
            // because the name column is never editable; column 0 is editable only for items
            // outside the core device, so only those rows show as enabled.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Disable if not editable
            c.setEnabled(table.getModel().isCellEditable(row, 0));

            return c;
        }
    }

}
