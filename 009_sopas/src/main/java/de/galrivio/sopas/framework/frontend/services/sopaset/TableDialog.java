/*
 * Modal dialog that lists the rows of a 2D array in a read-only table with an OK button
 * underneath. The static show methods find an owner window, create the dialog, load the data, size
 * each column to its widest header or cell, shrink the packed dialog to fit the screen, and block
 * in setVisible until OK or the close button disposes it. The lazy getters build each component
 * once, starting from initialize, in the order content pane, scroll pane with table, button panel.
 */
package de.galrivio.sopas.framework.frontend.services.sopaset;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Modal Dialog to show results of "group operations" in a table.
 */
public class TableDialog extends JDialog {

	private JPanel m_jContentPane = null;

	private JTable m_errorTable = null;

	private JScrollPane m_jScrollPane = null;

	private JPanel m_jPanel = null;

	private JButton m_okButton = null;

	public TableDialog() {
		super();
		initialize();
	}

	public TableDialog(Frame owner) {
		super(owner);
		initialize();
	}

	public TableDialog(Dialog owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Closing disposes the dialog, which also ends the modal setVisible call in show.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (m_jContentPane == null) {
			m_jContentPane = new JPanel();
			m_jContentPane.setLayout(new BorderLayout());
			m_jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
			m_jContentPane.add(getJPanel(), BorderLayout.SOUTH);
		}
		return m_jContentPane;
	}

	/**
	 * This method initializes errorTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getErrorTable() {
		if (m_errorTable == null) {
			m_errorTable = new JTable () {
				// Reporting the full preferred size as the viewport size lets pack() make the
				// scroll pane as large as the whole table.
				public Dimension getPreferredScrollableViewportSize() {
					return getPreferredSize();
				}
			};
			// With auto resize off, columns keep the widths set by packColumn instead of being
			// stretched to the viewport.
			m_errorTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			m_errorTable.setFocusable(false);
			// The selection model ignores every change, so no row ever shows as selected.
			m_errorTable.setSelectionModel(new NoopSelectionModel());
		}
		return m_errorTable;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (m_jScrollPane == null) {
			m_jScrollPane = new JScrollPane();
			m_jScrollPane.setViewportView(getErrorTable());
		}
		return m_jScrollPane;
	}

	private void setData(Object[][] data, Object[] columnNames) {
		// Overriding isCellEditable makes every cell read-only.
		DefaultTableModel model = new DefaultTableModel(data, columnNames) {
			public boolean isCellEditable(int rowIndex, int mColIndex) {
				return false;
			}
		};
		m_errorTable.setModel(model);
		
		// The header's default renderer is cast to DefaultTableCellRenderer so all header texts
		// can be left-aligned.
		DefaultTableCellRenderer l_defaultRenderer = (DefaultTableCellRenderer)m_errorTable.getTableHeader().getDefaultRenderer();
		l_defaultRenderer.setHorizontalAlignment(SwingConstants.LEFT);

		// Packing runs after the model is set, because column widths are computed from its current
		// header and cell values.
		for (int i = 0; i < m_errorTable.getColumnCount(); i++) {
			packColumn(m_errorTable, i);
		}
	}

	/**
	 * Sets a column's preferred width to the widest rendered value among the header and all cells,
	 * plus 2 pixels; for example a 40 px header and cells of 55 and 120 px give 122.
	 */
	private void packColumn(JTable table, int column) {
		TableColumn l_col = table.getColumnModel().getColumn(column);
		TableCellRenderer l_renderer;
		Object l_valueToRender;
		Component l_renderedComponent;
		
		// A column without its own header renderer falls back to the table header's default one.
		l_renderer = l_col.getHeaderRenderer();
		if (l_renderer == null) {
		    l_renderer = table.getTableHeader().getDefaultRenderer();
		}
		l_valueToRender = l_col.getHeaderValue();
		l_renderedComponent = l_renderer.getTableCellRendererComponent(table, l_valueToRender, false, false, 0, column);
	    int l_width = l_renderedComponent.getPreferredSize().width;
		
		for (int i = 0; i < table.getRowCount(); i++) {
			l_renderer = table.getCellRenderer(i, column);
			l_valueToRender = table.getValueAt(i, column);
			l_renderedComponent = l_renderer.getTableCellRendererComponent(table, l_valueToRender, false, false, i, column);
			l_width = Math.max(l_width, l_renderedComponent.getPreferredSize().width);
		}
		
		l_col.setPreferredWidth(l_width+2);
	}

