/*
 * Shows export items in a three-column table: a check box, the device's short ident and the
 * variable name. The inner model keeps the full item list and a set of checked items. Ticking a
 * box reaches the set through setValueAt, and getSelectedItems returns the checked items in list
 * order. The constructor installs the model and the sorter, adjusts the layout, then loads demo
 * items. main opens the table in a frame.
 */
package de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.components;

import de.galrivio.sopas.datalogger.api.export.options.ExportItem;
import de.galrivio.sopas.datalogger.frontend.dialogs.ConfigurationTableRowSorter;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table that shows the available work items. The leftmost column contains a check box, which can be used to select and deselect a work
 * item. The other columns contain information about the given work item.
 */
public class ExportItemTable extends CheckBoxTable {
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExportItemTable.class);
  /**
   * The model is created during field initialisation, before the constructor body runs, so
   * setModel receives a ready instance.
   */
  private WorkItemTableModel m_dataModel = new WorkItemTableModel();

  public ExportItemTable() {
    setModel(m_dataModel);

    // The sorter reads getModel(), so it must be built after setModel.
    initTableSorting();

    TableColumn l_column0 = getTableHeader().getColumnModel().getColumn(0);
    l_column0.setMaxWidth(20);

    setPreferredScrollableViewportSize(new Dimension(400, 150));

    // With row selection off, a click only toggles the check box and never highlights the row.
    setRowSelectionAllowed(false);
    getTableHeader().setReorderingAllowed(false);
    setShowGrid(false);

    addDemoItems();
  }

  private void addDemoItems() {
    List<ExportItem> l_items = new ArrayList<ExportItem>(ExportItem.createDemoItems());
    setAvailableItems(l_items);
    // subList(1, 4) checks the items at indices 1, 2 and 3, so the demo list must hold at least
    // four items.
    setSelectedItems(l_items.subList(1, 4));
  }

  protected void initTableSorting() {
    ConfigurationTableRowSorter<TableModel> l_sorter = new ConfigurationTableRowSorter<TableModel>(getModel());
    // Column 0 defaults to descending order and the two text columns to ascending.
    l_sorter.setDefaultSortOrder(0, SortOrder.DESCENDING);
    l_sorter.setDefaultSortOrder(1, SortOrder.ASCENDING);
    l_sorter.setDefaultSortOrder(2, SortOrder.ASCENDING);

    // The initial sort is by device and then by variable name.
    List<RowSorter.SortKey> l_sortKeys = new ArrayList<RowSorter.SortKey>(3);
    l_sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
    l_sortKeys.add(new RowSorter.SortKey(2, SortOrder.ASCENDING));
    l_sorter.setSortKeys(l_sortKeys);

    setRowSorter(l_sorter);
  }

  public void setAvailableItems(final Collection<ExportItem> exportItems) {
    m_dataModel.setAvailableItems(exportItems);
  }

  public Collection<ExportItem> getSelectedItems() {
    return m_dataModel.getSelectedItems();
  }

  public void setSelectedItems(final Collection<ExportItem> exportItems) {
    m_dataModel.setSelectedItems(exportItems);
  }


  private static class WorkItemTableModel extends AbstractTableModel {
    /**
     * Starting with empty collections lets row counts and lookups work before any items are set.
     */
    private List<ExportItem> m_allItems = Collections.emptyList();
    private Set<ExportItem> m_selectedItems = Collections.emptySet();

    public WorkItemTableModel() {}

    public void setAvailableItems(final Collection<ExportItem> exportItems) {
      // The selection is not reset here. Stale entries stay in the set but are filtered out by
      // getSelectedItems.
      m_allItems = new ArrayList<ExportItem>(exportItems);
      fireTableDataChanged();
    }

    public void setSelectedItems(final Collection<ExportItem> exportItems) {
      // Only items already in the list can be selected, so setAvailableItems must come first.
      // Membership relies on ExportItem's equals and hashCode.
      Set<ExportItem> l_newSelection = new HashSet<ExportItem>(m_allItems);
      l_newSelection.retainAll(exportItems);
      m_selectedItems = l_newSelection;
      fireTableDataChanged();
    }

    public Collection<ExportItem> getSelectedItems() {
      // A fresh list in display-model order is returned, so callers can change it without
      // affecting the table.
      List<ExportItem> l_selectedItems = new ArrayList<ExportItem>(m_allItems);
      l_selectedItems.retainAll(m_selectedItems);
      return l_selectedItems;
    }

    @Override
    public int getRowCount() {
      return m_allItems.size();
    }

    @Override
    public int getColumnCount() {
      return 3;
    }

    @Override
    public String getColumnName(final int columnIndex) {
      switch (columnIndex) {
        case 0:
          return ""; // $NON-NLS$
        case 1:
          return RES.getString("itemtable.devicecolumn.label");
        case 2:
          return RES.getString("itemtable.variablecolumn.label");
        default:
          throw new IndexOutOfBoundsException();
      }
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
      switch (columnIndex) {
        case 0:
          return Boolean.class;
        case 1:
        case 2:
          return String.class;
        default:
          throw new IndexOutOfBoundsException();
      }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
      ExportItem l_rowItem = m_allItems.get(rowIndex);

      switch (columnIndex) {
        case 0:
          // The boxed Boolean matches getColumnClass, which makes the table render a check box.
          return m_selectedItems.contains(l_rowItem);
        case 1:
          return l_rowItem.getDeviceInfo().getShortIdent();
        case 2:
          return l_rowItem.getVariableName();
        default:
          throw new IndexOutOfBoundsException();
      }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
      if (columnIndex == 0) {
        return true;
      }
      return false;
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
      // The value is cast straight to Boolean because only column 0 is editable, so only check-box
      // edits arrive here.
      ExportItem l_rowItem = m_allItems.get(rowIndex);

      boolean l_changed = false;
      if (((Boolean)aValue).booleanValue()) {
        l_changed = m_selectedItems.add(l_rowItem);
      } else {
        l_changed = m_selectedItems.remove(l_rowItem);
      }
      
      // An event is fired only when the set really changed; re-ticking a box that is already
      // ticked fires nothing.
      if (l_changed) {
        fireTableCellUpdated(rowIndex, columnIndex);
      }
    }

  }


  /**
   * Uses the system look and feel and builds the frame on the event dispatch thread.
   */
  public static void main(String[] args) throws Exception {
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        new JFrame("Test") {
          {
            setDefaultCloseOperation(EXIT_ON_CLOSE);

            ExportItemTable l_table = new ExportItemTable();

            setLayout(new BorderLayout());
            // The table is not inside a scroll pane, so its header has to be added separately.
            add(l_table.getTableHeader(), BorderLayout.NORTH);
            add(l_table, BorderLayout.CENTER);
            pack();
          }

        }.setVisible(true);
      }
    });
  }

}
