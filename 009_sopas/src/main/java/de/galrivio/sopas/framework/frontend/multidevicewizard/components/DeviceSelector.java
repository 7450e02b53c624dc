package de.galrivio.sopas.framework.frontend.multidevicewizard.components;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.frontend.multidevicewizard.common.DeviceLabelUtil;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.CollectionUtils;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.IPredicate;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Swing-UI component that is used for selecting one or more devices of the
 * connected subtree.
 */
@SuppressWarnings("serial")
public class DeviceSelector extends JTable {
  /**
   * Device whose row checkbox is disabled and not editable, so the user can never change its
   * selection state.
   */
  private IDADevice m_controllerDevice;

  /** table model that manages device selection */
  private DeviceSelectionTableModel m_deviceTableModel = null;

  /**
   * Creates a new field instance.
   * @param controllerDevice the device that served as an entry point for the devices
   *                         that are available in this PlantAsset.
   */
  public DeviceSelector(final IDADevice controllerDevice) {
    m_controllerDevice = controllerDevice;

    setName("DeviceSelector");

    setRowSelectionAllowed(false);
    // Must run before setTableHeader(null); after that getTableHeader() returns null and this call
    // would throw.
    getTableHeader().setReorderingAllowed(false);
    setShowGrid(false);
    setTableHeader(null);

    // Without this, every setModel call in setDevices would rebuild the columns from the model and
    // drop the checkbox width, renderer and editor set below.
    setAutoCreateColumnsFromModel(false);

    final DefaultTableColumnModel l_columnModel = new DefaultTableColumnModel();

    // Column 0 is a fixed 16-pixel checkbox column; column 1 takes the remaining width for the
    // label.
    final TableColumn l_selectionColumn = new TableColumn(0);
    l_selectionColumn.setMinWidth(16);
    l_selectionColumn.setMaxWidth(16);
    l_selectionColumn.setCellRenderer(new CheckBoxRenderer());
    l_selectionColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));

    l_columnModel.addColumn(l_selectionColumn);
    l_columnModel.addColumn(new TableColumn(1));

    setColumnModel(l_columnModel);

    // initialize table
    setDevices(Collections.<IDADevice>emptyList());
  }

  /**
   * Replaces the whole model, so the previous selection and the label cache are discarded and
   * nothing starts selected.
   */
  public void setDevices(final Collection<IDADevice> devices) {
    m_deviceTableModel = new DeviceSelectionTableModel(devices);
    setModel(m_deviceTableModel);
  }

  public Collection<IDADevice> getDevices() {
    if (m_deviceTableModel != null) {
      return m_deviceTableModel.getDevices();
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Only devices that are part of the current model are selected; any selection made earlier is
   * replaced, not extended.
   */
  public void selectDevices(final Collection<IDADevice> devices) {
    if (m_deviceTableModel != null) {
      m_deviceTableModel.selectDevices(devices);
    } else {
      throw new IllegalStateException("TableModel not initialized. Call setDevices() first.");
    }
  }

  public Collection<IDADevice> getSelectedDevices() {
    if (m_deviceTableModel != null) {
      return m_deviceTableModel.getSelectedDevices();
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Internal class that models the tree of valid devices in the plant asset.
   * For each device the user may select, if it is to be contained in the
   * wizard.
   */
  private final class DeviceSelectionTableModel extends AbstractTableModel {
    /** a list of all devices in the tree */
    private final List<IDADevice> m_devices;

    /** a workset for user device selection */
    private final Set<IDADevice> m_selection;

    /** caches the label for each device in the tree */
    private final Map<IDADevice, String> m_labelByDevice;

    /**
     * Creates a new instance of this class.
     * @param devices a collection of all available devices in the tree.
     */
    public DeviceSelectionTableModel(final Collection<IDADevice> devices) {
      // Copies the input so later changes to the caller's collection do not shift rows; row order
      // follows the input's iteration order.
      m_devices = Collections.unmodifiableList(new ArrayList<IDADevice>(devices));
      m_selection = new HashSet<IDADevice>();
      m_labelByDevice = new HashMap<IDADevice, String>();
    }

    /**
     * Sets the current selection. All devices that are not contained in this
     * tree are effectively ignored.
     *
     * @param devices the selection.
     */
    public void selectDevices(final Collection<IDADevice> devices) {
      // Copied first so retainAll does not modify the caller's collection; devices outside the
      // tree are dropped and duplicates collapse in the set.
      final Collection<IDADevice> l_devicesToSelect = new ArrayList<IDADevice>(devices);
      l_devicesToSelect.retainAll(m_devices);

      m_selection.clear();
      m_selection.addAll(l_devicesToSelect);

      // Every checkbox may have changed, so the whole table is repainted.
      fireTableDataChanged();
    }

    /**
     * Returns all devices.
     * @return all devices.
     */
    public Collection<IDADevice> getDevices() {
      return m_devices;
    }

    /**
     * Returns all selected devices.
     * @return all selected devices.
     */
    public Collection<IDADevice> getSelectedDevices() {
        // The result is computed from m_devices filtered by the selection set.
        final IPredicate<IDADevice> l_predicate = new IPredicate<IDADevice>() {
        public boolean evaluate(final IDADevice item) {
          return m_selection.contains(item);
        }
      };

      return CollectionUtils.filter(m_devices, l_predicate);
    }

    // table model implementation

    @Override
    public int getRowCount() {
      return m_devices.size();
    }

    @Override
    public int getColumnCount() {
      // checkbox that indicates selection + column that shows device label
      return 2;
    }

    @Override
    public String getColumnName(final int columnIndex) {
      return null;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
      switch (columnIndex) {
        case 0:
          return Boolean.class; // selection checkbox

        case 1:
          return String.class; // label text

        default:
          return null;
      }
    }

    /**
     * Uses identity (!=), not equals, to find the controller row; it must stay consistent with the
     * renderer's enabled check.
     */
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
      // only the selection checkbox '0' is editable, and not for the controller device
      if ((columnIndex == 0) && (m_devices.get(rowIndex) != m_controllerDevice)) {
        return true;
      } else {
        return false;
      }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
      final IDADevice l_device = m_devices.get(rowIndex);

      switch (columnIndex) {
        case 0:
          return m_selection.contains(l_device); // selection checkbox

        case 1: {
          // label text
          String l_deviceLabel = m_labelByDevice.get(l_device);

          // Labels are computed lazily on first display and kept for this model's lifetime; a null
          // label is looked up again on every call.
          if (l_deviceLabel == null) {
            l_deviceLabel = DeviceLabelUtil.getDeviceLabel(l_device);
            m_labelByDevice.put(l_device, l_deviceLabel);
          }

          return l_deviceLabel;
        }

        default:
          return null;
      }
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
      if (columnIndex == 0) {
        final IDADevice l_device = m_devices.get(rowIndex);

        // The value is unboxed, so it must be a non-null Boolean; an event is fired only when the
        // selection actually changed.
        if (this.setSelected(l_device, (Boolean) aValue)) {
          fireTableCellUpdated(rowIndex, columnIndex);
        }
      }
    }

    /**
     * Sets the selection state of a device.
     *
     * @param device   the device to set.
     * @param selected whether to select or deselect the device.
     * @return whether anything changed at all.
     */
    private boolean setSelected(final IDADevice device, final boolean selected) {
      // Set.add and Set.remove return true only if the set changed, which gives the return value.
      return selected ? m_selection.add(device) : m_selection.remove(device);
    }
  }

  /**
   * Custom renderer for the checkbox in the device tree that makes the
   * visibility of this checkbox independent of some look-and-feel
   * properties.
   */
  private class CheckBoxRenderer implements TableCellRenderer {
    /**
     * One-pixel empty border used for unselected cells, in place of the look-and-feel focus
     * border.
     */
    protected final Border m_noFocusBorder = new EmptyBorder(1, 1, 1, 1);
    /**
     * A single checkbox is reused for every cell, so every property it shows has to be set again
     * on each call.
     */
    private final JCheckBox m_checkBox = new JCheckBox();

    @Override
    public Component getTableCellRendererComponent(final JTable table,
      final Object value,
      final boolean isSelected,
      final boolean hasFocus,
      final int row,
      final int column) { 
      
      // Column 0 values from getValueAt are always a Boolean, so this cast and unboxing do not
      // fail.
      m_checkBox.setSelected(((Boolean) value).booleanValue());

      m_checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      m_checkBox.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
      m_checkBox.setFont(table.getFont());

      m_checkBox.setFocusPainted(false);
      m_checkBox.setBorderPainted(true);
      // The highlight border follows isSelected, not hasFocus.
      m_checkBox.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : m_noFocusBorder);

      // The view row is used directly as a model index; this holds only because no sorter or
      // filter is installed.
      m_checkBox.setEnabled(m_deviceTableModel.m_devices.get(row) != m_controllerDevice);

      return m_checkBox;
    }
  }
}
