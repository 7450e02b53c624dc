/*
 * A Swing panel that shows SCU log data as a read-only table under a strip of status labels, a
 * filter combo box and five buttons, and passes button presses and filter changes to the
 * SCULogController it creates for itself. Callers must set the button names, the entries-label
 * name and the icons first, then call createAllButtons, createAllIcons and initComboBoxFilter, and
 * only then createTableForData, because the config panel is built once from whatever components
 * exist at that moment. Column widths are measured from rendered content and scaled up to a
 * minimum width. Column 1 is drawn by RowRenderer, which shows a red or green icon per row from a
 * set of marked row indexes. The save dialog stores a file name, a path and a dataMustSave flag
 * that callers read and clear afterwards.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing;

import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.ISCULogModel;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.ISCULogView;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.SCULogController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Swing UI for SCU log data.
 * 
 */
public class SCULogView extends JPanel implements ISCULogView,
		ActionListener {

	/**
	 * Minimum sum of column widths in pixels; a narrower table is scaled up proportionally to this
	 * in createTableGUI.
	 */
	private final int MIN_TABLE_WIDTH = 850;
	/**
	 * Extra pixels added to each measured column width, except for column 1.
	 */
	private final int NORMAL_COLUMN_WIDTH_FACTOR = 3;
	/**
	 * Extra pixels added to column 1, the LED column.
	 */
	private final int LED_COLUMN_WIDTH_FACOTOR = 10;
	/**
	 * Padding added to measured content width in getPreferredWidthForColumn and subtracted again
	 * for the minimum width in setTableColumnWidth.
	 */
	private final int FACTOR_ADD_TO_COLUMN_WIDTH = 25;
	/**
	 * Fixed preferred height of the whole view, set in setPanelSizes.
	 */
	private final int EDIT_ELEMENT_HEIGHT = 475;

	private SCULogController scuLogController;

	private JTable table;
	private JPanel configPanel;
	private JPanel tablePanel;
	private JScrollPane scrollPane;
	private DefaultTableModel tableModel;

	/**
	 * Becomes true after the config panel is built; later createTableForData calls re-add the
	 * existing panel instead of building it and attaching listeners again.
	 */
	private boolean logConfigPanelIsInit = false;

	private JLabel memoryLabel;
	private JLabel compressedLabel;
	private JLabel memoryManagedLabel;
	private JLabel countOfEntries;

	private JButton resetButton;
	private JButton exportButton;
	private JButton updateButton;
	private JButton nextDataButton;
	private JButton lastDataButton;

	/**
	 * A button's text is also its default action command, and actionPerformed compares commands
	 * with these fields, so each name must be set before createAllButtons and must not change
	 * afterwards.
	 */
	private String nameResetButton = null;
	private String nameExportButton = null;
	private String nameUpdateButton = null;
	private String nameNextDataButton = null;
	private String nameLastDataButton = null;
	private String nameEntriesLabel = null;

	private JComboBox filterBox;
	/**
	 * Action command of the filter box; actionPerformed checks it only after every button name.
	 */
	private String filterBoxActionCommand = "Filterauswahl";
	
	private ImageIcon redLED;
	private ImageIcon greenLED;
	private ImageIcon dataComp;
	private ImageIcon dataUnComp;
	private ImageIcon ringBuf;
	private ImageIcon warning;
	private ImageIcon memory;

	/**
	 * Set by showFileDialog, read through getDataMustSave, and cleared by resetDataMustSave or
	 * when the dialog is cancelled.
	 */
	private boolean dataMustSave = false;
	private String fileName = null;
	private String filePath = null;

	/**
	 * Constructor. Create new Instance.
	 */
	public SCULogView(ISCULogModel _scuLogModel) {

		// Children are placed left to right in the order they are added, wrapping to a new row
		// when the width runs out.
		setLayout(createFL(true));
		setBorder(BorderFactory.createEmptyBorder());

		// The controller gets this view before any widget exists, so table, buttons, labels and
		// filterBox are all still null here.
		scuLogController = new SCULogController(_scuLogModel, this);
	}

	/**
	 * Creates padding-free FlowLayout.
	 * 
	 * @param _alignment
	 *            true: align layout to left.<br>
	 *            false: FlowLayout with default alignment.
	 * @return FlowLayout.
	 */
	private FlowLayout createFL(boolean _alignment) {

		// Zero gaps make neighbouring components touch; with false the default centered alignment
		// remains.
		FlowLayout fl = new FlowLayout();
		fl.setHgap(0);
		fl.setVgap(0);
		if (_alignment) {
			fl.setAlignment(FlowLayout.LEFT);
		}

		return fl;
	}

	/**
	 * Creates all necessary JButtons.<br>
	 * Doesn't add them to the screen.<br>
	 * @see #createTableForData(Object[], Object[][])
	 */
	public void createAllButtons() {

		// Each button keeps the name it had at this point, so a name changed later no longer
		// matches its button in actionPerformed.
		resetButton = new JButton(nameResetButton);
		exportButton = new JButton(nameExportButton);
		updateButton = new JButton(nameUpdateButton);
		nextDataButton = new JButton(nameNextDataButton);
		lastDataButton = new JButton(nameLastDataButton);
	}

	/**
	 * Creates all necessary JLabels with Icons.
	 * @see #createTableForData(Object[], Object[][])
	 */
	public void createAllIcons() {

		// "xx%" and "k.A." are placeholders until setMemoryInUse and setCountOfEntries run; the
		// icon fields must be set before this call.
		memoryLabel = new JLabel("xx%", memory, SwingConstants.TRAILING);
		compressedLabel = new JLabel("", dataComp, SwingConstants.TRAILING);
		memoryManagedLabel = new JLabel("", ringBuf, SwingConstants.TRAILING);
		countOfEntries = new JLabel(nameEntriesLabel + ": " + "k.A.");
		
	}

	/**
	 * Initialises the filter-ComboBox
	 */
	public void initComboBoxFilter(String[] _allFilter, int _actualFilter) {

		// A new box on each call; the listener is attached only in createLogConfigPanel, so the
		// box must exist before the first createTableForData.
		filterBox = new JComboBox();
		filterBox.setActionCommand(filterBoxActionCommand);

		for (int i=0; i < _allFilter.length; i++) {
			
			filterBox.addItem(_allFilter[i]);
		}
		
		// The index must be from -1 to the item count minus one, otherwise JComboBox throws
		// IllegalArgumentException; no listener is attached yet, so nothing is forwarded to the
		// controller.
		filterBox.setSelectedIndex(_actualFilter);
	}

	/**
	 * Creates the GUI for logdata.
	 */
	public void createTableForData(Object[] _names, Object[][] _data) {

		// A fresh model on each call, using _data as rows and _names as headers; updateData later
		// edits this model in place.
		tableModel = new DefaultTableModel(_data, _names);

		if (!logConfigPanelIsInit) {
			
			logConfigPanelIsInit = true;
			createLogConfigPanel();
		
		} else {
			
			// Needed after reinitialiesTable has removed all children; the panel keeps its
			// listeners, so none are added twice.
			add(configPanel);
		}
		
		// Builds a new table and scroll pane and adds them after the config panel.
		createTableGUI();
	}
	
	/**
	 * Create configuration panel for logdata.
	 * 
	 */
	private void createLogConfigPanel() {

		configPanel = new JPanel();

		// Row one holds the status labels and the filter box; row two holds the buttons.
		GridLayout gl = new GridLayout(2, 1);
		configPanel.setLayout(gl);
		configPanel.setBorder(BorderFactory.createEmptyBorder());

		JPanel labelPanel = new JPanel();
		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.LEFT);
		labelPanel.setLayout(fl);
		
		labelPanel.add(memoryLabel);
		labelPanel.add(compressedLabel);
		labelPanel.add(memoryManagedLabel);
		labelPanel.add(countOfEntries);

		// ----- add filter box ---------------------
		filterBox.addActionListener(this);
		labelPanel.add(filterBox);

		configPanel.add(labelPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());

		resetButton.addActionListener(this);
		buttonPanel.add(resetButton);

		exportButton.addActionListener(this);
		buttonPanel.add(exportButton);

		updateButton.addActionListener(this);
		buttonPanel.add(updateButton);

		lastDataButton.addActionListener(this);
		buttonPanel.add(lastDataButton);

		nextDataButton.addActionListener(this);
		buttonPanel.add(nextDataButton);

		configPanel.add(buttonPanel);

		add(configPanel);
	}

	private void createTableGUI() {

		// A new table means a new RowRenderer, so all red marks are lost whenever the table is
		// rebuilt.
		table = new JTable(tableModel);
		int[] columnWidths = new int[table.getColumnCount()];

		// A disabled table allows no selection or editing of log entries.
		table.setEnabled(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.setFont(new Font("SansSerif", Font.PLAIN, 10));

		JTableHeader th = table.getTableHeader();
		th.setFont(new Font("SansSerif", Font.PLAIN, 10));

		int factor = NORMAL_COLUMN_WIDTH_FACTOR;
		int entirelyTableWidth = 0;
		int tableColumnWidth = 0;

		for (int i = 0; i < table.getColumnCount(); i++) {

			TableColumn tableColumn = table.getColumn(table
					.getColumnName(i));
			factor = NORMAL_COLUMN_WIDTH_FACTOR;

			// The renderer is set before measuring, so column 1 is measured through RowRenderer,
			// whose width comes from the icon alone.
			if (i == 1) {

				tableColumn.setCellRenderer(new RowRenderer());
				factor = LED_COLUMN_WIDTH_FACOTOR;
			}

			tableColumnWidth = getPreferredWidthForColumn(tableColumn, th);
			// Example: header 40 px, widest cell 60 px gives 60 + 25 = 85, plus 3 makes 88 (column
			// 1 would get 95).
			columnWidths[i] = tableColumnWidth + factor;

			entirelyTableWidth += columnWidths[i];
		}

		/*
		 * Minimale Breite die die Anzeigetabelle haben muss. Bei Bedarf
		 * wird proportional skaliert, so dass keinerlei Bild rechts
		 * abgeschnitten wird.
		 */
		if (entirelyTableWidth < MIN_TABLE_WIDTH) {

			// Example: widths 200 and 300 (total 500) give ratios 0.4 and 0.6, so 340 and 510,
			// total 850; casting to int can drop the sum slightly below 850, so the real sum is
			// kept.
			double columnRatio = 0;
			int newEntirelyTableWidth = 0;
			for (int i = 0; i < columnWidths.length; i++) {

				columnRatio = ((double)columnWidths[i])
						/ entirelyTableWidth;
				columnWidths[i] = (int) (MIN_TABLE_WIDTH * columnRatio);
				newEntirelyTableWidth += columnWidths[i];
			}

			entirelyTableWidth = newEntirelyTableWidth;
		}

		for (int i = 0; i < columnWidths.length; i++) {

			setTableColumnWidth(table.getColumn(table.getColumnName(i)),
					columnWidths[i]);
		}

		tablePanel = new JPanel();
		tablePanel.setLayout(createFL(true));
		// The table is not the viewport's own view, so JTable does not install its header itself;
		// it is set explicitly as the column header view.
		tablePanel.add(table);

		scrollPane = new JScrollPane(tablePanel);
		scrollPane.setColumnHeaderView(th);

		// The width is at least the config panel's preferred width, plus 5 pixels.
		setPanelSizes(computeEntirelyTableWidth(entirelyTableWidth));

		add(scrollPane);
	}

	private void setPanelSizes(int _width) {

		// layout table properly
		table.doLayout();

		// build a temp panel with table
		Object[][] testData = { { "TEST" }, { "TEST" }, { "TEST" }, { "TEST" },
				{ "TEST" }, { "TEST" }, { "TEST" }, { "TEST" }, { "TEST" },
				{ "TEST" }, { "TEST" }, { "TEST" }, { "TEST" }, { "TEST" },
				{ "TEST" }, { "TEST" }, { "TEST" }, { "TEST" }, { "TEST" },
				{ "TEST" } };

		// A one-column, twenty-row sample table sets the visible height, so the viewport always
		// shows twenty rows whatever the real row count.
		Object[] testNames = { "TEST" };

		DefaultTableModel testTableModel = new DefaultTableModel(testData,
				testNames);
		JTable testTable = new JTable(testTableModel);

		testTable.setFont(new Font("SansSerif", Font.PLAIN, 10));

		// set size for table panel
		tablePanel.setPreferredSize(new Dimension(_width, testTable
				.getPreferredSize().height));
		tablePanel.setMinimumSize(new Dimension(_width, testTable
				.getPreferredSize().height));
		tablePanel.doLayout();

		// The header is added because it sits above the viewport; the 5 pixels are slack for the
		// scroll pane border.
		int scrollPaneHeight = testTable.getPreferredSize().height
				+ table.getTableHeader().getPreferredSize().height + 5;

		int scrollPaneWidth = _width + 5;

		scrollPane.setPreferredSize(new Dimension(scrollPaneWidth,
				scrollPaneHeight));
		scrollPane.setMinimumSize(new Dimension(scrollPaneWidth,
				scrollPaneHeight));
		scrollPane.doLayout();

		// The view's height is fixed, while its width follows the table.
		this.setPreferredSize(new Dimension(scrollPaneWidth,
				EDIT_ELEMENT_HEIGHT));
		this.doLayout();
	}

	/**
	 * Example: columns totalling 850 give 855; if the config panel wants 900, the result is 900.
	 */
	private int computeEntirelyTableWidth(int _entirelyTableWidth) {

		// add small width correction
		int entirelyTableWidth = _entirelyTableWidth + 5;

		// check if table is too small
		if (entirelyTableWidth < configPanel.getPreferredSize().width) {

			entirelyTableWidth = configPanel.getPreferredSize().width;
		}

		return entirelyTableWidth;
	}

	private void setTableColumnWidth(TableColumn _tableColumn, int _width) {

		int privateFactor = FACTOR_ADD_TO_COLUMN_WIDTH;
		// Example: a width of 88 gets a minimum of 63, so a column can shrink only back to its
		// content width plus its factor.
		_tableColumn.setMinWidth(_width - privateFactor);
		_tableColumn.setPreferredWidth(_width);
	}

	private int getPreferredWidthForColumn(TableColumn _col, JTableHeader _th) {
		
		// Both widths come from the renderers' preferred sizes; if they are equal, the cell branch
		// returns the same value.
		int hw = columnHeaderWidth(_col, _th);
		int cw = widestCellInColumn(_col);
		
		if ( hw > cw ) {
			
			return hw + FACTOR_ADD_TO_COLUMN_WIDTH;
			
		} else {
			
			return cw + FACTOR_ADD_TO_COLUMN_WIDTH;
		}
	}

	private int columnHeaderWidth(TableColumn _col, JTableHeader _th) {
		
		// Uses the table field, so this works only after createTableGUI has assigned the new
		// table.
		TableCellRenderer renderer = _th.getDefaultRenderer();
		Component comp = renderer.getTableCellRendererComponent(
						table, _col.getHeaderValue(), false, false, 0, 0);
		
		return comp.getPreferredSize().width;
	}

	private int widestCellInColumn(TableColumn _col) {
		
		// The model index is also used as the view index; this matches because reordering is
		// disabled and the columns are fresh.
		int c = _col.getModelIndex();
		int width = 0;
		int maxw = 0;
		
		// With no rows the result is 0, so the header width decides.
		for (int r = 0; r < table.getRowCount(); r++) {
			
			TableCellRenderer renderer = 
							table.getCellRenderer(r, c);
			Component comp = renderer.
							getTableCellRendererComponent(
											table, table.getValueAt(r, c),
											false, false, r, c);
			
			width = comp.getPreferredSize().width;
			maxw = width > maxw ? width : maxw;
		}
		
		return maxw;
	}

	/**
	 * Updates logdata.
	 */
	public void updateData(Object[][] _newData) {

		// The row count is adjusted first and then every cell is overwritten. Example: 5 rows and
		// 3 new rows remove rows 4 and 3, going backwards so the indexes stay valid; added rows
		// are written twice.
		int rowCount = tableModel.getRowCount();

		if (rowCount > _newData.length) {

			for (int i = rowCount - 1; i >= _newData.length; i--) {

				tableModel.removeRow(i);
			}

		} else if (rowCount < _newData.length) {

			for (int i = rowCount; i < _newData.length; i++) {

				tableModel.addRow(_newData[i]);
			}
		}

		// Each new row may have at most as many values as there are columns; shorter rows keep
		// their old trailing values, and the red marks stay tied to row positions, not to entries.
		for (int i = 0; i < _newData.length; i++) {

			for (int j = 0; j < _newData[i].length; j++) {

				tableModel.setValueAt(_newData[i][j], i, j);
			}
		}
	}

	/**
	 * Mark entry at row[_id] as "unvisited".<br>
	 * Shows green LED.
	 * 
	 * @param _id
	 *            position in logdata table
	 */
	public void setGreenLEDAtID(int _id) {

		setTextColor(_id, RowRenderer.LED_GREEN);
	}

	/**
	 * Mark entry at row[_id] as "visited".<br>
	 * Shows red LED.
	 * 
	 * @param _id
	 *            position in logdata table
	 */
	public void setRedLEDAtID(int _id) {

		setTextColor(_id, RowRenderer.LED_RED);
	}

	/**
	 * Marks entry at row[_id] as "visited" if LED color is red,
	 * otherwise as "unvisited".
	 * 
	 * @param _id
	 *            position in logdata table
	 * @param _ledColor
	 *            green: unvisited<br>
	 *            red: visited
	 */
	private void setTextColor(int _id, int _ledColor) {

		// Every row of column 1 returns the same RowRenderer, so this changes shared state; the
		// table must already exist.
		RowRenderer rr = (RowRenderer) table.getCellRenderer(_id, 1);

		// Any value other than LED_RED removes the mark, and the row shows green again.
		if (_ledColor == RowRenderer.LED_RED) {

			rr.setFontColorAtID(_ledColor, _id);

		} else {

			rr.deleteIDFromHash(_id);
		}
	}

	/**
	 * Shows percentage of used LogData memory in SCU.
	 */
	public void setMemoryInUse(int _percent) {

		memoryLabel.setText(_percent + "%");
	}
	
	public void setCountOfEntries(int _count) {
		
		// The entries name must be set first, or the label text starts with "null".
		countOfEntries.setText(nameEntriesLabel + ": " + Integer.toString(_count));
	}

	/**
	 * Shows icon for ring buffer mode.
	 */
	public void setSaveAsRingBuffer() {

		memoryManagedLabel.setIcon(ringBuf);
	}

	/**
	 * Shows warning icon.
	 */
	public void setSaveAsWarningMode() {

		memoryManagedLabel.setIcon(warning);
	}

	/**
	 * Shows icon for compressed data.
	 */
	public void setDataAreCompressed() {

		compressedLabel.setIcon(dataComp);
	}

	/**
	 * Shows icon for uncompressed data.
	 */
	public void setDataAreUnCompressed() {

		compressedLabel.setIcon(dataUnComp);
	}

	/**
	 * Checks pressed buttons, and perform corresponding actions.
	 */
	public void actionPerformed(ActionEvent e) {

		// The first matching branch wins, so two equal button names would always run the earlier
		// action; a null name never matches.
		if (e.getActionCommand().equals(nameExportButton)) {

			scuLogController.pressedExportButton();

		} else if (e.getActionCommand().equals(nameResetButton)) {

			scuLogController.pressedResetButton();

		} else if (e.getActionCommand().equals(nameUpdateButton)) {

			scuLogController.pressedUpdateButton();

		} else if (e.getActionCommand().equals(nameNextDataButton)) {

			scuLogController.pressedNextDataButton();

		} else if (e.getActionCommand().equals(nameLastDataButton)) {

			scuLogController.pressedLastDataButton();
			
		} else if (e.getActionCommand().equals(filterBoxActionCommand)) {

			// Only the filter box uses this command, so the source is the combo box.
			JComboBox cb = (JComboBox)e.getSource();
			scuLogController.changeActualFilterID(cb.getSelectedIndex());
		}
	}

	/**
	 * Disable export button.
	 */
	public void deactivateExportButton() {

		exportButton.setEnabled(false);
	}

	/**
	 * Enable update button.
	 */
	public void activateUpdateButton() {

		updateButton.setEnabled(true);
	}

	/**
	 * Disable update button.
	 */
	public void deactivateUpdateButton() {

		updateButton.setEnabled(false);
	}

	/**
	 * Enable last data button.
	 */
	public void activateLastButton() {

		lastDataButton.setEnabled(true);
	}

	/**
	 * Disable last data button.
	 */
	public void deactivateLastButton() {

		lastDataButton.setEnabled(false);
	}

	/**
	 * Enable next data button.
	 */
	public void activateNextButton() {

		nextDataButton.setEnabled(true);
	}

	/**
	 * Disable next data button.
	 */
	public void deactivateNextButton() {

		nextDataButton.setEnabled(false);
	}

	/**
	 * Enable reset button.
	 */
	public void activateResetButton() {

		resetButton.setEnabled(true);
	}

	/**
	 * Disable reset button.
	 */
	public void deactivateResetButton() {

		resetButton.setEnabled(false);
	}

	/**
	 * Repaints widget.
	 */
	public void repaintStatusPanel() {

		repaint();
	}

	/**
	 * Show dialog for selecting saving path and filename.
	 */
	public void showFileDialog(String[] _extension, String _description) {

		// A new single-selection save dialog on each call; showSaveDialog blocks until the user
		// closes it.
		JFileChooser dialog = new JFileChooser();
		dialog.setMultiSelectionEnabled(false);
		dialog.setDialogTitle(scuLogController.getFileDialogTitle());
		dialog.setSize(300, 200);

		SCUFileFilter filter = new SCUFileFilter();

		for (int i = 0; i < _extension.length; i++) {

			filter.addExtension(_extension[i]);
		}

		filter.setDescription(_description);
		dialog.setFileFilter(filter);
		int returnVal = dialog.showSaveDialog(this);

		switch (returnVal) {

		case JFileChooser.APPROVE_OPTION:

			fileName = dialog.getSelectedFile().getName();
			filePath = dialog.getSelectedFile().getPath();

			File fileBrowse = dialog.getSelectedFile();
			File sampleFile;

			// probe write permission of the target directory
			sampleFile = new File(fileBrowse.getParent(), "testPermission.txt");

			try {

				if (sampleFile.createNewFile()) {
					sampleFile.delete();
				}
				dataMustSave = true;

			} catch (IOException e) {

				// An IOException marks the directory as not writable and shows the controller's
				// error text, but the name and path fields are still updated.
				dataMustSave = false;

				JOptionPane.showMessageDialog(this, scuLogController
						.getMessageDirectoryIsProtected(), "",
						JOptionPane.ERROR_MESSAGE);
			}

			break;

		// Any other return value, such as an error, leaves dataMustSave unchanged.
		case JFileChooser.CANCEL_OPTION:

			dataMustSave = false;
			break;
		}
	}

	/**
	 * Tells SCULogController, if data must be saved.
	 */
	public boolean getDataMustSave() {

		return dataMustSave;
	}

	/**
	 * Cleared flag to exclude ensuing run-throughs.
	 * @see #getDataMustSave()
	 */
	public void resetDataMustSave() {

		dataMustSave = false;
	}

	/**
	 * Returns the selected file name.
	 */
	public String getFileName() {

		return fileName;
	}

	/**
	 * Returns the selected file path.
	 */
	public String getFilePath() {

		return filePath;
	}

	/**
	 * @param _nameExportButton
	 *            The nameExportButton to set.
	 */
	public void setNameExportButton(String _nameExportButton) {

		nameExportButton = _nameExportButton;
	}

	/**
	 * @param _nameLastDataButton
	 *            The nameLastDataButton to set.
	 */
	public void setNameLastDataButton(String _nameLastDataButton) {

		nameLastDataButton = _nameLastDataButton;
	}

	/**
	 * @param _nameNextDataButton
	 *            The nameNextDataButton to set.
	 */
	public void setNameNextDataButton(String _nameNextDataButton) {

		nameNextDataButton = _nameNextDataButton;
	}

	/**
	 * @param _nameResetButton
	 *            The nameResetButton to set.
	 */
	public void setNameResetButton(String _nameResetButton) {

		nameResetButton = _nameResetButton;
	}

	/**
	 * @param _nameUpdateButton
	 *            The nameUpdateButton to set.
	 */
	public void setNameUpdateButton(String _nameUpdateButton) {

		nameUpdateButton = _nameUpdateButton;
	}

	/**
	 * @param _nameEntriesLabel
	 *            The nameEntriesLabel to set.
	 */
	public void setNameEntriesLabel(String _nameEntriesLabel) {

		nameEntriesLabel = _nameEntriesLabel;
	}

	/**
	 * Set red LED icon.
	 */
	public void setRedLEDIcon(Object _imageObject) {

		// The object must be an ImageIcon or the cast throws ClassCastException; RowRenderer reads
		// both LED icons each time it paints a cell, while labels take their icons at creation or
		// from the set* status methods.
		redLED = (ImageIcon) _imageObject;
	}

	/**
	 * Set green LED icon.
	 */
	public void setGreenLEDIcon(Object _imageObject) {

		greenLED = (ImageIcon) _imageObject;
	}

	/**
	 * Set compressed data memory icon.
	 */
	public void setDataCompIcon(Object _imageObject) {

		dataComp = (ImageIcon) _imageObject;
	}

	/**
	 * Set uncompressed data memory icon.
	 */
	public void setDataUnCompIcon(Object _imageObject) {

		dataUnComp = (ImageIcon) _imageObject;
	}

	/**
	 * Set ring buffer icon.
	 */
	public void setRingBufIcon(Object _imageObject) {

		ringBuf = (ImageIcon) _imageObject;
	}

	/**
	 * Set warning icon.
	 */
	public void setWarningIcon(Object _imageObject) {

		warning = (ImageIcon) _imageObject;
	}

	/**
	 * Set memory icon.
	 */
	public void setMemoryIcon(Object _imageObject) {

		memory = (ImageIcon) _imageObject;
	}

	public void reinitialiesTable() {

		// Removes the config panel and scroll pane; the next createTableForData adds the kept
		// config panel back along with a new table.
		this.removeAll();

		if (table != null) {

			table.removeAll();
		}

		if (scrollPane != null) {

			scrollPane.removeAll();
		}
	}

	public void setTextMemoryInfoToBoldRed() {

		if (memoryLabel != null) {

			// Keeps the family and size and changes only the style.
			memoryLabel.setFont(new Font(memoryLabel.getFont().getFamily(),
					Font.BOLD, memoryLabel.getFont().getSize()));
			memoryLabel.setForeground(Color.RED);
		}
	}

	public void setTextMemoryInfoToBlack() {

		if (memoryLabel != null) {

			memoryLabel.setFont(new Font(memoryLabel.getFont().getFamily(),
					Font.PLAIN, memoryLabel.getFont().getSize()));
			memoryLabel.setForeground(Color.BLACK);
		}
	}
	
	public void setActualFilter(int _actualFilter) {
		
		// With the listener attached, this can raise an action event that actionPerformed forwards
		// to changeActualFilterID.
		filterBox.setSelectedIndex(_actualFilter);
	}
	
	public void setFilterComboBoxEnable(boolean _enable) {
		
		filterBox.setEnabled(_enable);
	}

	/**
	 * Helper class for render decision of LEDs.
	 */
	class RowRenderer extends JLabel implements TableCellRenderer {

		public static final int LED_GREEN = 1;
		public static final int LED_RED = 2;

		private int led = LED_GREEN;
		/**
		 * Maps row index to LED value; the renderer checks only whether a key exists, so any entry
		 * means red.
		 */
		Hashtable h = new Hashtable();

		/**
		 * Shows red LED for rows marked as visited, green LED otherwise.
		 */
		public Component getTableCellRendererComponent(JTable _table,
				Object _value, boolean _isSelected, boolean _hasFocus,
				int _row, int _column) {

			setFont(new Font("SansSerif", Font.PLAIN, 10));
			// Green is set again on every call because one label paints every row, and a red icon
			// would otherwise carry over; the cell value is ignored, so the column shows no text.
			setIcon(greenLED);

			Integer key = (Integer) h.get(new Integer(_row));

			if (key != null) {

				setIcon(redLED);
			}

			return this;
		}

		public void setFontColorAtID(int _led, int _id) {

			// The same row index replaces the earlier entry.
			h.put(new Integer(_id), new Integer(_led));
		}

		public void deleteIDFromHash(int _id) {

			h.remove(new Integer(_id));
		}
	}
}
