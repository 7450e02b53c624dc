/*
 * Wizard page where the user limits an export to a time window of the recording and to chosen
 * export items. Two sliders hold millisecond offsets from the recording start. Their labels show
 * these offsets as timestamps in the recording's time zone, and listeners keep the start offset at
 * or below the end offset. The constructor reads the saved filter options, prepares the sliders
 * and the item table, then loads the saved range and item selection. bind() ties the controls'
 * enabled state to the range check box and feeds the slider values and check boxes into the model.
 */
package de.galrivio.sopas.et.datalogger;

import de.galrivio.sopas.datalogger.api.export.options.ExportItem;
import de.galrivio.sopas.datalogger.api.export.options.TimeRange;
import de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.WizardFilterOptions;
import de.galrivio.sopas.one.toolkit.fx.control.TimeUtil;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * Page to set up custom variables and a time range to be exported.
 * 
 */
public class ExportDataPage extends ExportWizardPage {

	/** Time range selection. */
	@FXML
	private CheckBox exportRangeCheckBox;

	/** Item selection. */
	@FXML
	private CheckBox exportVariablesCheckBox;

	/** Time range slider start. */
	@FXML
	private Slider exportStartSlider;

	/** Time range slider end.*/
	@FXML
	private Slider exportEndSlider;

	/** MaxTime value label. */
	@FXML
	private Label endTimeLabel;

	/** CurrentTime value label on left slider. */
	@FXML
	private Label exportStartLabel;

	/** CurrentTime value label on right slider. */
	@FXML
	private Label exportEndLabel;
	
	/**Formatted time value label on left slider. */
	@FXML
    private Label startTimeSliderLabel;
	
	/**Formatted time value label on right slider. */
	@FXML
	private Label endTimeSliderLabel;
	
	/** Start TimeLabel. */
	@FXML
	private Label startTimeLabel;

	@FXML
	private TableView<ExportItem> variableTable;

	@FXML
	private TableColumn<ExportItem, Boolean> selectedColumn;

	@FXML
	private TableColumn<ExportItem, String> deviceColumn;

	@FXML
	private TableColumn<ExportItem, String> variableColumn;

	/**
	 * Saved wizard settings, read once in the constructor.
	 */
	private WizardFilterOptions m_filterOptions;

	/**
	 * Created lazily by getTimestampFormat and then reused.
	 */
	private DateFormat m_timestampFormat;

	/**
	 * The order matters: initialize sets the slider maximums before loadConfiguration sets the
	 * saved values, and the table is given its items before loadConfiguration adds to them.
	 */
	protected ExportDataPage(final ExportWizardModel model) {
		super(model);

		m_filterOptions = getModel().getFilterOptions();
		initialize();
		configureDeviceTable();
		loadConfiguration();

		
	}

	@Override
	void bind() {
		// All range controls are disabled while the range check box is cleared.
		exportStartSlider.disableProperty().bind(exportRangeCheckBox.selectedProperty().not());
		exportEndSlider.disableProperty().bind(exportRangeCheckBox.selectedProperty().not());
		exportStartLabel.disableProperty().bind(exportRangeCheckBox.selectedProperty().not());
		exportEndLabel.disableProperty().bind(exportRangeCheckBox.selectedProperty().not());
		startTimeLabel.disableProperty().bind(exportRangeCheckBox.selectedProperty().not());
		endTimeLabel.disableProperty().bind(exportRangeCheckBox.selectedProperty().not());
		startTimeSliderLabel.disableProperty().bind(exportRangeCheckBox.selectedProperty().not());
		endTimeSliderLabel.disableProperty().bind(exportRangeCheckBox.selectedProperty().not());

		// One-way bindings: the model follows the controls, so these model properties cannot be
		// set directly while bound.
		getModel().exportRangeLowerBoundProperty().bind(exportStartSlider.valueProperty());
		getModel().exportRangeUpperBoundProperty().bind(exportEndSlider.valueProperty());
		getModel().exportRangeProperty().bind(exportRangeCheckBox.selectedProperty());
		getModel().exportVariablesProperty().bind(exportVariablesCheckBox.selectedProperty());
	}