	/**
	 * Either this method
	 */
	public static void show(Frame owner, String title, Object[][] data, Object[] columnNames, String buttonText) {
		// The cast makes the call resolve to the Container overload; without it this method would
		// call itself.
		TableDialog.show((Container)owner, title, data, columnNames, buttonText);
	}

	/**
	 * or this method, which sets up a modal dialog with the specified contents.
	 */
	public static void show(Container owner, String title, Object[][] data, Object[] columnNames, String buttonText) {
		TableDialog dialog = null;
		// Walks up the parent chain to the nearest Dialog or Frame and uses it as owner; a null
		// owner, or a chain with neither, gives an ownerless dialog.
		for (Container l_current = owner; l_current != null && dialog == null; l_current = l_current.getParent()) {
			if (l_current instanceof Dialog) {
				dialog = new TableDialog((Dialog)l_current);
			} else if (l_current instanceof Frame) {
				dialog = new TableDialog((Frame)l_current);
			}
		}
			
		if (dialog == null) {
			dialog = new TableDialog();
		}
		dialog.setTitle(title);
		dialog.setData(data, columnNames);
		// m_okButton already exists here because initialize built it through getJPanel.
		dialog.m_okButton.setText(buttonText);
		dialog.pack();
		Dimension l_screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension l_dialogSize = dialog.getSize();
		Dimension l_newSize = new Dimension();
		// The packed size is clamped per axis to the screen, e.g. 2000 x 900 on a 1920 x 1080
		// screen becomes 1920 x 900, and the scroll pane shows the rest.
		l_newSize.width = Math.min(l_screenSize.width, l_dialogSize.width);
		l_newSize.height = Math.min(l_screenSize.height, l_dialogSize.height);
		dialog.setSize(l_newSize);
		dialog.setLocationRelativeTo(owner);
		// Modality is set before setVisible so that setVisible blocks until the dialog is
		// disposed.
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (m_jPanel == null) {
			m_jPanel = new JPanel();
			m_jPanel.add(getOkButton(), null);
		}
		return m_jPanel;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() {
		if (m_okButton == null) {
			m_okButton = new JButton();
			m_okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return m_okButton;
	}

	/**
	 * Demo with a null owner, which resolves to the Frame overload and yields an ownerless dialog.
	 */
	public static void main(String[] args) {
		String[][] l_errorData = {
				{"<html><b>DME5000</b>(1)", "Severe Hardware Failure"},
				{"LMS400", "Power Supply down"},
				{"DT60", "Evaluation time expired"},
				{"DT60Fast", "ERRROR ERRROR ERRROR ERRROR"}
		};
		String[] l_columnNames = {
			"Device", "Message"
		};
		TableDialog.show(null, "Group operation errors", l_errorData, l_columnNames, "Ok");
	}

	/**
	 * Selection model that ignores all changes and always reports an empty selection; listeners
	 * are stored and removed but never notified.
	 */
	private final class NoopSelectionModel implements ListSelectionModel {
		private final ArrayList<ListSelectionListener> m_listener = new ArrayList<ListSelectionListener>();
		public void setValueIsAdjusting(boolean valueIsAdjusting) {
		}
		public void setSelectionMode(int selectionMode) {
		}
		public void setSelectionInterval(int index0, int index1) {
		}
		public void setLeadSelectionIndex(int index) {
		}
		public void setAnchorSelectionIndex(int index) {
		}
		public void removeSelectionInterval(int index0, int index1) {
		}
		public void removeListSelectionListener(ListSelectionListener x) {
			this.m_listener.remove(x);
		}
		public void removeIndexInterval(int index0, int index1) {
		}
		public boolean isSelectionEmpty() {
			return true;
		}
		public boolean isSelectedIndex(int index) {
			return false;
		}
		public void insertIndexInterval(int index, int length, boolean before) {
		}
		public boolean getValueIsAdjusting() {
			return false;
		}
		public int getSelectionMode() {
			return ListSelectionModel.SINGLE_SELECTION;
		}
		public int getMinSelectionIndex() {
			return 0;
		}
		public int getMaxSelectionIndex() {
			return -1;
		}
		public int getLeadSelectionIndex() {
			return -1;
		}
		public int getAnchorSelectionIndex() {
			return -1;
		}
		public void clearSelection() {
		}
		public void addSelectionInterval(int index0, int index1) {
		}
		public void addListSelectionListener(ListSelectionListener x) {
			this.m_listener.add(x);
		}
	}
}