	/** Return (and if needed create) timestamp format that corresponds to the recording's time zone. */
	private DateFormat getTimestampFormat() {
	    // The time zone is read only on the first call and cached with the format.
	    if (m_timestampFormat == null) {
	      final String l_pattern = "yyyy-MM-dd HH:mm:ss.SSS z(Z)";
	      m_timestampFormat = new SimpleDateFormat(l_pattern);

	      // Falls back to the JVM default time zone when the recording has none.
	      final TimeZone l_timeZone = getModel().getRecording().getConfiguration().getTimeZone();
	      if (l_timeZone != null) {
	        m_timestampFormat.setTimeZone(l_timeZone);
	      } else {
	        m_timestampFormat.setTimeZone(TimeZone.getDefault());
	      }
	    }
	    return m_timestampFormat;
	  }
	
	private void initialize() {
		endTimeLabel.setText(TimeUtil.millisToString(getModel().getRecording().getDuration()));
		// The maximum equals the recording duration, so slider values are offsets in milliseconds.
		exportStartSlider.setMax(getModel().getRecording().getDuration());
		exportEndSlider.setMax(getModel().getRecording().getDuration());
		
		//set the called labels to formatted time values;
		startTimeSliderLabel.textProperty().bind(Bindings.createStringBinding(() 
				-> {												
				final long l_recordingStartMillis = getModel().getRecording().getStartDate().getTime();
				// The label shows recording start plus the offset. For example, an offset of 1500
				// shows a time 1.5 s after the start.
				return getTimestampFormat().format(new Date(l_recordingStartMillis + (long) exportStartSlider.getValue()));
				},exportStartSlider.valueProperty()));	
		
		endTimeSliderLabel.textProperty().bind(Bindings.createStringBinding(() 
				-> {												
						final long l_recordingStartMillis = getModel().getRecording().getStartDate().getTime();
						return getTimestampFormat().format(new Date(l_recordingStartMillis + (long) exportEndSlider.getValue()));
						},exportEndSlider.valueProperty()));		
		
		exportEndSlider.valueProperty().addListener(o -> {
		// A thumb that would pass the other one is pulled back. With start at 2000, dragging end
		// to 1500 resets end to 2000.
		if(exportEndSlider.getValue() < exportStartSlider.getValue()){
		exportEndSlider.setValue(exportStartSlider.getValue());	        	
		}
		});
		
		exportStartSlider.valueProperty().addListener(o -> {
		if(exportStartSlider.getValue() > exportEndSlider.getValue()){
		exportStartSlider.setValue(exportEndSlider.getValue());	        	
		}
		});
	}

	@SuppressWarnings("unchecked")
	private void configureDeviceTable() {
		// The table must be editable for the check box cells to change the items' selected state.
		variableTable.setEditable(true);
		// PropertyValueFactory looks up the named property accessors on ExportItem.
		selectedColumn.setCellValueFactory(new PropertyValueFactory<>("selected"));
		selectedColumn.setCellFactory(CheckBoxTableCell.forTableColumn(selectedColumn));
		selectedColumn.setEditable(true);
		deviceColumn.setCellValueFactory(new PropertyValueFactory<>("deviceName"));
		variableColumn.setCellValueFactory(new PropertyValueFactory<>("variableName"));

		// The table shows the model's own list, so items added to it later appear in the table.
		variableTable.setItems(getModel().getExportItems());
	}

	private void loadConfiguration() {
		exportRangeCheckBox.setSelected(m_filterOptions.isRangeSelected());
		final TimeRange l_exportRange = m_filterOptions.getExportRange();
		// End is set before start. With both sliders at 0, setting start to 500 first would be
		// clamped back to 0 by the start listener. Setting end to 900 first lets start 500 stay.
		exportEndSlider.setValue(l_exportRange.getUpperBound());
		exportStartSlider.setValue(l_exportRange.getLowerBound());
		exportVariablesCheckBox.setSelected(m_filterOptions.getItemsSelected());

		getModel().getExportItems().addAll(m_filterOptions.getAvailableWorkItems());
		for (ExportItem l_item : getModel().getExportItems()) {
			// An item is selected only when the saved selection contains an equal item.
			l_item.setSelected(m_filterOptions.getSelectedWorkItems().contains(l_item));
		}
	}



}
